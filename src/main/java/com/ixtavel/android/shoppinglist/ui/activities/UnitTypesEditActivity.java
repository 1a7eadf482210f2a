package com.ixtavel.android.shoppinglist.ui.activities;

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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.material.snackbar.Snackbar;

import base.BaseActivity;

/**
 * An activity for editing a unit type in the database. It handles
 * {@link Intent#ACTION_VIEW} and {@link Intent#ACTION_EDIT} for an existing
 * unit type, and {@link Intent#ACTION_INSERT} to create a new one.
 */
public class UnitTypesEditActivity extends BaseActivity {
    /**
     * Columns are read by index in onResume: 1 is the title and 7 is the default flag. Reordering
     * this array breaks those reads.
     */
    public final static String[] unitTypeProjection = new String[]{"_id", // 0
            "UTTITLE", // 1
            "UTCOLOR", // 2
            "UTORDER", // 3
            "UTMODIFIED", // 4
            "UTCREATED", // 5
            "UTENABLED", // 6
            "UTDEFAULT" // 7
    };
    // The different distinct states the activity can be run in.
    private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;
    /**
     * For logging and debugging purposes
     */
    private final static String TAG = "FF SL UnitTypeEdit";

    public EditText titleField;
    public TextView defaultMessageView;
    public ImageButton deleteButton;
    public int editMode;
    public Uri itemUri;
    public String originalTitle;
    public Cursor itemCursor;
    public boolean isDefault = false;



    /**
     * The affirmative button only finishes. The actual save happens in onPause, which writes the
     * current title back.
     */
    public View.OnClickListener finishListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The "closeOnSuccess" argument is the key the dialog's confirm handler reads to decide
     * whether to close this screen after deleting.
     */
    public View.OnClickListener deleteListener = new View.OnClickListener() {
        public void onClick(View v) {
            DialogFragment newFragment = new DeleteUnitTypeDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("closeOnSuccess", true);
            newFragment.setArguments(args);
            newFragment.show(getSupportFragmentManager(), "DeleteUnitTypeDialogFragment");
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The cursor is closed and nulled before finishing. That makes onPause skip its
            // write-back, which would otherwise overwrite the restored title or touch the deleted
            // row. Once the cursor is gone, cancel only finishes.
            if (itemCursor != null) {
                if (editMode == STATE_EDIT) {
                    // Put the original title back into the database
                    itemCursor.close();
                    itemCursor = null;
                    ContentValues values = new ContentValues();
                    values.put("UTTITLE", originalTitle);
                    getContentResolver().update(itemUri, values, null, null);

                } else if (editMode == STATE_INSERT) {
                    // We inserted an empty entry, make sure to delete it
                    deleteCurrentTag();
                }
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do some setup based on the action being performed.
        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_EDIT.equals(action)) {
            // Requested to edit: set that state, and the data being edited.
            editMode = STATE_EDIT;
            itemUri = intent.getData();

        } else if (Intent.ACTION_INSERT.equals(action)) {
            // Requested to insert: set that state, and create a new entry
            // in the container.
            editMode = STATE_INSERT;
            Uri insertedTagUri;
            // On re-creation, the row inserted by the earlier instance is reused through the URI
            // saved in onSaveInstanceState. Without this, a second empty row would be inserted.
            if (savedInstanceState != null && savedInstanceState.containsKey("mybc_current_uri_important_for_entity_insert")) {
                insertedTagUri = Uri.parse(savedInstanceState.getString("mybc_current_uri_important_for_entity_insert"));
            } else {
                // The insert passes no values, so the row starts with whatever the provider fills
                // in.
                insertedTagUri = getContentResolver().insert(intent.getData(), null);
            }
            itemUri = insertedTagUri;

            // If we were unable to create a new item, then just finish
            // this activity.  A RESULT_CANCELED will be sent back to the
            // original activity if they requested a result.
            if (itemUri == null) {
                Log.e(TAG, "Failed insert of unitType:" + getIntent().getData());
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // The new entry was created, so assume all will end well and
            // set the result to be returned.
            setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));

        } else if (Intent.ACTION_VIEW.equals(action)) {
            // Requested to view: set that state, and the data being viewed.
            editMode = STATE_EDIT;
            itemUri = intent.getData();

        } else {
            // Whoops, unknown action!  Bail.
            Log.e(TAG, "Unknown action, exiting");
            finish();
            return;
        }

        setContentView(R.layout.activity_unit_type_edit);

        // get handles to fields
        titleField = (EditText) findViewById(R.id.title);

        // setup standard footer

        Button currentActionButton = (Button) findViewById(R.id.std_affirmative_button);
        currentActionButton.setOnClickListener(finishListener);
        currentActionButton = (Button) findViewById(R.id.std_negative_button);
        currentActionButton.setOnClickListener(cancelListener);

        deleteButton = (ImageButton) findViewById(R.id.std_delete_button);

        // A new entry gets a footer without delete, so cancel is the way to discard it.
        if (editMode == STATE_INSERT) {
            // hide delete button and make it easy to discard changes
            setupFooterWithoutDelete();
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            deleteButton.setOnClickListener(deleteListener);
        }

        defaultMessageView = (TextView) findViewById(R.id.defaultUnitTypeMessageTitle);

        // If an instance of this activity had previously stopped, we can
        // get the original text it started with.
        if (savedInstanceState != null) {
            originalTitle = savedInstanceState.getString(null);
        }

        //register for database changes
        itemCursor = managedQuery(itemUri, unitTypeProjection, null, null, null);

    }

    /**
     * Replaces the footer views with the variant without a delete button. The inflated buttons are
     * new views, so their listeners must be set again. This can run on every onResume for a
     * default unit type.
     */
    public final void setupFooterWithoutDelete() {
        // remove delete button, layout footer
        deleteButton.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) findViewById(R.id.footerRow);
        parent.removeAllViews();
        View.inflate(this, R.layout.standard_ok_cancel_footer_v4_without_delete_without_undo_layer, parent);
        Button currentActionButton = (Button) findViewById(R.id.std_affirmative_button);
        currentActionButton.setOnClickListener(finishListener);
        currentActionButton = (Button) findViewById(R.id.std_negative_button);
        currentActionButton.setOnClickListener(cancelListener);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Build the menus that are shown when editing.
        menu.add(0, 0, 0, R.string.menu_preferences).setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('p');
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
        // Id 0 is the preferences item added in onCreateOptionsMenu.
        if (item.getItemId() == 0 && item.getGroupId() != Menu.CATEGORY_ALTERNATIVE) {
            startActivity(new Intent(this, PreferencesActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The user is going somewhere else, so make sure their current
        // changes are safely saved away in the provider.
        if (itemCursor != null) {
            isFinishing();
            String title = titleField.getText()
                    .toString();
            // Write our values back into the provider.
            ContentValues values = new ContentValues();
            // This runs on every pause while the cursor is open. Title, modification time and the
            // default flag are written as they are, and an empty field is stored as an empty
            // title.
            values.put("UTMODIFIED", System.currentTimeMillis());
            values.put("UTTITLE", title);
            values.put("UTDEFAULT", isDefault);

            // Commit all of our changes to persistent storage.
            getContentResolver().update(itemUri, values, null, null);

        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // If we didn't have any trouble retrieving the data, it is now
        // time to get at the stuff.
        if (itemCursor != null) {
            // Make sure we are at the one and only row in the cursor.
            if (!itemCursor.moveToFirst()) {
                return;
            }

            // A null title leaves the field untouched and originalTitle unset.
            if (!itemCursor.isNull(1)) {
                String title = itemCursor.getString(1);
                titleField.setText(title);
                // Only the first value read is kept. Later resumes see titles already written by
                // onPause, and cancel must restore the value from before any editing.
                if (originalTitle == null) {
                    originalTitle = itemCursor.getString(1);
                }
            }
            // Only the value 1 marks the default unit type. Null or any other number does not.
            isDefault = !itemCursor.isNull(7) && (itemCursor.getInt(7) == 1);
            if (isDefault) {
                defaultMessageView.setVisibility(View.VISIBLE);
                setupFooterWithoutDelete();
            } else {
                defaultMessageView.setVisibility(View.GONE);
            }

            // Delete stays enabled only for a non-default row opened for editing.
            deleteButton.setEnabled(!isDefault && (editMode == STATE_EDIT));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save away the original text, so we still have it if the activity
        // needs to be killed while paused.
        outState.putString(null, originalTitle);
        // This URI lets onCreate reuse an inserted row instead of inserting another.
        outState.putString("mybc_current_uri_important_for_entity_insert", itemUri.toString());
    }

    /**
     * Deletes only while the cursor is open. Nulling it afterwards stops onPause from updating the
     * removed row and makes a second call do nothing.
     */
    protected final void deleteCurrentTag() {
        // Close the cursor and delete the current entry.
        if (itemCursor != null) {
            itemCursor.close();
            itemCursor = null;
            getContentResolver().delete(itemUri, null, null);
        }
    }

    /**
     * Confirmation dialog for deleting the unit type. The negative button does nothing.
     */
    public static class DeleteUnitTypeDialogFragment extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_delete_unit_type_details)
            .setTitle(R.string.dialog_delete_unit_type_title)
            .setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (getActivity() instanceof UnitTypesEditActivity) {
                        ((UnitTypesEditActivity) getActivity()).deleteCurrentTag();
                    }

                    View view = getActivity().getWindow().getDecorView().getRootView();
                    if (view != null) {
                        // The snackbar and the optional finish both depend on a view with id
                        // main_content. Without that view, the activity stays open even when
                        // closeOnSuccess is set.
                        if (view.findViewById(R.id.main_content) != null) {
                            Snackbar mySnackbar = Snackbar.make(view.findViewById(R.id.main_content),
                                    R.string.menu_delete_item, Snackbar.LENGTH_LONG);
                            mySnackbar.show();
                            if(getArguments().getBoolean("closeOnSuccess", false)) {
                                getActivity().finish();
                            }
                        }
                    }

                }
            })
            .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog, do nothing
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }


    }
}
