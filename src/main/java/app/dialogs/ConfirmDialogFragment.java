package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

/**
 * Two-button confirmation dialog. Either button reaches ConfirmDialogListener only when getActivity()
 * implements it; for any other type the click skips the callback and goes on to dismiss().
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * The instance value comes back unchanged in onConfirmed, so one listener can tell apart
     * several confirmations it opened. These key strings must match the ones read in
     * onCreateDialog.
     */
    public static ConfirmDialogFragment newInstance(int iconId, int instance, String title, String message) {
        ConfirmDialogFragment f = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putInt("argument_icon_resource_id", iconId);
        args.putString("argument_confirmation_message", message);
        args.putString("argument_title", title);
        args.putInt("argument_instance", instance);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(getArguments().getInt("argument_icon_resource_id"))
                .setTitle(getArguments().getString("argument_title"))
                .setMessage(getArguments().getString("argument_confirmation_message"))
                .setPositiveButton(R.string.affirmative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // If getActivity() is null or of another type, the callback is skipped
                                // without an error and the line below still runs.
                                if (getActivity() != null && getActivity() instanceof ConfirmDialogListener) {
                                    ((ConfirmDialogListener) getActivity()).onConfirmed(getArguments().getInt("argument_instance"));
                                }
                                ConfirmDialogFragment.this.dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null && getActivity() instanceof ConfirmDialogListener) {
                                    getArguments().getInt("argument_instance");
                                    ((ConfirmDialogListener) getActivity()).onNegativeClicked();
                                }
                                ConfirmDialogFragment.this.dismiss();
                            }
                        }
                )
                .create();

        // Create the AlertDialog object and return it
        return dialog;
    }

}
