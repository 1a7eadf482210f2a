package common;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListEditActivity;

/**
 * Albums button of the list photo dialog: closes the dialog and lets the user pick an image,
 * which comes back to the activity under request code 0.
 */
public final class SelectAlbumClickListener implements View.OnClickListener {

    public final ShoppingListEditActivity activity;
    public final Dialog dialog;

    public SelectAlbumClickListener(ShoppingListEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 0);
    }
}
