/*
 * Builds the product photo dialog in code as a scrolling vertical column holding a summary text, a
 * camera button, an albums button and a footer text. Each button forwards the choice to the host
 * activity when it implements PhotoSourceListener and then closes the dialog. Spacing comes from 6
 * and 8 dp converted to pixels for the current screen.
 */
package app.productui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

/**
 * This dialog asks user whether to take a product photo with the device camera
 * or select an existing picture from the device gallery.
 *
 * @see PhotoSourceListener
 */
public class PhotoSourceDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // applyDimension scales by screen density and the cast truncates, so density 2.0 gives 12
        // px and 16 px, and density 1.5 gives 9 px and 12 px.
        int spText6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        int spText8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        // A plain Dialog with its own theme rather than an AlertDialog, so all content is the view
        // tree built below.
        final Dialog dialog =
                new Dialog(
                        getActivity(),
                        R.style.Themed_Dialog_3
                );
        dialog.setTitle(getActivity().getString(R.string.productPhotosTitle));
        // The ScrollView wraps the column so the texts and buttons stay reachable when the screen
        // is too short to show them all.
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(spText6, spText6, spText6, spText6);
        scrollView.addView(layout);

        TextView textView = new TextView(getActivity());
        textView.setText(getString(R.string.take_picture_product_dialog_summary));
        LinearLayout.LayoutParams summaryLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // A top margin of twice the 8 dp step, e.g. 32 px at density 2.0, separates the summary
        // from the dialog title.
        summaryLayout.setMargins(0, spText8 * 2, 0, 0);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        //noinspection deprecation
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setLayoutParams(summaryLayout);
        layout.addView(textView);

        Button cameraButton = new Button(getActivity());
        cameraButton.setText(getString(R.string.take_picture_dialog_camera));
        cameraButton.setPadding(spText8, spText8, spText8, spText8);
        LinearLayout.LayoutParams cameraLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cameraLayout.setMargins(0, spText8 * 2, 0, 0);
        cameraButton.setLayoutParams(cameraLayout);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // When the host does not implement PhotoSourceListener, the tap only closes the
                // dialog.
                if (getActivity() != null && getActivity() instanceof PhotoSourceListener) {
                    PhotoSourceListener listener = (PhotoSourceListener) getActivity();
                    listener.onTakePicture();
                }
                // Dismissal happens on every tap, whether or not a listener received the choice.
                dialog.dismiss();
            }
        });
        layout.addView(cameraButton);

        Button albumsButton = new Button(getActivity());
        albumsButton.setText(getString(R.string.take_picture_dialog_albums));
        albumsButton.setPadding(spText8, spText8, spText8, spText8);
        // Unlike the camera button, this one gets no layout params of its own, so it takes the
        // column's defaults (full width, wrapped height, no margin) and sits right under the
        // camera button.
        albumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof PhotoSourceListener) {
                    PhotoSourceListener listener = (PhotoSourceListener) getActivity();
                    listener.onPickFromAlbums();
                }
                dialog.dismiss();
            }
        });
        layout.addView(albumsButton);

        TextView footerView = new TextView(getActivity());
        footerView.setText(getString(R.string.take_picture_product_dialog_footer));
        //noinspection deprecation
        footerView.setTextColor(getResources().getColor(R.color.white));
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(footerView);

        dialog.setContentView(scrollView);

        return dialog;
    }
}
