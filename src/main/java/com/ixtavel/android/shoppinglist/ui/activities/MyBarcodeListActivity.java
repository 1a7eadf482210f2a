/*
 * Shows the stored barcodes and offers an action-bar entry that starts an insert on the list's
 * content URI. It also has entries for preferences and about, and a home button that returns to
 * the shopping list.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ixtavel.android.shoppinglist.R;

import base.BaseActivity;

import app.data.BarcodesContract;

import app.db.AppUtils;

public class MyBarcodeListActivity extends BaseActivity {
	
	public MyBarcodeListActivity self;
	
	public androidx.appcompat.app.ActionBar actionBar;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		
		// Typed keys that no view handles go to the menu shortcuts, such as 'a' for a new barcode.
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);

		final Intent intent = getIntent();
		// If the starting intent has no data, the list falls back to the barcodes content URI,
		// which the insert entry in onOptionsItemSelected passes on.
		if (intent.getData() == null) { intent.setData(BarcodesContract.
				CONTENT_URI); }
        setContentView(R.layout.activity_mybarcodes_list);
        
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
             actionBar = getSupportActionBar();
	    	actionBar.setTitle(R.string.activity_title_mybarcodes);
	    	actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

				menu.add(0, 7, 0, R.string.title_new_mybarcode)
						.setShortcut('3', 'a')
						.setIcon(2131231028)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	
		menu.add(0, 0, 0, R.string.menu_preferences)
				.setIcon(android.R.drawable.ic_menu_preferences)
				.setAlphabeticShortcut('p');
		
		menu.add(0, 8, 0, R.string.about_activity_title)
				.setIcon(R.drawable.ic_action_info)
				.setAlphabeticShortcut('h')
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 7:
			// Goes to whichever activity handles ACTION_INSERT for this URI; the barcode edit
			// activity inserts an empty row when it receives such an intent.
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().
					getData()));
			break;
		case 0:
			startActivity(new Intent(this,
					PreferencesActivity.class));
			break;
		case android.R.id.home:
			AppUtils.openShoppingList(self);
			break;
		case 8:
			AppUtils.openAbout(self);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
