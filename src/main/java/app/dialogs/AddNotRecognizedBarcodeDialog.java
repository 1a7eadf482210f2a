/*
 * Shows a dialog offering to save a barcode the scanner did not match as a new own barcode. The
 * add button starts an ACTION_INSERT activity on the barcodes content URI, passing the id and type
 * taken from the fragment arguments. The result goes to the host activity under request code 325,
 * and the close button only dismisses.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

import app.data.BarcodesContract;

public class AddNotRecognizedBarcodeDialog extends DialogFragment {

    /**
     * A reusable click handler that only closes the dialog it was built with.
     */
    private static final class DismissClickListener implements View.OnClickListener {
        private final AlertDialog dialog;

        DismissClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            this.dialog.dismiss();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.alert_dialog_create_new_mybarcode, null);
        builder.setView(v);

        builder.setTitle(R.string.my_new_barcode);

        // The dialog is created before the buttons are wired so both handlers can dismiss it.
        final AlertDialog dialog = builder.create();

        Button btnAddNewBarcode = (Button)v.findViewById(R.id.btn_add_new_barcode);
        btnAddNewBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myBarcodeAddIntent = new Intent(Intent.ACTION_INSERT, BarcodesContract.CONTENT_URI);
                // Needs arguments to have been set; a missing key puts null into the extra, since
                // Bundle.getString returns null for it.
                myBarcodeAddIntent.putExtra("mybc_new_uid", getArguments().getString("notRecognizedBarcodeID"));
                myBarcodeAddIntent.putExtra("mybc_new_type", getArguments().getString("notRecognizedBarcodeType"));
                // Started from the activity, so the result reaches the activity's onActivityResult
                // and not this fragment.
                getActivity().startActivityForResult(myBarcodeAddIntent, 325);
                dialog.dismiss();
            }
        });

        ((Button)v.findViewById(R.id.btn_close)).setOnClickListener(new DismissClickListener(dialog));

        return dialog;
    }
}
