/*
 * Edit screen for a single barcode record named by a content URI: it loads the title, code and
 * type from the row, lets the user change the title or scan a new code, and writes the fields
 * back. onCreate picks edit or insert mode from the intent action, inserting a row first in insert
 * mode, and then queries the row. onResume fills the views from the cursor and onPause saves them,
 * so leaving by Save or any other way keeps the edits. Cancel and Delete close and null the cursor
 * first, which stops onPause from writing. A scan result arrives in onActivityResult before
 * onResume, and the scanned flag keeps the stored values from overwriting it.
 */
package com.ixtavel.android.shoppinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.google.android.gms.ads.AdView;

/**
 * An activity for editing a mybarcode in the database.  This can be used
 * either to view a mybarcode {@link Intent#ACTION_VIEW}, view and edit a mybarcode
 * {@link Intent#ACTION_EDIT}, or create a new mybarcode {@link Intent#ACTION_INSERT}.  
 */
public class MyBarcodeEditActivity extends Activity {

	Context context;
	
	  /**
	   * Request code matched in onActivityResult; results for any other code are ignored.
	   */
	  private static final int ACTIVITY_SCAN_BARCODE = 0xC0DE;
	    
    /**
     * Finishes, keeping the edits. onPause, which runs after finish(), writes the edited
     * fields while the cursor is open.
     */
    final void saveAndFinish() {
        finish();
    }

    /**
     * Closes and nulls the cursor before deleting, so the following onPause finds no cursor and
     * does not write to the removed row. If the cursor is already null, nothing is deleted.
     */
    final void deleteMyBarcode() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
            getContentResolver().delete(itemUri, null, null);
        }
    }

    private ImageButton homeButton;
    private EditText titleField;
    private TextView uidText;
    private TextView barcodeTypeText;
    private Button saveButton;
    private Button cancelButton;
    private Button deleteButton;
    private ImageButton barcodeButton;
    private Cursor cursor;

    /**
     * Callback for the save button.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	saveAndFinish();
        }
    };

    /**
     * Callback for the delete button. 
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Opens the confirmation dialog that onCreateDialog builds under the id STATE_DELETE.
        	showDialog(STATE_DELETE);
        }
    };

    /**
     * Callback for the cancel button. 
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Only the title is reverted. The code and type keep whatever onPause last saved.
        	// In insert mode, the row created in onCreate is removed.
        	if (mode == STATE_INSERT) {
        		// deleteMyBarcode nulls the cursor, so in insert mode the block below is skipped.
        		deleteMyBarcode();
        	}
        	// Closing and nulling the cursor here makes the onPause that follows finish() skip its
        	// save, so only this one column is written.
        	if (cursor != null) {
                cursor.close();
            	cursor = null;
                ContentValues values = new ContentValues();
                values.put("MBCTITLE", originalContent);
                getContentResolver().update(itemUri, values, null, null);
        	}
        	// Cancel reports RESULT_CANCELED, which replaces the RESULT_OK carrying the new URI
        	// that onCreate sets in insert mode.
        	setResult(RESULT_CANCELED);
            finish();
        }
    };
    
    /**
     * Callback for the home button. 
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
    		startActivity(new Intent(MyBarcodeEditActivity.this, Dashboard.class));
        }
    };
    
    /**
     * Callback for the barcode button. 
     */
    private View.OnClickListener barcodeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
    		com.ixtavel.android.shoppinglista.util.barcode.BarcodeScanner.startScanner(MyBarcodeEditActivity.this, MyBarcodeEditActivity.this.getString(R.string.barcodescan_scan_title), 
					MyBarcodeEditActivity.this.getString(R.string.barcodescan_iscan_title), MyBarcodeEditActivity.this.getString(R.string.barcodescan_scan_instructions));
        }
    };
    
    private void setupViews() {
        setContentView(R.layout.mybarcode_edit);
        homeButton = (ImageButton)findViewById(R.id.title_button_home);
        homeButton.setOnClickListener(homeClickListener);
        titleField = (EditText)findViewById(R.id.title);
        uidText = (TextView)findViewById(R.id.uid);
        barcodeTypeText = (TextView)findViewById(R.id.barcodeType);
        barcodeButton = (ImageButton)findViewById(R.id.barcode_button);
        barcodeButton.setOnClickListener(barcodeClickListener);
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);
        deleteButton = (Button) findViewById(R.id.delete_button);
        // In insert mode Delete stays disabled and gets no listener, since Cancel removes the new
        // row. This reads mode, so onCreate must set mode before calling setupViews.
        if (mode == STATE_INSERT) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setOnClickListener(deleteClickListener);
        }
    }
    
    /**
     * Holds STATE_EDIT or STATE_INSERT, set in onCreate.
     */
    int mode;

    private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;
    /**
     * Used as the dialog id for showDialog and onCreateDialog, not as a mode.
     */
    private static final int STATE_DELETE = 7;

	private AdView adView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	switch (requestCode) {
    	case ACTIVITY_SCAN_BARCODE:
    		// Only a result that was not cancelled is parsed; the code and format name go straight
    		// into the views and are written to the row by the next onPause.
    		if (resultCode != RESULT_CANCELED) {
    			com.ixtavel.android.shoppinglista.util.barcode.BarcodeResult result = com.ixtavel.android.shoppinglista.util.barcode.BarcodeScanner.parseActivityResult(requestCode, resultCode, intent);
    			if (result != null) {
	    			final String code = result.getContents();
	    			if (result.getFormatName().equalsIgnoreCase("QR_CODE")) {
	    				uidText.setText(code);
	    				barcodeTypeText.setText(result.getFormatName());
	    			} else {
	    				uidText.setText(code);
	    				barcodeTypeText.setText(result.getFormatName());
	    			}
    			}
    		}
    		// Set even when the scan was cancelled, so the coming onResume keeps what the code and
    		// type views already show instead of reloading them from the cursor.
    		scanned = true;
    		break;
		default:
			break;
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        final Intent intent = getIntent();

        // Do some setup based on the action being performed.

        final String action = intent.getAction();
        if (Intent.ACTION_EDIT.equals(action)) {
            mode = STATE_EDIT;
            itemUri = intent.getData();
            
        } else if (Intent.ACTION_INSERT.equals(action)) {
            mode = STATE_INSERT;
            // After recreation the row inserted earlier is reused.
            itemUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("insertedItemUri") : null;
            if (itemUri == null) {
                // Inserts with no values; the returned URI names the new row and is used for every
                // later query, update and delete.
                itemUri = getContentResolver().insert(intent.getData(), null);
            }

            // If we were unable to create a new mybarcode, then just finish
            // this activity.  A RESULT_CANCELED will be sent back to the
            // original activity if they requested a result.
            if (itemUri == null) {
                Log.e("FF ShoppingList MyBarcodeEdit", "Failed to insert new mybarcode into " + getIntent().getData());
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // The new row's URI goes back to the caller as the action string of the result intent.
            setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));
        } else {
            if (Intent.ACTION_VIEW.equals(action)) {
            	mode = STATE_EDIT;
            	itemUri = intent.getData();
            } else {
                // Any action other than EDIT, INSERT or VIEW ends the activity before the views or
                // the cursor are set up.
                Log.e("FF ShoppingList MyBarcodeEdit", "Unknown action, exiting");
                finish();
                return;
            }
        }
        setupViews();
        adView = (AdView)findViewById(R.id.adView);
        ActivityLauncher.setupAds(adView, getApplicationContext(), this);
        if (savedInstanceState != null) {
            // Restores the title from before any edits, so Cancel after recreation reverts to it
            // and not to the title that onPause last saved to the row.
            originalContent = savedInstanceState.getString("mybc_orig_content");
        }
        
        ((ImageButton)findViewById(R.id.title_button_last)).setVisibility(View.GONE);
        
        // The columns are read by position in the projection: 1 is MBCTITLE, 2 MBCUNIQUEIDENT and
        // 5 MBCTYPE.
        cursor = managedQuery(itemUri, projection, null, null, null);
    }

    /**
     * Builds the dialog asking to confirm deletion of the mybarcode.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for any id other than STATE_DELETE.
        AlertDialog dialog = null;

        switch (id) {
            case STATE_DELETE: {
            	dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.menu_delete_bought)
                .setTitle(R.string.dialog_delete_mybarcode_title)
                .setMessage(R.string.dialog_delete_mybarcode_details)
                .setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	deleteMyBarcode();
                    	// After a confirmed delete the result is RESULT_OK with no data.
                    	setResult(RESULT_OK);
                    	finish();
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
            	break;
            }
        }
        return dialog;
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 0 and 6 are the ones that onOptionsItemSelected handles.
        menu.add(Menu.NONE, 0, 0, R.string.menu_preferences)
        .setIcon(android.R.drawable.ic_menu_preferences)
        .setAlphabeticShortcut('p');
        menu.add(Menu.NONE, 6, 0, R.string.menu_dashboard)
        .setIcon(R.drawable.ic_action_tablet)
        .setAlphabeticShortcut('d');

        // Adds a menu entry for each activity that declares CATEGORY_ALTERNATIVE for this record's
        // URI, with CategoryEditActivity named as the caller component.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, CategoryEditActivity.class), null, intent, 0, null);
        return true;
    }

	@Override
	public void onDestroy() {
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(this, EditPreferences.class));
                break;
            case 6:
                ActivityLauncher.openDashboard(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	if (adView != null) adView.pause();
        // The cursor is null after Cancel or Delete, which skips the save; otherwise every pause
        // writes all the edited fields and a new modified time in milliseconds.
        if (cursor != null) {
            isFinishing();
            // Save what's done so far.
            ContentValues contentValues = new ContentValues();

            long now = System.currentTimeMillis();
            contentValues.put("MBCMODIFIED", now);
            contentValues.put("MBCTITLE", titleField.getText().toString());
            contentValues.put("MBCUNIQUEIDENT", uidText.getText().toString());
            contentValues.put("MBCTYPE", barcodeTypeText.getText().toString());
            getContentResolver().update(itemUri, contentValues, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    	if (adView != null) adView.resume();
        // Ensure we are at the correct record, and initialise our views.
        if (cursor != null) {
        	// Moves to the first row, the one the views are filled from below.
        	cursor.moveToFirst();
        	if (mode == STATE_EDIT) {
        		((TextView)findViewById(R.id.title_text)).setText(getText(R.string.title_edit_mybarcode));
        	} else if (mode == STATE_INSERT) {
        		((TextView)findViewById(R.id.title_text)).setText(getText(R.string.title_new_mybarcode));
        	}
            // A null column leaves its view untouched. originalContent is captured only while it
            // is still null, so later resumes, which read the title that onPause saved, do not
            // overwrite it.
            if (!cursor.isNull(1)) {
                titleField.setText(cursor.getString(1));
                if (originalContent == null) {
                	originalContent = cursor.getString(1);
                }
            }
            // After a scan, the stored type and code are skipped so the scanned values stay; the
            // flag is then cleared so the next resume reloads them from the row.
            if (!scanned) {
	            if (!cursor.isNull(5)) {
	                barcodeTypeText.setText(cursor.getString(5));
	            }
            }
            if (!scanned) {
	            if (!cursor.isNull(2)) {
	                uidText.setText(cursor.getString(2));
	            } 
            }
            scanned = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mybc_orig_content", originalContent);
        // itemUri is read back only in insert mode, so a recreated activity reuses its row instead
        // of inserting a second one.
        outState.putParcelable("insertedItemUri", itemUri);
    }

    private Uri itemUri;
    private String originalContent;
	private boolean scanned;
	
    /**
     * The order of these columns matters, because onResume reads them by index.
     */
    private static final String[] projection = {
        "_id",
        "MBCTITLE",
        "MBCUNIQUEIDENT",
        "MBCMODIFIED",
        "MBCCREATED",
        "MBCTYPE"
    };
    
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
