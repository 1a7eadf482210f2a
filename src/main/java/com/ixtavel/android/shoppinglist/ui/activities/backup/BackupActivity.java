package com.ixtavel.android.shoppinglist.ui.activities.backup;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.fragments.BackupListFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.drive.Drive;

import app.db.AppUtils;

import common.ApiAvailability;
import common.ConnectionStatus;

import files.BackupFiles;

/**
 * Receives the Drive client callbacks itself: onConnected, onConnectionSuspended and
 * onConnectionFailed.
 * initApiClient registers this activity in both listener lists.
 */
public class BackupActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	public ActionBar actionBar;

	public String packageBackupPath = "";
	public String internalBackupPath;

    // marker if already asked for google drive connection: never ask when starting up the next time
    public boolean askedForDriveConnection = false;
    public boolean connectedToDrive = false;

    public SharedPreferences settings = null;

    public GoogleApiClient apiClient;

    public TextView driveTitleView;
    public AppCompatImageButton driveButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The connection flags stored here outlive the activity. They are read only when there is
        // no saved instance state.
        settings = this.getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);

		setContentView(R.layout.activity_backup_list);


        // restore questions to Google Drive connection from previous sessions
        if (savedInstanceState != null) {
            // Saved instance state wins over the preferences. A missing key leaves the field at
            // false.
            if (savedInstanceState.containsKey("asked_user_for_google_drive_connection")) {
                this.askedForDriveConnection = savedInstanceState.getBoolean("asked_user_for_google_drive_connection", false);
            }
            if (savedInstanceState.containsKey("connected_to_gdrive")) {
                this.connectedToDrive = savedInstanceState.getBoolean("connected_to_gdrive", false);
            }
        } else {
            // load from shared prefs
            this.askedForDriveConnection = settings.getBoolean("asked_user_for_google_drive_connection", false);
            this.connectedToDrive = settings.getBoolean("connected_to_gdrive", false);
            // if, last time, user was connected: automatically reconnect
            if (this.connectedToDrive) {
                // Reconnecting here builds the client early. initApiClient at the end of onCreate
                // then keeps that client, because it only builds one when apiClient is null.
                this.connectDrive();
            }
        }

		// listener for new backups
		ImageView newBackupButton = (ImageView) findViewById(R	.id.backup_button);
		if (newBackupButton != null)
			newBackupButton.setOnClickListener(newBackupListener);
		TextView newBackupButtonText = (TextView) findViewById(R.id.backup_button_text);
		if (newBackupButtonText != null)
			newBackupButtonText.setOnClickListener(newBackupListener);

        this.driveTitleView = (TextView)findViewById(R.id.googleDriveTitle);
        this.driveButton = (AppCompatImageButton)findViewById(R.id.google_drive_button);
        if (this.driveButton != null) {
            this.driveButton.setOnClickListener(this.driveButtonListener);
        }


        // Shows the remembered flag rather than the live client state, since a reconnect started
        // above may not have finished yet.
        this.updateDriveStatus(this.connectedToDrive);


		// set up the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// set up the action bar

		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.activity_title_list_of_backups);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// If either storage folder cannot be resolved, the exception is logged.
		// internalBackupPath then stays null and packageBackupPath stays empty, and the help
		// dialog shows those values.
		try {
			this.internalBackupPath = BackupFiles.getInternalBackupDir(this.getFilesDir()).getAbsolutePath();
			this.packageBackupPath = BackupFiles.getExternalBackupDir(this.getPackageName()).getAbsolutePath();
		} catch (Exception ex) {
			Log.e("FF BackupActivity", "Could not resolve backup folders", ex);
		}

        this.initApiClient();

	}
    
    /**
     * Builds the client at most once and keeps any existing one. Throws NullPointerException if
     * the Drive scope is null.
     */
    public final void initApiClient() {
        if (this.apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(Drive.API);
            // add the Drive scope
            Scope scope = Drive.SCOPE_FILE;
            if (scope == null) {
                throw new NullPointerException("Scope must not be null");
            }
            builder.addScope(scope);
            // register connection callbacks and connection failed listener
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            this.apiClient = builder.build();
        }
    }


    // called when the connection to the Google Drive API client failed
    @Override
    public final void onConnectionFailed(ConnectionStatus connectionResult) {
        Log.i("FF BackupActivity", "Google Drive API Client connection failed: " + connectionResult.toString());
        setPrefBoolean("connected_to_gdrive", false);

        this.driveTitleView.setText(R.string.google_drive_disconnected);
        this.updateDriveStatus(this.isApiClientConnected());
        // Check if there is a resolution to the failed connection. If the error can be resolved by
        // Play Services, start a Services resolution activity.
        if (!connectionResult.hasResolution()) {
            // If no resolution is available show an error to the user
            ApiAvailability.INSTANCE.getErrorDialog(this, connectionResult.errorCode, 0, null).show();
            return;
        }


        try {
            // The resolution screen is offered once until the Drive button clears
            // askedForDriveConnection. After that, failures only update the status, unless no
            // resolution exists, in which case the error dialog shows every time.
            if (!this.askedForDriveConnection) {
                if (connectionResult.hasResolution()) {
                    PendingIntent resolution = connectionResult.resolution;
                    Preconditions.checkNotNull(resolution);
                    // Request code 3 must match the check in onActivityResult, which reconnects
                    // after the user has resolved the problem.
                    startIntentSenderForResult(resolution.getIntentSender(), 3, null, 0, 0, 0);
                }
                // If startIntentSenderForResult throws, these lines are skipped, so the next
                // failure offers the resolution again.
                this.askedForDriveConnection = true;
                setPrefBoolean("asked_user_for_google_drive_connection", true);
            }
        } catch (IntentSender.SendIntentException e) {
            // Unable to start it
            Log.e("FF BackupActivity", "Google Drive API Client: Exception while starting resolution activity", e);
        }

    }

	public View.OnClickListener newBackupListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			startActivity(new Intent(Intent.ACTION_INSERT, null, BackupActivity.this, BackupEditActivity.class));
		}
	};

    public View.OnClickListener driveButtonListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            // disconnect drive client, if connected
            if (isApiClientConnected()) {
                if (apiClient.isConnected() || apiClient.isConnecting()) {
                    apiClient.clearDefaultAccountAndReconnect();
                    apiClient.disconnect();
                    // Dropping the client means the next connectDrive builds a fresh one through
                    // initApiClient.
                    apiClient = null;
                }
                // The backup list is reloaded so it matches the disconnected state.
                BackupListFragment fragment = (BackupListFragment)getSupportFragmentManager().findFragmentById(R.id.backupListFragment);
                if (fragment != null) {
                    fragment.loadBackups();
                }
                setPrefBoolean("connected_to_gdrive", false);
                connectedToDrive = false;
                updateDriveStatus(isApiClientConnected());
                BackupActivity.this.apiClient = null;
            } else {
                // Clearing the flag before connecting lets onConnectionFailed show the resolution
                // screen again for this explicit user request.
                askedForDriveConnection = false;
                setPrefBoolean("asked_user_for_google_drive_connection", false);
                connectDrive();
            }
        }
    };
	
	@Override
	public final void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		if (this.apiClient != null) {
			this.apiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reconnects only for the resolution started in onConnectionFailed, and only when the client
        // is neither connected nor connecting. A canceled resolution leaves the client idle.
        if (requestCode == 3
                && resultCode == RESULT_OK
                && !this.apiClient.isConnecting()
                && !this.apiClient.isConnected()) {
            this.apiClient.connect();
        }
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
        // save the status of the connection to prevent asking them the next time
        outState.putBoolean("asked_user_for_google_drive_connection", this.askedForDriveConnection);
        // Stores the live client state rather than connectedToDrive, so a client that has not yet
        // reported isConnected() is restored as disconnected and is not reconnected.
        outState.putBoolean("connected_to_gdrive", this.isApiClientConnected());

        super.onSaveInstanceState(outState);
    }

    // called when the Google Drive API client is connected
    @Override
    public final void onConnected(Bundle connectionHint) {

        Log.i("FF BackupActivity", "Google Drive API Client connected.");

        // connected to Google play: update drive status buttons and refresh list to show Google Drive files as well
        this.updateDriveStatus(this.isApiClientConnected());

        BackupListFragment fragment = (BackupListFragment)getSupportFragmentManager().findFragmentById(R.id.backupListFragment);
        if (fragment != null) {
            fragment.loadBackups();
        }

        // Persisted so that the next onCreate without saved state reconnects automatically.
        setPrefBoolean("connected_to_gdrive", true);

    }

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // check if user already asked for connection to Google Drive
        if (savedInstanceState.containsKey("asked_user_for_google_drive_connection")) {
            this.askedForDriveConnection = savedInstanceState.getBoolean("asked_user_for_google_drive_connection", false);
        }
        // and if he or she was already connected: try to connect again
        if (savedInstanceState.containsKey("connected_to_gdrive")) {
            this.connectedToDrive = savedInstanceState.getBoolean("connected_to_gdrive", false);
        }

        // establish connection again 
        if (this.connectedToDrive) {
            this.connectDrive();
        }

        // update google drive status
        this.updateDriveStatus(this.connectedToDrive);
    }


	private static final int DIALOG_HELP = 1;
	private static final int MENU_ITEM_HELP = 3;
	private static final int MENU_ITEM_ADD = 1;



    // connects the client unless it is already connecting or connected
    public final void connectDrive() {
        // Three cases: with no client, one is built and connected. A connected or connecting client
        // is left alone. Any other existing client is connected again.
        if (this.apiClient == null
                || this.apiClient.isConnecting()
                || this.apiClient.isConnected()) {
            if (this.apiClient != null) {
                return;
            }
            initApiClient();
        }
        this.apiClient.connect();

    }

    public final boolean isApiClientConnected() {
        if (this.apiClient == null) return false;
        return this.apiClient.isConnected();
    }

    /**
     * commit() writes synchronously on the calling thread, here the UI thread, and its boolean
     * result is ignored.
     */
    public final void setPrefBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    // called when the connection to the Google Drive API client is suspended
    @Override
    public final void onConnectionSuspended(int cause) {
        Log.i("FF BackupActivity", "Google Drive Api Client connection suspended");

        this.updateDriveStatus(this.isApiClientConnected());

        // Suspension clears only the stored flag. connectedToDrive and askedForDriveConnection
        // keep their values.
        setPrefBoolean("connected_to_gdrive", false);

    }

    public final void updateDriveStatus(boolean connectedToDrive) {
        // Returns early when the layout lacks the button. driveTitleView is then used without its
        // own null check.
        if (this.driveButton == null) return;
        if (connectedToDrive) {
            this.driveButton.setImageResource(R.drawable.ic_action_google_drive_connected);
            this.driveTitleView.setText(R.string.google_drive_connected);
        } else {
            this.driveButton.setImageResource(R.drawable.ic_action_google_drive_disconnected);
            this.driveTitleView.setText(R.string.google_drive_disconnected);
        }


    }
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Starts the same insert intent as the on-screen new-backup buttons.
		MenuItem menuItemAdd = menu.add(Menu.NONE, MENU_ITEM_ADD, Menu.NONE, R.string.title_new_unit_type)
				.setShortcut('3', 'a')
				.setIcon(R.drawable.ic_action_new);

		menuItemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);


		MenuItem menuItemHelp = menu.add(Menu.NONE, MENU_ITEM_HELP, Menu.NONE, R.string.devices_intro_info_help)
				.setIcon(R.drawable.ic_action_help)
				.setAlphabeticShortcut('h');

		menuItemHelp.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_HELP:
			showDialog(DIALOG_HELP);
			break;

		case android.R.id.home:
			AppUtils.openShoppingList(this);
			break;
		case MENU_ITEM_ADD:
			startActivity(new Intent(Intent.ACTION_INSERT, null, this, BackupEditActivity.class));
			// Unlike the on-screen buttons, this path also finishes the activity. It then falls
			// into default, which only breaks.
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_HELP: {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			// dialog icon
			builder.setIcon(R.drawable.ic_action_help);
			builder.setTitle(R.string.devices_intro_info_help);
			// The two paths from onCreate are format arguments here, and either may be null or
			// empty if the lookup failed.
			String message = getString(R.string.backup_explanation, this.internalBackupPath, this.packageBackupPath);

			// dialog message
			builder.setMessage(message);

			builder.setPositiveButton(R.string.titlebar_close, new CloseHelpDialogListener());
			return builder.create();
		}

		default:
			break;
		}
		return null;
	}

}
