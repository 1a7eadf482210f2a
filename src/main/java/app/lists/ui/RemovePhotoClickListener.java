/*
 * Opens a confirmation dialog for removing one photo when its button is clicked. The dialog is
 * built in code as a vertical layout holding a summary text and a row of two buttons. The
 * affirmative button gets a ConfirmRemoveListener holding the adapter, a MediaItem for the URI and
 * the dialog. The negative one gets a DismissListener that only closes it. Both buttons share one
 * set of layout params with weight 1, so they split the row's spare width evenly.
 */
package app.lists.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavel.android.shoppinglist.R;

import app.ads.MediaItem;

public final class RemovePhotoClickListener implements View.OnClickListener {

    public final ScaledPageAdapter adapter;
    /**
     * Used to build the dialog's views and to read its strings and display metrics.
     */
    public final Context context;
    public final Uri uri;

    public RemovePhotoClickListener(final Context context, final Uri uri,
            final ScaledPageAdapter adapter) {
        this.adapter = adapter;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onClick(final View view) {
        final ScaledPageAdapter adapter = this.adapter;
        final Context context = this.context;
        // The MediaItem is built from the page's URI with null as its second argument, and created
        // here so the confirm listener can hand it to the host.
        final MediaItem entry = new MediaItem(this.uri, null);
        // asks for confirmation before the photo is removed
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are given in dp and converted to pixels with the screen density. For example, 6 dp
        // at density 2.0 gives 12 px, and the cast drops any fraction.
        final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6.0F, metrics);
        final int spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8.0F, metrics);
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getString(R.string.itemPhotoRemoveDialogTitle));
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        final TextView summary = new TextView(context);
        summary.setText(context.getString(R.string.itemPhotoRemoveDialogSummary));
        final ViewGroup.MarginLayoutParams summaryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Twice the spacing serves as the summary's top and bottom margins and as the buttons' top
        // margin, e.g. 16 dp when spacing is 8 dp.
        final int doubleSpacing = spacing * 2;
        summaryParams.setMargins(spacing, doubleSpacing, 0, doubleSpacing);
        summary.setGravity(Gravity.LEFT);
        summary.setLayoutParams(summaryParams);
        layout.addView(summary);
        final LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        final Button yesButton = new Button(context);
        yesButton.setText(context.getString(R.string.affirmative));
        yesButton.setPadding(spacing, spacing, spacing, spacing);
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, doubleSpacing, 0, 0);
        buttonParams.weight = 1.0F;
        yesButton.setLayoutParams(buttonParams);
        yesButton.setOnClickListener(new ConfirmRemoveListener(adapter, entry, dialog));
        buttons.addView(yesButton);
        final Button noButton = new Button(context);
        noButton.setText(context.getString(R.string.negative));
        noButton.setPadding(spacing, spacing, spacing, spacing);
        noButton.setLayoutParams(buttonParams);
        noButton.setOnClickListener(new DismissListener(dialog));
        buttons.addView(noButton);
        layout.addView(buttons);
        // The layout is set and shown only after both buttons and their listeners are in place.
        dialog.setContentView(layout);
        dialog.show();
    }

} //
