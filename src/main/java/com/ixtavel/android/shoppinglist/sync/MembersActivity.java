/*
 * Lists device members from the content provider sorted by title, and starts SyncService when a
 * refresh is requested. The service reports back through a DetachableResultReceiver, and the
 * refresh buttons are swapped for progress indicators while the reported status is "running". A
 * SyncState holds the refreshing flag and the receiver and survives configuration changes:
 * onRetainNonConfigurationInstance detaches the receiver, and onCreate reattaches it to the new
 * instance and redraws the refresh views. Clicking a member either returns its URI to a picking
 * caller or opens it for editing, and a one-time intro dialog is tracked by a preference flag.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.ixtavel.android.shoppinglist.MemberUris;
import com.ixtavel.android.shoppinglist.R;
import com.flurry.android.FlurryAgent;

import java.util.Random;

public class MembersActivity extends SherlockListActivity implements SyncStatusListener {
	
	SharedPreferences prefs;
    private MemberListAdapter adapter;
    MembersActivity self;
    
    /**
     * Fixes the column order for the list query; the click handler still looks up "_id" by name
     * instead of relying on index 0.
     */
    private static final String[] memberProjection = new String[] {
        "_id", // 0
        "MCREATED", // 1
        "MTITLE", // 2
        "MUNIQUEIDENT", // 3
        "MMODIFIED",
        "MSHOPPING_LIST_ID"
    };
    
    private Random random = new Random();
    
	private ImageButton homeButton;

	private View.OnClickListener shareListener = new ShareClickListener(this);
	private View.OnClickListener homeListener = new HomeClickListener(this);
	private View.OnClickListener refreshListener = new RefreshClickListener(this);
    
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
               // Id 1 is the intro dialog built in onCreateDialog.
               showDialog(1);
               
               SharedPreferences.Editor editor = prefs.edit();
	           editor.putBoolean("pref_show_tip_type1_sync", true);
	  		   editor.commit();
        }
	}
    
	private void bindViews() {
		homeButton = (ImageButton) findViewById(R.id.title_button_home);
		homeButton.setOnClickListener(homeListener);
		
		ImageButton titleRefreshButton = (ImageButton) findViewById(R.id.btn_title_refresh);
		// The body refresh button is looked up and wired only when the title refresh button exists
		// in the layout.
		if (titleRefreshButton != null) {
			titleRefreshButton.setOnClickListener(refreshListener);	
			
			ImageButton bodyRefreshButton = (ImageButton) findViewById(R.id.body_refresh);
			bodyRefreshButton.setOnClickListener(refreshListener);
		}
		
		ImageButton shareImage = (ImageButton) findViewById(R.id.shareImage);
		shareImage.setOnClickListener(shareListener);
		
		ImageButton infoButton = (ImageButton) findViewById(R.id.btn_body_info);
		if (infoButton != null)
			infoButton.setOnClickListener(new InfoClickListener(this));
		
		TextView memberText1 = (TextView) findViewById(R.id.title_text);	     	     
		memberText1.setText(getText(R.string.device_synchronization_activity_title));
		
		// The intro line changes depending on whether automatic synchronization is enabled in
		// settings (off by default).
		if (prefs.getBoolean("checkbox_preference_auto_synchronization", false)) {
			TextView memberText5 = (TextView) findViewById(R.id.memberText5);
			memberText5.setText(getText(R.string.synchronization_start_auto_sync));
        } else {
        	TextView memberText5 = (TextView) findViewById(R.id.memberText5);	     	     
    		memberText5.setText(getText(R.string.devices_intro_text4));
        }
		
		ImageButton addButton = (ImageButton) findViewById(R.id.title_button_add);
		addButton.setOnClickListener(new AddClickListener(this));
	}
	
    private SyncState state;
    
    /**
     * Each refresh button and its progress view are shown exclusively: refreshing=true hides both
     * buttons and shows both spinners, and false does the reverse. This needs state to be set and
     * the content view to be inflated.
     */
    private void updateRefreshState() {
  		View top = findViewById(R.id.btn_title_refresh);
  		top.setVisibility(state.refreshing ? View.GONE : View.VISIBLE);
  		View titleProgress = findViewById(R.id.title_refresh_progress);
  		titleProgress.setVisibility(state.refreshing ? View.VISIBLE : View.GONE);

  		View bottom = findViewById(R.id.body_refresh);
  		bottom.setVisibility(state.refreshing ? View.GONE : View.VISIBLE);
	    View bodyProgress = findViewById(R.id.body_refresh_progress);
	    bodyProgress.setVisibility(state.refreshing ? View.VISIBLE : View.GONE);
  	}
    
	@Override
	public void onStatusChanged(int what, Bundle bundle) {
		// Status codes: 1 marks the sync as running, 2 as failed, and 3 as finished. Any other
		// code is ignored. On failure, the message in EXTRA_TEXT is formatted into the error
		// toast.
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
		// managedQuery then reads.
		if (intent.getData() == null) {
            intent.setData(MemberUris.CONTENT_URI);
        }
        setContentView(R.layout.member_list_activity);
        
		// After a configuration change, the state from the previous instance is reused. Its
		// receiver is pointed at this activity, and the views are updated so that a sync still
		// running keeps showing progress. This must follow setContentView because
		// updateRefreshState looks up views.
		state = (SyncState) getLastNonConfigurationInstance();
        if (state != null) {
        	state.receiver.setTarget(this);
        	updateRefreshState();  
        } else {
        	state = new SyncState();
        	state.receiver.setTarget(this);
        }

        // Mode 0 is a private preferences file.
        prefs = getSharedPreferences("FFShoppingListSettings", 0);

		final TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getTitle());
		
		TextView memberText3 = (TextView) findViewById(R.id.memberText3);
		// Shows this device's identifier, as produced by DeviceInfo.
		memberText3.setText(DeviceInfo.getDeviceId(self));	
		
		bindViews();

        // managedQuery ties the cursor to the activity lifecycle; rows are ordered by member title
        // ascending.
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
			     .setIcon(R.drawable.info)
			     .setTitle(R.string.info)
			     .setMessage(R.string.sync_devices_intro_info)
			     .setPositiveButton(R.string.titlebar_close, new InfoDialogCloseListener(this))
			     .create();
			     break;
			default:
				dialog = null;        
		}
	    return dialog;
	 }
	
	/**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // For a cursor-backed adapter, the item is the shared cursor moved to the clicked row.
        Cursor cursor = (Cursor) getListView().getItemAtPosition(position);

        // Launch activity to view/edit the currently selected item
        if (cursor != null) {
	        int columnIndex = cursor.getColumnIndexOrThrow("_id");
	        
	        // The row's "_id" is turned into the member's content URI.
	        Uri memberUri = MemberUris.forId(cursor.getInt(columnIndex));
	        
	        // When started to pick a member, the URI is returned to the caller instead of opening
	        // the editor.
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
     * A non-null view, as with a button click, adds FORCE_REFRESH; a null view starts a sync
     * without it. The receiver is passed in the intent so that the service's status codes reach
     * onStatusChanged.
     */
    public void onRefreshClick(View v) {
  		Intent intent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
  		intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", state.receiver);
  		if (v != null)
  			intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.FORCE_REFRESH", true);
  		
  		// Notifications are shown by default; only an explicit false preference adds
  		// DONT_SHOW_NOTIFICATIONS.
  		if (!prefs.getBoolean("checkbox_preference_show_notification_for_synchronization", true))
  			intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
  		
  		startService(intent);
  	}

  	@Override
  	public Object onRetainNonConfigurationInstance() {
  		// The receiver is detached before the state is handed over, so results arriving during
  		// recreation are logged and dropped rather than delivered to the old instance.
  		state.receiver.clearTarget();
  		return state;
  	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    // Analytics sessions are opened in onStart and closed in onStop, so each visible period
	    // forms one session.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

}
