/*
 * Edits one stored barcode record (title, code value and barcode type) through a content provider.
 * The record is either an existing row (edit or view action) or a row inserted up front for the
 * insert action. onCreate resolves the row URI and wires the footer and scan buttons, onResume
 * copies the row's columns into the views, and onPause writes the views back, so leaving the
 * screen by any route stores the current values. A scan comes back in onActivityResult, which
 * fills the code and type views and sets resultReceived so that the following onResume does not
 * overwrite them with the stored columns.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtavel.android.shoppinglist.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import base.BaseActivity;

import app.db.AppUtils;

public class MyBarcodeEditActivity extends BaseActivity {
	
	/**
	 * Managed query over itemUri. onPause writes only while this is non-null, so the handlers that
	 * delete the row or restore its title set it to null first.
	 */
	public Cursor cursor;
	public Uri itemUri;
	// 0 = edit, 1 = insert
	public int mode;
	
	public EditText titleEdit;
	public TextView uidView;
	public TextView barcodeTypeView;
	/**
	 * Title as first loaded from the row, or as restored from saved state; in edit mode the
	 * handler wired as saveListener writes it back.
	 */
	public String originalTitle;
	public ImageButton deleteButton;
	

	public String scannedUid = null;
	public String scannedType = null;
	/**
	 * Set only when the insert intent carries both the type extra and the uid extra.
	 */
	public boolean hasScanResult = false;
	
	/**
	 * The order matters: onResume reads the title, code and type by the indexes 1, 2 and 5.
	 */
	public static final String[] PROJECTION = new String[] { "_id", // 0
			                                                  "MBCTITLE", // 1
			                                                  "MBCUNIQUEIDENT", // 2 
			                                                  "MBCMODIFIED", // 3
			                                                  "MBCCREATED", // 4
			                                                  "MBCTYPE" }; // 5
	
	/**
	 * Set by onActivityResult, which runs before onResume when the scanner returns; onResume
	 * checks it and then clears it.
	 */
	public boolean resultReceived;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// request code of the barcode scanner
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// A canceled scan changes no view but still sets resultReceived, so onResume keeps the
			// type and code currently shown instead of reloading them.
			if (resultCode != RESULT_CANCELED) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				if (scanResult != null) {
					String conts = scanResult.getContents();
					if (scanResult.getFormatName().equalsIgnoreCase("QR_CODE")) {
						uidView.setText(conts);
						barcodeTypeView.setText(scanResult.getFormatName());
					} else {
						uidView.setText(conts);
						barcodeTypeView.setText(scanResult.getFormatName());
					}
				}
			}
			resultReceived = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		final String action = intent.getAction();
		if (Intent.ACTION_EDIT.equals(action)) {
			mode = 0;
			itemUri = intent.getData();
		} else if (Intent.ACTION_INSERT.equals(action)) {
			mode = 1;

			// A recreated activity reuses the row inserted the first time, found through the URI
			// saved in onSaveInstanceState, instead of inserting a second empty row.
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("mybc_current_uri_important_for_entity_insert")) {
				itemUri = Uri.parse(savedInstanceState
						.getString("mybc_current_uri_important_for_entity_insert"));
			} else {
				// Inserts with no values, so the row exists at once and onPause can update it like
				// any existing row.
				itemUri = getContentResolver().insert(intent.getData(), null);
			}
			if (itemUri == null) {
				Log.e("FF MyBarcodeEdit", "Failed to insert new mybarcode into " + getIntent().getData());
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			if (intent.hasExtra("mybc_new_type") && intent.hasExtra("mybc_new_uid")) {
				scannedUid = intent.getStringExtra("mybc_new_uid");
				scannedType = intent.getStringExtra("mybc_new_type");
				hasScanResult = true;
			}
			
			// The caller gets the new row's URI as the action string of the result intent; the
			// handler wired as saveListener replaces this with RESULT_CANCELED.
			setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));
		} else if (Intent.ACTION_VIEW.equals(action)) {
			mode = 0;
			itemUri = intent.getData();
		} else {
			Log.e("FF MyBarcodeEdit", "Unknown action, exiting");
			finish();
			return;
		}
		setContentView(R.layout.activity_mybarcode_edit);

		titleEdit = (EditText) findViewById(R.id.title);
		uidView = (TextView) findViewById(R.id.uid);
		barcodeTypeView = (TextView) findViewById(R.id.barcodeType);
		
		final ImageButton myShopperCaptainEditors_ImageButton = (ImageButton) findViewById(R.id.barcode_button);
		myShopperCaptainEditors_ImageButton.setOnClickListener(scanListener);
		
		/**
		 * Footer: create listeners.
		 */
		final Button existingStandardAffirmativeBtn = (Button) findViewById(R.id.std_affirmative_button);
		existingStandardAffirmativeBtn.setOnClickListener(cancelListener);
		
		final Button existingNegativeButton = (Button) findViewById(R.id.std_negative_button);
		existingNegativeButton.setOnClickListener(saveListener);
		
		final ImageButton footerDeleteButton = (ImageButton) findViewById(R.id.std_delete_button);
		deleteButton = footerDeleteButton;
		// In insert mode the footer is swapped for a layout without a delete button, so both
		// buttons are looked up again in the new layout and given the same listeners.
		if (mode == 1) {
			footerDeleteButton.setVisibility(View.GONE);
			ViewGroup footer = (ViewGroup) findViewById(R.id.footerRow);
			footer.removeAllViews();
			View.inflate(this,
					R.layout.standard_ok_cancel_footer_v4_without_delete_without_undo_layer,
					footer);
			final Button newStandardAfirmativeBtn = (Button) findViewById(R.id.std_affirmative_button);
			newStandardAfirmativeBtn.setOnClickListener(cancelListener);
			final Button newNegativeButton = (Button) findViewById(R.id.std_negative_button);
			newNegativeButton.setOnClickListener(saveListener);
		} else {
			footerDeleteButton.setVisibility(View.VISIBLE);
			footerDeleteButton.setEnabled(true);
			footerDeleteButton.setOnClickListener(deleteListener);
		}
		// Stored non-null type and code columns still replace these values in onResume, because
		// resultReceived is not set on this path.
		if (hasScanResult) {
			final String uid = scannedUid;
			final String type = scannedType;
			
			barcodeTypeView.setText(type);
			uidView.setText(uid);
		}
		
		// Keeps the title from before recreation, so restoring in edit mode returns the title the
		// row had when editing began, not one already written by onPause.
		if (savedInstanceState != null) {
			originalTitle = savedInstanceState.getString("mybc_orig_content");
		}
		cursor = managedQuery(itemUri, PROJECTION, null, null, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cursor != null) {
			isFinishing();
			ContentValues values = new ContentValues();
			// Each pause rewrites the title, code and type with the views' text and stamps
			// MBCMODIFIED with the current time in milliseconds.
			values.put("MBCMODIFIED", System.currentTimeMillis());
			values.put("MBCTITLE", titleEdit.getText().toString());
			values.put("MBCUNIQUEIDENT", uidView.getText().toString());
			values.put("MBCTYPE", barcodeTypeView.getText().toString());
			getContentResolver().update(itemUri, values, null, null);
		}
	}

	/**
	 * Fills the views from the cursor; type and code are left alone when a
	 * scan result has just been received.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (cursor != null) {
			// An empty cursor leaves the views as they are and also leaves resultReceived set.
			if (!cursor.moveToFirst()) {
				return;
			}
			if (!cursor.isNull(1)) {
				titleEdit.setText(cursor.getString(1));
				// Only the first load sets originalTitle, since later resumes see titles that
				// onPause has already written.
				if (originalTitle == null) {
					originalTitle = cursor.getString(1);
				}
			}
			if (!resultReceived && !cursor.isNull(5)) {
				barcodeTypeView.setText(cursor.getString(5));
			}
			if (!resultReceived && !cursor.isNull(2)) {
				uidView.setText(cursor.getString(2));
			}
			// Cleared so that later resumes reload the stored type and code.
			resultReceived = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("mybc_orig_content", originalTitle);
		// Saving the row URI lets an insert-mode recreation find the existing row instead of
		// inserting another one.
		outState.putString("mybc_current_uri_important_for_entity_insert", itemUri.toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * In edit mode restores the original title, in insert mode deletes the
	 * new barcode; then closes the editor as canceled.
	 */
	public View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closing and nulling the cursor before finish keeps onPause from writing the views
			// back over the restored title or into the deleted row.
			if (cursor != null) {
				if (mode == 0) {
					cursor.close();
					cursor = null;
					final ContentValues values = new ContentValues();
					values.put("MBCTITLE", originalTitle);
					
					getContentResolver().update(itemUri, values, null, null);
				} else if (mode == 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
						getContentResolver().delete(itemUri, null, null);
					}
				}
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	/**
	 * Asks for confirmation before deleting the barcode.
	 */
	public View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ID 7 is the only case that onCreateDialog builds.
			showDialog(7);
		}
	};

	public View.OnClickListener scanListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts the external scanner; its answer arrives in onActivityResult under
			// IntentIntegrator.REQUEST_CODE.
			final IntentIntegrator zxing = new IntentIntegrator(MyBarcodeEditActivity.this);
			zxing.initiateScan();
		}
	};

	/**
	 * Closes the editor; the changes are stored in onPause().
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case 7:
			builder
				.setIcon(R.drawable.ic_dialog_delete)
				.setTitle(R.string.dialog_delete_mybarcode_title)
				.setMessage(R.string.dialog_delete_mybarcode_details)
				.setPositiveButton(R.string.affirmative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int whichButton) {
								// Deletes only in edit mode, where the delete button is shown.
								// Nulling the cursor first stops onPause from updating the deleted
								// row.
								if (mode == 0) {
									if (cursor != null) {
										cursor.close();
										cursor = null;
										getContentResolver().delete(itemUri, null, null);
									}
								}
								finish();
							}
						}
				)
				.setNegativeButton(R.string.
				            negative, new NoOpClickListener()
				);
			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, 0,
				0, R.string.menu_preferences)
				.setIcon(android.R.drawable.ic_menu_preferences)
				.setAlphabeticShortcut('p');
		
		menu.add(0, 6,
				0, R.string.menu_dashboard)
		        .setIcon(R.drawable.ic_action_tablet)
				.setAlphabeticShortcut('d');

		// addIntentOptions adds a menu entry for each activity that declares the alternative
		// category for this item's data URI.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		menu.addIntentOptions(
				Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, CategoryEditActivity.class), null,
				intent, 0, null);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case 0:
			startActivity(new Intent(this, PreferencesActivity.class));
			break;
		case 6:
			AppUtils.openShoppingList(this);
			break;
		}
		// Handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
}
