/*
 * Edits one shopping-list row held by a content provider, either an existing list (ACTION_EDIT) or
 * a new one that onCreate inserts empty (ACTION_INSERT). onCreate resolves the row's URI, wires
 * the views, and counts bought and total items for the progress bar. onResume fills the title,
 * picture and color controls from the cursor, and onPause writes them back or deletes the row when
 * the screen finishes with an empty title. The cursor field is shared state: revertList and
 * deleteList close and null it, and from then on onPause saves nothing. A camera picture goes from
 * takePicture to onActivityResult to loadPicture, with pendingCameraUri holding the MediaStore row
 * in between.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixtavel.android.shoppinglist.R;

import base.BaseActivity;
import common.SelectAlbumClickListener;
import common.TakePictureClickListener;
import app.data.ListsContract;
import app.dialogs.PictureDialogFragment;
import app.dialogs.SendListDialogFragment;
import image.loader.ImageCache;
import image.loader.ImageFetcher;
import image.loader.ImageLoadTask;
import app.shoppinglist.ui.ShoppingListViewHolder;
import app.db.AppUtils;

/**
 * Acts as the OnSeekBarChangeListener for all three color seek bars, so a single callback rebuilds
 * the swatch color from every bar.
 */
public class ShoppingListEditActivity extends BaseActivity implements OnSeekBarChangeListener {

    static {
        new Rect(0, 0, 1, 1);
    }

    /**
     * The order matters: onResume reads columns by index, so 1 is the title, 2 the picture URI, 3
     * the color and 4 the default-color flag.
     */
    public static final String[] PROJECTION = new String[] {
        "_id",              // 0
        "SLTITLE",          // 1
        "SLPICTUREURI",     // 2
        "SLCOLOR",          // 3
        "SLCOLORISDEFAULT"  // 4
    };
    /**
     * The row being edited. In insert mode this is the URI returned by insert, and
     * onSaveInstanceState stores it so that recreation reuses the row.
     */
    public Uri listUri;
    /**
     * A non-null cursor means the row still belongs to this screen; revertList and deleteList set
     * it to null so that onPause writes nothing back.
     */
    public Cursor cursor;
    public EditText titleEdit;
    /**
     * The title as first loaded, written back by revertList in edit mode. It is kept across
     * recreation under "origContent" and set in onResume only while still null.
     */
    public String originalTitle;
    /**
     * Set once in onCreate from the intent action to STATE_EDIT or STATE_INSERT. It chooses the
     * footer, the menu entries, what revertList does and whether onPause truncates the title.
     */
    public int mode;
    /**
     * Points at this activity so anonymous listeners and the dialog builder can reach it.
     */
    public ShoppingListEditActivity owner;
    public ImageFetcher imageFetcher;
    /**
     * The picture currently chosen for the list. onPause stores it in SLPICTUREURI, or null when
     * unset; while it is non-null, onResume does not reload the stored path.
     */
    public Uri pictureUri;
    /** MediaStore row the camera was asked to write into. */
    private Uri pendingCameraUri;
    public ImageButton deleteButton;
    public ImageView photoView;
    public LayerDrawable swatchDrawable;
    public SeekBar redSeek;
    public SeekBar greenSeek;
    public SeekBar blueSeek;
    public View colorSwatch;
    public CheckBox defaultColorCheck;
    /**
     * The color last shown on the swatch. onPause writes it to SLCOLOR; onProgressChanged and
     * onResume keep it current.
     */
    public int currentColor;

    // Holds the label that shows the value of a color seek bar
    public final class ProgressLabelHolder {
        public TextView label;
    }

    // Values of mode
    private static final int STATE_EDIT = 0;
    private static final int STATE_INSERT = 1;

    /**
     * Opens the picture dialog only when the intent data has a second path segment made of digits.
     * A URI whose second segment is "12" passes; a URI with one segment does nothing.
     */
    public final class AddPictureClickListener implements OnClickListener {

        @Override
        public final void onClick(View view) {
            if (getIntent().getData().getPathSegments().size() > 1) {
                if (TextUtils.isDigitsOnly(getIntent().getData().getPathSegments().get(1))) {

                    long listIDLong =  Long.valueOf(getIntent().getData().getPathSegments().get(1));
                    PictureDialogFragment edit_list = new PictureDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("entityType", 1);
                    edit_list.setArguments(args);
                    edit_list.show(getSupportFragmentManager(), "AddPictureToEntityDialogFragment");
                }
            }

        }
    }
    public AddPictureClickListener addPictureListener = new AddPictureClickListener();

    /**
     * Does nothing for a null path. Otherwise it starts loading the image into photoView, makes
     * the photo open in a viewer when tapped, wires the remove button to a confirmation dialog for
     * this list, records the path in pictureUri and shows the picture section. Called from
     * onResume with the stored path and from onActivityResult with a new picture.
     */
    public final void loadPicture(String path) {

        if (path == null) { return; }

        // A final local so the anonymous click listener below can capture it; it shadows the
        // field, which is set separately further down.
        final Uri pictureUri;
        imageFetcher.displayImage(path, photoView);
        pictureUri = Uri.parse(path);
        photoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(pictureUri);
                owner.startActivity(intent);
            }
        });
        ImageButton removePhotoButton = (ImageButton)findViewById(R.id.removePhoto);
        removePhotoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View v) {

                // Same guard as the add-picture listener: the list id is taken from the second
                // path segment only when that segment is all digits.
                if (getIntent().getData().getPathSegments().size() > 1) {
                    if (TextUtils.isDigitsOnly(getIntent().getData().getPathSegments().get(1))) {

                        long listIDLong =  Long.valueOf(getIntent().getData().getPathSegments().get(1));
                        ShoppingListViewHolder.RemovePhotoDialogFragment removePhoto =  new ShoppingListViewHolder.RemovePhotoDialogFragment();
                        Bundle args = new Bundle();
                        args.putLong("listID", listIDLong);
                        removePhoto.setArguments(args);
                        removePhoto.show(getSupportFragmentManager(), "RemovePictureFromListDialogFragment");
                    }
                }
            }
        });
        // Setting the field makes onPause save this path and stops onResume from replacing it with
        // the one stored in the row.
        this.pictureUri = Uri.parse(path);
        showPictureSection();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        owner = this;

        // Do some setup based on the action being performed.

        final String action = intent.getAction();

        // The intent action decides the mode; any other action logs an error and finishes before a
        // layout is set.
        if (Intent.ACTION_EDIT.equals(action)) {
            // Requested to edit: set that state, and the data being edited.
            mode = STATE_EDIT;
            listUri = intent.getData();
            // Leaves the soft keyboard in the state it was in when editing an existing list.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        } else if (Intent.ACTION_INSERT.equals(action)) {
            // Requested to insert: set that state, and create a new entry in the container.
            mode = STATE_INSERT;
            // On recreation the URI saved by onSaveInstanceState is reused, so a rotation does not
            // insert a second empty list.
            if (savedInstanceState != null && savedInstanceState.containsKey("mybc_current_uri_important_for_entity_insert")) {
                listUri = Uri.parse(savedInstanceState.getString("mybc_current_uri_important_for_entity_insert"));
            } else {
                // Inserting with null values creates the row; the returned URI identifies it for
                // every later query, update and delete.
                listUri = getContentResolver().insert(intent.getData(), null);
            }

            // If we were unable to create a new list, then just finish
            // this activity.  A RESULT_CANCELED will be sent back to the
            // original activity if they requested a result.
            if (listUri == null) {
                Log.e("ShoppingList - Edit", "Failed to insert new shopping list into " + getIntent().getData());
                finish();
                return;
            }

            // The new entry was created, so set the result to be returned.
            setResult(RESULT_OK, (new Intent()).setAction(listUri.toString()));

        } else {
            // Whoops, unknown action!  Bail.
            Log.e("ShoppingList - Edit", "Unknown action, exiting");
            finish();
            return;
        }
        getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);
        setContentView(R.layout.shoppinglist_list_edit_v3);
        final int halfLongerSide;
        final DisplayMetrics canvas = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(canvas);
        final int canvasHeight = canvas.heightPixels;
        final int canvasWidth = canvas.widthPixels;
        halfLongerSide =  ((canvasHeight > canvasWidth) ? canvasHeight : canvasWidth) / 2;

        // Images load through a fetcher backed by a cache named "images". onDestroy flushes and
        // closes the cache, and onResume lets loading tasks run again.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizeFromContext(this);
        imageFetcher = new ImageFetcher(this, 600);
        imageFetcher.addImageCache(cacheParams);
        imageFetcher.fadeInBitmap = false;
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        titleEdit = (EditText) findViewById(R.id.title);

        // In insert mode the delete button is hidden and the footer is replaced by a layout
        // without it; in edit mode the button opens the delete confirmation.
        deleteButton = (ImageButton)findViewById(R.id.std_delete_button);
        if (deleteButton != null) {
            if (mode == STATE_INSERT) {
                deleteButton.setVisibility(View.GONE);

                // A new list gets a footer without the delete button
                ViewGroup cameraPlaceholder = (ViewGroup) findViewById(R.id.tableSaveCancel);

                // Clearing the placeholder first keeps the old footer from staying next to the new
                // one. The affirmative and negative buttons looked up below must exist in
                // whichever footer is present.
                cameraPlaceholder.removeAllViews();
                View.inflate(this, R.layout.standard_ok_cancel_footer_v4_without_delete_without_undo_layer, cameraPlaceholder);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(deleteListListener);

            }
        }
        Button saveBtn = (Button)findViewById(R.id.std_affirmative_button);
        // Save only finishes the activity; the actual write happens in onPause, which sees
        // isFinishing() and stores the fields, or deletes the list when the title is empty.
        saveBtn.setOnClickListener(closeListener);

        Button cancelBtn = (Button)findViewById(R.id.std_negative_button);
        // Cancel goes through revertList, which restores or deletes the row before finishing.
        cancelBtn.setOnClickListener(negativeListener);
        ((ImageView) findViewById(R.id.uncheckAllImage)).setOnClickListener(uncheckAllListener);
        ((ImageView) findViewById(R.id.shareImage)).setOnClickListener(shareListener);
        ((ImageView) findViewById(R.id.photo)).setOnClickListener(addPictureListener);
        photoView = (ImageView)findViewById(R.id.photoView);
        registerForContextMenu(photoView);


        // Get the list
        cursor = managedQuery(listUri, PROJECTION, null, null, null);
        // Keep track of the original title for possible revert.
        if (savedInstanceState != null) {
            // Restores the title that revertList would put back, so a rotation does not make the
            // edited text count as the original.
            originalTitle = savedInstanceState.getString("origContent");
        }


        final View progressSection = findViewById(R.id.section_progress_bar);
        final View buttonsSection = findViewById(R.id.section_buttons);

        final TextView listProgressTitle = (TextView) findViewById(R.id.listProgressTitle);
        TextView listProgress = (TextView) findViewById(R.id.listProgress);
        ProgressBar listProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final View pictureTitleSection = findViewById(R.id.section_picture_title);
        final View pictureContentSection = findViewById(R.id.section_picture_content);

        // A new list has no items or picture yet, so the progress, buttons and picture sections
        // are hidden.
        if (Intent.ACTION_INSERT.equals(getIntent().getAction())) {
            listProgressTitle.setText(R.string.itemsOnListTitleNoItems);
            progressSection.setVisibility(View.GONE);
            buttonsSection.setVisibility(View.GONE);
            pictureTitleSection.setVisibility(View.GONE);
            pictureContentSection.setVisibility(View.GONE);
        } else {
            // Edit mode expects the second path segment to be numeric; it is the list id used to
            // query item counts grouped by bought state.
            int listId = Integer.valueOf(getIntent().getData().getPathSegments().get(1));
            Cursor c = getContentResolver().query(ListsContract.buildAllItemsGroupedBoughtUri(listId), null,null,null, "SLTITLE");
            int grandTotal = 0;
            int subTotal = 0;
            int subKey = 2;
            // Column 1 tells whether the row counts bought items, column 2 holds the count
            try {
                // Each row adds its count (column 2) to grandTotal; a row whose column 1 equals 1
                // sets subTotal. Rows (0, 3) and (1, 5) give subTotal 5 and grandTotal 8, shown as
                // "5 / 8". If several rows have the flag, the last one wins.
                while (c.moveToNext()) {
                    if (!c.isNull(1) && c.getInt(1) == 1) {

                        subTotal = c.getInt(subKey);
                    }

                    grandTotal += c.getInt(subKey);
                }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                c.close();
            }

            // A list with no items shows the "no items" title and hides the progress bar and
            // buttons.
            if (grandTotal == 0) {
                listProgressTitle.setText(R.string.itemsOnListTitleNoItems);
                progressSection.setVisibility(View.GONE);
                buttonsSection.setVisibility(View.GONE);
            } else {

                listProgress.setText(subTotal + " / " + grandTotal);
                // The maximum is set before the progress so the progress value is not clamped to
                // an older, smaller maximum.
                listProgressBar.setMax(grandTotal);
                listProgressBar.setProgress(subTotal);
                progressSection.setVisibility(View.VISIBLE);
                buttonsSection.setVisibility(View.VISIBLE);
            }
        }

        // Color seek bars; each one keeps its value label in the tag.
        ProgressLabelHolder tag;
        // Each color bar reports to this activity, and its tag holds the label that
        // onProgressChanged updates with the bar's value.
        redSeek = (SeekBar) findViewById(R.id.seekRed);
        redSeek.setOnSeekBarChangeListener(this);
        tag = new ProgressLabelHolder();
        tag.label = (TextView) findViewById(R.id.progressRed);
        TextView ft2 = (TextView) findViewById(R.id.trackingRed);
        redSeek.setTag(tag);

        greenSeek = (SeekBar) findViewById(R.id.seekGreen);
        greenSeek.setOnSeekBarChangeListener(this);
        tag = new ProgressLabelHolder();
        tag.label = (TextView) findViewById(R.id.progressGreen);
        ft2 = (TextView) findViewById(R.id.trackingGreen);
        greenSeek.setTag(tag);

        blueSeek = (SeekBar) findViewById(R.id.seekBlue);
        blueSeek.setOnSeekBarChangeListener(this);
        tag = new ProgressLabelHolder();
        tag.label = (TextView) findViewById(R.id.progressBlue);
        ft2 = (TextView) findViewById(R.id.trackingBlue);
        blueSeek.setTag(tag);

        // The swatch background must be a LayerDrawable; layer 0 is tinted with the chosen color
        // in onResume and onProgressChanged.
        colorSwatch = findViewById(android.R.id.icon1);
        swatchDrawable = (LayerDrawable) colorSwatch.getBackground();
        defaultColorCheck = (CheckBox) findViewById(R.id.hasDefaultColor);
        defaultColorCheck.setOnCheckedChangeListener(defaultColorListener);
    }
    /**
     * A checked box means the list uses the default color, so the three bars are disabled;
     * unchecking enables them again.
     */
    public CompoundButton.OnCheckedChangeListener defaultColorListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void  onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
            redSeek.setEnabled(!isChecked);
            blueSeek.setEnabled(!isChecked);
            greenSeek.setEnabled(!isChecked);
            // Setting the box to the state it already has does not fire this listener again,
            // because CompoundButton notifies only on a change.
            defaultColorCheck.setChecked(isChecked);
        }
    };
    public View.OnClickListener uncheckAllListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {
            unmarkAllItems();

        }
    };
    public View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {

            SendListDialogFragment ad = new SendListDialogFragment();
            Bundle args = new Bundle();
            // The send dialog is given the item sort order newest first.
            args.putString("listCurrentSortOrder", "listitems.SLICREATED DESC");
            ad.setArguments(args);
            ad.show(getSupportFragmentManager(), "SendListDialogFragment");
        }
    };
    public View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {

                // Finishing triggers onPause with isFinishing() true, which decides whether the
                // list is saved or deleted.
                finish(); // Close activity

        }
    };

    public View.OnClickListener negativeListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {

            revertList();
        }
    };

    public OnClickListener deleteListListener = new OnClickListener() {

        @Override
        public void onClick (View v) {
            if (getIntent().getData().getPathSegments().size() > 1) {
                if (TextUtils.isDigitsOnly(getIntent().getData().getPathSegments().get(1))) {
                    long listIDLong = Long.valueOf(getIntent().getData().getPathSegments().get(1));
                    ShoppingListViewHolder.DeleteListDialogFragment ad = new ShoppingListViewHolder.DeleteListDialogFragment();
                    Bundle args = new Bundle();
                    args.putLong("listID", listIDLong);
                    // The dialog is told to close this screen after the delete succeeds.
                    args.putBoolean("closeOnSuccess", true);
                    ad.setArguments(args);
                    ad.show(getSupportFragmentManager(),"DeleteListDialogFragment");
                }
            }
        }
    };

    /**
     * Builds dialogs for the legacy showDialog mechanism. Case 42 builds the picture-source
     * dialog, shows it directly and returns null, so the activity keeps no managed dialog for that
     * id.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        switch (id) {
            case 5:
                unmarkAllItems();
                // falls through
            case 6:
                SendListDialogFragment sendList = new SendListDialogFragment();
                Bundle args = new Bundle();
                args.putString("listCurrentSortOrder", "listitems.SLICREATED DESC");
                sendList.setArguments(args);
                sendList.show(getSupportFragmentManager(), "SendListDialogFragment");
                // falls through
            case 42:
                // Dialog to pick the list photo from the camera or the albums
                ShoppingListEditActivity activity = owner;
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Converts dp to pixels: at density 2.0, 6 dp gives 12 px of padding and 8 dp
                // gives 16 px, so topMargin is 32 px.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, metrics);
                int buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, metrics);
                Dialog dialog = new Dialog(activity);
                dialog.setTitle(activity.getString(R.string.listPhotoTitle));
                ScrollView scrollView = new ScrollView(activity);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(padding, padding, padding, padding);
                scrollView.addView(layout);
                TextView summary = new TextView(activity);
                summary.setText(activity.getString(R.string.take_picture_list_dialog_summary));
                ViewGroup.MarginLayoutParams summaryParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int topMargin = buttonPadding * 2;
                summaryParams.setMargins(0, topMargin, 0, 0);
                summary.setGravity(Gravity.CENTER);
                summary.setTextColor(getResources().getColor(R.color.white));
                summary.setLayoutParams(summaryParams);
                layout.addView(summary);
                Button cameraButton = new Button(activity);
                cameraButton.setText(activity.getString(R.string.take_picture_dialog_camera));
                cameraButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                ViewGroup.MarginLayoutParams cameraParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cameraParams.setMargins(0, topMargin, 0, 0);
                cameraButton.setLayoutParams(cameraParams);
                // The camera and album buttons each get this activity and the dialog, so their
                // listeners can start the chosen source and dismiss the dialog.
                cameraButton.setOnClickListener(new TakePictureClickListener(this, dialog));
                layout.addView(cameraButton);
                Button albumsButton = new Button(activity);
                albumsButton.setText(activity.getString(R.string.take_picture_dialog_albums));
                albumsButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                albumsButton.setOnClickListener(new SelectAlbumClickListener(this, dialog));
                layout.addView(albumsButton);
                dialog.setContentView(scrollView);
                dialog.show();
                return null;
            default:
                return null;
        }
    }

    /**
     * Cancels any pending image load for the photo view and drops its drawable. It then stops the
     * fetcher's tasks and flushes and closes its cache before the activity is torn down.
     */
    @Override
    public final void onDestroy() {
        if (photoView != null) {
            ImageLoadTask.LoadTask task = ImageLoadTask.getLoadTask(photoView);
            if (task != null) {
                task.cancel(true);
            }
            photoView.setImageDrawable(null);
        }
        if (imageFetcher != null) {
            imageFetcher.exitTasksEarly = true;
            imageFetcher.flushCache();
            imageFetcher.closeCache();
        }
        super.onDestroy();
    }

    /**
     * The ids match onCreateOptionsMenu: 1 (revert, edit mode) and 2 (discard, insert mode) both
     * call revertList, 3 deletes, 4 opens preferences, 5 unmarks all items, 6 shares and 7 opens
     * the dashboard. The superclass result is always returned.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
            case 2:
                revertList();
                break;
            case 3:
                deleteList();
                // deleteList has already nulled the cursor, so the onPause that follows finish
                // does not write to the deleted row.
                finish();
                break;
            case 4:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case 5:
                unmarkAllItems();
                break;
            case 6:
                {
                    SendListDialogFragment ad = new SendListDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("listCurrentSortOrder", "listitems.SLICREATED DESC");
                    ad.setArguments(args);
                    ad.show(getSupportFragmentManager(), "SendListDialogFragment");
                    break;
                }
            case 7:
                {
                    AppUtils.openShoppingList(this);
                    break;
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In edit mode it puts back originalTitle; in insert mode it deletes the new row. Nulling the
     * cursor first keeps onPause from then saving the edit box text over the reverted title. The
     * result is always RESULT_CANCELED, even when no cursor exists.
     */
    public final void revertList () {

        if (cursor != null) {
            if (mode == STATE_EDIT) {
                // Put back to original
                cursor.close();
                cursor = null;
                ContentValues values = new ContentValues();
                values.put("SLTITLE", originalTitle);
                getContentResolver().update(listUri, values, null, null);
            } else if (mode == STATE_INSERT) {
                // it's a new list.. no need to keep container
                deleteList();
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs only while the cursor is non-null, so a second call is a no-op. It clears the title
     * field after deleting the row.
     */
    public final void deleteList () {

        if (cursor != null) {
            cursor.close();
            cursor = null;
            getContentResolver().delete(listUri, null, null);
            titleEdit.setText("");
        }
    }

    /**
     * Shows a confirmation dialog that unmarks every item of this list, using the same
     * numeric-segment guard as the other list actions.
     */
    public final void unmarkAllItems() {

        if (getIntent().getData().getPathSegments().size() > 1) {
            if (TextUtils.isDigitsOnly(getIntent().getData().getPathSegments().get(1))) {

                ShoppingListViewHolder.UnbuyAllItemsDialogFragment unbuyAll =  ShoppingListViewHolder.UnbuyAllItemsDialogFragment.newInstance(Long.valueOf(getIntent().getData().getPathSegments().get(1)));
                unbuyAll.show(getSupportFragmentManager(), "UnMarkAllDialog" +
                        "Fragment");
            }
        }
    }

    /**
     * Inserts an empty MediaStore image row and asks the camera to write into it through
     * EXTRA_OUTPUT. Request code 1 routes the result to the camera branch of onActivityResult,
     * which uses pendingCameraUri.
     */
    public final void takePicture() {
        String fileName = "Shopping list";

        //create parameters for Intent with filename
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image Captured by Camera via an Intent for Shoppinglist");

        //create new Intent
        pendingCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri);

        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to PictureDialogFragment's static handler along with
        // this activity.
        PictureDialogFragment.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Request 1 is the camera started by takePicture. Request 0 takes the picture URI from the
     * returned data. Both run before onResume, so the new pictureUri keeps onResume from loading
     * the stored picture.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {

            // The camera may return no data; then the picture is at the URI given as EXTRA_OUTPUT.
            case 1:

                if(resultCode == RESULT_OK) {

                    if (intent == null || intent.getData() == null) {
                        // loadPicture sets pictureUri from the placeholder row, so onPause stores
                        // the captured picture.
                        if (photoView != null && pendingCameraUri != null) {
                            showPictureSection();
                            // pendingCameraUri was set by takePicture before the camera started.
                            loadPicture(pendingCameraUri.toString());
                        }


                    } else {
                        Uri photoUri = intent.getData();
                        showPictureSection();
                        loadPicture(photoUri.toString());
                        pictureUri = photoUri;
                    }

                }
                else if (pendingCameraUri != null) {
                    getContentResolver().delete(pendingCameraUri, null, null);
                }
                // Cleared in every camera outcome, so a later result cannot reuse an old
                // placeholder.
                pendingCameraUri = null;
                break;
            case 0:
                if(resultCode == RESULT_OK) {


                    if ( intent != null) {
                        pictureUri = intent.getData();
                        showPictureSection();
                        loadPicture(pictureUri.toString());
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu (Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Edit mode offers revert, delete, unmark all and share (ids 1, 3, 5, 6); insert mode
        // offers only discard (id 2).
        if (mode == STATE_EDIT) {
            MenuItem item = menu.add(0, 1, 0, R.string.menu_revert)
                    .setShortcut('0', 'r')
                    .setIcon(android.R.drawable.ic_menu_revert);
            MenuItem deleteItem = menu.add(0, 3, 0, R.string.menu_delete)
                    .setShortcut('1', 'd')
                    .setIcon(android.R.drawable.ic_menu_delete);
            MenuItem deleteAllItems = menu.add(0, 5, 0, R.string.menu_unbuy_all_items_on_list)
                    .setIcon(R.drawable.unbuy)
                    .setAlphabeticShortcut('o');

            MenuItem shareItem = menu.add(0, 6, 0, R.string.menu_share)
                    .setIcon(R.drawable.menu_share)
                    .setAlphabeticShortcut('s');
        } else {
            MenuItem item = menu.add(0, 2, 0, R.string.menu_discard)
                    .setShortcut('0', 'd')
                    .setIcon(android.R.drawable.ic_menu_delete);

        }

        // Build the menu from the intent filters
        Intent intent =new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        // Adds one entry for each activity that declares CATEGORY_ALTERNATIVE for this list's data
        // URI, before the fixed preferences and dashboard entries.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,new ComponentName(this, ShoppingListEditActivity.class), null, intent,
                0,
                null);
        menu.add(0, 4, 0, R.string.menu_preferences)
                .setIcon(android.R.drawable.ic_menu_preferences)
                .setAlphabeticShortcut('p');

        menu.add(0, 7, 0, R.string.menu_dashboard)
                                .setIcon(R.drawable.ic_action_tablet)
                                .setAlphabeticShortcut('d');

        // Returning true lets the menu be shown.
        return true;
    }

    /**
     * Saves or discards the list each time the screen leaves the foreground, as long as the cursor
     * still exists.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (cursor != null) {
            String text = titleEdit.getText().toString();
            int length = text.length();

            // If we are canceling the operation, delete the list
            if (isFinishing() && (length == 0 )) {
                setResult(RESULT_CANCELED);
                deleteList();
            } else {
                ContentValues values = new ContentValues();
                // Stamps the row with the current time in milliseconds.
                values.put("SLMODIFIED", System.currentTimeMillis());
                if (mode == STATE_INSERT) {
                    String title = text.substring(0, Math.min(30, length));
                    if (length > 30) {
                        int lastSpace = title.lastIndexOf(' ');
                        if (lastSpace > 0) {
                            title = title.substring(0, lastSpace);
                        }
                    }
                    values.put("SLTITLE", title);
                }
                // The full text of the title field is what ends up stored as SLTITLE.
                values.put("SLTITLE", text);

                // Save image
                if (pictureUri != null) {
                    values.put("SLPICTUREURI", pictureUri.toString());
                } else {
                    values.putNull("SLPICTUREURI");
                }

                // save color for the list
                values.put("SLCOLOR", currentColor);
                // Stores the checkbox state, which onResume reads back from column 4 as an int.
                values.put("SLCOLORISDEFAULT", defaultColorCheck.isChecked());
                getContentResolver().update(listUri, values, null, null);
            }
        }
    }

    @Override
    public final void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("origContent",  originalTitle);

        // Keeps the row URI so that an insert-mode activity recreated from this bundle reuses the
        // row instead of inserting again.
        outState.putString("mybc_current_uri_important_for_entity_insert",  listUri.toString());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An empty result, for example a URI that matches no row, shows the error title and
        // message instead of the fields.
        if (cursor != null && cursor.moveToFirst()) {

            String title = "";
            if (!cursor.isNull(1)) {

                title = cursor.getString(1);
            }
            // setTextKeepState keeps the field's selection while the text is replaced.
            titleEdit.setTextKeepState(title);

            // The stored path is loaded only when no picture was chosen since; a URI set by
            // onActivityResult wins and only needs its section made visible.
            if (!cursor.isNull(2) && pictureUri == null) {
                final String path = cursor.getString(2);
                loadPicture(path);

            } else if (pictureUri != null) {
                showPictureSection();

            } else {
                hidePictureSection();
            }


            // A stored color tints swatch layer 0 with SRC_ATOP and moves each bar to its
            // component: 0xFF3366CC gives red 51, green 102 and blue 204. These setProgress calls
            // can fire onProgressChanged, which recomputes currentColor from the bars.
            if (!cursor.isNull(3)) {

                // Show the stored color on the swatch and the seek bars
                int gotColor = cursor.getInt(3);
                swatchDrawable.getDrawable(0).setColorFilter(gotColor, PorterDuff.Mode.SRC_ATOP);
                swatchDrawable.invalidateSelf();
                currentColor = gotColor;

                int color = cursor.getInt(3);

                TextView progressRedTextView = (TextView) findViewById(R.id.progressRed);
                progressRedTextView.setText(String.valueOf(Color.red(color)));

                SeekBar seekRed = (SeekBar) findViewById(R.id.seekRed);
                seekRed.setProgress(Color.red(color));

                TextView progressTextView = (TextView) findViewById(R.id.progressGreen);
                progressTextView.setText(String.valueOf(Color.green(color)));

                SeekBar seekGreen = (SeekBar) findViewById(R.id.seekGreen);
                seekGreen.setProgress(Color.green(color));

                TextView progressblueTextView = (TextView) findViewById(R.id.progressBlue);
                progressblueTextView.setText(String.valueOf(Color.blue(color)));

                SeekBar seekBlue = (SeekBar) findViewById(R.id.seekBlue);
                seekBlue.setProgress(Color.blue(color));
            } else {
                // With no stored color, a new list takes the color from the bars' current
                // positions, so onPause has a value to save.
                if (mode == STATE_INSERT) {
                    int srcColor = Color.rgb(redSeek.getProgress(),greenSeek.getProgress(),blueSeek.getProgress());
                    swatchDrawable.getDrawable(0).setColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP);
                    swatchDrawable.invalidateSelf();
                    currentColor = srcColor;
                }
            }

            // A missing value counts as the default color
            boolean isDefaultColor = true;
            if (!cursor.isNull(4) && cursor.getInt(4) != 1) {
                isDefaultColor = false;
            }

            redSeek.setEnabled(!isDefaultColor);
            blueSeek.setEnabled(!isDefaultColor);
            greenSeek.setEnabled(!isDefaultColor);
            defaultColorCheck.setChecked(isDefaultColor);

            // Only the first load sets originalTitle, so later resumes do not replace it with the
            // edited text.
            if (originalTitle == null) {
                originalTitle = title;
            }


        } else {
            setTitle(getText(R.string.error_title));
            titleEdit.setText(getText(R.string.error_message));
        }
        // Lets image loading run again; onDestroy sets this flag to stop the fetcher's tasks.
        imageFetcher.exitTasksEarly = false;
    }

    /**
     * The content section is checked for null because the layout may not have it; the title
     * section is assumed to be present.
     */
    public final void showPictureSection() {
        if (findViewById(R.id.section_picture_content) != null) {
            findViewById(R.id.section_picture_content).setVisibility(View.VISIBLE);
        }
        photoView.setVisibility(View.VISIBLE);
        findViewById(R.id.section_picture_title).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showPictureSection, this leaves photoView's own visibility unchanged.
     */
    public final void hidePictureSection() {
        if (findViewById(R.id.section_picture_content) != null) {
            findViewById(R.id.section_picture_content).setVisibility(View.GONE);
        }
        findViewById(R.id.section_picture_title).setVisibility(View.GONE);
    }

    /**
     * Updates the moved bar's label through its tag, then rebuilds the color from all three bars.
     * Red 255, green 128 and blue 0 give Color.rgb 0xFFFF8000, which tints the swatch and becomes
     * currentColor.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        if (seekBar.getTag() != null) {
            ProgressLabelHolder tag = (ProgressLabelHolder) seekBar.getTag();
            tag.label.setText(String.valueOf(progress));
        }


        int srcColor = Color.rgb(redSeek.getProgress(),greenSeek.getProgress(),blueSeek.getProgress());
        swatchDrawable.getDrawable(0).setColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP);
        swatchDrawable.invalidateSelf();
        currentColor = srcColor;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Required by OnSeekBarChangeListener; the color already changes continuously in
     * onProgressChanged, so the start and end of a touch need no work.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
