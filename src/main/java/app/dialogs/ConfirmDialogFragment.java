package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

/**
 * Two-button confirmation dialog. Either button reaches ConfirmDialogListener only when l()
 * implements it; for any other type the click skips the callback and goes on to j0(false, false).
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
        f.h0(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(l())
                .setTitle(n.getString("argument_title"))
                .setMessage(n.getString("argument_confirmation_message"))
                .setPositiveButton(R.string.affirmative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // If l() is null or of another type, the callback is skipped
                                // without an error and the line below still runs.
                                if (l() != null && l() instanceof ConfirmDialogListener) {
                                    ((ConfirmDialogListener) l()).onConfirmed(n.getInt("argument_instance"));
                                }
                                ConfirmDialogFragment.this.j0(false, false);
                            }
                        }
                )
                .setNegativeButton(R.string.negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (l() != null && l() instanceof ConfirmDialogListener) {
                                    n.getInt("argument_instance");
                                    ((ConfirmDialogListener) l()).onNegativeClicked();
                                }
                                ConfirmDialogFragment.this.j0(false, false);
                            }
                        }
                )
                .create();

        // Create the AlertDialog object and return it
        return dialog;
    }

}
