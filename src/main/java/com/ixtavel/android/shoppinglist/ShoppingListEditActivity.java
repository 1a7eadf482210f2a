package com.ixtavel.android.shoppinglist;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixtavel.android.shoppinglist.imagehandling.ImageCache2;
import com.ixtavel.android.shoppinglist.imagehandling.ImageLoader;
import com.ixtavel.android.shoppinglist.imagehandling.ImageRecycler;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.CategoryUtil;
import com.ixtavel.android.shoppinglista.util.pojo.MediaItem;
import com.google.android.gms.ads.AdView;

/**
 * An activity for editing a shopping list (Intent.ACTION_EDIT) or
 * creating a new shopping list (Intent.ACTION_INSERT).
 */
public class ShoppingListEditActivity extends FragmentActivity implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Column order matters: onResume reads by position, with 1 the title, 2 the picture URI, 3 the
     * colour and 4 the default-colour flag. Reordering this array means changing those indexes
     * too.
     */
    private static final String[] LIST_PROJECTION = new String[]
    { "_id", // 0
        "SLTITLE", // 1
        "SLPICTUREURI", // 2
        "SLCOLOR", // 3
        "SLCOLORISDEFAULT" // 4

    };
    private static final Rect ONE_PIXEL_RECT = new Rect(0, 0, 1, 1);
    private Uri listUri;
    private Cursor listCursor;
    private EditText titleEdit;
    // Current mode: 0 for editing, 1 for inserting
    private int mode;

    // Image Loader initialization
    private ImageLoader imageLoader;
    Context activityContext;
    private ImageView photoView;
    private ImageView photoImage;
    private ImageButton homeButton;
    /** Stores the picture URI if set. */
    public Uri pictureUri;
    /** MediaStore row the camera was asked to write into. */
    private Uri pendingCameraUri;
    private ImageView shareImage;
    private ImageView uncheckAllImage;
    private Button affirmativeButton;
    private Button negativeButton;
    private ImageButton deleteButton;
    private boolean readOnly = false;
    private SharedPreferences settings;
    private ProgressBar progressBar;
    private LayerDrawable colorDrawable;
    private CheckBox defaultColorCheckBox;
    private boolean colorIsDefault = true;
    private View colorPanel;
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    /**
     * Colour last applied to the panel. onPause writes it to SLCOLOR, so whatever applyColorTint
     * saw last is what gets stored.
     */
    private int currentColor;
    private CompoundButton.OnCheckedChangeListener defaultColorListener = new DefaultColorCheckListener(
            this);
    private View.OnClickListener uncheckAllListener = new UncheckAllClickListener(this);
    private View.OnClickListener shareListener = new ShareClickListener(this);
    private View.OnClickListener affirmativeListener = new AffirmativeClickListener(
            this);
    private View.OnClickListener negativeListener = new NegativeClickListener(this);
    private View.OnClickListener deleteListener = new DeleteClickListener(this);
    private View.OnClickListener photoListener = new PhotoClickListener(this);
    private View.OnClickListener homeListener = new HomeClickListener(this);
    private String originalContent;
    private AdView adView;

    /**
     * Initialize our 3 SeekBars with the appropriate colour. Also perform other housekeeping
     * to initialize us.
     */
    private void initColorSliders()
    {
        ColorSliderTag tag = null;

        // Initialize the SeekBar for Red
        redSeekBar = (SeekBar) findViewById(R.id.seekRed);
        redSeekBar.setOnSeekBarChangeListener(this);
        tag = new ColorSliderTag();
        tag.color = Color.RED;
        tag.progressText = (TextView) findViewById(R.id.progressRed);
        tag.trackingText = (TextView) findViewById(R.id.trackingRed);
        redSeekBar.setTag(tag);

        // Initialize the SeekBar for Green
        greenSeekBar = (SeekBar) findViewById(R.id.seekGreen);
        greenSeekBar.setOnSeekBarChangeListener(this);
        tag = new ColorSliderTag();
        tag.color = Color.GREEN;
        tag.progressText = (TextView) findViewById(R.id.progressGreen);
        tag.trackingText = (TextView) findViewById(R.id.trackingGreen);
        greenSeekBar.setTag(tag);

        // Initialize the SeekBar for Blue
        blueSeekBar = (SeekBar) findViewById(R.id.seekBlue);
        blueSeekBar.setOnSeekBarChangeListener(this);
        tag = new ColorSliderTag();
        tag.color = Color.BLUE;
        tag.progressText = (TextView) findViewById(R.id.progressBlue);
        tag.trackingText = (TextView) findViewById(R.id.trackingBlue);
        blueSeekBar.setTag(tag);

        colorPanel = findViewById(android.R.id.icon1);
        // The cast fails if the layout gives icon1 any other kind of background.
        colorDrawable = (LayerDrawable) colorPanel.getBackground();

        defaultColorCheckBox = (CheckBox) findViewById(R.id.hasDefaultColor);
        defaultColorCheckBox.setOnCheckedChangeListener(defaultColorListener);
    }

    /**
     * Set the colour slider values according to the specified selected colour. A colour is
     * the collection of the individual red, green and blue components the user wishes to filter.
     *
     * @param aFullColor
     *            int
     */
    private void setColorSliderValues(int aFullColor)
    {
        TextView textView = null;
        SeekBar seekBar = null;

        // Set the red slider and label appropriately
        textView = (TextView) findViewById(R.id.progressRed);
        textView.setText(String.valueOf(Color.red(aFullColor)));
        seekBar = (SeekBar) findViewById(R.id.seekRed);
        seekBar.setProgress(Color.red(aFullColor));

        // Set the green slider and label appropriately
        textView = (TextView) findViewById(R.id.progressGreen);
        textView.setText(String.valueOf(Color.green(aFullColor)));
        seekBar = (SeekBar) findViewById(R.id.seekGreen);
        seekBar.setProgress(Color.green(aFullColor));

        // Set the blue slider and label appropriately
        textView = (TextView) findViewById(R.id.progressBlue);
        // If setProgress below changes the blue value, onProgressChanged replaces this label with
        // the bare number.
        textView.setText(String.valueOf(Color.blue(aFullColor)));
        seekBar = (SeekBar) findViewById(R.id.seekBlue);
        seekBar.setProgress(Color.blue(aFullColor));
    }

    /**
     * Applies the rgb argument to the color panel.
     *
     * @param rgb
     *            The color to apply.
     */
    private void applyColorTint(int rgb)
    {
        final LayerDrawable background = colorDrawable;
        final Drawable sample = background.getDrawable(0);
        sample.setColorFilter(rgb, PorterDuff.Mode.SRC_ATOP);
        background.invalidateSelf();
        currentColor = rgb;
    }

    /**
     * Applies the color off the 3 seekbars.
     */
    private void applyColorFromSliders()
    {
        int r = redSeekBar.getProgress();
        int g = greenSeekBar.getProgress();
        int b = blueSeekBar.getProgress();
        // Color.rgb always sets alpha to 0xFF. For example, r=255, g=128, b=0 gives 0xFFFF8000.
        applyColorTint(Color.rgb(r, g, b));
    }

    /**
     * This method is run to unbuy all the items across a shopping list.
     * Useful for re-using a list as is instead of having to delete all the items. For lists that get
     * re-populated often with the same items.
     *
     * @param aContext The Context used to look-up the Java resources.
     */
    private void unbuyAllItems(Context aContext)
    {
        ContentValues values = new ContentValues();
        values.put("SLIBOUGHT", false);

        String[] selArgs =
        { String.valueOf(getIntent().getData()
                .getPathSegments()
                .get(1)) };

        getContentResolver().update(ListItemUris.FFURI_LIST_TABLE,
                values,
                "SLIBOUGHT = '1' AND SLISHOPPING_LIST_ID = ?",
                selArgs);
    }

    /**
     * Returns without a dialog when the intent has no data URI or the id segment is not all
     * digits. The dialog is built in code, and its theme depends on the API level.
     */
    final void showUnbuyAllDialog()
    {
        if(getIntent() == null ||
                getIntent().getData() == null ||
                getIntent().getData().getPathSegments().isEmpty() ||
                !TextUtils.isDigitsOnly(getIntent().getData()
                .getPathSegments()
                .get(1)) ) return;
        final long l = Long.parseLong(getIntent().getData()
                .getPathSegments()
                .get(1));
        DisplayMetrics metrics = activityContext.getResources().getDisplayMetrics();
        // Converts dip to pixels for this screen, truncating the result. At density 1.5, 6dp
        // becomes 9px and 8dp becomes 12px. The name fourPixels holds the 8dp value.
        final int sixPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        final int fourPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        Dialog dialog = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            dialog = new Dialog(activityContext,
                    R.style.Themed_Dialog);
        }
        else
        {
            dialog = new Dialog(activityContext,
                    R.style.Themed_Dialog_2);
        }

        dialog.setTitle(activityContext.getString(R.string.menu_unbuy_all_items_on_list));

        LinearLayout llWrapper = null;

        /************
         * Start Row 1 *
         ************/

        LinearLayout llMessage = null;

        TextView tvMessage = null;

        ScrollView scrollView = new ScrollView(activityContext);

        llWrapper = new LinearLayout(activityContext);
        llWrapper.setOrientation(LinearLayout.VERTICAL);
        llWrapper.setPadding(sixPixels,
                sixPixels,
                sixPixels,
                sixPixels);

        scrollView.addView(llWrapper);

        /***************
         * Start Header Message *
         ***************/

        tvMessage = new TextView(activityContext);

        tvMessage.setText(activityContext.getString(R.string.menu_unbuy_all_items_on_list_details));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(fourPixels,
                fourPixels,
                fourPixels,
                (fourPixels * 4));

        tvMessage.setGravity(Gravity.CENTER_VERTICAL);
        tvMessage.setTextColor(getResources().getColor(R.color.white));

        tvMessage.setLayoutParams(params);

        llWrapper.addView(tvMessage);

        llMessage = new LinearLayout(activityContext);
        llMessage.setOrientation(LinearLayout.HORIZONTAL);
        llMessage.setPadding(sixPixels,
                sixPixels,
                sixPixels,
                sixPixels);

        llWrapper.addView(llMessage);

        // Width 0 with weight 1, with the same params shared by both buttons, splits the row
        // equally between Cancel and Confirm.
        params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.weight = 1;

        /*****************
         * Start Cancel Button *
         *****************/

        Button button = new Button(activityContext);

        button.setText(activityContext.getString(R.string.negative));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);

        button.setLayoutParams(params);
        button.setOnClickListener(new UnbuyCancelListener(this, dialog));

        llMessage.addView(button);

        /*******************
         * Start Confirm Button *
         *******************/

        button = new Button(activityContext);

        button.setText(activityContext.getString(R.string.affirmative));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);

        button.setLayoutParams(params);

        button.setOnClickListener(new UnbuyConfirmListener(this, dialog));

        llMessage.addView(button);

        dialog.setContentView(scrollView);
        dialog.show();
    }

    /**
     * A MediaStore row is inserted first so the camera writes into a known URI. pendingCameraUri is
     * set before launching because onActivityResult falls back to it when the camera returns no data
     * URI. Request code 1 must match case 1 in onActivityResult.
     */
    final void takePhoto()
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,
                "Shopping list");
        values.put(MediaStore.Images.Media.DESCRIPTION,
                "Image Captured by Camera via an Intent for Shoppinglist");
        Uri cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        pendingCameraUri = cameraImageUri;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                cameraImageUri);
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Request code 0 must match case 0 in onActivityResult.
     */
    final void pickPhoto()
    {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, 0);
    }

    /**
     * Take care of canceling work on a list. Deleted the list if it's new,
     * and revert to the previous text if this list is being edited.
     */
    final void revertChanges()
    {
        if ( listCursor != null )
        {
            if (mode == 0)
            {
                listCursor.close();
                listCursor = null;
                ContentValues values = new ContentValues();
                values.put("SLTITLE", originalContent);
                getContentResolver().update(listUri, values, null, null);
            }
            else if (mode == 1)
            {
                // Inserting a new list, so we'll just delete it.
                deleteList();
            }
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Take care of deleting a list.  Simply deletes the entry.
     */
    final void deleteList()
    {
        if (listCursor != null)
        {
            listCursor.close();
            listCursor = null;
            getContentResolver().delete(listUri, null, null);
            titleEdit.setText("");
        }
    }

    /**
     * Shared params with weight 1 give Cancel and Confirm equal width in the button row.
     */
    final void showDeleteListDialog()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int sixPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        final int fourPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        final Dialog dialog = new Dialog(this);

        dialog.setTitle(getString(R.string.menu_delete_list));

        LinearLayout llWrapper = null;

        /************
         * Start Row 1 *
         ************/

        LinearLayout llMessage = null;

        TextView tvMessage = null;

        llWrapper = new LinearLayout(this);
        llWrapper.setOrientation(LinearLayout.VERTICAL);
        llWrapper.setPadding(sixPixels * 2,
                sixPixels,
                sixPixels * 2,
                sixPixels);

        /***************
         * Start Header Message *
         ***************/

        tvMessage = new TextView(this);

        tvMessage.setText(getString(R.string.menu_delete_list_details));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(sixPixels,
                fourPixels * 2,
                sixPixels,
                0);

        tvMessage.setGravity(Gravity.LEFT);

        tvMessage.setLayoutParams(params);

        llWrapper.addView(tvMessage);

        llMessage = new LinearLayout(this);
        llMessage.setOrientation(LinearLayout.HORIZONTAL);
        llMessage.setPadding(0,
                fourPixels * 4,
                0,
                0);

        llWrapper.addView(llMessage);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);

        /*****************
         * Start Cancel Button *
         *****************/

        Button button = new Button(this);

        button.setText(getString(R.string.negative));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);

        button.setLayoutParams(params);
        button.setOnClickListener(new DeleteListCancelListener(this, dialog));

        llMessage.addView(button);

        /*******************
         * Start Confirm Button *
         *******************/

        button = new Button(this);

        button.setText(getString(R.string.affirmative));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);
        button.setLayoutParams(params);

        button.setOnClickListener(new DeleteListConfirmListener(this, dialog));

        llMessage.addView(button);

        dialog.setContentView(llWrapper);
        dialog.show();
    }

    final ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    /**
     * Summon the show pictures layout aspects of the activity needed for a valid
     * Uri.
     */
    private void showPictureSection()
    {
        if (findViewById(R.id.section_picture_content) != null)
        {
            findViewById(R.id.section_picture_content).setVisibility(View.VISIBLE);
        }
        photoView.setVisibility(View.VISIBLE);
        findViewById(R.id.section_picture_title).setVisibility(View.VISIBLE);
    }

    /**
     * Hide the pictures layout aspects of the activity needed for a valid
     * Uri.
     */
    final void hidePictureSection()
    {
        if (findViewById(R.id.section_picture_content) != null)
        {
            findViewById(R.id.section_picture_content).setVisibility(View.GONE);
        }
        findViewById(R.id.section_picture_title).setVisibility(View.GONE);
    }

    /**
     * The parameter is the picture's URI string, and it hides the listUri field. Null leaves the
     * UI unchanged. Setting pictureUri here makes onResume keep this picture instead of reloading
     * the stored one.
     */
    private void showPicture(String listUri)
    {
        if (listUri != null)
        {
            getImageLoader().loadImage(listUri, photoView);

            // Enlarge the photo.
            Uri myUri = Uri.parse(listUri);
            photoView.setOnClickListener(new PhotoViewClickListener(
                    this, myUri));

            ((ImageButton) findViewById(R.id.removePhoto)).setOnClickListener(
                    new RemovePhotoClickListener(this, myUri));

            pictureUri = Uri.parse(listUri);

            showPictureSection();
        }
    }

    /**
     * The formatting flags are fixed here. The currency override preference may be absent, in
     * which case null is passed to resolveCurrency.
     */
    final void shareList()
    {
        final boolean mByCategory = false;
        final boolean mHide = false;
        final boolean mShowMoney = true;
        final boolean mLineBreaks = false;
        final boolean mShowTitle = false;
        final String overrideCurrencyCode = ActivityLauncher
                .resolveCurrency(settings.getString("override_currency_from_preference",
                        null));
        // Set up the intent
        Intent i = new Intent(
                Intent.ACTION_SEND);
        i.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.share_title));
        i.putExtra(
                Intent.EXTRA_TEXT,
                CategoryUtil.buildShareText(
                        this,
                        mByCategory,
                        mHide,
                        overrideCurrencyCode,
                        mLineBreaks,
                        mShowTitle,
                        true,
                        true,
                        mShowMoney,
                        null
                        ));
        i.setType("text/plain");

        startActivity(
                Intent.createChooser(i,
                        getString(R.string.share_dialog)));
    }

    /**
     * The camera button goes to CameraOptionListener and the albums button to AlbumOptionListener;
     * both receive the dialog.
     */
    public void showPhotoSourceDialog(final Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int sixPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        final int fourPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        final Dialog dialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            dialog = new Dialog(context);
        }
        else
        {
            dialog = new Dialog(context,
                    R.style.Themed_Dialog);
        }

        dialog.setTitle(context.getString(R.string.listPhotoTitle));

        LinearLayout llWrapper = null;
        /************
         * Start Row 1 *
         ************/
        ScrollView scrollView = new ScrollView(context);

        llWrapper = new LinearLayout(context);
        llWrapper.setOrientation(LinearLayout.VERTICAL);
        llWrapper.setPadding(sixPixels,
                sixPixels,
                sixPixels,
                sixPixels);

        scrollView.addView(llWrapper);

        /***************
         * Start Header Message *
         ***************/

        final TextView tvMessage = new TextView(context);

        tvMessage.setText(context.getString(R.string.take_picture_list_dialog_summary));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0,
                (fourPixels * 2),
                0,
                0);

        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextColor(getResources().getColor(R.color.white));
        tvMessage.setLayoutParams(params);

        llWrapper.addView(tvMessage);

        /****************
         * Start Camera Button *
         ****************/

        Button button = new Button(context);

        button.setText(context.getString(R.string.take_picture_dialog_camera));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0,
                fourPixels * 2,
                0,
                0);

        button.setLayoutParams(params);

        button.setOnClickListener(new CameraOptionListener(this, dialog));

        llWrapper.addView(button);

        /**********************
         * Start MediaStore Button *
         **********************/

        button = new Button(context);

        button.setText(context.getString(R.string.take_picture_dialog_albums));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);

        button.setOnClickListener(new AlbumOptionListener(this,
                dialog));

        llWrapper.addView(button);

        dialog.setContentView(scrollView);
        dialog.show();
    }

    /**
     * Both buttons share one params object, so both get weight 1 and the same top margin. At
     * density 2.0, twoPixels (14dp) is 28px, so that top margin is 56px.
     */
    public void showRemovePhotoDialog(final Context context, final MediaItem aMediaItem)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int sixPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        final int fourPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        final int twoPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);

        final Dialog dialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            dialog = new Dialog(activityContext,
                    R.style.Themed_Dialog);
        }
        else
        {
            dialog = new Dialog(activityContext,
                    R.style.Themed_Dialog_2);
        }

        dialog.setTitle(context.getString(R.string.itemPhotoRemoveDialogTitle));

        LinearLayout llWrapper = null;

        /************
         * Start Row 1 *
         ************/

        LinearLayout llMessage = null;

        TextView tvMessage = null;

        llWrapper = new LinearLayout(context);
        llWrapper.setOrientation(LinearLayout.VERTICAL);

        /***************
         * Start Header Message *
         ***************/

        tvMessage = new TextView(context);

        tvMessage.setText(context.getString(R.string.listPhotoRemoveDialogSummary));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(twoPixels,
                fourPixels * 2,
                twoPixels,
                0);

        tvMessage.setTextColor(getResources().getColor(R.color.white));
        tvMessage.setGravity(Gravity.LEFT);

        tvMessage.setLayoutParams(params);

        llWrapper.addView(tvMessage);

        llMessage = new LinearLayout(context);
        llMessage.setOrientation(LinearLayout.HORIZONTAL);

        /****************
         * Start Affirmative Button *
         ****************/

        Button button = new Button(context);

        button.setText(context.getString(R.string.affirmative));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);

        // With WRAP_CONTENT width and weight 1, each button gets its own width plus an equal share
        // of the space left in the row.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(0,
                twoPixels * 2,
                0,
                0);

        params.weight = 1;

        button.setLayoutParams(params);
        button.setOnClickListener(new RemovePhotoConfirmListener(this, dialog));

        llMessage.addView(button);

        /**************
         * Start Negative Button *
         **************/

        button = new Button(context);

        button.setText(context.getString(R.string.negative));
        button.setPadding(fourPixels,
                fourPixels,
                fourPixels,
                fourPixels);

        button.setLayoutParams(params);

        button.setOnClickListener(new RemovePhotoCancelListener(this, dialog));

        llMessage.addView(button);

        llWrapper.addView(llMessage);

        dialog.setContentView(llWrapper);
        dialog.show();
    }

    /**
     * Shows the picture behind the given Uri in a dialog.
     *
     * @param uri
     *            The picture to show; nothing happens if null.
     */
    public void showImageDialog(Uri uri)
    {
        if (uri != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            new ImageDialogFragment(this, uri).show(fragmentManager, "image_dialog");
        }
    }

    /**
     * value == true means the default colour is in use: all three bars are disabled and the box is
     * checked. Changing the checked state fires defaultColorListener.
     */
    private void setColorControlsEnabled(boolean value)
    {
        redSeekBar.setEnabled(!value);
        blueSeekBar.setEnabled(!value);
        greenSeekBar.setEnabled(!value);

        defaultColorCheckBox.setChecked(value);
    }

    /**
     * The memory cache gets a quarter of the app's available memory. Must run before anything
     * calls getImageLoader(), and before onResume and onDestroy, which use imageLoader.
     */
    private void initImageLoader()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int maxDim = (height <= width) ? width : height;

        int memClass = maxDim / 2;

        // Use a quarter of available memory for this memory cache.
        final float memCacheSizePercent = 0.25f;
        final ImageCache2 cacheParams = new ImageCache2(this, "images");
        cacheParams.setMemCacheSizePercent(this, memCacheSizePercent);

        imageLoader = new ImageLoader(this, 600);
        imageLoader.addImageCache(this, cacheParams);

        // Disable the transition animation
        imageLoader.setImageFadeIn(false);
    }

    /**
     * Set up the UI for INSERTING or EDITING.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Do some setup based on the action being performed.
        final Intent intent = getIntent();
        activityContext = this;
        // Handle what action we were called with. Could be EDIT or INSERT.
        final String action = intent.getAction();

        // For an insert or edit action, we will initialize the data based on
        // the action type.
        if (Intent.ACTION_EDIT.equals(action))
        {
            mode = 0;
            listUri = getIntent().getData();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }
        else if (Intent.ACTION_INSERT.equals(action))
        {
            mode = 1;

            // No values are passed, so the provider fills the new row with its defaults. A null
            // result ends the activity. After recreation the row inserted earlier is reused.
            listUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("insertedItemUri") : null;
            if (listUri == null) {
                listUri = getContentResolver().insert(intent.getData(), null);
            }

            // If we were unable to create a new list, then just finish this
            // activity. A RESULT_CANCELED will be sent back to the original
            // activity if they requested a result.
            if (listUri == null)
            {
                Log.e("ShoppingList - Edit", "Failed to insert new shopping list into " + getIntent().getData());
                finish();
                return;
            }

            // The new entry was created, so assume all will end well and set
            // the result to be returned.
            setResult(RESULT_OK, (new Intent()).setAction(listUri.toString()));

        }
        else
        {
            // Whoops, unknown action! Bail.
            Log.e("ShoppingList - Edit", "Unknown action, exiting");
            finish();
            return;
        }

        settings = getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

        setContentView(R.layout.shoppinglist_list_edit_v2);

        initImageLoader();

        titleEdit = (EditText) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar); // Initialize the progress bar
        deleteButton = (ImageButton) findViewById(R.id.std_delete_button);
        if ( deleteButton != null )
        {
            // In insert mode the footer is replaced by one without a delete button. The inflated
            // layout must still provide std_affirmative_button and std_negative_button, because
            // they are looked up below.
            if(this.mode == 1 )
            {
                deleteButton.setVisibility(View.GONE);
                final ViewGroup vgParent = (ViewGroup) findViewById(R.id.tableSaveCancel);
                vgParent.removeAllViews();
                View.inflate(this, R.layout.standard_ok_cancel_footer_v4_without_delete_without_undo_layer, vgParent);
            }
            else
            {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(deleteListener);
            }
        }
        affirmativeButton = (Button) findViewById(R.id.std_affirmative_button);
        affirmativeButton.setOnClickListener(affirmativeListener);
        negativeButton = (Button) findViewById(R.id.std_negative_button);
        negativeButton.setOnClickListener(negativeListener);
        uncheckAllImage = (ImageView) findViewById(R.id.uncheckAllImage);
        uncheckAllImage.setOnClickListener(uncheckAllListener);
        shareImage = (ImageView) findViewById(R.id.shareImage);
        shareImage.setOnClickListener(shareListener);
        photoImage = (ImageView) findViewById(R.id.photo);
        photoImage.setOnClickListener(photoListener);
        photoView = (ImageView) findViewById(R.id.photoView);
        registerForContextMenu(photoView);
        homeButton = (ImageButton) findViewById(R.id.title_button_home);
        homeButton.setOnClickListener(homeListener);
        findViewById(R.id.title_button_last).setVisibility(View.GONE);

        // Get the requested list.
        listCursor = managedQuery(listUri, // The URI that gives us access to
                                           // the list we want.
                LIST_PROJECTION, // The columns to retrieve from list details.
                null, // No where clause is needed, we only return a single
                      // list.
                null, // No where clause is used, so no where arguments.
                null); // Use the default sort order.

        // Try to load an ad
        adView = (AdView) findViewById(R.id.adView);
        ActivityLauncher.loadAd(adView, getApplicationContext(), this);

        // Restoring originalContent keeps revert pointing at the title first loaded, not at text
        // edited before a restart. onResume fills it only while it is null.
        if (savedInstanceState != null)
        {
            // Retrieve the original content from the save instance state.
            originalContent = savedInstanceState.getString("origContent");
        }
        
        // In edit mode this parses the list id from path segment 1 of the intent data.
        updateListProgressSection(findViewById(R.id.section_progress_bar),
                findViewById(R.id.section_buttons),
                (TextView) findViewById(R.id.listProgressTitle),
                (TextView) findViewById(R.id.listProgress),
                (ProgressBar) findViewById(R.id.progress_bar),
                findViewById(R.id.section_picture_title),
                findViewById(R.id.section_picture_content));
        
        // Must run before onResume, which reads the sliders and the default-colour box.
        initColorSliders();
    }

    /**
     * Initialize the contents of the Activity's standard options menu. You
     * should place your menu items in to <var>menu</var>.
     * <p>
     *
     * This is only called once, the first time the options menu is displayed.
     * To update the menu every time it is displayed, see onPrepareOptionsMenu.
     *
     * <p>
     * The default implementation populates the menu with standard system menu
     * items. These are placed in the CATEGORY_SYSTEM group so that they will be
     * correctly ordered with application-defined menu items. Deriving classes
     * should always call through to the base implementation.
     * <p>
     *
     * You can safely hold on to <var>menu</var> (and any items created from it)
     * , making modifications to it as desired, until the next time
     * onCreateOptionsMenu() is called.
     *
     * @param menu
     *            The options menu in which you place your items.
     *
     * @return You must return true for the menu to be displayed; if you return
     *         false it will not be shown.
     *
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Build the menus that are shown when editing.
        if (this.mode == 0)
        {
            menu.add(Menu.NONE,
                    1,
                    Menu.NONE,
                    R.string.menu_revert)
                    .setShortcut('0',
                            'r')
                    .setIcon(android.R.drawable.ic_menu_revert);
            if (!this.readOnly)
            {
                menu.add(Menu.NONE,
                        3,
                        Menu.NONE,
                        R.string.menu_delete)
                        .setShortcut('1',
                                'd')
                        .setIcon(android.R.drawable.ic_menu_delete);
                menu.add(Menu.NONE,
                        5,
                        Menu.NONE,
                        R.string.menu_unbuy_all_items_on_list)
                        .setIcon(R.drawable.unbuy)
                        .setAlphabeticShortcut('o');
                menu.add(Menu.NONE,
                        6,
                        Menu.NONE,
                        R.string.menu_share)
                        .setIcon(R.drawable.menu_share)
                        .setAlphabeticShortcut('s');
            }
            // Build the menus that are shown when inserting.
        }
        else
        {
            menu.add(Menu.NONE,
                    2,
                    0,
                    R.string.menu_discard)
                    .setShortcut('0',
                            'd')
                    .setIcon(android.R.drawable.ic_menu_delete);
        }

        // Show the alternative actions only if not read-only.
        if (!this.readOnly)
        {
            // Add the alternative actions associated with this list.
            Intent intent = new Intent(null,
                    getIntent().getData());
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, // Category
                                                             // for these
                                                             // items
                    0, // No grouping for these items
                    0, // Order for these items
                    new ComponentName(this, // The current activity
                                            // name
                            ShoppingListEditActivity.class),
                    null, // No specific items to place first
                    intent, // Other alternatives to add
                    0, // No flags for the added items
                    null); // No array to receive back descriptions
                           // for the added items
        }

        menu.add(Menu.NONE,
                4,
                Menu.NONE,
                R.string.menu_preferences)
                .setIcon(android.R.drawable.ic_menu_preferences)
                .setAlphabeticShortcut('p');

        menu.add(Menu.NONE,
                7,
                Menu.NONE,
                R.string.menu_dashboard)
                .setIcon(R.drawable.ic_action_tablet)
                .setAlphabeticShortcut('d');
        return true;
    }

    /**
     * Override onDestroy to cleanup the adView and imageLoader.
     */
    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        if (photoView != null)
        {
            ImageRecycler.release(photoView);
            photoView.setImageDrawable(null);
        }
        if (imageLoader != null)
        {
            imageLoader.setPaused(true);
            imageLoader.flushCache();
            imageLoader.closeCache();
        }
        super.onDestroy();
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate). You can use this method for any items for
     * which you would like to do processing without those other facilities.
     *
     * <p>
     * Derived classes should call through to the base class for it to perform
     * the default menu handling.
     * </p>
     *
     * @param item
     *            The menu item that was selected.
     *
     * @return boolean Return false to allow normal menu processing to proceed,
     *         true to consume it here.
     *
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Revert (1) and discard (2) share revertChanges, which also finishes. Delete (3) nulls
        // the cursor before finish(), so onPause saves nothing.
        switch (item.getItemId())
        {
        case 1:
            revertChanges();
            break;
        case 2:
            revertChanges();
            break;
        case 3:
            deleteList();
            finish();
            break;
        case 4:
            startActivity(new Intent(this, EditPreferences.class));
            break;
        case 5:
            showUnbuyAllDialog();
            break;
        case 6:
            shareList();
            break;
        case 7:
            ActivityLauncher.openDashboard(this);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is called when the sending activity has finished, with the
     * result it supplied.
     *
     * @param requestCode
     *            The original request code as given to startActivity().
     * @param resultCode
     *            From sending activity as per setResult().
     * @param data
     *            From sending activity as per setResult().
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        switch (requestCode)
        {
        case 1: // If picture URI is returned.
            if (resultCode == RESULT_OK)
            {
                if ((data != null) && (data.getData() != null))
                {
                    // Got a picture.
                    Uri tempPictureUri = data.getData();

                    showPicture(tempPictureUri.toString());
                    showPictureSection();
                    pictureUri = tempPictureUri;
                }
                else // Assume the picture is "hard coded" in to the intent.
                {
                    if ((photoView != null) && // Better have a valid view...
                            (pendingCameraUri != null) // And picture URI.
                    )
                    {
                        showPictureSection();
                        showPicture(pendingCameraUri.toString());
                    }
                }
            }
            else if (pendingCameraUri != null)
            {
                getContentResolver().delete(pendingCameraUri, null, null);
            }
            pendingCameraUri = null;
            break;

        case 0: // The storage client returned a picture.
            if ((resultCode == RESULT_OK) && (data != null))
            {
                Uri tempPictureUri = data.getData();
                showPictureSection();
                pictureUri = tempPictureUri;

                // Show the picture in the newly shown button.

                showPicture(pictureUri.toString());
            }
            break;

        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (adView != null)
        {
            adView.pause();
        }

        if (listCursor != null)
        {
            String text = titleEdit.getText()
                    .toString();
            int length = text.length();

            if (this.isFinishing() && (length == 0) && !this.readOnly)
            {
                setResult(RESULT_CANCELED);
                deleteList();
            }
            else
            {
                ContentValues values = new ContentValues();

                if (!this.readOnly)
                {
                    // Bump the modification time to now.
                    values.put("SLMODIFIED", System.currentTimeMillis());

                    // If we are creating a list, go ahead and set the title.
                    if (mode == 1)
                    {
                        String mTitle = text.substring(0,
                                Math.min(30,
                                        length));
                        if (length > 30)
                        {
                            int lastSpace = mTitle.lastIndexOf(' ');
                            if (lastSpace > 0)
                            {
                                mTitle = mTitle.substring(0, lastSpace);
                            }
                        }
                        values.put("SLTITLE", mTitle);
                    }
                }
                values.put("SLTITLE", text);

                if (pictureUri != null)
                {
                    values.put("SLPICTUREURI", pictureUri.toString());
                }
                else
                {
                    // An explicit null clears a picture that was removed, instead of leaving the
                    // old URI stored.
                    values.putNull("SLPICTUREURI");
                }

                values.put("SLCOLOR", currentColor);
                // Stored as a boolean; onResume treats only the value 1 as true.
                values.put("SLCOLORISDEFAULT", defaultColorCheckBox.isChecked() );

                getContentResolver().update(listUri, values, null, null);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adView != null)
        {
            adView.resume();
        }

        if (listCursor != null)
        {
            listCursor.moveToFirst();

            if (mode == 0)
            {
                TextView tvTitle = (TextView) findViewById(R.id.title_text);
                tvTitle.setText(getText(R.string.shopping_list_title_edit));
            }
            else if (mode == 1)
            {
                TextView tvTitle = (TextView) findViewById(R.id.title_text);
                tvTitle.setText(getText(R.string.shopping_list_title_create));
            }

            String title = "";
            if (!listCursor.isNull(1)) title = listCursor.getString(1);

            // setTextKeepState keeps the cursor position and selection when the text is set again
            // on every resume.
            titleEdit.setTextKeepState(title);

            if (!listCursor.isNull(2) && (pictureUri == null))
            {
                showPicture(listCursor.getString(2));
            }
            else if (pictureUri != null)
            {
                showPictureSection();
            }
            else
            {
                hidePictureSection();
            }

            if (!listCursor.isNull(3))
            {
                applyColorTint(listCursor.getInt(3));
                setColorSliderValues(listCursor.getInt(3));
            }
            else if (mode == 1)
            {
                applyColorFromSliders();
            }

            if (!listCursor.isNull(4))
            {
                // Only 1 means the default colour; any other stored value means a custom colour.
                colorIsDefault = (listCursor.getInt(4) == 1 ) ? true : false;
            }
            else
            {
                // A missing flag counts as the default colour, which disables the sliders.
                colorIsDefault = true;
            }

            setColorControlsEnabled(colorIsDefault);

            // The title is captured once per activity instance, and the saved state carries it
            // over, so revert always goes back to the first loaded title.
            if (originalContent == null) originalContent = title;
        }
        else
        {
            setTitle(getText(R.string.error_title));
            titleEdit.setText(getText(R.string.error_message));
        }

        imageLoader.setPaused(false); // Might have been paused due to a dialog being
                                      // shown and not restarted properly. Belt and
                                      // braces.
    }

    /**
     * Called when you are in danger of having your process killed, to retrieve
     * the activity's current state.
     *
     * @param outState
     *            # Bundle in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("origContent",
                this.originalContent);
        outState.putParcelable("insertedItemUri", listUri);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this,
                "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Fired when the progress level has been changed by the user on a seek bar.
     *
     * @param seekBar
     *            The seek bar whose progress has changed.
     * @param progress
     *            The current progress level. This will be in the range 0..max
     *            where max was set by setMax(int). (The default value for max
     *            is 100.)
     * @param fromUser
     *            True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar,
            int progress,
            boolean fromUser)
    {
        if (seekBar.getTag() != null)
        {
            ColorSliderTag tag = (ColorSliderTag) seekBar.getTag();
            tag.progressText.setText(String.valueOf(progress));
        }

        applyColorFromSliders();
    }

    /**
     * Notification that the user has started a touch gesture as the user was
     * working with a seek-bar.
     *
     * @param seekBar
     *            The seek bar that was adjusted.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * Notification that the user has finished a touch gesture as the user was
     * working with a seek-bar.
     *
     * @param seekBar
     *            The seek bar that was adjusted.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
    
    /**
     * Shows how many items of the current list are bought, or hides the
     * progress section if the list has no items.
     */
    final void updateListProgress(final View progressSection,
            final View buttonsSection,
            final TextView progressTitle,
            final TextView progress,
            final ProgressBar progressBar,
            final View pictureTitleSection)
    {
        final int listId = Integer.valueOf(getIntent().getData().getPathSegments().get(1));
        int boughtItems = 0;
        int items = 0;
        final Cursor itemCursor = getContentResolver().query(ListsContract.listItemsUri(listId), // URI
                null, // Projection
                null, // Selection clause
                null, // Selection args
                "SLTITLE"); // Sort order.

        try
        {
            while (itemCursor.moveToNext())
            {
                // Store total # of bought items.
                if (!itemCursor.isNull(1) && (itemCursor.getInt(1) == 1))
                {
                    boughtItems = itemCursor.getInt(2);
                }
    
                // Increment total # of items.
                items = items + itemCursor.getInt(2);
            }
        }
        finally
        {
            // Close the cursor to release that resource.
            itemCursor.close();
        }

        // Cool, we have something to report.
        if (items != 0)
        {
            progress.setText(String.valueOf(boughtItems)
                    .concat(" / ")
                    .concat(String.valueOf(items)));

            // The bar's maximum is the item total. For example, 3 of 10 shows "3 / 10" and fills
            // the bar to 30%.
            progressBar.setMax(items);
            progressBar.setProgress(boughtItems);
            progressSection.setVisibility(View.VISIBLE);
            buttonsSection.setVisibility(View.VISIBLE);
        }
        else
            // No items found, so clear progress section.
        {
            progressTitle.setText(R.string.itemsOnListTitleNoItems);
            progressSection.setVisibility(View.GONE);
            buttonsSection.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows how many items of the current list are bought; when a new list is
     * being inserted, hides the progress and picture sections instead.
     */
    private void updateListProgressSection(final View progressSection,
            final View buttonsSection,
            final TextView progressTitle,
            final TextView progress,
            final ProgressBar progressBar,
            final View pictureTitleSection,
            final View pictureContentSection)
    {
        if (Intent.ACTION_INSERT.equals(getIntent().getAction()))
        {
            // nothing to do; BUT hide the progress section to be aesthetically pleasing.
            progressTitle.setText(R.string.itemsOnListTitleNoItems);
            progressSection.setVisibility(View.GONE);
            buttonsSection.setVisibility(View.GONE);
            pictureTitleSection.setVisibility(View.GONE);
            pictureContentSection.setVisibility(View.GONE);
        }
        else // Editing.
        {
            final int listId = Integer.valueOf(getIntent().getData().getPathSegments().get(1));
            int boughtItems = 0;
            int items = 0;
            final Cursor itemCursor = getContentResolver().query(ListsContract.listItemsUri(listId), // URI
                    null, // Projection
                    null, // Selection clause
                    null, // Selection args
                    "SLTITLE"); // Sort order.

            try
            {
                while (itemCursor.moveToNext())
                {
                    // Store total # of bought items.
                    if (!itemCursor.isNull(1) && (itemCursor.getInt(1) == 1))
                    {
                        boughtItems = itemCursor.getInt(2);
                    }
    
                    // Increment total # of items.
                    items = items + itemCursor.getInt(2);
                }
            }
            finally
            {
                itemCursor.close();
            }

            // Cool, we have something to report.
            if (items != 0)
            {
                progress.setText(String.valueOf(boughtItems)
                        .concat(" / ")
                        .concat(String.valueOf(items)));

                progressBar.setMax(items);
                progressBar.setProgress(boughtItems);
                progressSection.setVisibility(View.VISIBLE);
                buttonsSection.setVisibility(View.VISIBLE);
            }
            else
            // No items found, so clear progress section.
            {
                progressTitle.setText(R.string.itemsOnListTitleNoItems);
                progressSection.setVisibility(View.GONE);
                buttonsSection.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the dialog for the given id directly.
     * 
     * @param aFlags int representing the dialog to be shown
     * 
     * @return always null
     */
    @Override
    protected Dialog onCreateDialog(final int aFlags)
    {
        switch(aFlags)
        {
            case 5:
                this.showUnbuyAllDialog();
                break;
                
            case 6:
                this.shareList();
                break;
            
            case 42:
                showPhotoSourceDialog(activityContext);
                break;
                
        }
        
        return null; /* Dialogs handled another way. */
    }
    
    /************************************************************************
     *
     * HELPER CLASSES
     *
     ************************************************************************/

    /** Tag attached to each colour SeekBar. */
    class ColorSliderTag
    {
        int color;
        TextView trackingText;
        TextView progressText;
    }
}
