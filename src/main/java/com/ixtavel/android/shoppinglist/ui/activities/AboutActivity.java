/*
 * Builds the about screen: it formats the installed version name into the about text, compares
 * this app's signature with the licence package's to pick which of two texts to hide and whether
 * to show the market button, and sets up the toolbar with an up arrow.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtavel.android.shoppinglist.R;
import base.BaseActivity;

public class AboutActivity extends BaseActivity {

    public ActionBar actionBar;

    /**
     * Opens a market search for the licence package through ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when no installed app handles the market scheme.
     */
    public View.OnClickListener marketButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=com.ixtavel.android.shoppinglist.licence"));
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final TextView tv = (TextView) findViewById(R.id.about_version);
        final String packageName = getPackageName();
        // Stays null when the package lookup fails, and is then handed to the format string as
        // null.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        tv.setText(getString(R.string.about_text5, versionName));

        final Button marketButton = (Button) findViewById(R.id.about_app_free_button);
        marketButton.setOnClickListener(marketButtonListener);

        // SIGNATURE_MATCH is returned only when both packages are installed and signed with the
        // same certificates, so a missing licence package counts as unlicensed.
        final boolean isLicensed = this.getApplicationContext().getPackageManager()
                .checkSignatures(this.getPackageName(), "com.ixtavel.android.shoppinglist.licence") == PackageManager.SIGNATURE_MATCH;

        final TextView til;
        // Licensed installs hide the free-version text and the market button; all others hide the
        // bought text and show the button.
        if (isLicensed) {
            til = (TextView) findViewById(R.id.about_app_free);
            marketButton.setVisibility(View.GONE);
        }
        else {
            til = (TextView) findViewById(R.id.about_app_bought);
            marketButton.setVisibility(View.VISIBLE);
        }

        til.setVisibility(View.GONE);

        String currentVersionName = null;
        try {
            currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        tv.setText(getString(R.string.about_text5, currentVersionName));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
