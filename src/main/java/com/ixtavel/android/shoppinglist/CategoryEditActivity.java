/*
 * Edits one category row of a content provider: its title, an RGB colour picked with three seek
 * bars, and whether it is the special non-category. onCreate resolves the row URI from the intent,
 * inserting a fresh row for ACTION_INSERT, and queries it. onResume fills the views from the
 * cursor, and onPause writes the title, colour, flag and modification time back while the cursor
 * is open. Cancelling closes and clears the cursor first, so the onPause that follows skips its
 * write, and then either restores the old title or deletes the new row.
 */
package com.ixtavel.android.shoppinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

public class CategoryEditActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
	private static final String TAG = "ShoppingList CategoryEdit";
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 1;
	private static final int DIALOG_DELETECATEGORY = 7;
	private static final int MENU_PREFERENCES = 0;
	private static final int MENU_DASHBOARD = 6;

	/**
	 * Column order matters: onResume reads CTITLE at index 1, CCOLOR at 2 and CNONCATEGORY at 7.
	 */
	private static final String[] PROJECTION = new String[] { "_id",
			"CTITLE",
			"CCOLOR",
			"CORDER",
			"CMODIFIED",
			"CCREATED",
			"CENABLED",
			"CNONCATEGORY" };
	private EditText titleEdit;
	private TextView nonCategoryView;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private SeekBar redSeek;
	private SeekBar greenSeek;
	private SeekBar blueSeek;
	private View iconView;
	private LayerDrawable iconDrawable;
	private Uri itemUri;
	private Cursor cursor;
	/**
	 * Title as it stood before this editing session; it is set once, from the saved state or the
	 * cursor, and written back on cancel.
	 */
	private String origTitle;
	/**
	 * Last colour applied to the icon; onPause stores this value in CCOLOR.
	 */
	private int color;
	private boolean nonCategory = false;
	private AdView adView;
	Context context;
	// Title bar button group
	private ImageButton homeButton;
	int mode;

	private View.OnClickListener homeListener = new CategoryEditHomeListener(this);
	private View.OnClickListener saveListener = new CategoryEditSaveListener(this);
	private View.OnClickListener deleteListener = new CategoryEditDeleteListener(this);
	private View.OnClickListener cancelListener = new CategoryEditCancelListener(this);

	private void setupViews()
	{
		setContentView(R.layout.category_edit);

		homeButton = (ImageButton) findViewById(R.id.title_button_home);
		homeButton.setOnClickListener(homeListener);
		titleEdit = (EditText) findViewById(R.id.title);
		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(saveListener);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(cancelListener);
		deleteButton = (Button) findViewById(R.id.delete_button);
		// A row being inserted cannot be deleted here; cancelling is what removes it.
		if (mode == STATE_INSERT)
			deleteButton.setEnabled(false);
		else
		{
			deleteButton.setEnabled(true);
			deleteButton.setOnClickListener(deleteListener);
		}

		// Each seek bar carries a ColorHolder tag, and onProgressChanged uses its progressView to
		// show the bar's current progress.
		ColorHolder holder = new ColorHolder(this);
		redSeek = (SeekBar) findViewById(R.id.seekRed);
		redSeek.setOnSeekBarChangeListener(this);
		holder.color = Color.RED;
		holder.progressView = (TextView) findViewById(R.id.progressRed);	
		holder.trackingView = (TextView) findViewById(R.id.trackingRed);	
		redSeek.setTag(holder);
		
		greenSeek = (SeekBar) findViewById(R.id.seekGreen);
		greenSeek.setOnSeekBarChangeListener(this);
		holder = new ColorHolder(this);
		holder.color = Color.GREEN;
		holder.progressView = (TextView) findViewById(R.id.progressGreen);	
		holder.trackingView = (TextView) findViewById(R.id.trackingGreen);	
		greenSeek.setTag(holder);
		
		blueSeek = (SeekBar) findViewById(R.id.seekBlue);
		blueSeek.setOnSeekBarChangeListener(this);
		holder = new ColorHolder(this);
		holder.color = Color.BLUE;
		holder.progressView = (TextView) findViewById(R.id.progressBlue);	
		holder.trackingView = (TextView) findViewById(R.id.trackingBlue);	
		blueSeek.setTag(holder);

		iconView = findViewById(android.R.id.icon1);
		iconDrawable = (LayerDrawable) iconView.getBackground();
		nonCategoryView = (TextView) findViewById(R.id.nonCategoryTitle);
	}

	private void applyColor(int color)
	{
		// SRC_ATOP tints only the opaque pixels of the first layer, so the icon shape is kept and
		// the other layers are untouched.
		iconDrawable.getDrawable(0).setColorFilter(color,
				PorterDuff.Mode.SRC_ATOP);
		iconDrawable.invalidateSelf();
		this.color = color;
	}

	private void setEditable(boolean editMode)
	{
		// The parameter is true for the non-category, whose colour sliders are locked and whose
		// label is shown, so isEditable is its negation.
		boolean isEditable = !editMode;
		redSeek.setEnabled(isEditable);
		blueSeek.setEnabled(isEditable);
		greenSeek.setEnabled(isEditable);

		if (editMode)
			nonCategoryView.setVisibility(View.VISIBLE);
		else
			nonCategoryView.setVisibility(View.GONE);

		// Delete is enabled only for an ordinary category in STATE_EDIT; for example, editMode
		// false with STATE_INSERT gives false.
		deleteButton.setEnabled(editMode || mode != STATE_EDIT ? false : true);
	}

	// Restores the original title (or removes a newly inserted category) and finishes as cancelled.
	final void saveAndFinish()
	{
		if (cursor != null)
		{
			if (mode == STATE_EDIT)
			{
				// Closing and nulling the cursor before the update makes the onPause after
				// finish() skip its save, which would otherwise overwrite the restored title with
				// the edited one.
				cursor.close();
				cursor = null;

				ContentValues cv = new ContentValues();
				cv.put("CTITLE", origTitle);
				getContentResolver().update(itemUri, cv, null, null);
			}
			else if (mode == STATE_INSERT)
			{
				deleteCategory();
			}
		}
		// For an insert, this replaces the RESULT_OK set in onCreate, so a cancelled insert
		// reports no new row.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Each setProgress that changes a value fires onProgressChanged, which rebuilds the colour
	 * from all three bars. For red 51, green 102 and blue 153, the bars end at those values and
	 * the last rebuilt colour matches aColor's RGB channels.
	 */
	private void updateColorViews(int aColor)
	{
		TextView tv = (TextView) findViewById(R.id.progressRed);
		tv.setText(String.valueOf(Color.red(aColor)));
		SeekBar sb = (SeekBar) findViewById(R.id.seekRed);
		sb.setProgress(Color.red(aColor));

		tv = (TextView) findViewById(R.id.progressGreen);
		tv.setText(String.valueOf(Color.green(aColor)));
		sb = (SeekBar) findViewById(R.id.seekGreen);
		sb.setProgress(Color.green(aColor));

		tv = (TextView) findViewById(R.id.progressBlue);
		tv.setText(String.valueOf(Color.blue(aColor)));
		sb = (SeekBar) findViewById(R.id.seekBlue);
		sb.setProgress(Color.blue(aColor));
	}

	final void deleteCategory()
	{
		// The null check stops a second delete, because the first call clears the cursor; a null
		// cursor also keeps onPause from updating the deleted row.
		if (cursor != null)
		{
			cursor.close();
			cursor = null;

			getContentResolver().delete(itemUri, null, null);
		}
	}

	private void updateColorFromSeekBars()
	{
		// Color.rgb always sets alpha to 255, so the stored colour is opaque whatever colour was
		// loaded before.
		int aColor = Color.rgb(redSeek.getProgress(), greenSeek.getProgress(),
				blueSeek.getProgress());
		applyColor(aColor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		String action = intent.getAction();

		if (Intent.ACTION_EDIT.equals(action))
		{
			mode = STATE_EDIT;
			itemUri = intent.getData();
		}
		else if (Intent.ACTION_INSERT.equals(action))
		{
			mode = STATE_INSERT;
			// The new row starts as an ordinary category with order 999999; the move request below
			// uses that same value as its from position and 0 as its target.
			ContentValues cv = new ContentValues();
			cv.put("CNONCATEGORY", false);
			cv.put("CORDER", 999999);
			// After recreation the row inserted (and moved) earlier is reused.
			itemUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("insertedItemUri") : null;
			// inserted is true only when no URI was saved, that is, on first creation; a recreated
			// activity neither inserts nor moves again.
			final boolean inserted = itemUri == null;
			if (inserted)
				itemUri = getContentResolver().insert(intent.getData(), cv);
			// When the provider returns no URI, the activity ends before any view is set up, which
			// is why onPause and onDestroy null-check adView.
			if (itemUri == null)
			{
				Log.e(CategoryEditActivity.TAG, "Failed to insert new category into " + getIntent().getData());
				setResult(RESULT_CANCELED);
				finish();
				return;
			}

			if (inserted)
				getContentResolver().update(CategoryContract.buildMoveUri(
						(int) ContentUris.parseId(itemUri), 999999, 0), null,
						null, null);
			// The caller gets the new row's URI string as the result intent's action, unless
			// cancelling replaces the result.
			setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));
		}
		else if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
		{
			mode = STATE_EDIT;
			itemUri = intent.getData();
		}
		else
		{
			Log.e(CategoryEditActivity.TAG, "Unknown action, exiting");
			finish();
			return;
		}
		setupViews();
		adView = (AdView) findViewById(R.id.adView);
		ActivityLauncher.setupAd(adView, this.getApplicationContext(), this);

		// A title restored from the bundle takes precedence, because onResume only fills origTitle
		// while it is still null.
		if (savedInstanceState != null)
		{
			origTitle = savedInstanceState.getString("cat_orig_content");
		}
		ImageButton btn = (ImageButton) findViewById(R.id.title_button_last);
		btn.setVisibility(View.GONE);

		// managedQuery lets the activity manage the cursor across its lifecycle; onResume and
		// onPause use it only while it is non-null.
		cursor = managedQuery(itemUri, PROJECTION, null, null, null);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
			case DIALOG_DELETECATEGORY:
				dialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.menu_delete_bought)
						.setTitle(R.string.dialog_delete_category_title)
						.setMessage(R.string.dialog_delete_category_details)
						.setPositiveButton(R.string.affirmative,
								new CategoryDeleteConfirmListener(this))
						.setNegativeButton(R.string.negative,
								new CategoryDeleteCancelListener(this)).create();
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_PREFERENCES, 0, R.string.menu_preferences)
				.setIcon(android.R.drawable.ic_menu_preferences)
				.setAlphabeticShortcut('p');
		menu.add(Menu.NONE, MENU_DASHBOARD, 0, R.string.menu_dashboard).setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d');

		// Append to the
		// menu items for any other activities
		// that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, CategoryEditActivity.class), null,
				intent, 0, null);

		return true;
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	// Called when a menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_PREFERENCES:
				startActivity(new Intent(this, EditPreferences.class));
				break;
			case MENU_DASHBOARD:
				ActivityLauncher.showDashboard(this);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (adView != null)
			adView.pause();
		// This runs on every pause, not only on exit, so the row always holds the latest edits;
		// after a cancel or delete the cursor is null and nothing is written.
		if (cursor != null)
		{
			boolean isFinishing = isFinishing();
			ContentValues cv = new ContentValues();
			cv.put("CMODIFIED",
					System.currentTimeMillis());
			cv.put("CTITLE", titleEdit.getText()
					.toString());
			cv.put("CCOLOR", color);
			cv.put("CNONCATEGORY", nonCategory);
			getContentResolver().update(itemUri, cv, null, null);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		if (seekBar.getTag() != null)
			((ColorHolder)seekBar.getTag()).progressView.setText(String.valueOf(progress));
		// The colour is recomputed for user drags and for programmatic setProgress calls alike.
		updateColorFromSeekBars();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adView != null)
			adView.resume();
		if (cursor != null)
		{
			cursor.moveToFirst();
			if (mode == STATE_EDIT)
			{
				TextView tv = (TextView) findViewById(R.id.title_text);
				tv.setText(getText(R.string.title_edit_category));
			}
			else if (mode == STATE_INSERT)
			{
				TextView tv = (TextView) findViewById(R.id.title_text);
				tv.setText(getText(R.string.title_new_category));
			}

			// The row's stored title fills origTitle only on the first read, so a resumed activity
			// keeps the title from before editing.
			if (!cursor.isNull(1))
			{
				titleEdit.setText(cursor.getString(1));
				if (origTitle == null)
					origTitle = cursor.getString(1);
			}
			if (!cursor.isNull(2))
			{
				applyColor(cursor.getInt(2));
				updateColorViews(cursor.getInt(2));
			}
			else
			{
				// A new row without a stored colour takes the colour of the bars' current
				// positions, so color is defined before the first save.
				if (mode == STATE_INSERT)
					updateColorFromSeekBars();
			}

			// Only a stored value of exactly 1 marks the non-category; null or any other number
			// counts as an ordinary category.
			nonCategory = (cursor.isNull(7) || cursor.getInt(7) != 1 ? false
					: true);
			setEditable(nonCategory);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keeps the title from before editing, and the inserted row, across recreation. onCreate
		// reads them back under the same keys.
		super.onSaveInstanceState(outState);
		outState.putString("cat_orig_content", origTitle);
		outState.putParcelable("insertedItemUri", itemUri);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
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
