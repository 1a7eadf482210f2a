/*
 * Offers the options from R.array.sort_by_options as a single-choice list, with the option at
 * "currentSortOption" preselected, and passes the picked index to a SortOptionListener activity.
 * onCreate sets style and theme from the "num" argument using the same remainder mapping as
 * CategoryPickerDialogFragment.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

public class SortDialogFragment extends DialogFragment {

    public static final int DEFAULT_SORT_ID = 0;

    public SortDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: num 4 gives (4-1)%6 = 3, which is STYLE_NO_INPUT with theme 0; num 7 gives 0
        // and keeps the defaults.
        int num = getArguments().getInt("num");
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        switch ((num-1)%6) {
            case 1: style = DialogFragment.STYLE_NO_TITLE; break;
            case 2: style = DialogFragment.STYLE_NO_FRAME; break;
            case 3: style = DialogFragment.STYLE_NO_INPUT; break;
            case 4: style = DialogFragment.STYLE_NORMAL; break;
            case 5: style = DialogFragment.STYLE_NORMAL; break;
            case 6: style = DialogFragment.STYLE_NO_TITLE; break;
            case 7: style = DialogFragment.STYLE_NO_FRAME; break;
            case 8: style = DialogFragment.STYLE_NORMAL; break;
        }
        switch ((num-1)%6) {
            case 4: theme = android.R.style.Theme_Holo; break;
            case 5: theme = android.R.style.Theme_Holo_Light_Dialog; break;
            case 6: theme = android.R.style.Theme_Holo_Light; break;
            case 7: theme = android.R.style.Theme_Holo_Light_Panel; break;
            case 8: theme = android.R.style.Theme_Holo_Light; break;
        }
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The position to check at the start; an absent key reads as 0, the first option.
        int currentSortOption = getArguments().getInt("currentSortOption");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Single-choice items do not close the dialog by themselves. A click closes it only
        // through the dismiss below, which runs only when the activity implements
        // SortOptionListener; otherwise the dialog stays open.
        builder.setTitle(R.string.title_sort_by).setCancelable(true).setSingleChoiceItems(R.array.sort_by_options, currentSortOption, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                if (getActivity() != null && getActivity() instanceof SortOptionListener) {
                    ((SortOptionListener)getActivity()).onSortOptionPicked(which);
                    SortDialogFragment.this.dismiss();
                }
            }
        });
        return builder.create();
    }
}
