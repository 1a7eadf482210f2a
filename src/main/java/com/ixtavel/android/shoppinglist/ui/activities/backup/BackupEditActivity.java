/*
 * Lets the user create, rename, delete, restore or email one shopping-list database backup, kept
 * either as a file in an internal or external backup directory or as a Google Drive file. onCreate
 * reads the action and backup details from the launching intent into mode and backupEntry, wires
 * the footer buttons and menu, and builds the Drive API client, which onResume connects only for
 * existing Drive backups. The footer buttons only set shouldSave and finish; onPause then performs
 * the create or rename that mode and backupEntry select. Delete and restore go through
 * confirmation dialogs whose choice arrives in onConfirmed, and Drive requests report back through
 * the inner ResultCallback classes as toasts or snackbars.
 */
package com.ixtavel.android.shoppinglist.ui.activities.backup;

import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup.DriveBackupCallback;
import app.backup.BackupEntry;

import base.BaseActivity;

import common.ApiAvailability;
import common.ConnectionStatus;

import app.dialogs.ConfirmDialogFragment;
import app.dialogs.ConfirmDialogListener;
import app.dialogs.InfoDialogFragment;

import files.BackupFiles;

import app.db.AppUtils;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.provider.ShoppingListProvider;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is its own confirmation-dialog listener and Drive client callback target, so
 * onConfirmed, onConnected and onConnectionFailed all run on this instance and share its fields.
 */
public class BackupEditActivity extends BaseActivity
		implements ConfirmDialogListener,
					GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * mode value for an existing backup that is edited or viewed; onCreate uses 1 for
	 * ACTION_INSERT, and these are the only two values it assigns.
	 */
	public static final int NONE = 0;

    public ActionBar actionBar;
	/**
	 * Chosen in onCreate from the intent action; decides the affirmative button label, whether
	 * delete and email appear, whether Drive connects in onResume, and whether onPause renames or
	 * creates.
	 */
	public int mode;
	/**
	 * Read by onPause. onCreate sets it to false once the layout is built, so only the affirmative
	 * button, which sets it back to true before finishing, leads to a create or rename.
	 */
	public boolean shouldSave = true;

    /**
     * Absolute path of the external backup directory, filled in onCreate and only used to fill the
     * info dialog text; it keeps its initial value if the directory lookup throws.
     */
    public String packageDirPath = "";

    /**
     * onCreate fills this from intent extras: the backup name, where it is kept and the Drive
     * resource id.
     */
    public BackupEntry backupEntry = new BackupEntry();

    /**
     * Built once in onCreate with the Drive API and file scope; every Drive request, discard and
     * callback in this class goes through this one client.
     */
    public GoogleApiClient apiClient;

    /**
     * Internal backup directory path for the info dialog; left null if the directory lookup in
     * onCreate throws before it is set.
     */
    public String localBackupDirPath;

    /**
     * Set when a connection attempt is started; cleared when the user
     * cancels the resolution activity. A failed connection is only
     * resolved while this is set.
     */
    public boolean resolutionPending = false;

    /**
     * Disabled for Google Drive backups until the Google Drive API Client
     * is connected.
     */
    public Button affirmativeButton;

    /**
     * Visible and wired to the delete confirmation only for existing backups; insert mode hides it
     * and replaces the footer row.
     */
    public ImageButton deleteButton;

	/**
	 * Single listener instances, reused when insert mode re-inflates the footer and looks its
	 * buttons up again.
	 */
	public DeleteClickListener deleteListener = new DeleteClickListener();
	public ConfirmClickListener confirmListener = new ConfirmClickListener();
	public CancelClickListener cancelListener = new CancelClickListener();

	/**
	 * Each Drive callback casts the generic Result to the concrete result type of the request it
	 * is attached to, so a callback must only be set on that kind of pending result or the cast
	 * throws.
	 */
	public final CreateDriveFileCallback createFileCallback = new CreateDriveFileCallback();
	public final CreateDriveFileErrorCallback createFileErrorCallback = new CreateDriveFileErrorCallback();

	/**
	 * Delete, rename and restore results for existing Drive backups; delete and restore are
	 * requested from onConfirmed, rename from renameDriveBackup.
	 */
	public DeleteDriveBackupCallback deleteCallback = new DeleteDriveBackupCallback();
	public RenameDriveBackupCallback renameCallback = new RenameDriveBackupCallback();
	public RestoreDriveBackupCallback restoreCallback = new RestoreDriveBackupCallback();

    public SharedPreferences preferences;

    /**
     * Clicking delete only opens the confirmation dialog; the file is removed in onConfirmed once
     * the user accepts.
     */
    final class DeleteClickListener
            implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            showDeleteConfirmation();
        }
    }

	/**
	 * Confirms the screen: the actual create or rename is deferred to onPause, which runs as the
	 * activity finishes.
	 */
	final class ConfirmClickListener
			implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			// Must be set before finish so that the onPause triggered by finishing sees it and
			// saves.
			shouldSave = true;
			finish();
		}
	}

	final class CancelClickListener
			implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			// Cleared so the onPause that follows only records RESULT_CANCELED and changes no
			// backup.
			shouldSave = false;
			finish();
		}
	}

	/**
	 * Second step of creating the "appconfig.txt" file requested in createDriveBackup: takes the
	 * fresh contents from newDriveContents and creates a plain-text file with them in the Drive
	 * root folder.
	 */
	final class CreateDriveFileCallback
			implements ResultCallback<Result>
	{

		@Override
		public final void onResult(Result callResult)
		{
			DriveApi.DriveContentsResult result = (DriveApi.DriveContentsResult) callResult;

			// Without contents no file can be created, so the request chain stops here after
			// telling the user.
			if(!result.getStatus().isSuccess()) {
				showSnackbar("Error while trying to create new file contents");
				return;
			}

			MetadataChangeSet.Builder metadata = new MetadataChangeSet.Builder();
			metadata.setTitle("appconfig.txt");
			metadata.setMimeType("text/plain");

			MetadataChangeSet changeSet = metadata.build();
			// The contents are passed on without anything written to them here; the outcome goes
			// to createFileErrorCallback, which only reports failures.
			Drive.DriveApi.getRootFolder(apiClient).createFile(
					apiClient, changeSet,
					result.getDriveContents()
			)
					.setResultCallback(createFileErrorCallback);
		}
	}

	/**
	 * Only a failed file creation is reported; a successful one shows nothing.
	 */
	final class CreateDriveFileErrorCallback
			implements ResultCallback<Result>
	{

		@Override
		public final void onResult(Result callResult)
		{
			DriveFolder.DriveFileResult result = (DriveFolder.DriveFileResult) callResult;

			if(!result.getStatus().isSuccess()) {
				showSnackbar("Error while trying to create the file");
			}
		}
	}

	/**
	 * Result of DriveResource.delete requested in onConfirmed; the activity may already be
	 * finishing when it arrives, since onConfirmed calls finish right after the request.
	 */
	final class DeleteDriveBackupCallback
			implements ResultCallback<Result>
	{

		@Override
		public final void onResult(Result callResult)
		{
			Status result = (Status) callResult;

			int userMessageResourceId;

			if(result.isSuccess()) {
				userMessageResourceId = R.string.backup_toast_after_successful_backup_delete;
			}
			else {
				userMessageResourceId = R.string.backup_toast_after_failed_backup_delete;
			}

			Toast toast = Toast.makeText(BackupEditActivity.this, BackupEditActivity.this.getString(userMessageResourceId), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

    /**
     * Result of the metadata update sent by renameDriveBackup; only the toast text depends on
     * success.
     */
    final class RenameDriveBackupCallback
                    implements ResultCallback<Result>
    {

        @Override
        public final void onResult(Result callResult)
        {
			int userMessageResourceId;

            DriveResource.MetadataResult result = (DriveResource.MetadataResult) callResult;

            if(result.getStatus().isSuccess()) {
				userMessageResourceId = R.string.backup_toast_after_successful_backup_rename;
            }
            else {
				userMessageResourceId = R.string.backup_toast_after_failed_backup_rename;
			}

			Toast toast = Toast.makeText(BackupEditActivity.this, BackupEditActivity.this.getString(userMessageResourceId), Toast.LENGTH_SHORT);
			toast.show();
        }
    }

	/**
	 * Replaces the local database with the contents of the opened Drive file: it closes the
	 * provider's open helper, overwrites the database file byte by byte, then lets the helper open
	 * the new file again.
	 */
	final class RestoreDriveBackupCallback
			implements ResultCallback<Result>
	{

		@Override
		public final void onResult(Result callResult)
		{
			DriveApi.DriveContentsResult result = (DriveApi.DriveContentsResult) callResult;

			// Opening the Drive file failed, so the local database is left untouched.
			if(!result.getStatus().isSuccess()) {
				Toast toast = Toast.makeText(BackupEditActivity.this, BackupEditActivity.this.getString(R.string.backup_toast_after_failed_backup_restore), Toast.LENGTH_SHORT);
				toast.show();

				return;
			}

            // Opened read-only in onConfirmed; they are discarded after copying whether or not the
            // copy worked.
            DriveContents contentsTask = result.getDriveContents();

            boolean restored = false;

            ContentProviderClient client = null;

            try {
				// The client gives access to the app's own provider object;
				// getLocalContentProvider is non-null only when that provider runs in this
				// process, and the cast relies on it being ShoppingListProvider.
				client = getContentResolver().acquireContentProviderClient("com.ixtavel.provider.ShoppingList");

				if(client.getLocalContentProvider() != null) {

					ShoppingListProvider provider = (ShoppingListProvider) client.getLocalContentProvider();
					SQLiteOpenHelper dbHelper = provider.databaseHelper;

					// Closing the helper first means no open connection of the provider still
					// holds the old file while it is overwritten.
					dbHelper.close();

					// Target is the same file the provider's helper opens, so the restore replaces
					// the live shopping list.
					File destinationDatabaseFile = getDatabasePath("shopping_list.db");

					boolean copied = false;
					OutputStream fileOutputStream = null;
					InputStream driveFileInputStream = null;

					try {
						// FileOutputStream truncates the existing database file; buffering matters
						// because the loop below writes one byte per call.
						fileOutputStream = new BufferedOutputStream(new FileOutputStream(destinationDatabaseFile));
						driveFileInputStream = contentsTask.getInputStream();

						int result_b;

						// read() returns -1 at end of stream, so every byte of the Drive contents
						// is copied, including zero bytes.
						while ((result_b = driveFileInputStream.read()) >= 0) {
							fileOutputStream.write(result_b);
						}

						// Closing explicitly before setting copied means a flush failure on close
						// leaves copied false; the quiet closes in finally cover the exception
						// path and repeat the close harmlessly.
						driveFileInputStream.close();
						fileOutputStream.close();
						copied = true;
					}
					catch (Exception ignored) {

					}
					finally {
						closeQuietly(driveFileInputStream);
						closeQuietly(fileOutputStream);
					}

					// Discarding releases the read-only contents without committing any change to
					// the Drive file.
					contentsTask.discard(apiClient);

					// Opening the database writable through the helper and closing it again makes
					// the helper open the freshly copied file once, so SQLiteOpenHelper applies
					// its version handling to it.
					SQLiteDatabase database = dbHelper.getWritableDatabase();

					database.close();

					dbHelper.close();

					// Only the copy decides success; any exception in the surrounding try,
					// including a failed provider lookup, leaves restored false.
					restored = copied;
				}
			}
			catch(Exception ignored) {

			}
			finally {
				// The provider client is released on every path, success or failure.
				client.release();
			}

			// After a successful restore the user is taken to the shopping list, which now reads
			// the restored database.
			if(restored) {
				showSnackbar(getString(R.string.backup_toast_after_successful_backup_restore));
				AppUtils.openShoppingList(BackupEditActivity.this);
			}
			else {
				Toast toast = Toast.makeText(BackupEditActivity.this, BackupEditActivity.this.getString(R.string.backup_toast_after_failed_backup_restore), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

    /**
     * Renames an existing Drive backup by decoding the stored DriveId string, building a metadata
     * change that only sets the title, and sending it through apiClient; the file contents stay as
     * they are, and the outcome is shown by renameCallback.
     */
    public final void renameDriveBackup(final String newBackupName, final String gDriveResourceId)
    {
        final DriveResource gdriveResource = DriveId.decodeFromString(gDriveResourceId).asDriveResource();

        MetadataChangeSet.Builder modifiedFileMetadata = new MetadataChangeSet.Builder();

        // A null name throws before any request is sent; onPause always passes either the title or
        // the default name.
        if(newBackupName == null) {
            throw new NullPointerException("Title cannot be null.");
        }

        modifiedFileMetadata.setTitle(newBackupName);

        final MetadataChangeSet fileChangeSet = modifiedFileMetadata.build();

        // Asynchronous: this returns at once and the toast appears later from renameCallback.
        gdriveResource.updateMetadata(apiClient, fileChangeSet).setResultCallback(renameCallback);

    }

	/**
	 * inLocalStorage picks the internal backup dir; false picks the external package dir. The rename is
	 * refused when the new name already exists. Both names must resolve inside that dir, and the
	 * old one must be a regular file. Every outcome shows a toast.
	 */
	public final void renameLocalBackup(String newBackupName, boolean inLocalStorage)
	{
        // Same directory choice as createLocalBackup and onConfirmed, so a backup is looked up
        // where it was created.
        File exportPath;

        if(inLocalStorage) {
            exportPath = BackupFiles.getInternalBackupDir(getFilesDir());
        }
        else {
            exportPath = BackupFiles.getExternalBackupDir(getPackageName());
        }

        int userMessageResourceId = R.string.backup_toast_after_successful_backup_rename;

		// The new name is resolved as a child of exportPath; a name such as "../x" resolves to a
		// sibling of that directory and is refused by the isInsideDir check below.
		File newBackupFileName = new File(exportPath, newBackupName);

		// Checked before the containment test, so any existing target, wherever it resolves, ends
		// with the "already exists" toast and no rename.
		if(newBackupFileName.exists()) {
            Toast toast = Toast.makeText(BackupEditActivity.this, R.string.backup_toast_existing_backup_with_same_name_already_exists, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The current file is found by the entry's display name, while onPause passes
        // backupEntry.title, the edited name, as the new name.
        String existingBackupFileName = backupEntry.getDisplayName();
        File existingBackupFile = new File(exportPath, existingBackupFileName);

		boolean renamed = false;

        // Both names must resolve under exportPath and the old one must be a regular file;
        // otherwise renamed stays false and the failure toast is shown.
        if(isInsideDir(exportPath, newBackupFileName) && isInsideDir(exportPath, existingBackupFile)
                && existingBackupFile.isFile()) {
            // renameTo reports failure by returning false rather than throwing.
            renamed = existingBackupFile.renameTo(newBackupFileName);
		}

		if(!renamed) {
			userMessageResourceId = R.string.backup_toast_after_failed_backup_rename;
		}

		Toast toast = Toast.makeText(BackupEditActivity.this, getString(userMessageResourceId), Toast.LENGTH_SHORT);

		toast.show();

	}

    /**
     * Compares canonical paths, which resolve "." and ".." and symbolic links, and accepts the
     * file only when its path starts with the directory's path plus a separator. Example: dir /a/b
     * and file /a/b/../c give "/a/c", which lacks the prefix "/a/b/", so the result is false; the
     * directory itself is also rejected.
     */
    private static boolean isInsideDir(File dir, File file)
    {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as /a/bc/x from passing as inside /a/b.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        }
        catch(IOException e) {
            // A path that cannot be made canonical counts as outside, so callers refuse the file
            // operation.
            return false;
        }
    }

    /**
     * Closes without throwing: null is ignored and an IOException from close is swallowed, so it
     * can run in finally after an explicit close.
     */
    private static void closeQuietly(Closeable closeable)
    {
        if(closeable == null) {
            return;
        }
        try {
            closeable.close();
        }
        catch(IOException ignored) {
        }
    }

    /**
     * Creates a Google Drive backup: requests new file contents for an "appconfig.txt"
     * file, and requests new file contents once more, handing them together with the
     * local database file to a {@link DriveBackupCallback}.
     *
     * @param  backupName the name of the backup; the default backup name is used when empty.
     *
     */
    public final void createDriveBackup(final String backupName)
    {
        // An empty or null name falls back to the default backup name, matching what onPause does
        // before calling.
        final String actualBackupName = TextUtils.isEmpty(backupName) ? getString(R.string.backup_default_name) : backupName;

        // First request: its contents go to createFileCallback, which creates the "appconfig.txt"
        // file in the Drive root folder.
        Drive.DriveApi.newDriveContents(apiClient).setResultCallback(createFileCallback);

        final File backupFile = getDatabasePath("shopping_list.db");

        // Second, independent request for contents, handed with the database file and the name to
        // DriveBackupCallback; nothing here orders this callback relative to the first one.
        Drive.DriveApi.newDriveContents(apiClient).setResultCallback(new DriveBackupCallback(this, backupFile, actualBackupName));
    }

	/**
	 * Removing a dialog with the same tag in the same transaction keeps repeated taps from
	 * stacking dialogs, and the back stack entry lets Back undo the transaction.
	 */
	public final void showDeleteConfirmation()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction confirmationTransaction = fragmentManager.beginTransaction();

        // Looked up again through getSupportFragmentManager; it is the same manager as
        // fragmentManager above.
        Fragment previousDialogFragment = getSupportFragmentManager().findFragmentByTag("dialog_confirmation_delete");
        if(previousDialogFragment != null) {
            confirmationTransaction.remove(previousDialogFragment);
        }

        confirmationTransaction.addToBackStack(null);

        // Id 512 comes back as the pin in onConfirmed, where 512 means delete.
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(R.drawable.ic_action_trash, 512, getString(R.string.delete), getString(R.string.menu_delete_backup_details));
        confirmDialogFragment.show(confirmationTransaction, "dialog_confirmation_delete");
	}

    /**
     * Same dialog pattern as showDeleteConfirmation, under its own tag so the two dialogs never
     * replace each other.
     */
    public final void showRestoreConfirmation()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction confirmationTransaction = fragmentManager.beginTransaction();

        Fragment previousDialogFragment = getSupportFragmentManager().findFragmentByTag("dialog_confirmation_restore");
        if(previousDialogFragment != null) {
            confirmationTransaction.remove(previousDialogFragment);
        }

        confirmationTransaction.addToBackStack(null);

        // Id 513 makes onConfirmed take its non-delete branch, which restores the backup.
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(R.drawable.ic_action_undo, 513, getString(R.string.backup_confirm_restore_title), getString(R.string.backup_confirm_restore_details));
        confirmDialogFragment.show(confirmationTransaction, "dialog_confirmation_restore");
    }

	/**
	 * Reads the intent before any view exists: the action decides mode, the extras fill
	 * backupEntry, and then the layout, footer buttons, backup directory paths and the Drive
	 * client are set up in that order.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();

		// Edit keeps the soft keyboard's state as it was; insert and view leave the window's input
		// mode alone.
		if (Intent.ACTION_EDIT.equals(action)) {
			// Requested to edit: set that state.
			mode = NONE;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		}
		else if (Intent.ACTION_INSERT.equals(action)) {
			// Requested to insert: set that state.
			mode = 1;
		}
		else if (Intent.ACTION_VIEW.equals(action)) {
			// Viewing is handled exactly like editing: the entry can be renamed, deleted, restored
			// or emailed.
			mode = NONE;
		}
		else {
			// Whoops, unknown action!  Bail.
			return;
		}

		setContentView(R.layout.activity_backup_edit);

        // Each extra is copied only when its key is present; absent keys keep the values a new
        // BackupEntry starts with.
        if(intent.getExtras() != null) {

            if(intent.getExtras().containsKey("int_extra_backup_filename")) {
                // The old title is moved into path before the filename extra replaces title.
                backupEntry.path = backupEntry.title;
                backupEntry.title = intent.getExtras().getString("int_extra_backup_filename");
            }

            if(intent.getExtras().containsKey("int_extra_backup_timestamp")) {
                backupEntry.timestamp = intent.getExtras().getLong("int_extra_backup_timestamp");
            }

            if(intent.getExtras().containsKey("int_extra_backup_is_in_local_storage")) {
                backupEntry.inLocalStorage = intent.getExtras().getBoolean("int_extra_backup_is_in_local_storage");
            }

            if(intent.getExtras().containsKey("int_extra_backup_is_in_google_drive")) {
                backupEntry.inGoogleDrive = intent.getExtras().getBoolean("int_extra_backup_is_in_google_drive");
            }

            // Encoded DriveId string; onConfirmed and renameDriveBackup decode it with
            // DriveId.decodeFromString.
            if(intent.getExtras().containsKey("string_extra_backup_google_drive_id")) {
                backupEntry.driveId = intent.getExtras().getString("string_extra_backup_google_drive_id");
            }

        }

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();

		actionBar.setTitle(R.string.backup_activity_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		affirmativeButton = (Button) findViewById(R.id.std_affirmative_button);

		// Insert mode shows "create backup"; every other mode shows "rename".
		if(mode == 1) {
			affirmativeButton.setText(R.string.create_backup);
		}
		else {
			affirmativeButton.setText(R.string.action_rename);

			// Renaming an existing Drive backup needs a connected client, so the button stays
			// disabled until onConnected enables it.
			if(mode == NONE && backupEntry.inGoogleDrive) {
				affirmativeButton.setEnabled(false);
			}
		}

		affirmativeButton.setOnClickListener(confirmListener);

		Button negativeButton = (Button) findViewById(R.id.std_negative_button);
		negativeButton.setOnClickListener(cancelListener);

		deleteButton = (ImageButton) findViewById(R.id.std_delete_button);

		// Insert mode has nothing to delete: the footer row is emptied and refilled from a layout
		// without a delete button.
		if(mode == 1) {
			deleteButton.setVisibility(View.GONE);

			ViewGroup buttonRow = (ViewGroup) findViewById(R.id.footerRow);
			buttonRow.removeAllViews();

			// The inflated footer holds new button views, so the earlier references now point at
			// removed views and must be looked up and wired again.
			View.inflate(this, R.layout.standard_ok_cancel_footer_v4_without_delete_without_undo_layer, buttonRow);

			affirmativeButton = (Button) findViewById(R.id.std_affirmative_button);

			if(mode == 1) {
				affirmativeButton.setText(R.string.create_backup);
			}
			affirmativeButton.setOnClickListener(confirmListener);

			negativeButton = (Button) findViewById(R.id.std_negative_button);
			negativeButton.setOnClickListener(cancelListener);
		}
		else {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setEnabled(true);
			deleteButton.setOnClickListener(deleteListener);
		}

        preferences = getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

		// From here on only the affirmative button can make onPause save.
		shouldSave = false;

        // A failed directory lookup is ignored; it only leaves the paths shown in the info dialog
        // unset.
        try {
            File localBackupDir = BackupFiles.getInternalBackupDir(getFilesDir());
            localBackupDirPath = localBackupDir.getAbsolutePath();

            File packageDir = BackupFiles.getExternalBackupDir(getPackageName());
            packageDirPath = packageDir.getAbsolutePath();
        }
        catch(Exception ignored) {

        }

        // This ensures that the Google Drive Api Client is instantiated
        // at the time that the Backup activity is invoked.
        if( apiClient == null ) {

            // Instantiating the Google Drive API Client adapter.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(Drive.API);

            // The client is limited to Drive's file scope; a null scope stops onCreate with an
            // exception.
            Scope scope = Drive.SCOPE_FILE;
            if( scope == null ) {
                throw new NullPointerException("Scope must not be null");
            }
            builder.addScope(scope);

            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);

            // Only built here; connecting happens in connectDriveClient, called from onResume for
            // existing Drive backups and again after a successful resolution.
            apiClient = builder.build();
        }

    }

	/**
	 * Item ids used by onOptionsItemSelected: 1 info, 2 delete, 4 email; delete and email are only
	 * offered for existing backups.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		if(mode != 1) {
			MenuItem deleteMenuItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.delete);
			deleteMenuItem.setIcon(R.drawable.ic_action_trash);
			deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			// Email attaches a local file, so it is offered only for backups that are not on
			// Drive.
			if(!backupEntry.inGoogleDrive) {
				MenuItem emailMenuItem = menu.add(Menu.NONE, 4, Menu.NONE, R.string.button_Email);
				emailMenuItem.setIcon(R.drawable.ic_action_mail);
				emailMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}

		MenuItem infoMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.info);
		infoMenuItem.setIcon(R.drawable.ic_action_info);
		infoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	/**
	 * Handles home, email, delete, restore and info by item id, then always passes the item to the
	 * superclass and returns its result.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case 4:
				// Stays null unless the entry has a display name and resolves to a regular file
				// inside its backup directory; in that case nothing is sent and no message is
				// shown.
				String backupFileAbsolutePath = null;

				if(!TextUtils.isEmpty(backupEntry.getDisplayName())) {
					File exportPath;

					if(backupEntry.inLocalStorage) {
                        exportPath = BackupFiles.getInternalBackupDir(getFilesDir());
                    }
					else {
						exportPath = BackupFiles.getExternalBackupDir(getPackageName());
					}

					File backupFile = new File(exportPath, backupEntry.getDisplayName());

					// Same containment rule as rename and delete, so only a file inside the chosen
					// backup directory can be attached.
					if(isInsideDir(exportPath, backupFile) && backupFile.isFile()) {
						backupFileAbsolutePath = backupFile.getAbsolutePath();
					}
				}

				if(!(backupFileAbsolutePath == null) && !TextUtils.isEmpty(backupEntry.getDisplayName())) {
					String subject = getString(R.string.backup_from_ixtavel_app, getString(R.string.app_name), backupEntry.getDisplayName());
					// A file:// URI can't leave the app on API 24+: the file goes out through the FileProvider.
					final Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(backupFileAbsolutePath));

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to apps that handle email.
					sharingIntent.setType("message/rfc822");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
					// Grants the receiving app read access to the content URI for this one share.
					sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.emailActivityChooserTitle)));
				}

				break;
			case 2:
				showDeleteConfirmation();
				break;
            case 3:
				showRestoreConfirmation();
                break;
			case 1:
				// Builds an info dialog whose text inserts the internal and external backup
				// directory paths found in onCreate.
				FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction confirmationTransaction = fragmentManager.beginTransaction();

                Fragment previousDialogFragment = getSupportFragmentManager().findFragmentByTag("dialog_show_info");
                if(previousDialogFragment != null) {
                    confirmationTransaction.remove(previousDialogFragment);
                }

                confirmationTransaction.addToBackStack(null);

				// The dialog title reuses an existing help string resource.
				String title = getString(R.string.devices_intro_info_help);
                String explanationSnippet = getString(R.string.backup_explanation, localBackupDirPath, packageDirPath);
                String message = explanationSnippet;
				InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
				Bundle args = new Bundle();
				args.putString("argument_message", message);
				args.putString("argument_tite", title);
				infoDialogFragment.setArguments(args);
				infoDialogFragment.show(confirmationTransaction, "dialog_show_info");

                break;
		}

		// Runs for handled items too, and its return value becomes this method's result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause()
	{
		// The confirm and cancel buttons both finish the activity, so this runs as it closes and
		// carries out the save only when shouldSave is true.
		super.onPause();

		// Picks the action from mode and inGoogleDrive. NONE with a Drive entry renames on Drive, and NONE
		// with a local entry renames the file. Mode 1 creates a Drive or a local backup. An empty
		// title is replaced by the default backup name.
		if(shouldSave) {
			if(mode == NONE) {
				if(backupEntry.inGoogleDrive) {
					if(backupEntry.isTitleEmpty()) {
                        String newName = getString(R.string.backup_default_name);
                        renameDriveBackup(newName, backupEntry.driveId);
                    }
                    else {
                        renameDriveBackup(backupEntry.title, backupEntry.driveId);
                    }
				}
				else {
					if(backupEntry.isTitleEmpty()) {
                        String newName = getString(R.string.backup_default_name);
                        renameLocalBackup(newName, backupEntry.inLocalStorage);
                    }
                    else {
                        renameLocalBackup(backupEntry.title, backupEntry.inLocalStorage);
                    }
				}
			}
			else {
				if(backupEntry.inGoogleDrive) {
					String driveBackupName;

					if(backupEntry.isTitleEmpty()) {
						driveBackupName = getString(R.string.backup_default_name);
					}
					else {
						driveBackupName = backupEntry.title;
					}

					createDriveBackup(driveBackupName);
				}
				else {
					if(backupEntry.isTitleEmpty()) {
						String newName = getString(R.string.backup_default_name);
						createLocalBackup(newName, backupEntry.inLocalStorage);
					}
					else {
						createLocalBackup(backupEntry.title, backupEntry.inLocalStorage);
					}
				}
			}
		}
		else if(isFinishing()) {
			// Cancelling only records RESULT_CANCELED when the activity is really finishing; an
			// ordinary pause does nothing.
			setResult(RESULT_CANCELED);
		}

	}

    /**
     * Copies the current database file to a new file named after the backup in the internal or
     * external backup directory. Example: name "weekly" with inLocalStorage false gives the file
     * "weekly" in the external backup dir; if it already exists the copy is skipped, and each
     * outcome shows one toast.
     */
    public final void createLocalBackup(String backupName, boolean inLocalStorage)
    {
        String actualBackupName = TextUtils.isEmpty(backupName) ? getString(R.string.backup_default_name) : backupName;

        File exportPath;

        if(inLocalStorage) {
            exportPath = BackupFiles.getInternalBackupDir(getFilesDir());
        }
        else {
            exportPath = BackupFiles.getExternalBackupDir(getPackageName());
        }

        // The name is appended with a slash, so it may contain ".." or separators; isInsideDir
        // below decides whether the result still lies in exportPath.
        File newBackupFile = new File(exportPath + "/" + actualBackupName);

        int userMessageResourceId;

        // A target outside the directory shows the general failure toast, not the "already exists"
        // one.
        if(!isInsideDir(exportPath, newBackupFile)) {
            userMessageResourceId = R.string.backup_toast_after_failed_backup;
        }
        else if(newBackupFile.exists()) {
            userMessageResourceId = R.string.backup_toast_existing_backup_with_same_name_already_exists;
        }
        else {
            // Source is the same database file the content provider uses.
            File backupFile = getDatabasePath("shopping_list.db");

            boolean backupSuccessful = BackupFiles.copyFile(backupFile, newBackupFile);

            if(backupSuccessful) {
                userMessageResourceId = R.string.backup_toast_after_successful_backup;
            }
            else {
                userMessageResourceId = R.string.backup_toast_after_failed_backup;
            }
        }

        Toast toast = Toast.makeText(BackupEditActivity.this, getString(userMessageResourceId), Toast.LENGTH_SHORT);
        toast.show();

    }

	/**
	 * Shows a {@link Snackbar} message.
	 *
	 * @param   message The string to be displayed within the {@link Snackbar}.
	 *
	 */
	public final void showSnackbar(String message)
	{
		// The snackbar is anchored to the main_content view of the layout set in onCreate.
		Snackbar.make(
				findViewById(R.id.main_content), message, Snackbar.LENGTH_LONG
		).show();
	}

    /**
     * Runs once the client connects; it re-enables rename for existing Drive backups, the one case
     * where onCreate disabled it.
     */
    @Override
    public final void onConnected(Bundle bundle)
    {
        Log.i("FF SL BckpEdtActivity", "Google Drive API Client connected.");

        if( mode == NONE && backupEntry.inGoogleDrive ) {
            affirmativeButton.setEnabled(true);
        }
    }

    @Override
    public final void onConnectionSuspended(int cause)
    {
        Log.i("FF SL BckpEdtActivity", "Google Drive Api Client connection suspended");

    }

    /**
     * Handles a failed connect: without a resolution it shows the availability error dialog; with
     * one it starts the resolution activity under request code 3, but only while resolutionPending
     * is set.
     */
    @Override
    public final void onConnectionFailed(ConnectionStatus result)
    {
        Log.i("FF SL BckpEdtActivity", "Google Drive API Client connection failed: " + result.toString());

        // The error dialog is shown with request code 0 and no cancel listener; no reconnect
        // follows from it.
        if(!result.hasResolution()) {
            ApiAvailability.INSTANCE.getErrorDialog(this, result.errorCode, 0, null).show();
            return;
        }

        try {
            // resolutionPending is cleared when the user cancels the resolution, so a later
            // failure does not reopen it.
            if( resolutionPending && result.hasResolution() ) {
                PendingIntent resolutionPendingIntent = result.resolution;
                Preconditions.checkNotNull(resolutionPendingIntent);
				// Request code 3 is matched in onActivityResult, which reconnects on RESULT_OK.
				startIntentSenderForResult(resolutionPendingIntent.getIntentSender(), 3, null, 0, 0, 0);

            }
        }
        catch (IntentSender.SendIntentException e) {
            // Unable to resolve, log the failure
            Log.e("FF SL BckpEdtActivity", "Google Drive API Client: Exception while starting resolution activity", e);
        }

    }

    /**
     * pin 512 comes from the delete dialog; any other pin, including 513 from the restore dialog,
     * is treated as a restore.
     */
    @Override
    public final void onConfirmed(int pin)
    {
        // Delete branch: Drive backups are removed through the API, local ones through the file
        // system.
        if(pin == 512) {
            if(backupEntry.inGoogleDrive) {
                // The deletion is only requested here; its toast comes later from deleteCallback,
                // while finish below runs at once.
                final DriveResource gdriveResource = DriveId.decodeFromString(backupEntry.driveId).asDriveResource();
                gdriveResource.delete(apiClient).setResultCallback(deleteCallback);
            }
            else {
                // Without a display name there is no file to delete, so the user gets no message
                // and the screen stays open.
                if (TextUtils.isEmpty(backupEntry.getDisplayName())) {
                    return;
                }

                File exportPath = backupEntry.inLocalStorage ? BackupFiles.getInternalBackupDir(getFilesDir()) : BackupFiles.getExternalBackupDir(getPackageName());

                String backupFileName = backupEntry.getDisplayName();
                File backupFile = new File(exportPath, backupFileName);

                boolean deleted = false;

                // The file is deleted only when it resolves inside its backup directory and is a
                // regular file; otherwise deleted stays false.
                if (isInsideDir(exportPath, backupFile) && backupFile.isFile()) {
                    deleted = backupFile.delete();
                }

                Toast toast = Toast.makeText(BackupEditActivity.this, BackupEditActivity.this.getString(deleted ? R.string.backup_toast_after_successful_backup_delete : R.string.backup_toast_after_failed_backup_delete), Toast.LENGTH_SHORT);
                toast.show();

                // On failure the screen stays open so the user can retry.
                if (!deleted) {
                    return;
                }

            }

            // Reached after a Drive delete has been requested or a local delete has succeeded.
            finish();
        }
        else {
            // Restore branch; Drive backups are restored asynchronously by restoreCallback, local
            // ones right here.
            if(backupEntry.inGoogleDrive) {
                if(backupEntry.inGoogleDrive) {

                    String gdriveResourceId = backupEntry.driveId;

                    if(gdriveResourceId == null) {
                        return;
                    }

                    // A stored null id returns before this, with no message; the decoded id is
                    // opened as a file in read-only mode.
                    final DriveFile gdriveResource = DriveId.decodeFromString(gdriveResourceId).asDriveFile();

                    gdriveResource.open(apiClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(restoreCallback);

					// Shown as soon as the request is sent, before the contents arrive; the
					// outcome is reported by restoreCallback.
					showSnackbar(getString(R.string.backup_toast_restoring_backup_from_gdrive));
                }
            }
            else {
                // The local restore repeats restoreCallback's steps: close the provider's helper,
                // copy the backup over the database file, open and close it through the helper.
                File exportPath = backupEntry.inLocalStorage ? BackupFiles.getInternalBackupDir(getFilesDir()) : BackupFiles.getExternalBackupDir(getPackageName());

                String backupFileName = backupEntry.getDisplayName();
                File backupFile = new File(exportPath, backupFileName);

                int userMessageResourceId;
				boolean successfullyRestored = false;

                ContentProviderClient client = null;

                try {
                    client = getContentResolver().acquireContentProviderClient("com.ixtavel.provider.ShoppingList");

                    // Non-null only when the provider runs in this process; otherwise nothing is
                    // copied and the restore counts as failed.
                    if(client.getLocalContentProvider() != null) {

						ShoppingListProvider provider = (ShoppingListProvider) client.getLocalContentProvider();
						SQLiteOpenHelper dbHelper = provider.databaseHelper;

                        // Closed before the copy so the file is not held by an open connection
                        // while it is overwritten.
                        dbHelper.close();

                        File targetFile = getDatabasePath("shopping_list.db");

                        // The backup must resolve inside its directory and exist; it is not
                        // checked to be a regular file here, unlike delete and rename.
                        if (isInsideDir(exportPath, backupFile) && backupFile.exists()) {

                            boolean copied = BackupFiles.copyFile(backupFile, targetFile);

                            SQLiteDatabase database = dbHelper.getWritableDatabase();

                            database.close();

							successfullyRestored = copied;
                        }

                        // Closed again whether or not a copy happened, leaving the provider to
                        // reopen the database when next used.
                        dbHelper.close();
                    }
                }
                catch(Exception ignored) {
                }
                finally {
                    client.release();
                }

                // Any exception above leaves successfullyRestored false, so the user sees the
                // failure toast.
                if(successfullyRestored) {
                    userMessageResourceId = R.string.backup_toast_after_successful_backup_restore;
                }
                else {
                    userMessageResourceId = R.string.backup_toast_after_failed_backup_restore;
                }

				Toast toast = Toast.makeText(BackupEditActivity.this, BackupEditActivity.this.getString(userMessageResourceId), Toast.LENGTH_SHORT);
				toast.show();

				if(successfullyRestored) {
					AppUtils.openShoppingList(BackupEditActivity.this);
				}
            }
        }
    }

    @Override
    public final void onNegativeClicked()
    {
        // Do nothing
    }

    /**
     * Only request code 3, the Drive resolution started in onConnectionFailed, is handled; all
     * others are only logged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.i("FF SL BckpEdtActivity",
                "OnActivityResult - request code:" + requestCode + " result code: " + resultCode + " intent: " + intent
        );

        switch (requestCode) {

            case 3:
                // Called after a resolution modal (from above) to allow user to
                // manually intervene towards resolving an Google Drive API Client
                // setup condition.
                if (resultCode == RESULT_OK) {
                    // Resolution succeeded, so the client is connected again; connectDriveClient
                    // sets resolutionPending once more.
                    connectDriveClient();
                } else if (resultCode == RESULT_CANCELED) {
                    // The user declined, so later connection failures show no further resolution
                    // activity.
                    this.resolutionPending = false;
                }

                break;
        }

    }

    /**
     * Runs on every resume, including the return from a resolution activity, but connects only for
     * an existing Drive backup.
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        // Insert mode never connects here, even when backupEntry.inGoogleDrive is true.
        if( mode == 0 && backupEntry.inGoogleDrive ) {
            // Connecting the Google Drive API Client.
            connectDriveClient();
        }
    }

    /**
     * Starts one connection attempt at a time: a client that is connected or connecting is left
     * alone, so repeated onResume calls do not connect twice, and every new attempt arms
     * resolutionPending for onConnectionFailed.
     */
    public final void connectDriveClient()
    {
        // Make sure the app is not already connected or attempting to connect
        if( !apiClient.isConnected() && ! apiClient.isConnecting() ) {
            // Set the resolution as "currently in progress".
            resolutionPending = true;
            // Attempt to connect.
            apiClient.connect();
        }

    }

}
