/*
 * Edits one category row through the content resolver. The intent action picks edit mode
 * (ACTION_EDIT, ACTION_VIEW) or insert mode (ACTION_INSERT, which creates the row up front);
 * onCreate then queries the row, and onResume copies its title, colour and non-category flag into
 * the title field and three RGB seek bars. Seek bar changes feed the shared color field, and
 * onPause writes title, colour, flag and a modified time back while the cursor is open. Cancel and
 * delete close the cursor and set it to null, which is what stops onPause from writing again.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.material.snackbar.Snackbar;

import base.BaseActivity;
import app.db.AppUtils;
import app.db.ShoppingDb;

public class CategoryEditActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Attached as a seek bar's tag so onProgressChanged can find the label that shows that bar's
     * number.
     */
    public final class ProgressHolder {
        /** TextView containing a value that represents a progress value. */
        public TextView valueText;
    }

    /**
     * True for the special non-category row (column 7 equal to 1); it locks the colour bars and is
     * written back as CNONCATEGORY.
     */
    public boolean nonCategory = false;
    // 0 = edit or view, 1 = insert
    public int mode;
    /**
     * Title as it was when the screen first loaded; kept across recreation through the saved state
     * so cancel can restore it.
     */
    public String originalTitle;
    public Uri categoryUri;
    /**
     * Open query on categoryUri; set to null once the row is deleted or the edit is cancelled, and
     * every write path checks it first.
     */
    public Cursor cursor;
    /**
     * Last colour applied to the swatch, as a packed ARGB int; this is what onPause stores in
     * CCOLOR.
     */
    public int color;
    public EditText titleField;
    public View iconView;
    public SeekBar redSeekBar, greenSeekBar, blueSeekBar;
    public LayerDrawable swatchDrawable;
    public TextView nonCategoryLabel;
    public ImageButton deleteButton;

    /**
     * Column order matters: onResume reads title, colour and the non-category flag by the indices
     * 1, 2 and 7 noted here.
     */
    public static final String[] PROJECTION = new String[] {
            "_id", // 0
            "CTITLE", // 1
            "CCOLOR", // 2
            "CORDER", // 3
            "CMODIFIED", // 4
            "CCREATED", // 5
            "CENABLED", // 6
            "CNONCATEGORY"}; // 7

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        if (Intent.ACTION_EDIT.equals(action)) {
            mode = 0;
            categoryUri = intent.getData();

        } else if (Intent.ACTION_INSERT.equals(action)) {
            mode = 1;

            // After recreation the row already exists, so the saved URI is reused instead of
            // inserting a second row.
            if (savedInstanceState != null && savedInstanceState.containsKey("mybc_current_uri_important_for_entity_insert")) {
                categoryUri = Uri.parse(savedInstanceState.getString("mybc_current_uri_important_for_entity_insert"));
            }
            else {
                final ContentValues values = new ContentValues();
                values.put("CNONCATEGORY", false);
                values.put("CORDER", 999999);
                categoryUri = getContentResolver().insert(intent.getData(), values);
            }

            // A null URI means the insert failed; the caller gets RESULT_CANCELED and no screen is
            // built.
            if (categoryUri == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // Runs on every insert-mode create, also after recreation, moving the new row's order
            // from 999999 to 0.
            final ContentValues updateValues = new ContentValues();
            updateValues.put("CORDER", 0);
            getContentResolver().update(categoryUri, updateValues,null,null);

            //Put uri into return intent
            final Intent result = new Intent().setAction(categoryUri.toString());
            // The new row's URI travels back as the result intent's action string, not as its
            // data.
            setResult(RESULT_OK, result);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            mode = 0;
            categoryUri = intent.getData();
        } else {
            // Any other action, including none, closes the activity without building the screen.
            finish();
            return;
        }

        setContentView(R.layout.activity_category_edit);
        titleField = (EditText) findViewById(R.id.title);
        final Button okButton = (Button) findViewById(R.id.std_affirmative_button);
        okButton.setOnClickListener(okClickListener);
        final Button cancelButton = (Button) findViewById(R.id.std_negative_button);
        cancelButton.setOnClickListener(cancelClickListener);

        deleteButton = (ImageButton) findViewById(R.id.std_delete_button);
        // The delete button exists only in layouts that include it; insert mode swaps the footer
        // for an OK/cancel one without delete.
        if (deleteButton != null) {
            if (mode == 1) {
                useOkCancelFooter();
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(deleteClickListener);
            }
        }

        //Red seekbar
        final ProgressHolder redHolder = new ProgressHolder();
        redSeekBar=(SeekBar) findViewById(R.id.seekRed);
        redSeekBar.setOnSeekBarChangeListener(this);
        redHolder.valueText = (TextView) findViewById(R.id.progressRed);
        final TextView redTracking = (TextView) findViewById(R.id.trackingRed);
        // The tag lets the shared listener update this bar's value label.
        redSeekBar.setTag(redHolder);

        //Green seekbar
        greenSeekBar=(SeekBar) findViewById(R.id.seekGreen);
        greenSeekBar.setOnSeekBarChangeListener(this);
        final ProgressHolder greenHolder = new ProgressHolder();
        greenHolder.valueText = (TextView) findViewById(R.id.progressGreen);
        final TextView greenTracking = (TextView) findViewById(R.id.trackingGreen);
        greenSeekBar.setTag(greenHolder);

        //Blue seekbar
        blueSeekBar=(SeekBar) findViewById(R.id.seekBlue);
        blueSeekBar.setOnSeekBarChangeListener(this);
        final ProgressHolder blueHolder = new ProgressHolder();
        blueHolder.valueText = (TextView) findViewById(R.id.progressBlue);
        final TextView blueTracking = (TextView) findViewById(R.id.trackingBlue);
        blueSeekBar.setTag(blueHolder);

        iconView = findViewById(android.R.id.icon1);
        // The icon background must be a LayerDrawable or this cast throws; only its first layer is
        // tinted.
        swatchDrawable=(LayerDrawable)iconView.getBackground();

        nonCategoryLabel = (TextView) findViewById(R.id.nonCategoryTitle);

        if (savedInstanceState != null) {
            originalTitle = savedInstanceState.getString("cat_orig_content");
        }

        // Get the item from the supplied Uri
        cursor = managedQuery(categoryUri, PROJECTION, null, null, null);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Untagged bars skip the label but still update the swatch.
        if (seekBar.getTag() != null) {
            ((ProgressHolder) seekBar.getTag()).valueText.setText(String.valueOf(progress));
        }
        // Example: bars at 255, 128 and 0 give Color.rgb = 0xFFFF8000, which tints layer 0 with
        // SRC_ATOP and becomes the colour saved on pause.
        final int color = Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());

        swatchDrawable.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        swatchDrawable.invalidateSelf();
        this.color = color;
     }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // If we didn't have any trouble retrieving the data, it is now
        // time to get at the stuff.
        if (cursor != null) {
            // Make sure we are at the one and only row in the cursor.
            if (!cursor.moveToFirst()) {
                // With no row, for example after a delete, the fields are left as they are.
                return;
            }

            if (!cursor.isNull(1)) {
                titleField.setText(cursor.getString(1));
                // Set only once, so a title restored from saved state or read on an earlier resume
                // is not replaced by edits that onPause has already written.
                if (originalTitle == null) {
                    originalTitle = cursor.getString(1);
                }
            }

            //Put color into the seek bars
            if (!cursor.isNull(2)) {
                final int color = cursor.getInt(2);
                swatchDrawable.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                swatchDrawable.invalidateSelf();
                this.color = color;

                ((TextView)findViewById(R.id.progressRed)).setText(String.valueOf(Color.red(color)));
                // Each setProgress that changes a bar's value also runs onProgressChanged, so
                // color is recomputed from all three bars after each of these calls.
                final SeekBar red=(SeekBar) findViewById(R.id.seekRed);
                red.setProgress(Color.red(color));
                ((TextView)findViewById(R.id.progressGreen)).setText(String.valueOf(Color.green(color)));
                final SeekBar green=(SeekBar) findViewById(R.id.seekGreen);
                green.setProgress(Color.green(color));
                ((TextView)findViewById(R.id.progressBlue)).setText(String.valueOf(Color.blue(color)));
                final SeekBar blue=(SeekBar) findViewById(R.id.seekBlue);
                blue.setProgress(Color.blue(color));
            }
            else if (mode == 1) {
                final int color = Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());

                swatchDrawable.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                swatchDrawable.invalidateSelf();
                this.color = color;
            }

            // A null flag counts as an ordinary category.
            nonCategory = cursor.isNull(7) ? false : (cursor.getInt(7) == 1);
            redSeekBar.setEnabled(!nonCategory);
            greenSeekBar.setEnabled(!nonCategory);
            blueSeekBar.setEnabled(!nonCategory);
            nonCategoryLabel.setVisibility(nonCategory ? View.VISIBLE : View.GONE);
            // The non-category row gets the footer without the delete button.
            if (nonCategory) {
                useOkCancelFooter();
            }
        }
    }

    /**
     * OK only closes the screen; the values are saved by onPause.
     */
    public View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final DialogFragment f = new DeleteCategoryDialogFragment();
            final Bundle b = new Bundle();
            // Tells the dialog to close this activity after deleting.
            b.putBoolean("closeOnSuccess", true);
            f.setArguments(b);
            f.show(getSupportFragmentManager(), "DeleteCategoryDialogFragment");
        }
    };

    public static class DeleteCategoryDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.dialog_delete_category_details);
            builder.setTitle(R.string.dialog_delete_category_title);
            builder.setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // The host deletes the row and clears its cursor, so its onPause does not
                    // write the deleted row back.
                    if (getActivity() instanceof CategoryEditActivity) {
                        ((CategoryEditActivity) getActivity()).deleteCategory();
                    }

                    final View myV = DeleteCategoryDialogFragment.this.getActivity().getWindow()
                            .getDecorView().getRootView();
                    if (myV != null) {
                        if (myV.findViewById(R.id.main_content) != null) {

                            Snackbar.make(myV.findViewById(R.id.main_content),
                            R.string.menu_delete_list_toast_after, 0).show();

                            // The activity closes only when main_content was found above and the
                            // arguments asked for it.
                            if (DeleteCategoryDialogFragment.this.getArguments().getBoolean("closeOnSuccess", false)) {
                                DeleteCategoryDialogFragment.this.getActivity().finish();
                            }
                        }
                    }

                }
            });
            builder.setNegativeButton(R.string.negative, new DeleteCategoryCancelListener() );

            return builder.create();
        }

    }

    /**
     * Replaces every view in the footer row with the OK/cancel layout, so the freshly inflated
     * buttons must get their listeners again; the delete button is hidden as well.
     */
    public void useOkCancelFooter() {
        deleteButton.setVisibility(View.GONE);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.footerRow);
        vg.removeAllViews();
        View.inflate(this, R.layout.standard_ok_cancel_footer_v4_without_delete_without_undo_layer, vg);
        final Button okButton = (Button) findViewById(R.id.std_affirmative_button);
        okButton.setOnClickListener(okClickListener);
        final Button cancelButton = (Button) findViewById(R.id.std_negative_button);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // With no cursor there is nothing to undo, and the activity just closes cancelled.
            if (cursor != null) {
                if (mode == 0) {
                    // Close the cursor and restore the original title
                    cursor.close();
                    // Nulling the cursor before the update stops onPause from writing the edited
                    // title back over the restored one.
                    cursor = null;

                    final ContentValues values = new ContentValues();
                    values.put("CTITLE", originalTitle);
                    getContentResolver().update(categoryUri, values, null, null);
                }
                else if (mode == 1) {
                    // In insert mode cancelling removes the row created in onCreate.
                    deleteCategory();
                }
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Does nothing once the cursor is null, so a second call cannot delete again; otherwise it
     * closes the cursor and deletes the row at categoryUri.
     */
    public void deleteCategory() {
        if (cursor != null) {
            // Close the cursor
            cursor.close();
            cursor = null;
            getContentResolver().delete(categoryUri, null, null);
        }
    }

    /**
     * Negative button of the delete dialog; the dialog closes itself on any button.
     */
    public static final class DeleteCategoryCancelListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Do nothing
        }
    }

    public static final class DoNothingClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }

    /**
     * Managed-dialog path for id 7; any other id yields null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(final int id) {
        Dialog dialog;

        switch (id) {
            // 7: delete confirmation
            case 7:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_dialog_alert_holo_light)
                        .setTitle(R.string.dialog_delete_category_title)
                        .setMessage(R.string.dialog_delete_category_details)
                        .setPositiveButton(R.string.affirmative, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // In edit mode the row is deleted; in insert mode the screen just
                                // closes and onPause still saves the new row, since the cursor
                                // stays open.
                                if (mode == 0) {
                                    deleteCategory();
                                }
                                finish();
                            }
                        }).setNegativeButton(R.string.negative, new DoNothingClickListener());

                dialog = builder.create();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 0, 0, R.string.menu_preferences).setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('p');
        menu.add(0, 6, 0, R.string.menu_dashboard).setIcon(R.drawable.ic_action_tablet).setAlphabeticShortcut('d');

        // Lets other applications add their own alternative actions to the menu.
        final Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, CategoryEditActivity.class), null, intent, 0, null);

        return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 0 and 6 match the items added in onCreateOptionsMenu; every selection still goes on
        // to the superclass.
        final int id = item.getItemId();
        switch (id) {
            case 0:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case 6: {
                AppUtils.openShoppingList(this);
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skipped after cancel or delete, which null the cursor.
        if (cursor != null) {
            isFinishing();

            final ContentValues values = new ContentValues();

            // Runs on every pause, including the first pause of a new row, so the row holds the
            // latest title, colour and flag.
            final Long now = Long.valueOf(System.currentTimeMillis());
            // Make sure the modified time is updated
            values.put("CMODIFIED", now);
            values.put("CTITLE", titleField.getText().toString());
            values.put("CCOLOR", color);
            values.put("CNONCATEGORY", nonCategory);

            // Commit all changes to the content provider.
            getContentResolver().update(categoryUri, values, null, null);
            ShoppingDb.resetItemOrder(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cat_orig_content", originalTitle);
        // The URI key is read back only in insert mode, where it prevents a second insert on
        // recreation.
        outState.putString("mybc_current_uri_important_for_entity_insert", categoryUri.toString());
    }

}
