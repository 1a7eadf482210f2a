/*
 * Lists categories from the provider in a drag-reorderable list: non-category first, then by
 * stored order, then by title. A drop listener is installed on the list, and moveCategory hands a
 * category id with its old and new positions to a MoveCategoryTask. Tapping a row either returns
 * its URI to a picking caller or starts an ACTION_EDIT intent for it. An empty query shows a
 * placeholder layout instead of the list, and a tip about reordering appears once on first launch.
 */
package com.ixtavel.android.shoppinglist;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.tlv.TouchListView;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;

public class CategoryListActivity extends SherlockListActivity
{
	private static final String PREFS_FILENAME = "FFShoppingListSettings";
	private static final String PREF_SHOW_TIP_TYPE_1 = "pref_show_tip_type1_categories";
	private static final int MENU_PREFERENCES = 0;
	private static final int MENU_DASHBOARD = 6;
	private static final int MENU_INSERT = 7;
	private static final int MENU_ABOUT = 8;

	private static final String[] PROJECTION = new String[] { "_id",
			"CTITLE",
			"CCOLOR",
			"CORDER",
			"CMODIFIED",
			"CCREATED",
			"CENABLED"
	};
	private SharedPreferences prefs;
	Context context;
	
	CategoryCursorAdapter adapter;

	private View.OnClickListener itemClickListener = new CategoryListItemClickListener(this);
	private TouchListView.DropListener dropListener = new CategoryDropListener(this);
	private View.OnClickListener actionClickListener = new CategoryListActionClickListener(this);
	private View.OnClickListener titleClickListener = new CategoryListTitleClickListener(this);

	final void moveCategory(int id, int from, int to)
	{
		// The id and both positions travel together in a single MoveParams given to the task's
		// execute call.
		MoveCategoryTask moveCategoryTask = new MoveCategoryTask(this);
		MoveParams param = new MoveParams(this);
		param.categoryId = id;
		param.fromPosition = from;
		param.toPosition = to;

		moveCategoryTask.execute(new MoveParams[] { param });

	}

	@SuppressWarnings("deprecation")
	private void setupActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.activity_title_categories);
	}
	private void showTipOnce()
	{
		// The flag defaults to false, so the tip appears on first creation; writing true
		// afterwards keeps it from showing again. commit writes the flag synchronously.
		Boolean showTip = prefs.getBoolean(PREF_SHOW_TIP_TYPE_1, false);
		if (showTip == false)
		{
			// Inflate the tip contents
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View messageView = inflater.inflate(
					R.layout.tiptype1_category_reorder, (ViewGroup)findViewById(R.id.layout_root));
			new AlertDialog.Builder(CategoryListActivity.this)
					.setView(messageView)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(getResources().getString(R.string.title_view_tip)).setPositiveButton(R.string.titlebar_close,
									new TipCloseListener(this)).create().show();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREF_SHOW_TIP_TYPE_1, true);
			editor.commit();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		context = this;
		// DEFAULT_KEYS_SHORTCUT lets unhandled key presses trigger menu shortcuts such as 'p' for
		// preferences.
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		Intent intent = getIntent();
		// Without data in the launching intent, the list falls back to the whole category URI,
		// which is also the base for the alternative-action query in the menu.
		if (intent.getData() == null)
		{
			intent.setData(CategoryContract.CONTENT_URI);
		}
				
		prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null,
				null, "CNONCATEGORY DESC, CORDER ASC, UPPER(categories.CTITLE) ASC");
		// When the result is empty, no adapter or drop listener is set, so adapter stays null.
		if(cursor.getCount() == 0)
		{
			setContentView(R.layout.no_data);
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setText(R.string.category_list_no_data_title);
			tv = (TextView)findViewById(R.id.subtitle);
			tv.setText(R.string.category_list_no_data_subtitle);
		}
		else
		{
			setContentView(R.layout.basic_list_activity_with_reorder);
	
			adapter = new CategoryCursorAdapter(this, cursor);
			setListAdapter(adapter);
	
			// The cast relies on the list in the reorder layout being a TouchListView.
			TouchListView listView = (TouchListView) getListView();
			listView.setDropListener(dropListener);
		}
		showTipOnce();
		setupActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_INSERT, 0, R.string.title_new_category)
				.setShortcut('3', 'a').setIcon(R.drawable.ic_menu_add).setShowAsAction(5);
		menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences)
				.setIcon(R.drawable.ic_action_settings)
				.setAlphabeticShortcut('p').setShowAsAction(5);
		menu.add(
				0, MENU_ABOUT, 0, R.string.about_activity_title)
				.setIcon(R.drawable.ic_action_info).setAlphabeticShortcut('h').setShowAsAction(5);
		menu.add(Menu.NONE, MENU_DASHBOARD, 0, R.string.menu_dashboard).setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d').setShowAsAction(5);

		// Append to the
		// menu items for any other activities
		// that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, CategoryEditActivity.class), null, intent, 0, null);

		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Cursor c = (Cursor) getListView().getItemAtPosition(position);
		if (c != null)
		{
			// The clicked row's _id, read from the adapter's cursor at that position, forms the
			// category URI.
			int cId = c.getInt(c.getColumnIndexOrThrow("_id"));

			Uri uri = ContentUris.withAppendedId(
					CategoryContract.CONTENT_URI, cId);
			String action = getIntent().getAction();
			// Pick and get-content callers receive the URI as the result and the list closes; any
			// other action opens the row for editing.
			if (Intent.ACTION_PICK.equals(action)
					|| Intent.ACTION_GET_CONTENT.equals(action))
			{
				setResult(RESULT_OK, (new Intent()).setData(uri));
				finish();
			}
			else
			{
				// Launch activity to view/edit the currently selected item
				startActivity(new Intent(Intent.ACTION_EDIT, uri));
			}
		}
	}

	// Called when a menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_PREFERENCES:
			{
				startActivity(new Intent(this, EditPreferences.class));
				break;
			}
			case MENU_INSERT:
			{
				startActivity(new Intent(Intent.ACTION_INSERT,
						CategoryContract.CONTENT_URI));
				break;
			}
			case MENU_ABOUT:
			{
				ActivityLauncher.showAbout(context);
				break;
			}
			case MENU_DASHBOARD:
			{
				ActivityLauncher.showDashboard(this);
				break;
			}
			// Both this home item and the action bar's home button, enabled in setupActionBar,
			// lead back home.
			case android.R.id.home:
			{
				ActivityLauncher.goHome(context);
				break;
			}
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
