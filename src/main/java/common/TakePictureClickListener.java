package common;

import android.app.Dialog;
import android.view.View;

import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListEditActivity;

/**
 * Camera button of the list photo dialog: closes the dialog and starts the camera.
 */
public final class TakePictureClickListener implements View.OnClickListener {

    public final ShoppingListEditActivity activity;
    public final Dialog dialog;

    public TakePictureClickListener(ShoppingListEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.takePicture();
    }
}
