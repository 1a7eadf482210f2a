/*
 * List screen for barcode records that shows either the records sorted by title or an empty-state
 * layout. onCreate sets the intent's data to BarcodeUris.CONTENT_URI when none is given and runs a
 * managed query on it. onResume checks the row count and picks the layout each time the screen
 * returns. Tapping a row either returns the row's URI to a caller that asked to pick one or opens
 * it with ACTION_EDIT, and the add menu item starts ACTION_INSERT on the list URI.
 */
package com.ixtavel.android.shoppinglist;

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
import com.flurry.android.FlurryAgent;
import com.ixtavel.android.shoppinglist.adapter.MyBarcodeCursorAdapter;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;

public class MyBarcodeListActivity extends SherlockListActivity {

	Context context;
	
    private Cursor cursor;
    private MyBarcodeCursorAdapter adapter;
    /**
     * Records whether the last onResume showed the empty-state layout.
     */
    private boolean empty = false;
    
    private static final String[] projection = {
        "_id",
        "MBCTITLE",
        "MBCUNIQUEIDENT",
        "MBCMODIFIED",
        "MBCCREATED",
        "MBCTYPE"
    };
    
    private View.OnClickListener primaryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    
    private View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	startActivity(new Intent(MyBarcodeListActivity.this, HomeActivity.class));
        }
    };
    
    private View.OnClickListener tertiaryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };	
    
    private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.activity_title_mybarcodes);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the activity is created with the Sherlock theme, which the
		// support action bar in setupActionBar uses.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
        context = this;
        // With DEFAULT_KEYS_SHORTCUT, key presses the activity does not handle trigger menu
        // shortcuts, such as 'p' for preferences.
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        // If no data was given in the intent (because we were started
        // as a MAIN activity), then use our default content provider.
        Intent intent = getIntent();
        if (intent.getData() == null) {
            // The default is written into the launching intent itself, so the later
            // getIntent().getData() calls in the query and in the add item see it.
            intent.setData(BarcodeUris.CONTENT_URI);
        }

        // Sorted by title, ascending. The managed cursor is requeried when the activity restarts,
        // so the count in onResume includes rows added or removed on the edit screen.
        cursor = managedQuery(getIntent().getData(), projection, null, null, "mybarcodes.MBCTITLE ASC");
        setupActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

        // Id 7 adds a barcode, 0 opens preferences (Menu.NONE is 0, so Menu.NONE + 0 is also 0)
        // and 8 shows the about screen; onOptionsItemSelected matches these ids.
        menu.add(Menu.NONE, 7, Menu.NONE, R.string.title_new_unit_type)
        	.setShortcut('3', 'a')
        	.setIcon(R.drawable.ic_menu_add)
        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add(Menu.NONE, Menu.NONE + 0, Menu.NONE, R.string.menu_preferences)
				.setIcon(android.R.drawable.ic_menu_preferences)
				.setAlphabeticShortcut('p');
		menu.add(Menu.NONE, 8, Menu.NONE, R.string.about_activity_title)
		.setIcon(R.drawable.ic_action_info)
		.setAlphabeticShortcut('h')
    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = (Cursor) getListView().getItemAtPosition(position);
        if (c != null) {
            // The row's _id is appended to BarcodeUris.CONTENT_URI, not to the intent's URI.
            // Example: _id 12 gives the base URI with /12 appended.
            int columnIndex = c.getColumnIndexOrThrow("_id");
            int _id = c.getInt(columnIndex);
            Uri uri = ContentUris.withAppendedId(BarcodeUris.CONTENT_URI, _id);
            final String action = getIntent().getAction();
            // For ACTION_PICK or ACTION_GET_CONTENT the URI is returned and the list closes; any
            // other action opens the record for editing.
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                // Caller is expecting us to return a selected item.
                setResult(RESULT_OK, (new Intent()).setData(uri));
                finish();
            } else {
                // Launch activity to either view or edit the mybarcode
                startActivity(new Intent(Intent.ACTION_EDIT, uri));
            }
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 0:
            	startActivity(new Intent(this, EditPreferences.class));
            	break;
            case 8:
            	ActivityLauncher.showAbout(context);
            	break;
            case 7:
            	// The insert uses the same URI that the list was queried with.
            	intent = new Intent(Intent.ACTION_INSERT, getIntent().getData());
            	startActivity(intent);
            	break;
            case android.R.id.home:
            	ActivityLauncher.goHome(context);
            	break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onResume() {
		super.onResume();		
	      // The layout is chosen on every resume: with zero rows the no_data layout gets the
	      // barcode-specific texts, otherwise the list layout gets a new adapter over the same
	      // cursor.
	      if (cursor.getCount() == 0) {
	          empty = true;
	          setContentView(R.layout.no_data);
	          ((TextView)findViewById(R.id.title)).setText(R.string.mybarcode_list_no_data_title);
	          ((TextView)findViewById(R.id.subtitle)).setText(R.string.mybarcode_list_no_data_subtitle);
	      } else {
	          empty = false;
	          setContentView(R.layout.basic_list_activity);
	    	  adapter = new MyBarcodeCursorAdapter(MyBarcodeListActivity.this, cursor);
	    	  setListAdapter(adapter);
	      }
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   // The Flurry session opened here is closed in onStop.
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

	
}
