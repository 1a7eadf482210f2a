/*
 * Lists device members from the content provider sorted by title. Adding a device, sharing this
 * device's identifier and showing help are action-bar menu items rather than buttons. Refresh
 * starts SyncService, which reports back through a DetachableResultReceiver, and only the body
 * refresh control is swapped for a progress view while a sync runs. A SyncStateV2 holding the
 * refreshing flag and the receiver survives configuration changes:
 * onRetainNonConfigurationInstance detaches the receiver, and onCreate reattaches it. Clicking a
 * member either returns its URI to a picking caller or opens it for editing, and a one-time intro
 * dialog is tracked by a preference flag.
 */
package com.ixtavel.android.shoppinglist.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglist.MemberUris;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;

import java.util.Random;

public class MembersActivityV2 extends SherlockListActivity implements SyncStatusListener {
	
	SharedPreferences prefs;
    private MemberListAdapter adapter;
    MembersActivityV2 self;
    
    private static final String[] memberProjection = new String[] {
        "_id", // 0
        "MCREATED", // 1
        "MTITLE", // 2
        "MUNIQUEIDENT", // 3
        "MMODIFIED",
        "MSHOPPING_LIST_ID"
    };
    
    private Random random = new Random();
    
	private View.OnClickListener firstClickListener = new BodyRefreshClickListener(this);
	private View.OnClickListener secondClickListener = new MemberTextClickListener(this);
	/**
	 * bindViews attaches this same listener to both the body refresh image and the intro text.
	 */
	private View.OnClickListener refreshListener = new ViewRefreshClickListener(this);
    
    private void configureActionBar() {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(this.getTitle());
    }
	
	private void showTipIfNeeded() {
        // The flag is written as soon as the dialog is requested, so the intro is shown at most
        // once until the preference is cleared.
        if (!Boolean.valueOf(prefs.getBoolean("pref_show_tip_type1_sync", false))) {
               showDialog(1);
               
               SharedPreferences.Editor editor = prefs.edit();
	           editor.putBoolean("pref_show_tip_type1_sync", true);
	  		   editor.commit();
        }
	}
    
	private void bindViews() {
		ImageView bodyRefreshButton = (ImageView) findViewById(R.id.body_refresh);
		// Each view is wired only if this layout contains it.
		if (bodyRefreshButton != null)
			bodyRefreshButton.setOnClickListener(refreshListener);
		
		TextView memberText5 = (TextView) findViewById(R.id.memberText5);
		if (memberText5 != null)
			memberText5.setOnClickListener(refreshListener);
		
		// The intro line depends on the automatic synchronization setting (off by default); the
		// view is looked up again before its text is set.
		if (prefs.getBoolean("checkbox_preference_auto_synchronization", false)) {
			memberText5 = (TextView) findViewById(R.id.memberText5);
			memberText5.setText(getText(R.string.synchronization_start_auto_sync));
        } else {
        	memberText5 = (TextView) findViewById(R.id.memberText5);	     	     
    		memberText5.setText(getText(R.string.devices_intro_text4));
        }
	}
	
    private SyncStateV2 state;
    
    /**
     * Only the body refresh control and its progress view exist here: refreshing=true hides the
     * control and shows progress, and false does the reverse.
     */
    private void updateRefreshState() {
    	View bottom = findViewById(R.id.body_refresh);
	    bottom.setVisibility(state.refreshing ? View.GONE : View.VISIBLE);
	    View bodyProgress = findViewById(R.id.body_refresh_progress);
	    bodyProgress.setVisibility(state.refreshing ? View.VISIBLE : View.GONE);
  	}
    
	@Override
	public void onStatusChanged(int what, Bundle bundle) {
		// Status codes: 1 marks the sync as running, 2 as failed, and 3 as finished. Other codes
		// are ignored. On failure, the message in EXTRA_TEXT is formatted into the error toast.
		switch (what) {
			// sync finished
			case 3: {
	  			state.refreshing = false;
	  			updateRefreshState();
			}
			break;
			// sync running
			case 1: {
	  			state.refreshing = true;
	  			updateRefreshState();
			}
			break;
			// sync failed
			case 2: {
				state.refreshing = false;
	  			updateRefreshState();
		  		Toast.makeText(this, this.getString(R.string.toast_sync_error, bundle.getString(Intent.EXTRA_TEXT)), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		
		self = this;
		
		final Intent intent = getIntent();
		// An intent without data falls back to the members content URI, which the later
		// managedQuery reads.
		if (intent.getData() == null) {
            intent.setData(MemberUris.CONTENT_URI);
        }
        setContentView(R.layout.member_list_activity_v2);
        
		// A retained state is reused after a configuration change, with its receiver pointed at
		// this instance. updateRefreshState runs after setContentView because it looks up views.
		state = (SyncStateV2) getLastNonConfigurationInstance();
        if (state != null) {
        	state.receiver.setTarget(this);
        	updateRefreshState();  
        } else {
        	state = new SyncStateV2();
        	state.receiver.setTarget(this);
        }

        // Mode 0 is a private preferences file.
        prefs = getSharedPreferences("FFShoppingListSettings", 0);
		
		TextView memberText3 = (TextView) findViewById(R.id.memberText3);
		memberText3.setText(DeviceInfo.getDeviceId(self));	
		
		bindViews();

        // Rows are ordered by member title ascending, and the cursor is managed by the activity
        // lifecycle.
        Cursor cursor = managedQuery(getIntent().getData(), memberProjection, null, null, "members.MTITLE ASC");

        // Used to map member entries from the database to views
        adapter = new MemberListAdapter(this, cursor);
        setListAdapter(adapter);
        
        showTipIfNeeded();        
        configureActionBar();
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch(id) {
			case 1:
			     builder = new AlertDialog.Builder(this);
			     dialog = builder
			     .setIcon(R.drawable.ic_action_help)
			     .setTitle(R.string.devices_intro_info_help)
			     .setMessage(R.string.sync_devices_intro_info)
			     .setPositiveButton(R.string.titlebar_close, new DialogCloseListener(this))
			     .create();
			     break;
			default:
				dialog = null;        
		}
	    return dialog;
	 }


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    
        // Item ids 1, 2 and 3 are the ids that onOptionsItemSelected switches on; each item is
        // shown in the action bar with its text when there is room.
        menu.add(0, 1, 0, R.string.title_new_device)
            .setShortcut('3', 'a')
            .setIcon(R.drawable.ic_menu_add)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
 
        menu.add(0, 2, 0, R.string.menu_share_id)
	    	.setIcon(R.drawable.ic_action_share)
	            .setAlphabeticShortcut('s')
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	              
        menu.add(0, 3, 0, R.string.devices_intro_info_help)
        	.setIcon(R.drawable.ic_action_help)
            .setAlphabeticShortcut('h')
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        return true;
	}
       
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case 1 : {
	        	// An insert action on the members URI is what opens the member editor in its
	        	// new-member mode.
	        	final Intent addIntent = new Intent(Intent.ACTION_INSERT, MemberUris.CONTENT_URI);
			    startActivity(addIntent);	     	    
	        	break ;	        	
	        }	        
	      	case 2 : {
	      		final Intent addIntent = new Intent(Intent.ACTION_SEND);
	      		addIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share_title));
	      		// The device identifier is formatted into the share text and offered through a
	      		// chooser as plain text.
	      		addIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_device_id_prefix, DeviceInfo.getDeviceId(this)));
	      		addIntent.setType("text/plain");
	      		startActivity(Intent.createChooser(addIntent, getString(R.string.share_dialog)));
	        	break ;
	        }
	        case 3 : {
				// Help reuses dialog id 1, the same intro dialog shown on first launch.
				showDialog(1);
				break ;
			}
	       	// The action-bar home item navigates up through ActivityLauncher.
	       	case android.R.id.home : {
	       		ActivityLauncher.navigateUp(this);
	       		break;
	       	}
	    }
	    // Every selection, handled or not, is also passed to the superclass, and its return value
	    // is returned.
	    return super.onOptionsItemSelected(item);
	 }
    
	/**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) getListView().getItemAtPosition(position);

        // Launch activity to view/edit the currently selected item
        if (cursor != null) {
	        int columnIndex = cursor.getColumnIndexOrThrow("_id");
	        
	        // The row's "_id" is turned into the member's content URI.
	        Uri memberUri = MemberUris.forId(cursor.getInt(columnIndex));
	        
	        String action = getIntent().getAction();
	        // In pick mode the result is set and the activity finishes.
	        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) { 
	            // The caller is waiting for us to return a member selected by
	            // the user. They have clicked on one, so return it now.
	            setResult(RESULT_OK, new Intent().setData(memberUri));        
	            finish();
	            
	        } else { 
	        	startActivity(new Intent(Intent.ACTION_EDIT, memberUri));
	        }
        }
    }
    
    /**
     * A non-null view, as with a click, adds FORCE_REFRESH, and the state's receiver is passed so
     * that status codes come back to onStatusChanged.
     */
    public void onRefreshClick(View v) {
  		Intent intent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
  		intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", state.receiver);
  		if (v != null)
  			intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.FORCE_REFRESH", true);
  		
  		// Notifications are shown by default; only an explicit false preference suppresses them.
  		if (!prefs.getBoolean("checkbox_preference_show_notification_for_synchronization", true))
  			intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
  		
  		startService(intent);
  	}

  	@Override
  	public Object onRetainNonConfigurationInstance() {
  		// The receiver is detached before the state is handed over, so results arriving during
  		// recreation are dropped instead of reaching the old instance.
  		state.receiver.clearTarget();
  		return state;
  	}
	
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
