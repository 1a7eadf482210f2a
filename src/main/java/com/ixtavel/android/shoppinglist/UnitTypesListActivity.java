package com.ixtavel.android.shoppinglist;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;

/**
 * Displays a list of UnitTypes.
 */
public class UnitTypesListActivity extends SherlockListActivity {
    /**
     * The adapter needs "_id" to be present in the cursor.
     */
    private static final String[] projection = new String[] {
		"_id",
		"UTTITLE",
		"UTCOLOR",
		"UTORDER",
		"UTMODIFIED",
		"UTCREATED",
		"UTENABLED",
		"UTDEFAULT"
	};

	private UnitTypesAdapter unitTypesAdapter;
	Context context;
    private View.OnClickListener newUnitTypeClickListener = new NewUnitTypeClickListener(this);
    private View.OnClickListener settingsClickListener = new SettingsClickListener(this);
    private View.OnClickListener aboutUnitTypesClickListener = new AboutUnitTypesClickListener(this);    

	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.activity_title_unit_types);
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the action bar and views are created with
		// it.
		setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        context = this;
        
		// Typed keys trigger menu shortcuts, such as 'a' for the new unit type item.
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

		final Intent intent = getIntent();

		// Fall back to the default unit types URI
		if (intent.getData() == null) {
			intent.setData(UnitTypeContract.CONTENT_URI);
		}
		
		Cursor cursor = managedQuery(
				getIntent().getData(), // Use the content URI of the intent.
				projection, // Project the cursor to the unit type columns.
				null, // No where clause, return all records.
				null, // No where clause, therefore no where column values.
				// Sort the default first and then alphabitally
				"UTDEFAULT DESC, UPPER(unittypes.UTTITLE) ASC"
		);       

		// With no rows, the no_data layout replaces the list layout and no adapter is set.
		if (cursor.getCount() == 0) {
			setContentView(R.layout.basic_list_activity);
			setContentView(R.layout.no_data);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(R.string.unit_types_list_no_data_title);
			TextView subtitle = (TextView) findViewById(R.id.subtitle);
			subtitle.setText(R.string.unit_types_list_no_data_subtitle);
		} else {
			setContentView(R.layout.basic_list_activity);
			unitTypesAdapter = new UnitTypesAdapter(this, cursor);
			setListAdapter(unitTypesAdapter);
		}

		// This runs after setContentView in both branches, so the action bar exists whichever
		// layout was chosen.
		setupActionBar();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		//this code adds some extra menu options to the current menu.
		//They are shortcuts to the other options that already exist in the app.

		MenuItem addMenuItem = menu.add(0, 7, 0, R.string.title_new_unit_type)
				.setShortcut('3', 'a').setIcon(R.drawable.ic_menu_add);
		addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		MenuItem meunuItemPrefs = menu.add(0, 0, 0, R.string.menu_preferences)
				.setIcon(R.drawable.ic_action_settings).setAlphabeticShortcut('p');
		meunuItemPrefs.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM 
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);		
		
		MenuItem menuItemAboutUnitTypes = menu.add(0, 8, 0, R.string.about_activity_title).
				setIcon(R.drawable.ic_action_info).setAlphabeticShortcut('h');
		menuItemAboutUnitTypes.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);		
		
		MenuItem dashboardMenuItem = menu.add(0, 6, 0, R.string.menu_dashboard).
				setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d');
		dashboardMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
		
		// Generate any additional actions that can be performed on the
		// overall list.  This allows other applications to extend
		// our menu with their own actions.
		Intent intentExt = new Intent(null, getIntent().getData());
		intentExt.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(
		    Menu.CATEGORY_ALTERNATIVE, 0, 0,
		    new ComponentName(this, UnitTypesEditActivity.class), null, intentExt, 0, null);   
   
        return true;
    }
    


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The item at the position is the adapter's cursor, moved to that row.
        Cursor cursor = (Cursor) getListView().getItemAtPosition(position);

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow("_id");
            int itemId = cursor.getInt(columnIndex);
        
        	// An _id of 4 gives CONTENT_URI with /4 appended.
        	Uri uri = ContentUris.withAppendedId(UnitTypeContract.CONTENT_URI, itemId);

        	final String action = getIntent().getAction();
        	if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
        		// The caller is waiting for us to return a unit type selected by
        		// the user.  The have clicked on one, so return it now.
        		setResult(RESULT_OK, new Intent().setData(uri));
        		finish();
        	} else {
        		// Launch activity to edit the currently selected item
        		startActivity(new Intent(Intent.ACTION_EDIT, uri));
        	}
		}
    } 
    
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Handle all of the possible menu actions.
        switch (item.getItemId()) {
	        case 0: {
	            intent = new Intent(this, EditPreferences.class);
	            startActivity(intent);
	            break;
	        }
	        case 7: {
	        	startActivity(new Intent(Intent.ACTION_INSERT, UnitTypeContract.CONTENT_URI));
	        	break;
	        }
	        case 8: {
	        	ActivityLauncher.openAbout(context);
	        	break;
	        }    
	        // The action bar home button, enabled in setupActionBar, navigates up.
	        case android.R.id.home: {
	        	ActivityLauncher.navigateUp(context);
	        	break;
	        }        
	        case 6: {
	        	ActivityLauncher.openDashboard(this);
	        	break;
	        }        
        }
        return super.onOptionsItemSelected(item);
    }	
    
	@Override
	public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}	
    

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	} 
}
