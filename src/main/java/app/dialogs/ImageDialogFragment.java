/*
 * Wraps the standard DialogFragment dialog around a single ImageView. It removes the title, sizes
 * the view to the display's pixel dimensions and stretches the window to match its parent in both
 * directions.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemEditActivity;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductEditActivity;

/**
 * Shows the image named by image_url_ident at screen size. It is loaded with the imageLoader of
 * ShoppingListItemEditActivity or ProductEditActivity, chosen by the type of getActivity(); for any other
 * type the view stays empty.
 */
public class ImageDialogFragment extends DialogFragment {

    /**
     * Set on every onCreateDialog call to the dialog that method returns.
     */
    public Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = super.onCreateDialog(savedInstanceState);

        // Window features must be requested before any content is set, so this call has to come
        // before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final ImageView imageView = new ImageView(getActivity());
        if (getActivity() !=  null && getActivity() instanceof ShoppingListItemEditActivity) {
            ((ShoppingListItemEditActivity)getActivity()).imageLoader.displayImage(this.getImageUrlIdent(), imageView);
        } else if (getActivity() !=  null && getActivity() instanceof ProductEditActivity) {
            ((ProductEditActivity)getActivity()).imageLoader.displayImage(this.getImageUrlIdent(), imageView);
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // The size in pixels, for example 1080 by 1920, becomes the ImageView's fixed width and
        // height.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        ViewGroup.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
        imageView.setLayoutParams(parms);

        // keep original aspect ratio
        imageView.setAdjustViewBounds(true);
        // CENTER_CROP scales the image to cover the whole view and crops whatever extends past it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        dialog.setContentView(imageView);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every attribute except the width and height
        // set below.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    /**
     * The arguments must carry "image_url_ident"; the value goes unchanged to displayImage.
     */
    public final String getImageUrlIdent() {
        return getArguments().getString("image_url_ident");
    }
}
