package com.ixtavel.android.shoppinglist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtavel.android.shoppinglist.imagehandling.ImageCacheParams;
import com.ixtavel.android.shoppinglist.imagehandling.ImageLoader;
import com.ixtavel.android.shoppinglist.imagehandling.ImageWorkerHost;
import com.ixtavel.android.shoppinglist.sync.SyncService;
import com.ixtavel.android.shoppinglist.sync.SyncStatusListener;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

/**
 * Shows every shopping list with a thumbnail, reports sync progress in a blocking dialog, and
 * serves as the ImageWorkerHost whose loader the list rows draw from.
 */
public class ShoppingListsListActivity extends ListActivity implements ImageWorkerHost, SyncStatusListener {
	
	/**
	 * The adapter needs the "_id" column, and it must stay first; the title and picture URI
	 * follow.
	 */
	private static final String[] projection = new String[] {
		"_id",
	    "SLTITLE",
	    "SLPICTUREURI"
	};	

	ImageView titleLogo;
	private ImageButton addButton;
	private ImageButton aboutButton;
	private ImageButton dashboardButton;
    private Cursor listCursor;
    private AdView adView;
	
	private int thumbnailSize;
    private int thumbnailSpacing;    
	private SharedPreferences preferences;
	private String sortOrder = "";
	private boolean sortAlphabetically = false;

	private View.OnClickListener addClickListener = new AddListClickListener(this);
	private View.OnClickListener aboutClickListener = new AboutListClickListener(this);
	private View.OnClickListener dashboardClickListener = new DashboardClickListener(this);
	
	private SyncStateHolder syncState;
	ProgressDialog progressDialog = null;
	
	ImageLoader thumbnailLoader;
	
	private void setupThumbnails() {
        final Resources res = getResources();
        thumbnailSize = res.getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = res.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Configure our image cache to use 25% of the available memory for the in-memory bitmap cache.
        ImageCacheParams cacheParams = new ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(this, 0.25f);
        
        // Create our image loader and set up our loading image and image cache
        thumbnailLoader = new ImageLoader(this, thumbnailSize);
        thumbnailLoader.setLoadingImage(android.R.drawable.ic_menu_camera);

        //Finally set cache to thumblails
        thumbnailLoader.setImageCache(this, cacheParams);

        // Set listener to prevent unecessary updates during scrolling
        getListView().setOnScrollListener(new ThumbnailScrollListener(this));
	}

	/**
	 * commit() writes synchronously, so the value is stored before the sort toggle restarts this
	 * activity and the new instance reads it in onCreate.
	 */
	private void savePreference(String key, boolean value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * The dialog cannot be cancelled by the user; only refreshList closes it, once a status code
	 * marks the sync as no longer running.
	 */
	private void startSync() {
    	progressDialog = ProgressDialog.show(this, 
    			getString(R.string.progress_bar_synchronization), 
    			getString(R.string.progress_bar_synchronization_message),
    			true,
    			false); //false mean not canceleable. 
	    
    	final Intent intent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
    	// Passes the receiver held in syncState, which initSyncState registered with this
    	// instance, so status codes come back to onSyncStatus.
    	intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", syncState.receiver);
    	intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true); //here we don't want notifications as the sync is done through the UI.
	    this.startService(intent);
	}

	
	private boolean isSortAlphabetical(){
		return preferences.getBoolean("pref_sortAlphabeticaly", false);
	}
	
	/**
	 * The preference is false until the tip has been shown once, and it is set to true right after
	 * showing it. The tip therefore appears only once, whether or not the user presses close.
	 */
	private void showTipIfNeeded(){
		Boolean showTip = Boolean.valueOf(preferences.getBoolean("pref_show_tip_type1_tip1", false));
		if (showTip == false){
		  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		  View tipView = inflater.inflate(R.layout.tiptype1, (ViewGroup) findViewById(R.id.layout_root));
		  
		  AlertDialog.Builder builder = new AlertDialog.Builder(this)
		  .setView(tipView)
		  .setIcon(android.R.drawable.ic_dialog_info)
		  .setTitle(getResources().getString(R.string.title_view_tip))
		  .setPositiveButton(R.string.titlebar_close, new TipOkListener(this));
	
		  builder.create().show();
	      SharedPreferences.Editor editor = preferences.edit();
	      editor.putBoolean("pref_show_tip_type1_tip1", true);
	      editor.commit(); // Very important to save the preference
	    }		
	}
	
	/**
	 * A holder carried over from onRetainNonConfigurationInstance had its receiver unregistered
	 * there, so both branches register the receiver with this instance.
	 */
	private void initSyncState() {
		//keeps the syncState across orientation changes
		syncState = (SyncStateHolder) getLastNonConfigurationInstance();
		if (syncState != null) {
			syncState.receiver.register(this);
			if (syncState.running) {
				progressDialog = ProgressDialog.show(this,
						getString(R.string.progress_bar_synchronization),
						getString(R.string.progress_bar_synchronization_message),
						true,
						false); //false mean not canceleable.
			}
		} else {
			syncState = new SyncStateHolder();
			syncState.receiver.register(this);
		}
	}

    /**
     * While a sync is running, the dialog and the list stay as they are; the requery happens only
     * after a status code clears syncState.running.
     */
    private void refreshList() {
    	if (!syncState.running) {
    		dismissSyncDialog();
    		listCursor.requery();
    	}
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached.
     * In that case progressDialog keeps its old value.
     */
    private void dismissSyncDialog() {
    	//Close the sync progress dialog.    	
	    try{
		    if(progressDialog != null) {
			    progressDialog.dismiss();
			    progressDialog = null;
		    }
	    } catch (final IllegalArgumentException iae) {
	    }  	
    }
	   
    
    @Override
    public void onSyncStatus(int code, Bundle data) {
        // Code 1 marks the sync as running, 2 as failed, and 3 as finished. Code 2 expects data to
        // be non-null and to carry a message under EXTRA_TEXT. Any other code is ignored.
        switch (code) {
        case 1: {
        	syncState.running = true;
            refreshList();
        	break;
        }
        case 2: {
        	syncState.running = false;
        	refreshList();
        	Toast.makeText(ShoppingListsListActivity.this, 
        			getString(R.string.toast_sync_error, data.getString(Intent.EXTRA_TEXT)), 
        			Toast.LENGTH_LONG).show();
        	break;
        }
        case 3: {
        	syncState.running = false;
        	refreshList();
        	break;
        }
        }
    }    
	
	@Override
	public ImageLoader getThumbnailLoader() {
        return thumbnailLoader;
	}	
	
	
	
    /**
     * Order matters here. The intent data must be set before the query. initSyncState must run
     * before startSync reads syncState. The preferences must be loaded before the sort, tip and
     * auto-sync checks. setupThumbnails needs the list view from setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

		// Fall back to the default lists URI
    	if (intent.getData() == null) {
			intent.setData(ListsContract.CONTENT_URI);
		}    	
    	
        setContentView(R.layout.shoppinglist_list_activity);
    
    	initSyncState();        
        
    	adView = (AdView) findViewById(R.id.adView);
    	ActivityLauncher.loadAds(adView, getApplicationContext(), this);
        
    	//setup shared preferences
    	preferences = getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
        
        addButton = (ImageButton) findViewById(R.id.title_button_add);
        addButton.setOnClickListener(addClickListener);
        
        aboutButton = (ImageButton) findViewById(R.id.title_button_about);
        aboutButton.setOnClickListener(aboutClickListener);
        
        dashboardButton = (ImageButton) findViewById(R.id.title_button_dashboard);
        dashboardButton.setOnClickListener(dashboardClickListener);
        
        titleLogo = (ImageView) findViewById(R.id.title_logo);
        titleLogo.setOnClickListener(dashboardClickListener);
        
		// A sort extra of 0 leaves sortAlphabetically false, so the stored preference below still
		// decides. Only an extra of 1 can override the preference.
		if (intent.getExtras() != null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortAlphabeticaly")) {
			if (intent.getExtras().getInt("com.ixtavel.android.shoppinglist.sortAlphabeticaly") == 0) {
				sortAlphabetically = false;
			} else {
				sortAlphabetically = true;
			}
		} 
		
		//if the sort order was not defined by an intent extra use one from the preferences
		if (sortAlphabetically == false) {
			sortAlphabetically = isSortAlphabetical();
		}

        if (sortAlphabetically){
        	// UPPER makes the title sort case-insensitive, and the lists table prefix qualifies
        	// the column name.
        	sortOrder = "UPPER(lists.SLTITLE) ASC";
        } else {
        	sortOrder = "SLCREATED DESC";
        }
		
		// Get a cursor of lists from the DB, we will iterate thru this to build up the list.
		listCursor = managedQuery(
				getIntent().getData(), // Use the content URI of the intent.
				projection, // Project the cursor to the list columns.
				null, // No where clause, return all records.
				null, // No where clause, therefore no where column values.
				sortOrder // Use the chosen sort order.
		);            

    	ListAdapter adapter = new ShoppingListsAdapter(this, listCursor);
    	
    	setListAdapter(adapter);
    	
    	// This check runs only at creation; a later requery after a sync never shows the toast.
    	if (listCursor.getCount() == 0) {
    		//there are no lists to show
    		Toast.makeText(getBaseContext(), R.string.toastForNoLists, Toast.LENGTH_LONG).show();
    	} 

    	showTipIfNeeded();
        
        //check is auto-sync is enabled
        if (savedInstanceState == null && preferences.getBoolean("checkbox_preference_do_autosync_on_start", false) == true) {
        	startSync();
        } 
        setupThumbnails();        
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // This is our one standard application action -- inserting a
        // new list.
        menu.add(0, 2, 0, R.string.menu_insert_list)
                .setShortcut('3', 'a')
                .setIcon(R.drawable.ic_menu_add);

        // Generate any additional actions that can be performed on the
        // overall list. This allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ShoppingListsListActivity.class), null, intent, 0, null);
        
        MenuItem menuItem = menu.add(0, 3, 0, R.string.menu_preferences).setIcon(
        		android.R.drawable.ic_menu_preferences);
        menuItem.setAlphabeticShortcut('p');
        
        // The label names the order the item switches to, so it is the opposite of the current
        // one.
        MenuItem sortMenuItem = menu.add(0, 5, 0, (sortAlphabetically == true) ? R.string.menu_sort_by_creation : R.string.menu_sort_by_name);
        sortMenuItem.setIcon(R.drawable.ic_action_sort_1);
        sortMenuItem.setAlphabeticShortcut('n');
        
        MenuItem dashboardMenuItem = menu.add(0, 6, 0, R.string.menu_dashboard).
        		setIcon(R.drawable.ic_action_tablet);
        dashboardMenuItem.setAlphabeticShortcut('d');
        
        return true;
    }    
    

    /**
     * Called when an adView activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
    	// Destroy the Google Ad
    	if (adView != null) {
    		adView.a();
    	}
    	if (getChangingConfigurations() == 0) {
    		syncState.receiver.unregister();
    	}
    	super.onDestroy();    	
    }    
    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Uri uri = Uri.parse("content://com.ixtavel.provider.ShoppingList/lists/" + id + "/listitems");

        final String action = getIntent().getAction();
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            // The caller is waiting for us to return a list selected by
            // the user.  The have clicked on one, so return it now.
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        } else {
            // Launch activity to view the currently selected list
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 2: {
            // Launch activity to insert a new item
            startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
            return true;
        }
        // The extra and the preference are written together. Because an extra of 0 falls back to
        // the preference, both must agree for the restarted activity to pick up the new order.
        case 5: {
        	//toggle the sort order and restart the activity
        	final Intent intent = getIntent();
    		if (intent.getData() == null) {
    			intent.setData(ListsContract.CONTENT_URI);
    		}    
    		
			if (sortAlphabetically) {
				intent.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 0); // update intent for next creation.
				savePreference("pref_sortAlphabeticaly",false); // save preference
			} else {
				intent.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 1); // update intent for next creation.
				savePreference("pref_sortAlphabeticaly",true); // save preference
			}
			
        	// The activity restarts with the updated intent, so onCreate re-runs the query with
        	// the new sortOrder.
        	startActivity(intent);
        	finish();
        	
            return true;
        } 
        case 3: {
			Intent i = new Intent(this, EditPreferences.class);
			startActivity(i);
			break;
        }
        // This is the last case, so without a break it still ends at the super call below.
        case 6: {
        	ActivityLauncher.openDashboard(this);
        }
        }

        return super.onOptionsItemSelected(item);
    }     

    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final boolean haveItems = getListAdapter().getCount() > 0;

        // If there are any lists (which implies that one of
        // them is selected), then we need to generate the actions that
        // can be performed on the current selection.  This will be a combination
        // of our own specific actions along with any extensions that can be
        // found.
        if (haveItems) {
            // This is the selected item.
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), getSelectedItemId());

            // Build menu...  always starts with the EDIT action...
            Intent[] specifics = new Intent[1];
            specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
            MenuItem[] items = new MenuItem[1];

            // ... is followed by whatever other actions are available...
            Intent intent = new Intent(null, uri);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            // items[0] receives the menu item created for specifics[0]; it stays null when no item
            // was made for it.
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);

            // Give a shortcut to the edit action.
            if (items[0] != null) {
                items[0].setShortcut('1', 'e');
            }
        } else {
            // With no lists shown, this also removes the alternative actions added in
            // onCreateOptionsMenu.
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
        }

        return true;
    }    

    
    /**
     * Called when an adView activity is about to be paused.
     */
    @Override
    protected void onPause() {
    	if (adView != null){
    		adView.b();
    	}
    	super.onPause();    	
    }    
    
    /**
     * Called when the activity resumes. We apply the SharedPreferences values.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        if (adView != null) {
        	adView.c();
        }        	
        // Runs on every resume, so changes made in EditPreferences apply when the user returns.
        ActivityLauncher.applyPreferences(preferences, this);
    	if (adView != null) {
    		ActivityLauncher.loadAds(adView, getApplicationContext(), this);
    	}
    }
    
    
    /**
     * The receiver is unregistered before the holder passes to the next instance, so the old
     * activity gets no more callbacks; the new one re-registers in initSyncState.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        syncState.receiver.unregister();
        dismissSyncDialog();
        return syncState;
    }
    
    
	@Override
	public void onStart() {
	    super.onStart();
	    // Each session opened here is closed in onStop.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}	
    

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}    	
	        
}
