/*
 * Shows the user's shopping lists from a content provider, with thumbnails, a navigation drawer,
 * tip and about dialogs, and an optional sync on start. onCreate sets things up in a fixed order:
 * the drawer, the retained sync state, preferences, the sort order, a managed cursor query, the
 * list adapter, image loading and the ad view. A sync runs through SyncService, which reports back
 * through the retained receiver to onSyncStatusChanged; that method closes the progress dialog and
 * requeries the cursor once syncing ends. Changing the sort order saves a preference and restarts
 * the activity with its own intent, so onCreate rebuilds the query from scratch.
 */
package com.ixtavel.android.shoppinglist.activities.shoppinglists;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglist.EditPreferences;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ListsContract;
import com.ixtavel.android.shoppinglist.adapters.CursorListAdapter;
import com.ixtavel.android.shoppinglist.imagehandling.ImageWorkerHost;
import com.ixtavel.android.shoppinglist.imagehandling.ImageCacheParams;
import com.ixtavel.android.shoppinglist.imagehandling.ImageLoader;
import com.ixtavel.android.shoppinglist.sync.SyncService;
import com.ixtavel.android.shoppinglist.sync.SyncStatusListener;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.LicenseChecker;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

/**
 * Implements ImageWorkerHost so collaborators can reach imageWorker through getImageWorker, and
 * SyncStatusListener so the retained receiver can deliver sync updates here.
 */
public class ShoppingListsListActivityV2 extends SherlockListActivity implements ImageWorkerHost, SyncStatusListener {

	private int thumbnailSpacing;
	private int thumbnailSize;

	private Cursor cursor;
	private CursorListAdapter cursorAdapter;
	/**
	 * Chosen in onCreate from the intent extra or the stored preference; it sets the ORDER BY
	 * clause and which sort label the menu offers.
	 */
	private boolean alphabeticalSort = false;
	/**
	 * Columns requested from the provider; the trailing index comments give each column's position
	 * in cursor rows.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id",              // 0
		"SLTITLE",          // 1
		"SLPICTUREURI",     // 2
		"SLCOLOR",          // 3
		"SLCOLORISDEFAULT", // 4
	};

	/**
	 * Non-null only while a sync progress dialog is showing; it is a plain field, not part of
	 * retainedState, so a recreated activity starts with null here.
	 */
	ProgressDialog syncDialog = null;
	/**
	 * Outlives configuration changes through onRetainNonConfigurationInstance and holds the sync
	 * receiver and the syncing flag.
	 */
	private RetainedState retainedState;

	private SharedPreferences prefs;
	
	AdView adView;
	
	private String[] drawerItems;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private ActionBarDrawerToggle drawerToggle;

	ImageLoader imageWorker;
	
	
    private View.OnClickListener aboutClickListener = new AboutButtonListener(this);

	/**
	 * Shows an indeterminate progress dialog that cannot be cancelled, then starts SyncService;
	 * the dialog is closed only from onSyncFinished once a status arrives with syncing false.
	 */
	private void startSync() {
    	syncDialog = ProgressDialog.show(
    			this, 
    			getString(R.string.progress_bar_synchronization), 
    			getString(R.string.progress_bar_synchronization_message), 
    			true, 
    			false);

    	// The receiver travels in the intent so the service can report status; it must already
    	// exist, so restoreRetainedState has to run first, as onCreate ensures.
    	Intent i = new Intent("android.intent.action.SYNC", null, this, SyncService.class);
    	i.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", retainedState.syncStatusReceiver);
		i.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
    	startService(i);
	}
	
    /**
     * position is the clicked drawer row index; positions 0 to 8 are handled, with 7 showing the
     * first tip dialog instead of opening a screen, and any other value is ignored.
     */
    final void openDrawerItem(int position) {
        switch (position) {
        case 0: ActivityLauncher.openFirstDrawerScreen(this);
            break;
        case 1:  
        	ActivityLauncher.openSecondDrawerScreen(this);
            break;
        case 2:  
        	ActivityLauncher.openThirdDrawerScreen(this);
            break;
        case 3: 
        	ActivityLauncher.openFourthDrawerScreen(this);
            break;
        case 4: 
        	ActivityLauncher.openFifthDrawerScreen(this);
            break;
        case 5: 
        	ActivityLauncher.openSixthDrawerScreen(this);
            break;
        case 6: 
        	ActivityLauncher.openSeventhDrawerScreen(this);
            break;
        case 7: 
        	showFirstTip();
            break;
        case 8: 
        	ActivityLauncher.openNinthDrawerScreen(this);
            break;
        default:
            break;
        }

    }
    
	
	
	
	/**
	 * commit writes synchronously, so the value is stored before the sort toggle restarts the
	 * activity and the new instance reads it.
	 */
	private void savePreference(String whatItem, boolean value) {
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(whatItem, value);
		editor.commit();
		
	}		

	/**
	 * Needs the list view created by setContentView; the loader built here is what getImageWorker
	 * hands out, and the scroll listener receives this activity.
	 */
	private void setupImageLoading() {
		
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		        
        ImageCacheParams cacheParams =
                new ImageCacheParams(this, "thumbs");
        // 0.25f is the memory cache share passed to ImageCacheParams for the cache named thumbs.
        cacheParams.setMemCacheSizePercent(this, 0.25f);

        imageWorker = new ImageLoader(this, thumbnailSize);
        imageWorker.setLoadingImage(android.R.drawable.ic_menu_camera);
        imageWorker.addImageCache(this, cacheParams);
        
        getListView().setOnScrollListener(new ThumbnailScrollListener(this));
	}

	/**
	 * Get sortAlphabeticalyPreference
	 */
	private boolean readSortAlphabetically() {
		// Returns false when the key has never been written.
		return prefs.getBoolean("pref_sortAlphabeticaly", false);
	}
	
	/**
	 * Must run after setContentView, since it looks up drawer_layout and left_drawer; the
	 * drawerToggle created here is synced later in onPostCreate.
	 */
	private void setupDrawer() {
        
        drawerItems = getResources().getStringArray(R.array.navigation_drawer_menu_array);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // set up the drawer's list view with items and click listener
        drawerListView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, drawerItems));
        drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new DrawerToggleListener(
                this,                  /* host Activity */
                this,
                drawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
                );
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setIcon(R.drawable.title_logo);
		// With home-as-up enabled, tapping the app icon arrives in onOptionsItemSelected as
		// android.R.id.home, which opens or closes the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
	
    /**
     * Builds the first tip dialog from tiptype1 and is reached from drawer position 7; its close
     * and next buttons each receive this activity through their listeners.
     */
    final void showFirstTip() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tiptype1,
                (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
               
        builder.setView(layout)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getString(R.string.title_view_tip))
                .setNeutralButton(R.string.titlebar_close,
                		new FirstTipCloseListener(this))
                .setNegativeButton(R.string.menu_next,
                        new FirstTipNextListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog pattern with previous, close and next buttons on the reorder tip layout; nothing
     * in this class calls it.
     */
    final void showReorderTip() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tiptype1_category_reorder,
                (ViewGroup) findViewById(R.id.layout_root));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(layout)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(
                        getResources().getString(
                                R.string.title_view_tip))
                .setNeutralButton(R.string.titlebar_close,
                        new ReorderTipCloseListener(this))
                .setPositiveButton(R.string.menu_previous,
                        new ReorderTipPreviousListener(this))
                .setNegativeButton(R.string.menu_next,
                        new ReorderTipNextListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    

    /**
     * Builds the about dialog from activity_about, hiding its header parts and adjusting the free
     * button to the license state before showing it.
     */
    final void showAboutDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_about,
                (ViewGroup) findViewById(R.id.layout_root));
        
        // Each of these three views is hidden only if the layout has it, so a layout without them
        // still works.
        View title = layout.findViewById(R.id.title_container);
        if (title != null) {
        	title.setVisibility(View.GONE);
        }
        
        View appLogo = layout.findViewById(R.id.about_app_logo);
        if (appLogo != null) {
        	appLogo.setVisibility(View.GONE);
        }
        
        View sectionIcon = layout.findViewById(R.id.section_icon);
        if (sectionIcon != null) {
        	sectionIcon.setVisibility(View.GONE);
        }
        
        
        // Not null-checked, unlike the views above, so activity_about must contain this button.
        Button freeButton = (Button) layout.findViewById(R.id.about_app_free_button);
		freeButton.setOnClickListener(aboutClickListener);
        	
		boolean isFree;
        TextView appVersion;
    	isFree = LicenseChecker.isFreeVersion(getApplicationContext(), this);
    		
        // In the free version the about_app_bought view is picked and the free button shown;
        // otherwise about_app_free is picked and the button hidden. Either way the picked view is
        // then hidden.
        if (isFree) {
        	appVersion = (TextView) layout.findViewById(R.id.about_app_bought);
        	freeButton.setVisibility(View.VISIBLE);
        } else { 
        	appVersion = (TextView) layout.findViewById(R.id.about_app_free);
        	freeButton.setVisibility(View.GONE);
        }

        // hide bought/free
        appVersion.setVisibility(View.GONE);
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        	builder.setView(layout)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(
                    getResources().getString(
                            R.string.title_view_tip))
            .setNeutralButton(R.string.titlebar_close,
                    new AboutCloseListener(this))
            .setPositiveButton(R.string.menu_previous,
                    new AboutPreviousListener(this));

    
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
	/**
	 * After a configuration change the previous instance's state comes back and its receiver is
	 * pointed at this instance; on a fresh start a new state is made. In both cases this must run
	 * before startSync.
	 */
	private void restoreRetainedState() {
		retainedState = (RetainedState) getLastNonConfigurationInstance();

		if (retainedState != null) {
			retainedState.syncStatusReceiver.setReceiver(this);
		} else {
			retainedState = new RetainedState();
			retainedState.syncStatusReceiver.setReceiver(this);
		}
	}

	/**
	 * Acts only when syncing is false, so a running status leaves the dialog up; requery reloads
	 * the lists the sync may have changed.
	 */
	private void onSyncFinished() {
		if (!retainedState.syncing) {
			dismissSyncDialog();
			cursor.requery();
		}
	}

	private void dismissSyncDialog() {
		try {
			if (syncDialog != null) {
				syncDialog.dismiss();
				syncDialog = null;	
			}
		} catch(IllegalArgumentException ex) {
			// Do nothing.
		}
	}

	/**
	 * Status codes: 1 running, 2 error, 3 finished; any other code is ignored.
	 */
	@Override
	public void onSyncStatusChanged(int status, Bundle data) {
		switch (status) {
		// Calling onSyncFinished here does nothing, since syncing was just set true.
		case 1: // running
			retainedState.syncing = true;
			onSyncFinished();
			break;
		case 2: // error
			retainedState.syncing = false;
			onSyncFinished();
			// Expects a non-null data bundle whose EXTRA_TEXT string is formatted into
			// toast_sync_error.
			Toast.makeText(
					this, 
					getString(
							R.string.toast_sync_error, 
							data.getString(Intent.EXTRA_TEXT)), 
					Toast.LENGTH_LONG).show();
			break;
		case 3: // finished
			retainedState.syncing = false;
			onSyncFinished();
			break;
		default:
			break;
		}
	}

	@Override
	public ImageLoader getImageWorker() {
		return imageWorker;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated afterwards.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		// If no data was given in the intent, then use our default content provider.
		Intent intent = getIntent();
		// Defaulting the data lets the managed query and the sort restart use
		// getIntent().getData() directly.
		if (intent.getData() == null) {
			intent.setData(ListsContract.CONTENT_URI);		
		}

		setContentView(R.layout.shoppinglist_list_activity_v2);
		
		setupDrawer();

		restoreRetainedState();

		// prefs must be set before readSortAlphabetically, savePreference and the autosync check
		// use it.
		prefs = getSharedPreferences("FFShoppingListSettings",
				Context.MODE_PRIVATE);

		
		Bundle extras = intent.getExtras();

		// The extra holds 1 for alphabetical and 0 for creation order, as written by the sort menu
		// item.
		if (extras != null && extras.containsKey("com.ixtavel.android.shoppinglist.sortAlphabeticaly")) {
			int bundleValue = extras.getInt("com.ixtavel.android.shoppinglist.sortAlphabeticaly");
			if (bundleValue == 0) {
				alphabeticalSort = false;
			} else {
				alphabeticalSort = true;
			}
		}

		// If we don't have sort order preference in the bundle
		// then look into preferences
		if (! alphabeticalSort) {
			alphabeticalSort = readSortAlphabetically();
		} 
		
		String alphabeticSort;
		
		
		// true gives titles A to Z ignoring case; false gives the newest created list first.
		if (alphabeticalSort) {
			alphabeticSort = "UPPER(lists.SLTITLE) ASC";
		} else {
			alphabeticSort = "SLCREATED DESC";
		}

		// Perform a managed query. The Activity will handle closing and
		// requerying the cursor
		// when needed.
		cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,
				alphabeticSort);

		// cursorAdapter is passed into com.b.a.a.a.a_2, which is given the list view and installed
		// as the list adapter; cursorAdapter stays in its field so onResume can refresh it.
		cursorAdapter = new CursorListAdapter(this, cursor);
		
		com.b.a.a.a.a_2 animationAdapter = new com.b.a.a.a.a_2(cursorAdapter);
		animationAdapter.a(getListView());
		setListAdapter(animationAdapter);
		
		// Runs after the adapter is set, and attaches its scroll listener to the same list view.
		setupImageLoading();
		
		// The ad view is optional in the layout, so it is null-checked here, in onPause and in
		// onDestroy.
		adView = (AdView)this.findViewById(R.id.adView);
		if (adView != null) {
			adView.setAdListener(new AdViewListener(this));
	        ActivityLauncher.setupAdView(adView, getApplicationContext(), this);
	        // initially hide
	        adView.setVisibility(View.GONE);
		}
		
        // Autosync defaults to off when the key is absent.
        if (prefs.getBoolean("checkbox_preference_do_autosync_on_start", false)) {
        	startSync();
        }        
	}

	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2, 5 and 6 are the ones handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_insert_list)
				.setShortcut('3', 'a')
				.setIcon(R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		// The label names the order the user would switch to: when alphabetical it offers sort by
		// creation, otherwise sort by name.
		menu.add(Menu.NONE, 5, Menu.NONE,
				(alphabeticalSort ? R.string.menu_sort_by_creation
						: R.string.menu_sort_by_name))
				.setIcon(R.drawable.ic_action_sort_1)
				.setAlphabeticShortcut('n')
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
        menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_dashboard)
		    .setIcon(R.drawable.ic_action_tablet)
		    .setAlphabeticShortcut('d')
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public void onDestroy() {
		// Destroyed before super.onDestroy, pairing with the pause and resume calls in onPause and
		// onResume.
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row id goes between lists/ and /listitems, so id 7 gives a URI ending
		// lists/7/listitems.
		Uri uri = Uri.parse("content://com.ixtavel.provider.ShoppingList/lists/" + id + "/listitems");

		final String action = getIntent().getAction();
		// When started to pick a list, the chosen URI is returned as the result instead of opening
		// it.
		if (Intent.ACTION_PICK.equals(action)
				|| Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for a list to be picked, so return
			// the selected one.
			setResult(RESULT_OK, new Intent().setData(uri));
			finish();
		} else {
			// Launch activity to view/edit the currently selected item
			
			Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);

			startActivity(launchIntent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
        // Case 2 and case 5 return true directly; cases 3, 6 and home break out and return
        // whatever the superclass returns.
        switch (aItem.getItemId()) {
        case 2:
            startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
            
            return true;

            // settings activity
        case 3:
        	startActivity(new Intent(this, EditPreferences.class));
        	
        	break;
        case 6:
        	
        	ActivityLauncher.openDashboard(this);

        	
        	break;
        case 5:

    		// Reuses this activity's own intent, so the restart keeps its action and data; only
    		// the sort extra changes.
    		Intent intent = getIntent();
    		if (intent.getData() == null) {
    			intent.setData(ListsContract.CONTENT_URI);		
    		}
    		
    		if(alphabeticalSort) {
    			intent.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 0);
    			// The preference is saved too, because onCreate falls back to it when the extra is
    			// 0.
    			savePreference("pref_sortAlphabeticaly", false);
    		} else {
    			intent.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 1);
    			savePreference("pref_sortAlphabeticaly", true);
    		}

    		// Finishing right after the start replaces this instance, so the new one's onCreate
    		// rebuilds the query with the new ORDER BY.
    		startActivity(intent);

    		finish();

        	return true;
            
        case android.R.id.home:
				// The app icon toggles the drawer: open closes it, closed opens it.
				if (drawerLayout.isDrawerOpen(drawerListView)) {
					drawerLayout.closeDrawer(drawerListView);
				} else {
					drawerLayout.openDrawer(drawerListView);
				}
			
            break;
        	
        	
        default:
            return super.onOptionsItemSelected(aItem);
        }
        return super.onOptionsItemSelected(aItem);
    }
	
	
	@Override
	public void onPause() {
		
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}
	
	
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (adView != null) {
			adView.resume();
		}
		
		
		
        // Runs on every resume, not only in onCreate, so it is applied again each time the
        // activity returns.
        ActivityLauncher.applySettings(prefs, this);

		boolean isFree;
		 
		 isFree = LicenseChecker.isFreeVersion(getApplicationContext(), this);

		 // Only the paid version hides the ad view here; the free version leaves its visibility as
		 // set earlier.
		 if (! isFree) {
			 if (adView == null) {
				 adView = (AdView)this.findViewById(R.id.adView);
			 }

			 adView.setVisibility(View.GONE);
		 }
		
		// Uses the cursorAdapter field, not the list adapter, which is the object built around it
		// in onCreate.
		cursorAdapter.refresh();
	    
	}
	

		
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The receiver is detached from this instance before the state is handed over;
		// restoreRetainedState attaches it to the new one.
		retainedState.syncStatusReceiver.clearReceiver();
		return retainedState;
	}

	/**
	 * Flurry sessions are paired: started here and ended in onStop.
	 */
	@Override
	public void onStart()
	{
	   super.onStart();
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	   

	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
}
