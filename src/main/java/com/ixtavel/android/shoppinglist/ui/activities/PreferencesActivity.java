/*
 * Shows the app settings stored in the private preferences file FFShoppingListSettings, the same
 * file ShoppingListActivity reads. It keeps two pairs of checkboxes mutually exclusive: bought
 * items on top or on bottom, and names only for marked or for non-marked items. While the screen
 * is in front it listens for preference changes, and checking one box of a pair unchecks its
 * partner.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.MenuItem;

import com.ixtavel.android.shoppinglist.R;

import base.BasePreferenceActivity;

public class PreferencesActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public CheckBoxPreference itemsBoughtOnTopPref;
	public CheckBoxPreference itemsBoughtOnBottomPref;
	public CheckBoxPreference namesOnlyNonmarkedPref;
	public CheckBoxPreference namesOnlyMarkedPref;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager prefMgr = getPreferenceManager();
		// Set before the preferences are inflated, so the checkboxes read and write this file
		// rather than the default one.
		prefMgr.setSharedPreferencesName("FFShoppingListSettings");
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.preferences);

		itemsBoughtOnTopPref = (CheckBoxPreference)getPreferenceScreen().
				findPreference("checkbox_preference_items_bought_on_top_of_list");
		itemsBoughtOnBottomPref = (CheckBoxPreference)getPreferenceScreen().
				findPreference("checkbox_preference_items_bought_on_bottom_of_list");
		namesOnlyNonmarkedPref  = (CheckBoxPreference)getPreferenceScreen().
				findPreference("checkbox_preference_lists_show_names_only_for_nonmarked_items");
		namesOnlyMarkedPref  = (CheckBoxPreference)getPreferenceScreen().
				findPreference("checkbox_preference_lists_show_names_only_for_marked_items");
		
		final androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();
		actionBar.setTitle(R.string.menu_preferences);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		PreferenceScreen prefScreen = getPreferenceScreen();
		SharedPreferences p = prefScreen.getSharedPreferences();
		// Unregistered on pause and registered again on resume, so partner boxes are adjusted only
		// while this screen is in front.
		p.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceScreen prefScreen = getPreferenceScreen();
		SharedPreferences p = prefScreen.getSharedPreferences();

		p.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		TwoStatePreference target = null;

			// Example: checking "bought on bottom" while "on top" is checked unchecks "on top".
			// That change calls this method again with the top key, but the top box is now
			// unchecked, so target stays null and the chain ends. Unchecking a box never changes
			// its partner.
			if (key.equals("checkbox_preference_items_bought_on_bottom_of_list")) {
				if (itemsBoughtOnBottomPref.isChecked()) {
					target = itemsBoughtOnTopPref;
				}
			} else if (key.equals("checkbox_preference_items_bought_on_top_of_list")) {
				if (itemsBoughtOnTopPref.isChecked()) {
					target = itemsBoughtOnBottomPref;
				}
			} else if (key.equals("checkbox_preference_lists_show_names_only_for_marked_items")) {
				if (namesOnlyMarkedPref.isChecked()) {
					target = namesOnlyNonmarkedPref;
				}
			} else if (key.equals("checkbox_preference_lists_show_names_only_for_nonmarked_items")) {
				if (namesOnlyNonmarkedPref.isChecked()) {
					target = namesOnlyMarkedPref;
				}
			}
			if (target != null) {
				target.setChecked(false);
			}
	}
}
