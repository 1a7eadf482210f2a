/*
 * Shows an alert whose title and message are read from the arguments under "argument_tite" and
 * "argument_message", with one close button that dismisses it.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must not be null here; a missing key gives a null title or message.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("argument_tite"))
                                                        .setMessage(getArguments().getString("argument_message"))
                .setPositiveButton(R.string.titlebar_close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                InfoDialogFragment.this.dismiss();
                            }
                        }
                )
                .create();

        return dialog;
    }

}
