/*
 * Offers to attach a picture to a list or an item, either taken with the camera or picked from
 * existing images. Both buttons go through choosePictureSource, which checks the storage
 * permission and then runs the action or asks for the permission. openCamera and
 * openGalleryOrDocumentPicker choose what to do by the host activity's type, so only
 * ShoppingListEditActivity and ShoppingListItemEditActivity get any action. The entityType
 * argument 1 (also the default) selects the list texts with the footer hidden; any other value
 * selects the item texts with the footer shown.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListEditActivity;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemEditActivity;

public class PictureDialogFragment extends DialogFragment {

    /**
     * Both sources need WRITE_EXTERNAL_STORAGE. When it is granted the action runs at once;
     * otherwise the permission is requested with 881 for the camera or 882 for the gallery, and
     * the host's answer, handed to onRequestPermissionsResult, resumes the same action.
     */
    public static void choosePictureSource(PictureDialogFragment fragment, boolean shouldOpenCamera) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        boolean hasPermission = ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        if (hasPermission) {
            if (shouldOpenCamera) {
                openCamera(fragment.getActivity());
            } else {
                openGalleryOrDocumentPicker(fragment.getActivity());
            }
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        // The rationale query is made only on API 23 and up; below that it is taken as false.
        boolean shouldShowRequestPermissionRationale = Build.VERSION.SDK_INT >= 23
                ? ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                : false;
        // The request code is the only thing that tells the result handler which action to resume.
        String[] permissionsForRequest = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (shouldShowRequestPermissionRationale) {
            ActivityCompat.requestPermissions(fragment.getActivity(), permissionsForRequest, !shouldOpenCamera ? 882 : 881);
        } else {
            ActivityCompat.requestPermissions(fragment.getActivity(), permissionsForRequest, !shouldOpenCamera ? 882 : 881);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_add_picture_to_entity, null);
        builder.setView(inflate);
        TextView textView = (TextView) inflate.findViewById(R.id.summary_text);
        TextView textView2 = (TextView) inflate.findViewById(R.id.footer_text);
        // The int argument is widened to long before the compare; a missing argument counts as a
        // list.
        if (((long) getArguments().getInt("entityType", 1)) == 1) {
            builder.setTitle(R.string.listPhotoTitle);
            textView.setText(R.string.take_picture_list_dialog_summary);
            textView2.setVisibility(View.GONE);
        } else {
            builder.setTitle(R.string.itemPhotosTitle);
            textView.setText(R.string.take_picture_item_dialog_summary);
            textView2.setVisibility(View.VISIBLE);
        }
        // Created before the buttons are wired so each click handler can close it.
        AlertDialog create = builder.create();
        ((Button) inflate.findViewById(R.id.btn_take_pic)).setOnClickListener(new View.OnClickListener() {

        @Override
            public final void onClick(View v) {
                // The dialog closes whether the camera started or a permission prompt was shown
                // instead.
                PictureDialogFragment.choosePictureSource(PictureDialogFragment.this, true);
                create.dismiss();
            }
        });
        ((Button) inflate.findViewById(R.id.btn_choose_pic_from_gallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PictureDialogFragment.choosePictureSource(PictureDialogFragment.this, false);
                create.dismiss();
            }
        });
        return create;
    }

    /**
     * Delegates to the host's own camera method; any other activity type does nothing.
     */
    public static void openCamera(FragmentActivity activity) {
        if (activity instanceof ShoppingListEditActivity) {
            ((ShoppingListEditActivity) activity).takePicture();
            return;
        }
        if (activity instanceof ShoppingListItemEditActivity) {
            ((ShoppingListItemEditActivity) activity).launchCamera();
            return;
        }
    }

    public static void openGalleryOrDocumentPicker(FragmentActivity activity) {
        Intent intent;
        if (activity instanceof ShoppingListEditActivity) {
            // A list host uses GET_CONTENT with request code 0, and its result arrives in that
            // activity's onActivityResult.
            intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            activity.startActivityForResult(intent, 0);
        } else if (activity instanceof ShoppingListItemEditActivity) {
            // An item host uses OPEN_DOCUMENT with request code 66; OPENABLE limits the choice to
            // URIs that can be opened as streams.
            intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            activity.startActivityForResult(intent, 66);
        }
    }

    /**
     * The dialog has closed when the answer comes, so the host activity hands it on here.
     */
    public static void onRequestPermissionsResult(FragmentActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 881) {
            // An empty results array, which Android delivers when the request is interrupted, or a
            // denial ends here without any action.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            openCamera(activity);
            return;
        } else if (requestCode == 882) {
            // Same check for the gallery request code.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            openGalleryOrDocumentPicker(activity);
            return;
        }
    }

}
