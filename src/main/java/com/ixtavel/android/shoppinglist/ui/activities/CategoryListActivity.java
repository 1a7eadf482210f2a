/*
 * Hosts the category list screen: it makes sure the intent carries the categories URI, shows a
 * reordering tip once, sets up the toolbar and an optional banner ad, and offers menu items that
 * start a category insert, open the about screen or, through the up arrow, return to the shopping
 * list.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.gms.ads.AdView;

import app.data.CategoriesContract;
import base.BannerAdListener;
import base.BaseActivity;
import app.productui.DismissClickListener;
import app.db.AppUtils;

public class CategoryListActivity extends BaseActivity {

	/**
	 * Set to this in onCreate and passed to the navigation helpers.
	 */
	public CategoryListActivity activity;
	public SharedPreferences settings;
	public ActionBar actionBar;
	public AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// Typed keys run menu shortcuts.
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

		final Intent intent = getIntent();

		// Use the default categories URI when none was given.
		if (intent.getData() == null) {
			// Changes the intent in place, so later getIntent().getData() calls return this URI.
			intent.setData(CategoriesContract.CONTENT_URI);
		}

		setContentView(R.layout.activity_category_list);

		settings = getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);
		// The flag defaults to false, so the tip appears on first launch; it is then set to true
		// and the tip never shows again.
		if (!Boolean.valueOf(settings.getBoolean("pref_show_tip_type1_categories", false))) {
			LayoutInflater factory = (LayoutInflater)this.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			View inflater = factory.inflate(R.layout.tiptype1_category_reorder, null);
			new AlertDialog.Builder(this)
					.setView(inflater)
					.setTitle(this.getResources().getString(R.string.title_view_tip))
					.setPositiveButton(R.string.titlebar_close, new DismissClickListener())
					.create()
					.show();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("pref_show_tip_type1_categories", true);
			editor.apply();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setToolbar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.activity_title_categories);
		actionBar.setDisplayHomeAsUpEnabled(true);

		adView = (AdView)findViewById(R.id.adView);
		// Layouts without an ad view skip the ad setup entirely.
		if (adView!=null) {
			adView.setAdListener(new BannerAdListener(this));
			AppUtils.showAdIfLicensed(adView, this.getApplicationContext(), this);
			adView.setVisibility(View.GONE);
		}
	}

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Ids 7 and 8 are matched in onOptionsItemSelected; both appear in the action bar with
		// text when there is room.
		menu.add(Menu.NONE, 7, Menu.NONE, R.string.title_new_category)
				.setShortcut('3', 'a')
				.setIcon(R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(Menu.NONE, 8, Menu.NONE, R.string.about_activity_title)
				.setIcon(R.drawable.ic_action_info)
				.setAlphabeticShortcut('h')
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The up arrow goes to the shopping list rather than to a parent activity.
			case android.R.id.home:
				AppUtils.openShoppingList(activity);
				break;
			case 7:
				// Starts an ACTION_INSERT on the categories URI, which whichever activity handles
				// it turns into a new row.
				startActivity(new Intent(Intent.ACTION_INSERT, CategoriesContract.CONTENT_URI));
				break;
			case 8:
				AppUtils.openAbout(activity);
				break;
		}
		return super.onOptionsItemSelected(item);
	}


}
