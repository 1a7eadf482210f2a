/*
 * Settings screen that shows the preferences from the preferences XML resource, stored in a
 * private shared-preferences file, and keeps two pairs of check boxes mutually exclusive. onCreate
 * binds the screen to that file and looks up the four check boxes. onResume registers the change
 * listener and onPause removes it, so the pairing only runs while the screen is in front.
 */
package com.ixtavel.android.shoppinglist;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;

public class EditPreferences extends PreferenceActivity 	implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The four boxes form two pairs: bought-on-top against bought-on-bottom, and
	 * names-only-for-marked against names-only-for-nonmarked.
	 */
	private CheckBoxPreference boughtOnTopPref;
	private CheckBoxPreference boughtOnBottomPref;
	private CheckBoxPreference namesOnlyMarkedPref;
	private CheckBoxPreference namesOnlyNonmarkedPref;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(R.string.menu_preferences);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Holo theme is set before super.onCreate so the views are built with it.
		if (Build.VERSION.SDK_INT >= 11) {
			setTheme(android.R.style.Theme_Holo);
		}
		
		super.onCreate(savedInstanceState);
		// The file name and mode are set before addPreferencesFromResource so the loaded
		// preferences read and write that file instead of the default one.
		getPreferenceManager().setSharedPreferencesName("FFShoppingListSettings");
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.preferences);
		boughtOnTopPref = (CheckBoxPreference)getPreferenceScreen().findPreference("checkbox_preference_items_bought_on_top_of_list");
		boughtOnBottomPref = (CheckBoxPreference)getPreferenceScreen().findPreference("checkbox_preference_items_bought_on_bottom_of_list");
		namesOnlyMarkedPref = (CheckBoxPreference)getPreferenceScreen().findPreference("checkbox_preference_lists_show_names_only_for_marked_items");
		namesOnlyNonmarkedPref = (CheckBoxPreference)getPreferenceScreen().findPreference("checkbox_preference_lists_show_names_only_for_nonmarked_items");
		
		if (Build.VERSION.SDK_INT >= 11) {
			setupActionBar();
		}
	}

	@Override @TargetApi(11)
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// After goHome, super.onOptionsItemSelected is still called, as it is for every item.
			ActivityLauncher.goHome(this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Checking one box of a pair unchecks its partner. setChecked(false) writes the partner's
		// key and calls back here with that key, but the partner is now unchecked, so that branch
		// does nothing and the chain stops. Example: checking bottom unchecks top; the callback
		// for top finds it unchecked and returns.
		if (key.equals("checkbox_preference_items_bought_on_bottom_of_list")) {
			if (boughtOnBottomPref.isChecked()) {
				boughtOnTopPref.setChecked(false);
			}
		} else if (key.equals("checkbox_preference_items_bought_on_top_of_list")) {
			if (boughtOnTopPref.isChecked()) {
				boughtOnBottomPref.setChecked(false);
			}
		} else if (key.equals("checkbox_preference_lists_show_names_only_for_marked_items")) {
			if (namesOnlyMarkedPref.isChecked()) {
				namesOnlyNonmarkedPref.setChecked(false);
			}
		} else if (key.equals("checkbox_preference_lists_show_names_only_for_nonmarked_items")) {
			if (namesOnlyNonmarkedPref.isChecked()) {
				namesOnlyMarkedPref.setChecked(false);
			}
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
