/*
 * Hosts the list of shopping lists in a navigation drawer layout and supplies a thumbnail image
 * fetcher to its fragments through getImageFetcher. On a fresh start it can also begin a
 * background sync. The sync service reports through a result receiver kept in SyncState, and its
 * codes drive onReceiveResult and the closing of the blocking progress dialog. Settings come from
 * the preferences file that PreferencesActivity edits: they are read in onCreate, and the
 * wake-lock setting is applied again on each resume.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.sync.SyncService;
import com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import base.BannerAdListener;
import base.BaseActivity;
import base.NavigationDrawerToggle;
import base.NavigationItemListener;
import base.TipCloseListener;
import base.TipNextListener;

import image.loader.ImageCache;
import image.loader.ImageFetcher;
import image.loader.ImageLoader;

import app.sync.DetachableResultReceiver;

import app.db.AppUtils;

public class ShoppingListActivity extends BaseActivity implements ShoppingListListFragment.Callbacks, ImageLoader, DetachableResultReceiver.ResultListener {

	
	public DrawerLayout drawerLayout;
	public NavigationView navigationView;

	public ProgressDialog syncDialog = null;
	public SharedPreferences settings;

	public static final int FLAG_NONE = 0;

	public int thumbnailSize;
	public ImageFetcher imageLoader;
	
	public SyncState syncState;
	public AdView adView;

	@Override
	public void onBackPressed() {
		// The back key closes an open drawer first and only otherwise leaves the screen as usual.
		boolean isDrawerOpen = false;
		if (drawerLayout != null) {
			isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
		}
		if (isDrawerOpen) {
			final DrawerLayout drawer = drawerLayout;
			if (drawer != null) {
				drawer.closeDrawers();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppinglist_list);
		
		final View appBar = findViewById(R.id.appbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		final NavigationDrawerToggle navigationDrawerToggle  = new NavigationDrawerToggle(this, drawerLayout);

		drawerLayout.addDrawerListener(navigationDrawerToggle);
		if (navigationView != null) {
			navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));
		}

		// Thumbnails are fetched at this pixel size and show the camera icon while loading. They
		// are kept in an image cache named "thumbs", whose memory size is set from the context.
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		final int thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		final ImageCache.ImageCacheParams thumbsCacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		thumbsCacheParams.setMemCacheSizeFromContext(this);
		imageLoader = new ImageFetcher(this, thumbnailSize);
		imageLoader.loadingBitmap = BitmapFactory.decodeResource(imageLoader.resources, android.R.drawable.ic_menu_camera);
		imageLoader.addImageCache(thumbsCacheParams);
		
		syncState = new SyncState();
		// SyncService reports back through this receiver to onReceiveResult.
		syncState.receiver.listener = this;
		settings = getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);
		// Sync on start is off unless the preference was checked. A recreated screen does not start
		// it again.
		boolean doAutoSyncOnStart = settings.getBoolean("checkbox_preference_do_autosync_on_start", false);
		// savedInstanceState is null only on a fresh start, so a recreated screen does not start a
		// second sync.
		if (savedInstanceState == null && doAutoSyncOnStart) {
			// The dialog is indeterminate and cannot be canceled by the user; it stays until
			// dismissSyncDialog or onDestroy closes it.
			syncDialog = ProgressDialog.show(this, 
					getString(R.string.progress_bar_synchronization),
					getString(R.string.progress_bar_synchronization_message), 
					true, 
					false); 
			final Intent startSyncIntent = new Intent(Intent.ACTION_SYNC, 
					null,
					this,
					SyncService.class);
			// The receiver travels in the intent; the service's result codes 1 to 3 are handled in
			// onReceiveResult.
			startSyncIntent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", syncState.receiver);
			startSyncIntent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
			startService(startSyncIntent);
		}
		adView = (AdView) findViewById(R.id.adView);
		if (adView != null) { 
			adView.setAdListener(new BannerAdListener(this));
			AppUtils.showAdIfLicensed(adView, getApplicationContext(), this);
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the syncing flag and the receiver. The receiver's Handler is created on the thread
	 * running onCreate, so results are posted to that thread.
	 */
	public static final class SyncState {
		public boolean syncing;
		public DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
	}
	
	@Override
	@SuppressLint("StringFormatInvalid")
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Codes other than 1 to 3 are ignored. For code 2 the toast includes the message the
		// service put under EXTRA_TEXT.
		switch(resultCode) {
		case 1: // sync started
			syncState.syncing = true;
			// syncing is already true here, so this call leaves the dialog open; it closes on code
			// 2 or 3.
			dismissSyncDialog();
			break;
		case 2: // sync error
			syncState.syncing = false;
			dismissSyncDialog();
			Toast.makeText(com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivity.this, getString(R.string.toast_sync_error, resultData.getString(Intent.EXTRA_TEXT)), Toast.LENGTH_LONG).show();
			break;
		case 3: // sync completed
			syncState.syncing = false;
			dismissSyncDialog();
			break;
		}
	}

	/**
	 * Does nothing while a sync runs. If dismiss throws IllegalArgumentException, the exception is
	 * swallowed and syncDialog keeps its reference.
	 */
	public void dismissSyncDialog() {
		if (!syncState.syncing) {
			try {
				if (syncDialog != null) {
					syncDialog.dismiss();
					syncDialog = null;
				}
			} catch (IllegalArgumentException e) {
				// Do nothing
			}
		}
	}

	@Override
	public ImageFetcher getImageFetcher() {
		return imageLoader;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.list_of_lists_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_insert_item:
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
			return true;
		case android.R.id.home:
			// Home opens the drawer instead of navigating up.
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a wake-lock setting changed in PreferencesActivity applies on
		// return.
		AppUtils.applyWakeLockPreference(settings, this);
	}

	@Override
	public void onDestroy() {
		// Detaching the listener stops results that arrive after destruction from calling into
		// this activity.
		syncState.receiver.listener = null;
		if (syncDialog != null) {
			syncDialog.dismiss();
			syncDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds and shows the tip dialog from the tiptype1 layout, with a close button and a next
	 * button whose listener is given the target activity.
	 */
	public static void showTipDialog(ShoppingListActivity target) {
        final LayoutInflater li = (LayoutInflater) target.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = li.inflate(R.layout.tiptype1, null);

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(target);
        builder.setView(layout);
        final Resources rsrc = target.getResources();
        final String title = rsrc.getString(R.string.title_view_tip);
        builder.setTitle(title);
        builder.setNeutralButton(R.string.
        		titlebar_close, new TipCloseListener());
        builder.setNegativeButton(R.string.
        		menu_next, new TipNextListener(target));
        builder.create().show();
	}
}
