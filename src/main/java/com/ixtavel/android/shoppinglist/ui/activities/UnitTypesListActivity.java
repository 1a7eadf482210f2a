/*
 * Hosts the unit types screen with a toolbar, an Up button and an optional banner ad, and routes
 * options menu choices. The menu covers adding a unit type, preferences, the about screen and Up.
 * onCreate fills in the unit types content URI when the launching intent has none.
 * onCreateOptionsMenu reuses that URI to look up alternative activities, and onOptionsItemSelected
 * maps the numeric item ids given in onCreateOptionsMenu to their actions.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.gms.ads.AdView;

import base.BannerAdListener;
import base.BaseActivity;

import app.data.UnitTypesContract;

import app.db.AppUtils;

public class UnitTypesListActivity extends BaseActivity {

    /**
     * Holds this activity so that the ad listener and the AppUtils calls can receive it as their
     * context.
     */
    public UnitTypesListActivity activity;
    public ActionBar actionBar;
    public AdView adView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // In shortcut key mode, key presses that nothing else handles are tried as menu shortcuts,
        // such as 'a' or 'p' defined below.
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        // If no data was given in the intent, then use our default
        // content provider.
        Intent intent = getIntent();
        if (intent.getData() == null) {
            intent.setData(UnitTypesContract.CONTENT_URI);
        }

        setContentView(R.layout.activity_units_list);
        setToolbar((Toolbar) findViewById(R.id.toolbar));

        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.activity_title_unit_types);
        actionBar.setDisplayHomeAsUpEnabled(true);
        adView = (AdView) findViewById(R.id.adView);
        // The ad setup runs only when the layout contains an adView. The listener is attached
        // before the load call, and the view is hidden right after that call.
        if(adView != null) {
            adView.setAdListener(new BannerAdListener(activity));
            AppUtils.showAdIfLicensed(adView, getApplicationContext(), activity);
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

            // Item ids 7, 0 and 8 are the values onOptionsItemSelected switches on, so changing an
            // id here means changing its case there too.
            menu.add(0, 7, 0, R.string.title_new_unit_type)
                    .setShortcut('3', 'a')
                    .setIcon(2131231028)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(0, 0, 0, R.string.menu_preferences)
                    .setIcon(R.drawable.ic_action_settings)
                    .setAlphabeticShortcut('p')
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(0, 8, 0, R.string.about_activity_title)
                    .setIcon(R.drawable.ic_action_info)
                    .setAlphabeticShortcut('h')
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            // Append to the
            // menu items for any other activities that can do stuff with it
            // as well.  This does a query on the system for any activities that
            // implement the ALTERNATIVE_ACTION for our data, adding a menu item
            // for each one that is found.
            Intent intent = new Intent(null, getIntent().getData());
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                    new ComponentName(this, UnitTypesEditActivity.class), null, intent, 0, null);

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 6:
                int value = AppUtils.defaultValue;
                break;

            case 7:
                // Launch activity to insert a new item
                intent = new Intent(android.content.Intent.ACTION_INSERT, UnitTypesContract.CONTENT_URI);
                startActivity(intent);
                break;
            case 8:
                AppUtils.openAbout(activity);
                break;
            // Up is handled here by opening the shopping list through AppUtils.
            case android.R.id.home: // Response to the action bar's Up/Home button
                AppUtils.openShoppingList(activity);
                break;
            case 0:
                intent = new Intent(activity, PreferencesActivity.class);
                startActivity(intent);
                break;
        }
        // Every id, whether handled above or not, still reaches the superclass, and its return
        // value is what the menu receives.
        return super.onOptionsItemSelected(item);
    }

}
