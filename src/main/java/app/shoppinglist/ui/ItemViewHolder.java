/*
 * Row holder for one shopping-list item in a RecyclerView, together with the dialogs that its row
 * actions open. It keeps the row's views, the shared ListContext and the adapter.
 * showAlsoInListsDialog looks up other lists holding the same item, keyed by the indicator view's
 * tag. It either applies the bought change to them directly or builds a dialog whose once, never
 * and always buttons route to SelectionConfirmListener, PreferenceConfirmListener and
 * AlwaysClickListener. The nested fragments confirm deletion or let the user pick a target list,
 * and copy and move hand a TransferRequest to CopyItemTask or MoveItemTask.
 */
package app.shoppinglist.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.lists.ui.ShoppingListItemsAdapter;
import app.data.ListItemsContract;
import app.db.ListTitles;
import app.db.ShoppingDb;
import helpers.DialogHelper;
import app.ads.ListSummary;
import model.ListContext;
import popup.SelectionMode;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemEditActivity;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;
import com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListItemsFragment;
import com.google.android.material.snackbar.Snackbar;

public final class ItemViewHolder extends RecyclerView.ViewHolder
implements View.OnClickListener {
    public static final int defaultValue;
    /**
     * Set by ShowOptionsClickListener when the options menu opens, and null until then. The item
     * click listeners notify it after their action.
     */
    public SelectionMode menuHelper;
    public final View rowView;
    /**
     * Shared list state. Its context backs every view and dialog here, and its listId gates the
     * duplicate lookup. Its dontShowSameNameAgain and alwaysPerformChange flags choose the path in
     * showAlsoInListsDialog and are set by AlwaysClickListener.
     */
    public ListContext listContext;
    /**
     * The adapter. Its preferences supply the editor for the dialog buttons, and its activity
     * hosts the dialog fragments started from this row.
     */
    public final ShoppingListItemsAdapter preferencesHolder;
    public TextView titleView;
    public final ImageView boughtIcon;
    public final CheckBox checkBox;
    /**
     * Its String tag is the key passed to ShoppingDb.loadDuplicateItems. A missing view or tag
     * makes showAlsoInListsDialog return at once.
     */
    public final View moreListsIndicator;
    public DialogHelper dialogHelper;

    static {
        defaultValue = 0;
    }

    public ItemViewHolder(View v, ListContext i, ShoppingListItemsAdapter p) {
        super(v);
        this.rowView = v;
        this.listContext = i;
        this.preferencesHolder = p;
        this.titleView = (TextView)v.findViewById(R.id.title);
        this.boughtIcon = (ImageView)v.findViewById(R.id.imageBought);
        this.checkBox = (CheckBox)v.findViewById(R.id.check);
        this.moreListsIndicator = v.findViewById(R.id.onMoreListsIndicator);
        Context context = this.listContext.context;
        this.dialogHelper = new DialogHelper();
        v.setOnClickListener(this);
    }

    /**
     * Handles an item whose name appears in other lists. The indicator's tag, the current list
     * id and at least one match are required; otherwise it returns without doing anything.
     */
    public final void showAlsoInListsDialog(boolean bought) {
        View indicator = this.moreListsIndicator;
        if (indicator != null && indicator.getTag() != null && this.listContext.listId != null) {
            String tag = (String)this.moreListsIndicator.getTag();
            SparseArray<ListSummary> sparseArray = ShoppingDb.loadDuplicateItems(this.listContext.context, tag, this.listContext.listId);
            if (sparseArray.size() > 0) {
                // Once the user has opted out of the dialog, the change is applied silently only
                // when alwaysPerformChange is set; otherwise nothing happens.
                if (this.listContext.dontShowSameNameAgain) {
                    if (this.listContext.alwaysPerformChange) {
                        this.applyToLists(sparseArray, bought);
                    }
                } else {
                    // The editor is created here but is written only by the buttons that receive
                    // it.
                    SharedPreferences.Editor editor = this.preferencesHolder.preferences.edit();
                    DisplayMetrics displayMetrics = this.listContext.context.getResources().getDisplayMetrics();
                    // Unit 1 is dp, converted to pixels for the screen density: 6dp padding and
                    // 8dp spacing. At density 2.0 that gives 12px padding and 16px spacing, and
                    // the margin below is twice the spacing, 32px.
                    int padding = (int)TypedValue.applyDimension(1, 6.0f, displayMetrics);
                    int spacing = (int)TypedValue.applyDimension(1, 8.0f, displayMetrics);
                    Dialog dialog = new Dialog(this.listContext.context);
                    LinearLayout linearLayout = new LinearLayout(this.listContext.context);
                    // Vertical orientation stacks the texts and buttons top to bottom in the order
                    // they are added.
                    linearLayout.setOrientation(1);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    TextView textView = new TextView(this.listContext.context);
                    textView.setText(this.listContext.context.getString(R.string.also_in_lists_longer_explanation));
                    linearLayout.addView(textView);
                    TextView textView2 = new TextView(this.listContext.context);
                    StringBuilder stringBuilder = new StringBuilder();
                    String title = "";
                    // Joins the matching list titles with commas and takes the dialog title from
                    // the first entry's item title. For example, matches on lists A and B give "A,
                    // B".
                    for (int index = 0; index < sparseArray.size(); index++) {
                        int key = sparseArray.keyAt(index);
                        if (index > 0) {
                            stringBuilder.append(", ");
                        } else {
                            title = sparseArray.get(key).itemTitle;
                        }
                        stringBuilder.append(sparseArray.get(key).listTitle);
                    }
                    dialog.setTitle(title);
                    textView2.setText(this.listContext.context.getString(R.string.also_in_lists, stringBuilder.toString()));
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, the same for each
                    // block that gets a top margin.
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    int margin = spacing * 2;
                    layoutParams.setMargins(0, margin, 0, 0);
                    textView2.setGravity(16);
                    textView2.setLayoutParams(layoutParams);
                    Context context = this.listContext.context;
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.on_more_lists);
                    textView2.setCompoundDrawablePadding(padding);
                    textView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    linearLayout.addView(textView2);
                    TextView textView3 = new TextView(this.listContext.context);
                    textView3.setText(this.listContext.context.getString(R.string.also_in_lists_perform_same_action));
                    ViewGroup.MarginLayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.setMargins(0, margin, 0, 0);
                    textView3.setLayoutParams(layoutParams2);
                    linearLayout.addView(textView3);
                    Button button = new Button(this.listContext.context);
                    button.setText(this.listContext.context.getString(R.string.once));
                    button.setPadding(spacing, spacing, spacing, spacing);
                    ViewGroup.MarginLayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams3.setMargins(0, margin, 0, 0);
                    button.setLayoutParams(layoutParams3);
                    // The once button gets the matches, the bought state and the dialog, but no
                    // preference editor.
                    button.setOnClickListener(new SelectionConfirmListener(this, sparseArray, bought, dialog));
                    linearLayout.addView(button);
                    Button button2 = new Button(this.listContext.context);
                    button2.setText(this.listContext.context.getString(R.string.never));
                    button2.setPadding(spacing, spacing, spacing, spacing);
                    // The never button gets the editor and the dialog, but not the matches or the
                    // bought state.
                    button2.setOnClickListener(new PreferenceConfirmListener(this, editor, dialog));
                    linearLayout.addView(button2);
                    Button button3 = new Button(this.listContext.context);
                    button3.setText(this.listContext.context.getString(R.string.always));
                    button3.setPadding(spacing, spacing, spacing, spacing);
                    // The always button gets everything. After it stores both flags, later calls
                    // take the silent applyToLists branch above instead of building this dialog.
                    button3.setOnClickListener(new AlwaysClickListener(this, editor, sparseArray, bought, dialog));
                    linearLayout.addView(button3);
                    TextView textView4 = new TextView(this.listContext.context);
                    textView4.setText(this.listContext.context.getString(R.string.you_can_later_change_setting_in_preferences));
                    textView4.setGravity(1);
                    linearLayout.addView(textView4);
                    // The layout is set as the dialog's content only after all views and listeners
                    // are attached, and then the dialog is shown.
                    dialog.setContentView(linearLayout);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Sends one provider update per matching list, to BOUGHT_URI or UNBOUGHT_URI plus the id of the
     * item on that list. For example, item 12 with bought=true gives BOUGHT_URI/12. No values or selection are sent,
     * so the provider decides which rows change. An empty array sends nothing.
     */
    public final void applyToLists(SparseArray<ListSummary> sparseArray, boolean bought) {
        ContentResolver contentResolver = this.listContext.context.getContentResolver();
        for (int index = 0; index < sparseArray.size(); index++) {
            // Entries are visited by index in key order. Only each entry's itemId is used, not the
            // key.
            ListSummary lI = sparseArray.get(sparseArray.keyAt(index));
            Uri uri;
            if (bought) {
                long itemId = lI.itemId;
                uri = ListItemsContract.BOUGHT_URI.buildUpon().appendPath(String.valueOf(itemId)).build();
            } else {
                long itemId = lI.itemId;
                uri = ListItemsContract.UNBOUGHT_URI.buildUpon().appendPath(String.valueOf(itemId)).build();
            }
            contentResolver.update(uri, null, null, null);
        }
    }

    /**
     * Has no body, so a tap on the row registered in the constructor does nothing from this class.
     */
    @Override
    public final void onClick(View view) {}

    /**
     * Confirmation dialog for deleting one list item. The positive button runs the deletion, and
     * the negative button's listener does nothing, so the dialog just closes.
     */
    public static class DeleteItemDialogFragment
    extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(R.string.menu_delete_item_details);
            builder.setTitle(R.string.menu_delete_item);
            builder.setPositiveButton(R.string.affirmative, new DeleteOkClickListener());
            builder.setNegativeButton(R.string.negative, new NoOpNegativeClickListener());
            return builder.create();
        }

        private final class DeleteOkClickListener
        implements DialogInterface.OnClickListener {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Reads the id stored by DeleteItemClickListener; a missing argument yields 0.
                long listItemId = DeleteItemDialogFragment.this.getArguments().getLong("listItemID", 0L);

                Context context = DeleteItemDialogFragment.this.getContext();
                // In the items list activity, the item URI is that activity's intent data URI with
                // the item id appended. In the edit activity, the activity deletes its own item.
                // Other hosts delete nothing but still reach the snackbar and host checks below.
                if (context instanceof ShoppingListItemsListActivity) {
                    ShoppingListItemsListActivity activity = (ShoppingListItemsListActivity)context;
                    Uri uri = ContentUris.withAppendedId(activity.getIntent().getData(), listItemId);
                    activity.getContentResolver().delete(uri, null, null);
                } else if (context instanceof ShoppingListItemEditActivity) {
                    ((ShoppingListItemEditActivity)context).deleteItem();
                }
                // The snackbar is attached to the main_content view and skipped when the layout
                // has none.
                View view = DeleteItemDialogFragment.this.getActivity().getWindow().getDecorView().getRootView();
                if(view != null && view.findViewById(R.id.main_content) != null) {
                    Snackbar.make(view.findViewById(R.id.main_content),
                            R.string.menu_delete_item_toast_after, 0).show();
                }

                // Hosts implementing ListItemsHost reload their items. An edit activity is
                // finished, since its item has been deleted.
                if (DeleteItemDialogFragment.this.getActivity() instanceof ShoppingListListItemsFragment.ListItemsHost) {
                    ((ShoppingListListItemsFragment.ListItemsHost)DeleteItemDialogFragment.this.getActivity()).refresh();
                }

                if (DeleteItemDialogFragment.this.getActivity() instanceof ShoppingListItemEditActivity) {
                    DeleteItemDialogFragment.this.getActivity().finish();
                }
            }
        }

    }

    /**
     * Carries a copy or move request to CopyItemTask or MoveItemTask. It holds the source list id,
     * the label from ListTitles, the position tapped in the list dialog and the item id.
     */
    public static final class TransferRequest {
        public long listId;
        public String listName;
        public int which;
        public long itemId;
    }

    /**
     * Shows the titles of the lists other than the one in "listID". When the user picks one, it
     * starts CopyItemTask with the tapped position.
     */
    public static class CopyItemDialogFragment
    extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            // The titles are loaded on the calling thread while the dialog is built. entry is
            // final so the click handler can read its label.
            final ListTitles entry = ShoppingDb.loadTitlesExcluding(getArguments().getLong("listID", 0L), getContext());
            String[] strings = entry.items;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.menu_copy_item_to_another_list);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    long listId = CopyItemDialogFragment.this.getArguments().getLong("listID", 0L);
                    String listName = entry.label;
                    long itemId = CopyItemDialogFragment.this.getArguments().getLong("itemID", 0L);
                    FragmentActivity activity = CopyItemDialogFragment.this.getActivity();
                    AsyncTask<TransferRequest, Void, Void> task = new CopyItemTask(activity);
                    TransferRequest request = new TransferRequest();
                    request.listId = listId;
                    request.listName = listName;
                    // which is the tapped position in entry.items, e.g. 0 for the first title
                    // shown, not a list id.
                    request.which = which;
                    request.itemId = itemId;
                    task.execute(new TransferRequest[]{request});
                    // The task is started before the dialog is cancelled.
                    dialogInterface.cancel();
                }
            };
            builder.setItems(strings, listener);
            return builder.create();
        }
    }

    /**
     * Same flow as CopyItemDialogFragment, but with the move title, and it starts MoveItemTask on
     * a pick.
     */
    public static class MoveItemDialogFragment
    extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            final ListTitles entry = ShoppingDb.loadTitlesExcluding(getArguments().getLong("listID", 0L), getContext());
            String[] strings = entry.items;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.menu_move_item_to_another_list);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    long listId = MoveItemDialogFragment.this.getArguments().getLong("listID", 0L);
                    String listName = entry.label;
                    long itemId = MoveItemDialogFragment.this.getArguments().getLong("itemID", 0L);
                    FragmentActivity activity = MoveItemDialogFragment.this.getActivity();
                    AsyncTask<TransferRequest, Void, Void> task = new MoveItemTask(activity);
                    TransferRequest request = new TransferRequest();
                    request.listId = listId;
                    request.listName = listName;
                    // As in the copy dialog, which is the position in entry.items, not a list id.
                    request.which = which;
                    request.itemId = itemId;
                    task.execute(new TransferRequest[]{request});
                    dialogInterface.cancel();
                }
            };
            builder.setItems(strings, listener);
            return builder.create();
        }
    }
}
