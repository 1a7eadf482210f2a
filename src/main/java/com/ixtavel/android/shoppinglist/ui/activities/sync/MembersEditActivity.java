package com.ixtavel.android.shoppinglist.ui.activities.sync;

import android.content.ComponentName;
import android.content.ContentValues;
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

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.PreferencesActivity;

import base.BaseActivity;
import app.db.AppUtils;

public class MembersEditActivity extends BaseActivity {

    // Select only the relevant fields from the database table
    public static final String [] MEMBER_PROJECTION = new String[] {
            "_id", // 0
            "MCREATED", // 1
            "MTITLE", // 2
            "MUNIQUEIDENT", // 3
            "MMODIFIED", // 4
            "MSHOPPING_LIST_ID" // 5
    };

    // Action modes
    private static final int STATE_EDIT = 0;
    /**
     * Mode decides whether cancel restores or deletes the row, and whether a delete button exists.
     */
    private static final int STATE_INSERT = 1;

    // Views
    public EditText titleField;
    public EditText identifierField;
    public ImageButton deleteButton;

    // Database handles
    public Cursor cursor;
    public Uri memberUri;

    // What mode are we operating over now
    public int mode;

    // original text content of title
    public String originalTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolve the intent
        final Intent intent = getIntent();
        final String action = intent.getAction();

        // Decide on mode (new insert or update existing)
        if (Intent.ACTION_EDIT.equals(action)) {
            // we have received existing item for editing
            mode = STATE_EDIT;
            memberUri = intent.getData();
        } else if (Intent.ACTION_INSERT.equals(action)) {
            // Requested to insert a new member
            mode = STATE_INSERT;
            // A blank row is inserted at once, so every later save is an update to memberUri.
            // After recreation the row inserted earlier is reused, so no second blank row is
            // inserted.
            if (savedInstanceState != null && savedInstanceState.containsKey("mybc_current_uri_important_for_entity_insert")) {
                memberUri = Uri.parse(savedInstanceState.getString("mybc_current_uri_important_for_entity_insert"));
            } else {
                memberUri = getContentResolver().insert(intent.getData(), null);
            }
            // If the insert fails, the activity ends with RESULT_CANCELED before any UI is built.
            if (memberUri == null) {
                Log.e("FF SL MembersEdit", "Failed to insert new member into " + getIntent().getData());
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // The new row's URI is returned as the result action string. Cancel later overrides
            // this with RESULT_CANCELED.
            setResult(RESULT_OK, (new Intent()).setAction(memberUri.toString()));
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // Viewing is handled exactly like editing.
            mode = STATE_EDIT;
            memberUri = intent.getData();
        } else {
            // Whoops, unknown action! Bail.
            Log.e("FF SL MembersEdit", "Unknown action, exiting");
            // Finishes before setContentView, so no views or cursor exist for this path.
            finish();
            return;
        }
        setContentView(R.layout.activity_member_edit);

        // Set UI elements
        titleField = findViewById(R.id.title);
        identifierField = findViewById(R.id.unique_identifier);

        // Enable button listeners depending on mode
        findViewById(R.id.std_affirmative_button).setOnClickListener(closeListener);
        final Button cancel = findViewById(R.id.std_negative_button);
        cancel.setOnClickListener(cancelListener);
        deleteButton = findViewById(R.id.std_delete_button);
        // Insert mode swaps in a footer without delete. The old buttons are removed, so both
        // listeners must be bound again on the inflated ones.
        if (mode == STATE_INSERT) {
            final ViewGroup root = findViewById(R.id.footerRow);
            deleteButton.setVisibility(View.GONE);
            root.removeAllViews();
            View.inflate(this, R.layout.standard_ok_cancel_footer_v4_without_delete_without_undo_layer, root);
            findViewById(R.id.std_affirmative_button).setOnClickListener(closeListener);
            ((Button)findViewById(R.id.std_negative_button)).setOnClickListener(cancelListener);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            deleteButton.setOnClickListener(deleteListener);
        }

        // Restore original title on rotation
        if (savedInstanceState != null)
            originalTitle = savedInstanceState.getString(null);

        // Needed to keep updating activity in sync with database and other activities/widgets
        cursor = managedQuery(memberUri, MEMBER_PROJECTION, null, null ,null);
    }

    /*
     * Click listener for delete button
     */
    public final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletion happens only in edit mode. In insert mode onPause still deletes the row if
            // the title is empty.
            if (mode == STATE_EDIT)
                deleteMember();

            finish();
        }
    };

    /**
     * The cursor is closed and nulled before deleting, so the row is deleted at most once and
     * onPause writes nothing afterwards.
     */
    public void deleteMember() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
            getContentResolver().delete(memberUri, null, null);
        }
    }

    /*
     * Called when we press the close button
     */
    public final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /*
     * Called when we press cancel. Restores the text content to be unmodified
     * from the initial call.
     */
    public final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clean up database if needed
            if (cursor != null) {
                // About to finish dialog, for whatever reason. Clean up
                if (mode == STATE_EDIT) {
                    // Put back the content from before we started editing
                    cursor.close();
                    // Nulling the cursor stops onPause from overwriting the restored title with
                    // the edited text. If no title was ever loaded, null is written.
                    cursor = null;
                    final ContentValues cv = new ContentValues();
                    cv.put("MTITLE", originalTitle);
                    getContentResolver().update(memberUri, cv, null, null);
                } else if (mode == STATE_INSERT) {
                    // In insert mode we want to get rid of the member
                    deleteMember();
                }
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_preferences)
                .setIcon(android.R.drawable.ic_menu_preferences)
                    .setAlphabeticShortcut('p');

        menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_dashboard)
                .setIcon(R.drawable.ic_action_tablet)
                    .setAlphabeticShortcut('d');

        /* Add options menu from resources. Generally these items should always be appended to
         * the end of the options menu to ensure consistent ordering across applications. */
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE,  // Add the Actions to the options menu
                Menu.NONE,
                Menu.NONE,
                new ComponentName(this, MembersEditActivity.class),  // Exclude this activity
                null,   // No specific items
                intent, // Generate menu items from this intent
                0,      // No flags
                null    // Don't return menu items
        );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case 0: { // Open Preferences
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            }
            case 6: { // Dashboard item
                AppUtils.openShoppingList(this);
                break;
            }
        }
        // super is always consulted, even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cursor != null) {
            String text = titleField.getText().toString();
            final int length = text.length();
            // Leaving with an empty title deletes the row, so a blank new device is dropped. The
            // check uses untrimmed text, so a whitespace-only title is kept and saved as empty
            // after trimming.
            if (isFinishing() && (length == 0)) {
                setResult(RESULT_CANCELED);
                deleteMember();
            } else {
                // Update database
                final ContentValues cv = new ContentValues();
                // The modified time is wall-clock milliseconds, written on every pause that saves.
                cv.put("MMODIFIED", System.currentTimeMillis());
                cv.put("MTITLE", titleField.getText().toString().trim());
                cv.put("MUNIQUEIDENT", identifierField.getText().toString().trim());
                getContentResolver().update(memberUri, cv, null, null);
            }
        }
    }

    /**
     * Called when the Activity regains focus
     */
    @Override
    public void onResume() {
        super.onResume();
        // Fields are filled only when the URI matched exactly one row.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            if (mode == STATE_EDIT)
                setTitle(R.string.title_edit_device);
            else if (mode == STATE_INSERT)
                setTitle(R.string.title_new_device);

            if (!cursor.isNull(2)) {
                titleField.setText(cursor.getString(2));
                // Keep around the original title before we started editing
                if (originalTitle == null)
                    originalTitle = cursor.getString(2);
            }
            if (!cursor.isNull(3))
                identifierField.setText(cursor.getString(3));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the null-key read in onCreate.
        outState.putString(null, originalTitle);
        // Saved so that insert mode reuses the same row after recreation.
        outState.putString("mybc_current_uri_important_for_entity_insert", memberUri.toString());
    }

}
