/*
 * Screen for creating one database backup file, or for renaming, restoring, sharing or deleting an
 * existing one. onCreate sets mode from the intent action: insert gives 1, edit or view gives 0,
 * and any other action stops setup. It then loads the file name, timestamp and location from the
 * intent extras into backupData and resolves the two backup directories. The hosted fragment
 * writes the edited name and location into the public backupData. Menu items and the fragment's
 * restore request open confirmation dialogs, whose outcome comes back through onActionConfirmed.
 * Each file operation uses the files-based backup directory when the backup is in local storage
 * and the package backup directory otherwise, and reports its result with a toast.
 */
package com.ixtavel.android.shoppinglist.activities.backup;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ShoppingListProvider;
import com.ixtavel.android.shoppinglist.fragments.ConfirmActionCallback;
import com.ixtavel.android.shoppinglist.fragments.ConfirmActionDialogFragment;
import com.ixtavel.android.shoppinglist.fragments.InformationDialogFragment;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.BackupFiles;
import com.ixtavel.android.shoppinglista.util.CategoryUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class BackupEditActivity extends SherlockFragmentActivity implements ConfirmActionCallback {
	
    /**
     * 0 means an existing backup is being edited or viewed, and 1 means a new one is being
     * created. The fragment, onCreateOptionsMenu and onPause all read it.
     */
    public int mode;

    private AdView adView;

    private String backupDirPath;
    private String packageDirPath = "";
    private Button confirmButton;
    private Button cancelButton;

	/**
	 * Starts true; onCreate sets it false once setup is complete. onPause uses it to choose
	 * between writing the backup and only setting a cancelled result.
	 */
	boolean autoSave = true;
	
	/**
	 * Opened in onCreate; the fragment reads it in its own onActivityCreated.
	 */
	public SharedPreferences settings;
	
	/**
	 * State shared with the fragment, which copies its views into this object on pause and fills
	 * its views from it on resume.
	 */
	public BackupData backupData = new BackupData();
	
	private View.OnClickListener confirmClickListener = new SaveClickListener(this);
	private View.OnClickListener cancelClickListener = new CancelClickListener(this);
	
	/**
	 * Each extra is applied only when its key is present, so missing keys leave backupData's
	 * defaults in place. A null intent or a null bundle changes nothing.
	 */
	private void readIntentExtras(Intent intent) {
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		if (intent.getExtras().containsKey("int_extra_backup_filename")) {
			backupData.setName(intent.getExtras().getString("int_extra_backup_filename"));
		}
		if (intent.getExtras().containsKey("int_extra_backup_timestamp")) {
			backupData.setTimestamp(intent.getExtras().getLong("int_extra_backup_timestamp"));
		}
		if (intent.getExtras().containsKey("int_extra_backup_is_in_local_storage")) {
			backupData.setInLocalStorage(intent.getExtras().getBoolean("int_extra_backup_is_in_local_storage"));
		}
	}

	private void loadDirPaths() {
		// Any exception is swallowed; if the first call throws, backupDirPath stays null and
		// packageDirPath stays empty for the info dialog.
		try {
			backupDirPath = BackupFiles.getBackupDirectory(getFilesDir()).getAbsolutePath();
			packageDirPath = BackupFiles.getPackageBackupDirectory(getPackageName()).getAbsolutePath();
		} catch (Exception e) {
		}
	}
	
    /**
     * Renames the current file, backupData.getFileName(), inside the chosen directory. For
     * example, renaming "old" to "weekly" in local storage first checks for a file named weekly in
     * the files-based backup directory. If that file exists, only a warning toast is shown and
     * nothing is renamed; otherwise renameBackupFile is called with "old" and "weekly".
     */
    private void renameBackup(String newName, boolean localStorage) {
		File directory;
		if (localStorage) {
			directory = BackupFiles.getBackupDirectory(getFilesDir());
		} else {
			directory = BackupFiles.getPackageBackupDirectory(getPackageName());
		}
		File newFile = new File(directory, newName);
		if (newFile.exists()) {
			Toast.makeText(this, R.string.backup_toast_existing_backup_with_same_name_already_exists, Toast.LENGTH_SHORT).show();
		} else {
			boolean success = BackupFiles.renameBackupFile(directory, backupData.getFileName(), newName);
			
			Toast.makeText(this, success ? getString(R.string.backup_toast_after_successful_backup_rename) : getString(R.string.backup_toast_after_failed_backup_rename), Toast.LENGTH_SHORT).show();
		}
	}

    private void initButtons() {
        confirmButton = (Button) findViewById(R.id.std_affirmative_button);
        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton = (Button) findViewById(R.id.std_negative_button);
        cancelButton.setOnClickListener(cancelClickListener);
    }
	
    /**
     * Returns the absolute path only when a file name is set and that name resolves to a regular
     * file in the chosen directory; otherwise it returns null.
     */
    private String getBackupPath() {
    	if (TextUtils.isEmpty(backupData.getFileName())) {
    		return null;
    	}
    	File dir;
    	if (backupData.isInLocalStorage()) {
    		dir = BackupFiles.getBackupDirectory(getFilesDir());
    	} else {
    		dir = BackupFiles.getPackageBackupDirectory(getPackageName());
    	} 
    	File out = new File(dir, backupData.getFileName());
    	return out.isFile() ? out.getAbsolutePath() : null;
    }
    
    /**
     * An empty file name returns at once, with no toast.
     */
    private void deleteBackup() {
    	if (TextUtils.isEmpty(backupData.getFileName())) {
    		return;
    	}
    	File dir;
    	if (backupData.isInLocalStorage()) {
    		dir = BackupFiles.getBackupDirectory(getFilesDir());
    	} else {
    		dir = BackupFiles.getPackageBackupDirectory(getPackageName());
    	} 
    	boolean success = BackupFiles.deleteBackupFile(dir, backupData.getFileName());
    	
		Toast.makeText(this, success ? getString(R.string.backup_toast_after_successful_backup_delete) : getString(R.string.backup_toast_after_failed_backup_delete), Toast.LENGTH_SHORT).show();
		// The activity finishes only on success, so after a failed delete the user stays on this
		// screen with the failure toast.
		if (success) {
		    this.finish();
		}
    }
    
    private void restoreBackup() {
    	// This local holds the directory and shadows the backupData field, which is why the field
    	// is reached through this.backupData below.
    	File backupData;
    	if (this.backupData.isInLocalStorage()) {
    		backupData = BackupFiles.getBackupDirectory(getFilesDir());
    	} else {
    		backupData = BackupFiles.getPackageBackupDirectory(getPackageName());
    	} 
    	File file = new File(backupData, this.backupData.getFileName());
    	boolean success = false;

		ContentProviderClient service = null;
		// Any exception leaves success false, and the failure toast below reports it.
		try {
			service = getContentResolver().acquireContentProviderClient("com.ixtavel.provider.ShoppingList");
			// The restore needs the provider's own SQLiteOpenHelper, which exists only when the
			// provider runs in this process. If getLocalContentProvider returns null, the restore
			// is skipped and success stays false.
			if (service.getLocalContentProvider() != null) {
			    SQLiteOpenHelper dbHelper = ((ShoppingListProvider)service.getLocalContentProvider()).getDbHelper();
			    success = BackupFiles.restoreDatabase(this.getDatabasePath("shopping_list.db"), file, dbHelper);
	    	    // Closing the helper after restoreDatabase returns means the provider's next
	    	    // database request opens a fresh connection.
	    	    dbHelper.close();
			}
		} catch (Exception e) {
		} finally {
			service.release();
		}
		Toast.makeText(this, success ? getString(R.string.backup_toast_after_successful_backup_restore) : getString(R.string.backup_toast_after_failed_backup_restore), Toast.LENGTH_SHORT).show();
    	if (success) {
    		// On success the user is sent up the navigation hierarchy rather than just back from
    		// this screen.
    		ActivityLauncher.navigateUp(this);
    	}
    }
    
    /**
     * getBackupPath returns null when there is nothing to share, and then the method returns
     * without doing anything.
     */
    private void shareBackup() {
    	final String backupPath = getBackupPath();
    	if (backupPath == null || TextUtils.isEmpty(backupData.getFileName())) {
    		return;
    	}
    	String extraMessage = getString(R.string.backup_from_ixtavel_app, getString(R.string.app_name), backupData.getFileName());
    	CategoryUtil.share(this, extraMessage, null, Uri.parse("file://" + backupPath));
    }
    
    private void showInfoDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // A dialog already shown under the same tag is removed in the same transaction before the
        // new one is added, so repeated taps do not stack copies. addToBackStack lets Back dismiss
        // the dialog.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_show_info");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final InformationDialogFragment dialogFragment = InformationDialogFragment.newInstance(
                getString(R.string.devices_intro_info_help),
                getString(R.string.backup_explanation, backupDirPath, packageDirPath));

        dialogFragment.show(ft, "dialog_show_info");
    }
    
    private void showDeleteDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_confirmation_delete");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Action code 512 is handed to the dialog and comes back through onActionConfirmed, where
        // it selects deleteBackup.
        final ConfirmActionDialogFragment dialogFragment = ConfirmActionDialogFragment.newInstance(
            R.drawable.ic_action_trash,
            getString(R.string.delete),
            getString(R.string.menu_delete_backup_details),
            512);

        dialogFragment.show(ft, "dialog_confirmation_delete");
    }
    
    private void showRestoreDialog() {
    	FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_confirmation_restore");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Code 513 comes back the same way; onActionConfirmed sends every code other than 512 to
        // restoreBackup.
        final ConfirmActionDialogFragment dialogFragment = ConfirmActionDialogFragment.newInstance(
            R.drawable.ic_action_undo,
            getString(R.string.backup_confirm_restore_title),
            getString(R.string.backup_confirm_restore_details),
            513);

        dialogFragment.show(ft, "dialog_confirmation_restore");
    }
    
    /**
     * Called from the fragment's restore button. It asks for confirmation instead of restoring
     * immediately.
     */
    public void onRestoreRequested() {
        showRestoreDialog();
    }
    
    @Override
    public void onActionConfirmed(int actionType) {
        // Only 512 is matched explicitly, so any other confirmed action code restores the backup.
        if (actionType == 512) {
            deleteBackup();
        } else {
            restoreBackup();
        }
    }

    @Override
    public void onActionDismissed(int actionType) {
        // ignore
    }
    
	/**
	 * An empty name falls back to the default backup name string. As in renameBackup, an existing
	 * file with the target name is only reported. Otherwise the live shopping_list.db path and the
	 * output file are passed to backupDatabase.
	 */
	protected void saveBackup(String fileName, boolean localStorage) {
		if (TextUtils.isEmpty(fileName)) {
			fileName = getString(R.string.backup_default_name);
		}
		File directory;
		if (localStorage) {
			directory = BackupFiles.getBackupDirectory(getFilesDir());
		} else {
			directory = BackupFiles.getPackageBackupDirectory(getPackageName());
		}
		
		// Joins the directory path, a slash and the name, so a directory /x/backups and the name
		// weekly give /x/backups/weekly.
		File output = new File(directory + "/" + fileName);
		if (output.exists()) {
			Toast.makeText(this, R.string.backup_toast_existing_backup_with_same_name_already_exists, Toast.LENGTH_SHORT).show();
		} else {
			boolean success = BackupFiles.backupDatabase(this.getDatabasePath("shopping_list.db"), output);
			
			Toast.makeText(this, success ? getString(R.string.backup_toast_after_successful_backup) : getString(R.string.backup_toast_after_failed_backup), Toast.LENGTH_SHORT).show();
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        setTheme(R.style.Theme_Sherlock);
        
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        final String action = intent.getAction();
        // Edit mode leaves the soft keyboard state unchanged, and view also uses mode 0. Any other
        // action returns before a layout is set, so the screen stays empty and autoSave stays
        // true.
        if (Intent.ACTION_EDIT.equals(action)) {
            mode = 0;
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        } else if (Intent.ACTION_INSERT.equals(action)) {
            mode = 1;
        } else if(Intent.ACTION_VIEW.equals(action)) {
        	mode = 0;
        } else {
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.backup_edit_activity);

        adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            ActivityLauncher.loadAd(adView, getApplicationContext(), this);
        }
        
    	readIntentExtras(intent);
    	
        initButtons();
        
        // Mode 0 is Context.MODE_PRIVATE.
        settings = getSharedPreferences("FFShoppingListSettings", 0);

        autoSave = false;

        loadDirPaths();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem mi;

        // Delete and email only make sense for an existing file, so insert mode offers only the
        // info item.
        if (mode != 1) {
        	mi = menu.add(0, 2, 0, R.string.delete);
        	mi.setIcon(R.drawable.ic_action_trash);
        	mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        	
            mi = menu.add(0, 4, 0, R.string.button_Email);
            mi.setIcon(R.drawable.ic_action_mail);
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        
        mi = menu.add(0, 1, 0, R.string.info);
        mi.setIcon(R.drawable.ic_action_info);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes this activity directly, while a successful restore navigates up
                // instead.
                finish();
                break;
            case 1:
                showInfoDialog();
                break;
            case 4:
            	shareBackup();
            	break;
            case 3:
            	showRestoreDialog();
            	break;
            case 2:
            	showDeleteDialog();
            	break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // super.onPause runs first; it pauses the fragment, which copies the edited name and
        // location into backupData before they are read below.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
		// With autoSave set, mode 0 renames the existing file to the edited name and mode 1 saves
		// a new backup. Each falls back to the default name when the edited name is empty.
		if (autoSave) {
			if (mode == 0) {
				if (backupData.isNameEmpty()) {
					renameBackup(getString(R.string.backup_default_name), backupData.isInLocalStorage());
				} else {
					renameBackup(backupData.getName(), backupData.isInLocalStorage());
				}
			} else if (backupData.isNameEmpty()) {
				saveBackup(getString(R.string.backup_default_name), backupData.isInLocalStorage());
			} else {
				saveBackup(backupData.getName(), backupData.isInLocalStorage());
			}
			
		} else if(isFinishing()) {
			// Without autoSave, an activity that is finishing reports RESULT_CANCELED to its
			// caller.
			setResult(RESULT_CANCELED);
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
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
