/*
 * Shows every category title in a list headed by a show-all entry and reports the pick to the
 * hosting activity as a category id. onCreate chooses the dialog style and theme from the "num"
 * argument. onCreateDialog reads the titles through the content resolver, and a click resolves the
 * chosen title back to an id with ShoppingDb.findIdForUri.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

import app.data.CategoriesContract;
import app.db.ShoppingDb;

public class CategoryPickerDialogFragment extends DialogFragment {

    /**
     * Compared against the lookup result; a result equal to this value reaches the listener as -1.
     */
    public static final int NO_CATEGORY_ID = 0;

    public CategoryPickerDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set and carry "num"; getArguments() must not be null here.
        int num = getArguments().getInt("num");
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        // Example: num 3 gives (3-1)%6 = 2 and STYLE_NO_FRAME, while num 1 gives 0, which matches
        // no case and keeps STYLE_NORMAL.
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
        // The same remainder picks the theme: num 5 gives 4, so STYLE_NORMAL with Theme_Holo. A
        // remainder without a case leaves theme 0, which lets setStyle choose a theme from the
        // style.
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

        Context context = getActivity();

        // get cursor with all categories
        String[] projection = new String[] {
                "CTITLE"
        };
        ContentResolver contentResolver = context.getContentResolver();
        // Rows are sorted with CNONCATEGORY first, then by title ignoring case; a null cursor
        // would fail at getCount below.
        Cursor cursor = contentResolver.query(
                CategoriesContract.CONTENT_URI,
                projection,
                null,
                null,
                "CNONCATEGORY DESC, UPPER(categories.CTITLE) ASC"
        );
        // The array is one slot longer than the row count. Index 0 holds the show-all label and
        // the pre-increment fills titles from index 1, so a list position equals its array index.
        CharSequence[] categories = new String[cursor.getCount()+1];
        categories[0] = context.getResources().getString(R.string.show_all_categories);

        try {
            int i = 0;
            while (cursor.moveToNext()) {
                categories[++i] = cursor.getString(0);
            }

        } finally {
            cursor.close();
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.spinner_category_prompt).setCancelable(true).setItems(categories, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String category = categories[which].toString();
                // get the ID to pass to the calling activity
                long _id = CategoryPickerDialogFragment.NO_CATEGORY_ID;
                // Only an activity implementing CategoryPickListener is told; setItems closes the
                // dialog on any click either way. The clicked text, including the show-all label
                // at index 0, is looked up with findIdForUri. A result equal to NO_CATEGORY_ID is
                // passed on as -1.
                if (getActivity() != null && getActivity() instanceof CategoryPickListener) {
                    _id = ShoppingDb.findIdForUri(getActivity().getContentResolver(), category);
                    if (_id != CategoryPickerDialogFragment.NO_CATEGORY_ID) {
                        ((CategoryPickListener) getActivity()).onCategoryPicked(_id);
                    } else if (_id == CategoryPickerDialogFragment.NO_CATEGORY_ID) {
                        ((CategoryPickListener) getActivity()).onCategoryPicked(-1);
                    }
                }
            }
        });
        return builder.create();
    }

}
