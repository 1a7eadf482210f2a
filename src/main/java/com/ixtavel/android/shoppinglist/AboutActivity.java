/*
 * Shows the about screen: the app's version name inside a formatted string, one of two status
 * texts, and a button that is visible only when LicenseChecker reports the free version. The
 * action bar home button and a menu item lead home or to the dashboard through ActivityLauncher.
 * An analytics session is opened in onStart and closed in onStop.
 */
package com.ixtavel.android.shoppinglist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.LicenseChecker;
import com.flurry.android.FlurryAgent;

public class AboutActivity extends SherlockActivity
{
	private static final int MENU_DASHBOARD = 1;

	private View.OnClickListener freeButtonListener = new AboutFreeButtonListener(this);
	private View.OnClickListener homeClickListener = new AboutHomeClickListener(this);

	@SuppressWarnings("deprecation")
	private void setupActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(this.getTitle());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setTheme must run before super.onCreate and setContentView so that the Sherlock theme
		// applies to the inflated views and the action bar.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		TextView tv = (TextView) findViewById(R.id.about_version);
		tv.setText(this.getString(R.string.about_text5,
				ActivityLauncher.getVersionName(this, this.getPackageName())));
		Button btn = (Button) findViewById(R.id.about_app_free_button);
		btn.setOnClickListener(freeButtonListener);
		// In the free version the "bought" text is hidden and the button is shown. Otherwise the
		// "free" text and the button are both hidden, so exactly one status text stays visible.
		if(LicenseChecker.isFreeVersion(this.getApplicationContext(), this))
		{
			tv = (TextView) findViewById(R.id.about_app_bought);
			btn.setVisibility(View.VISIBLE);
		}
		else
		{
			tv = (TextView) findViewById(R.id.about_app_free);
			btn.setVisibility(View.GONE);
		}
		tv.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.about_version);
		tv.setText(this.getString(R.string.about_text5,
				ActivityLauncher.getVersionName(this, this.getPackageName())));
		setupActionBar();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_DASHBOARD, 0, R.string.menu_dashboard).setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d');
		return true;
	}
	public void onHomeClick(View v)
	{
		ActivityLauncher.goHome(this);
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_DASHBOARD:
				ActivityLauncher.showDashboard(this);
				break;
			// android.R.id.home is the id the action bar gives its home/up button, which
			// setupActionBar enables.
			case android.R.id.home:
				ActivityLauncher.goHome(this);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// Each onStart/onStop pair spans one analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
