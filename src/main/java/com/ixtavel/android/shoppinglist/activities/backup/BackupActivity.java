/*
 * Screen that hosts the backup controls. onCreate applies the theme, inflates the layout, starts
 * an ad if the layout has one, wires the backup image and its label to one shared click listener,
 * and sets up the action bar. Its last step resolves the two backup directory paths. The options
 * menu offers a new-unit-type action and a help item; help opens managed dialog 1, whose message
 * is formatted from those two paths. The lifecycle callbacks forward pause, resume and destroy to
 * the ad view, and open and close an analytics session around start and stop.
 */
package com.ixtavel.android.shoppinglist.activities.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.BackupFiles;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

public class BackupActivity extends SherlockFragmentActivity {

	/**
	 * Null when the layout has no ad view; every callback that uses it checks for that first.
	 */
	private AdView adView;

	private ImageView backupButton;
	private TextView backupButtonText;
	
	/**
	 * Both paths are only read to format the help dialog message.
	 */
	private String backupDir;
	/**
	 * If loadBackupPaths fails on its first call, backupDir stays null and packageDir stays empty.
	 */
	private String packageDir = "";
	
	/**
	 * One listener instance is shared by the image and its label, so tapping either runs the same
	 * action.
	 */
	private View.OnClickListener clickListener = new BackupClickListener(this);
	
	private void loadBackupPaths() {
		// Any exception is swallowed, so a path that was not yet assigned keeps its initial value.
		try {
			backupDir = BackupFiles.getBackupDirectory(getFilesDir()).getAbsolutePath();
			packageDir = BackupFiles.getPackageBackupDirectory(getPackageName()).getAbsolutePath();
		} catch (Exception e) {
		}
	}
	private void setupActionBar() {
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getTitle());
	}
	
	private void initButtons() {
		backupButton = (ImageView) findViewById(R.id.backup_button);
		backupButton.setOnClickListener(clickListener);
		backupButtonText = (TextView) findViewById(R.id.backup_button_text);
		backupButtonText.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// use it.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.backup_activity_v2);
		
        adView = (AdView) findViewById(R.id.adView);
        if (adView != null) {
            ActivityLauncher.loadAd(adView, getApplicationContext(), this);
        }
        
		initButtons();
		
		setupActionBar();
		
		// The paths are loaded last; the help dialog only reads them when the user opens it, after
		// onCreate has returned.
		loadBackupPaths();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        MenuItem mi;

        // onOptionsItemSelected opens the new-unit-type screen for item id 1 and shows the help
        // dialog for id 3.
        mi = menu.add(0, 1, 0, R.string.title_new_unit_type);
        mi.setShortcut('3', 'a');
        mi.setIcon(R.drawable.ic_menu_add);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        mi = menu.add(0, 3, 0, R.string.devices_intro_info_help);
        mi.setIcon(R.drawable.ic_action_help);
        mi.setAlphabeticShortcut('h');
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
        // This is the only dialog built here; showDialog(1) from the help item lands in this case,
        // and any other id yields null. Managed dialogs are created once per id and then reused,
        // so the message keeps the paths as they were when it was first shown.
        case 1:
            builder = new AlertDialog.Builder(this);
            dialog = builder
            .setIcon(R.drawable.ic_action_help)
            .setTitle(R.string.devices_intro_info_help)
            .setMessage(getString(R.string.backup_explanation, backupDir, packageDir))
            .setPositiveButton(R.string.titlebar_close, new CloseDialogListener(this))
            .create();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the superclass tears down the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            ActivityLauncher.openNewUnitType(this);
            break;
        case 3:
            showDialog(1);
            break;
        case android.R.id.home:
            ActivityLauncher.navigateUp(this);
            break;
        }

        // Each branch also passes the item to the superclass, so it still gets its own handling;
        // unmatched ids reach it unchanged.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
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
