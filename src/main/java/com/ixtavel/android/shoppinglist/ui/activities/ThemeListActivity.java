/*
 * Shows two theme switches, keeps them mutually exclusive, and stores the chosen theme number
 * under the "active_theme" key in the "FFShoppingListSettings" preferences, then schedules a
 * RecreateRunnable for this activity. onCreate reads the stored value (3 when unset) to check the
 * matching switch and to show the label of the current theme. The two listener fields are built
 * when the object is constructed, so they exist before onCreate attaches them. The preview text
 * for each theme comes from getDefaultSliTitles.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ixtavel.android.shoppinglist.R;

import base.BaseActivity;
import common.RecreateRunnable;

import app.data.ThemesContract;

public class ThemeListActivity extends BaseActivity {

    public ActionBar actionBar;
    public SharedPreferences preferences;
    public SwitchCompat switchTheme3, switchTheme1;
    public TextView currentlySelectedTheme1Label, currentlySelectedTheme3Label;
    public TextView listItemsTheme3View, listItemsTheme1View;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the intent carries no data, the themes content URI is set, so the intent always has
        // a URI afterwards.
        if(intent.getData() == null) {
            intent.setData(ThemesContract.CONTENT_URI);
        }
        preferences = getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);
        setContentView(R.layout.activity_themes_list);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.dashboard_themes);
        actionBar.setDisplayHomeAsUpEnabled(true);

        switchTheme3 = (SwitchCompat)findViewById(R.id.switch_theme_3);
        // Each switch is checked before its listener is attached, so restoring the stored state
        // neither writes a value nor schedules a recreation.
        switchTheme3.setChecked(getActiveTheme() == 3);
        switchTheme3.setOnCheckedChangeListener(theme3CheckListener);
        switchTheme1 = (SwitchCompat)findViewById(R.id.switch_theme_1);
        switchTheme1.setChecked(getActiveTheme() == 1);
        switchTheme1.setOnCheckedChangeListener(theme1CheckListener);

        currentlySelectedTheme1Label = (TextView) findViewById(R.id.currentlySelectedTheme1);
        currentlySelectedTheme3Label = (TextView) findViewById(R.id.currentlySelectedTheme3);

        // Any stored value other than 3, including 1, shows the theme 1 label.
        if(getActiveTheme() == 3) {
            currentlySelectedTheme1Label.setVisibility(View.GONE);
            currentlySelectedTheme3Label.setVisibility(View.VISIBLE);
        } else {
            currentlySelectedTheme1Label.setVisibility(View.VISIBLE);
            currentlySelectedTheme3Label.setVisibility(View.GONE);
        }
        listItemsTheme1View = (TextView) findViewById(R.id.listItemsTheme1);
        listItemsTheme3View = (TextView) findViewById(R.id.listItemsTheme3);
        listItemsTheme1View.setText(getDefaultSliTitles());
        listItemsTheme3View.setText(getDefaultSliTitles());
    }

    public CompoundButton.OnCheckedChangeListener theme3CheckListener  = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Setting the other switch to the opposite state fires its listener, which sets this
            // switch back to the state it already has, so the chain stops there. Turning this
            // switch off therefore turns theme 1 on, and theme 1's listener stores 1.
            switchTheme1.setChecked(!isChecked);
            if (isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("active_theme", 3);
                // commit writes synchronously, so the value is stored before the delayed
                // recreation runs about 200 ms later.
                editor.commit();
                new Handler().postDelayed(new RecreateRunnable(ThemeListActivity.this), 200L);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener theme1CheckListener  = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            switchTheme3.setChecked(!isChecked);
            if (isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("active_theme", 1);
                editor.commit();
                new Handler().postDelayed(new RecreateRunnable(ThemeListActivity.this), 200L);
            }
        }
    };

    private int getActiveTheme() {
        // 3 is returned when no theme has been stored yet.
        return preferences.getInt("active_theme", 3);
    }

    public final String getDefaultSliTitles(){
        // Each argument is right-aligned to a minimum width of 2, so only a one-character title
        // gains a leading space: "A", "Milk", "Tea" becomes " A, Milk, Tea".
        return String.format("%1$2s, %2$2s, %3$2s", getString(R.string.defSLITitle1), getString(R.string.defSLITitle2), getString(R.string.defSLITitle3));

    }
}
