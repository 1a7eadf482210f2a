package com.ixtavel.android.shoppinglist.ui.activities.sync;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.sync.SyncService;

import app.data.MembersContract;
import app.sync.DetachableResultReceiver;
import app.sync.DeviceIdHelper;
import base.BaseActivity;
import app.db.AppUtils;

import java.util.Random;

// Main screen showing a long list of all the devices I collaborate with
public class MembersActivity extends BaseActivity implements DetachableResultReceiver.ResultListener
{
    /**
     * Holds this activity so refreshListener can use it as the Intent context. It is only set in
     * onCreate, so the listener relies on onCreate having run.
     */
    public MembersActivity activity;
    public SharedPreferences prefs;

    public ActionBar actionBar;

    /*
     * Provides a mechanism to receive updates from SyncService about how our
     * synchronization is going.
     */
    public SyncState syncState;

    // Current sync state of the UI.
    public static final class SyncState {
        // True if currently synching
        public boolean syncing = false;

        /**
         * The Handler is bound to the thread that builds SyncState. That is the main thread in
         * onCreate, so onReceiveResult runs where it can touch views.
         */
        public DetachableResultReceiver statusReceiver = new DetachableResultReceiver(new Handler());
    }

    @Override
    public void onDestroy()
    {
        syncState.statusReceiver.listener = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        final Intent intent = getIntent();

        // Inflate our UI from its XML layout description.
        if (intent.getData() == null)
            intent.setData(MembersContract.CONTENT_URI);
        // Must come before any findViewById call below.
        setContentView(R.layout.activity_member_list);

        syncState = new SyncState();
        // Has to be wired before any sync is started, otherwise status updates from SyncService
        // reach no listener.
        syncState.statusReceiver.listener = this;

        prefs = getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);

        // Show the device id
        TextView t = findViewById(R.id.memberText3);
        t.setText(DeviceIdHelper.getDeviceId(this));

        // refresh for device list (sync trigger)
        {
            final View button = (ImageView)findViewById(R.id.body_refresh);
            // Null checks let the layout omit this control.
            if (button != null)
                button.setOnClickListener(refreshListener);
        }

        // refresh for header help text (sync trigger)
        {
            final View button = (TextView)findViewById(R.id.memberText5);
            if (button != null)
                button.setOnClickListener(refreshListener);
        }

        // Update header text according to if sync up is done automatically
        {
            final boolean autoSync = prefs.getBoolean("checkbox_preference_auto_synchronization", false);
            final TextView button = (TextView)findViewById(R.id.memberText5);
            // The header text follows the auto sync preference, which counts as off when unset.
            button.setText(getText((autoSync) ? R.string.synchronization_start_auto_sync : R.string.devices_intro_text4));
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getTitle());
        actionBar.setHomeButtonEnabled(true);

        // Show help dialog?
        if (!Boolean.valueOf(prefs.getBoolean("pref_show_tip_type1_sync", false))) {
            // The tip shows only on first visit. The flag is written with commit() so it is stored
            // before onCreate continues.
            showDialog(1);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_show_tip_type1_sync", true);
            ed.commit();
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        // SyncService status codes are 1 running, 3 finished and 2 error. Other codes change
        // nothing.
        switch (resultCode) {
            case 1: { // running
                syncState.syncing = true;
                updateRefreshVisibility();
                break;
            }
            case 3: { // finished
                syncState.syncing = false;
                updateRefreshVisibility();
                break;
            }
            case 2: { // error
                // Sync error, show as toast
                syncState.syncing = false;
                updateRefreshVisibility();
                // The message comes from the "android.intent.extra.TEXT" extra. If that extra is
                // missing, Bundle.getString yields null and the toast shows "null".
                final String errorText = getString(R.string.toast_sync_error, resultData.getString("android.intent.extra.TEXT"));
                Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Show or hide the "updating" UI elements, based on local
     * {@link #syncState}.
     */
    public void updateRefreshVisibility()
    {
        // The refresh button and progress indicator are never visible together.
        findViewById(R.id.body_refresh).setVisibility(syncState.syncing ? View.GONE : View.VISIBLE);
        findViewById(R.id.body_refresh_progress).setVisibility(syncState.syncing ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch(id) {
            case 1 : {
                // Id 1 is the help dialog, used by both the first-run tip and the help menu item.
                // showDialog reuses the dialog once it has been created.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.devices_intro_info_help)
                        .setMessage(R.string.sync_devices_intro_info)
                            .setPositiveButton(R.string.titlebar_close, new HelpDialogCloseListener())
                            .create();
            }
        }
        // Unknown ids produce no dialog.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 1, 2 and 3 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.title_new_device)
                .setShortcut('3', 'a')
                    .setIcon(R.drawable.ic_action_device)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(Menu.NONE, 2, Menu.NONE,  R.string.menu_share_id)
                .setIcon(R.drawable.ic_action_share)
                    .setAlphabeticShortcut('s')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(Menu.NONE, 3, Menu.NONE, R.string.devices_intro_info_help)
                .setIcon(R.drawable.ic_action_help)
                    .setAlphabeticShortcut('h')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch(itemId) {
            case 1: // Create device id
            {
                final Intent i = new Intent(Intent.ACTION_INSERT, MembersContract.CONTENT_URI);
                startActivity(i);
                break;
            }
            case 2: { // Share ID
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                // The shared text embeds this device's id so another device can add it.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_device_id_prefix,DeviceIdHelper.getDeviceId(this)));
                sendIntent.setType("text/plain");
                final Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_dialog));
                startActivity(shareIntent);
                break;
            }
            case 3: // Show help dialog
                showDialog(1);
                break;
            case android.R.id.home:
                AppUtils.openShoppingList(this);
                break;
        }
        // super is always called, even for handled items, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * onViewClick() for Refresh button.
     */
    public void onRefreshClick(View v) {
        // Start service to perform background refresh
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, SyncService.class);
        // Passing the receiver lets the service report running, finished or error back to
        // onReceiveResult.
        intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", syncState.statusReceiver);
        // Force refresh is requested only when a view triggered the call. A null view leaves it
        // off.
        if (v != null)
            intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.FORCE_REFRESH", true);
        // Let the service know not to show notifications if the user turned them off.
        if (prefs.getBoolean("checkbox_preference_show_notification_for_synchronization", true) == false)
            intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
        // Same intent as refreshListener builds; keep the two in step.
        startService(intent);
    }

    /**
     * onClick listener for member list refreshing
     */
    public final View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Start service to perform background sync
            final Intent intent = new Intent(Intent.ACTION_SYNC, null, MembersActivity.this.activity, SyncService.class);
            intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", syncState.statusReceiver);
            if (v != null)
                intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.FORCE_REFRESH", true);
            if (prefs.getBoolean("checkbox_preference_show_notification_for_synchronization", true) == false)
                intent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
            startService(intent);
        }
    };

    private final Random mRandom = new Random();

}
