/*
 * Shows the titles of the lists in a pick dialog. When one is tapped, it copies the ids of the
 * products the host activity reports as selected into that list, through a bulk insert on the list
 * item suggestions provider. The tapped position becomes a list id by walking a second query of
 * the lists table ordered by _id, so the dialog's titles must come in that same order. Each path
 * of the click handler ends by asking the host to refresh when it is Updatable, with a toast for
 * success or failure.
 */
package app.productui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;

import app.data.ListItemSuggestionsContract;
import app.data.ListsContract;
import app.db.ShoppingDb;
import app.db.Updatable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This dialog lets user to choose one of the lists and
 * copy selected products to that list.
 */
public class CopyToListDialogFragment extends DialogFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The titles become the dialog items, so item position n must name the list at row n of
        // the _id-ordered query in the click handler.
        String[] titles = ShoppingDb.loadTitlesExcluding(
                -1L,
                getActivity()
        ).items;

        // selectedIds stays null when the host is not a SelectionProvider, and the click handler
        // then treats it like an empty selection and copies nothing.
        ArrayList<Long> selectedIds = null;
        if (getActivity() != null && getActivity() instanceof SelectionProvider) {
            selectedIds = ((SelectionProvider) (getActivity())).getSelectedIds();
        }

        // A final local lets the anonymous listener read it, so the selection is captured once,
        // when the dialog is built, not when an item is tapped.
        final ArrayList captured = selectedIds;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_action_process_start_light);
        builder.setTitle(R.string.menu_copy_to_list);
        builder.setCancelable(true);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                ArrayList selectedProductIds = captured;
                Context context = getActivity();

                if (selectedProductIds != null && selectedProductIds.size() != 0) {

                    // 0 marks that no list was found, and it stays 0 when which is past the last
                    // row of the query.
                    int listId = 0;
                    String[] projection =
                            {
                                    "SLTITLE",
                                    "_id"
                            };
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor cursor =
                            contentResolver.query(
                                    ListsContract.CONTENT_URI,
                                    projection,
                                    null,
                                    null,
                                    "_id"
                            );
                    try {
                        int i = 0;
                        // Walks every row to find the one at position which; e.g. tapping the
                        // third title (which 2) takes the _id of the third row in _id order, read
                        // from column 1 because of the projection order.
                        while (cursor.moveToNext()) {
                            if (i == which) {
                                listId = cursor.getInt(1);
                            }
                            i += 1;
                        }
                    } finally {
                        // Closing in finally releases the cursor even if reading a row throws.
                        cursor.close();
                    }
                    if (listId == 0) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.toast_copy_products_to_list_after_failed),
                                Toast.LENGTH_SHORT
                        ).show();
                        if (getActivity() instanceof Updatable) {
                            ((Updatable) getActivity()).update();
                        }
                    } else {
                        // One ContentValues per selected product, each holding only the product id
                        // under _id; the target list travels in the URI, not in the values.
                        ContentValues[] valueses = new ContentValues[selectedProductIds.size()];
                        int i = 0;
                        for (Iterator<Long> iterator = selectedProductIds.iterator();
                                iterator.hasNext();
                                i += 1) {
                            Long productId = iterator.next();
                            ContentValues values = new ContentValues();
                            values.put("_id", productId);
                            valueses[i] = values;
                        }
                        // The list id is appended as a path segment, e.g. list 7 with two selected
                        // products sends two rows to the suggestions URI ending in /7.
                        contentResolver.bulkInsert(
                                ListItemSuggestionsContract.CONTENT_URI
                                        .buildUpon()
                                        .appendPath(String.valueOf(listId))
                                        .build(),
                                valueses
                        );
                        // Two or more products get the plural message and exactly one the
                        // singular; size 0 cannot reach here because the outer check excludes it.
                        if (selectedProductIds.size() > 1) {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.toast_copy_products_to_list_after_successful),
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else if (selectedProductIds.size() == 1) {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.toast_copy_product_to_list_after_successful),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        if (getActivity() instanceof Updatable) {
                            ((Updatable) getActivity()).update();
                        }
                    }
                } else {
                    if (getActivity() instanceof Updatable) {
                        ((Updatable) getActivity()).update();
                    }

                    // We're done here, don't display a toast message cuz we didn't copy anything.
                }
            }
        };
        // Each title becomes a tap target that closes the dialog and calls the listener with its
        // position.
        builder.setItems(titles, listener);

        return builder.create();
    }
}
