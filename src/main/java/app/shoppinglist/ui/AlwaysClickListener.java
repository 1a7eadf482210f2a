/*
 * Handles the "always" button of the dialog that ItemViewHolder.showAlsoInListsDialog builds. It
 * stores in preferences, and on the shared ListContext, that the dialog should not be shown again
 * and that the change should always be applied. It then applies the bought state to the matching
 * lists and closes the dialog.
 */
package app.shoppinglist.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.View;

public final class AlwaysClickListener implements View.OnClickListener
{

    public final ItemViewHolder holder;
    public final SharedPreferences.Editor editor;
    public final SparseArray lists;
    public final boolean bought;
    public final Dialog dialog;

    @Override
    public final void onClick(View view)
    {
        SharedPreferences.Editor ed = this.editor;
        // Both flags are set on the editor and on the in-memory ListContext, so the open list
        // follows the choice at once. commit writes them before the lists are updated. With a null
        // editor, only the list update and the dismiss run.
        if(ed != null)
        {
            ed.putBoolean("same_name_item_on_more_lists_dontshowagain", true);
            holder.listContext.dontShowSameNameAgain = true;
            this.editor.putBoolean("checkbox_preference_always_perform_change_to_mark_to_same_item_name_in_all_lists", true);
            holder.listContext.alwaysPerformChange = true;
            this.editor.commit();
        }
        holder.applyToLists(lists, bought);
        dialog.dismiss();
    }

    public AlwaysClickListener(ItemViewHolder holder, SharedPreferences.Editor editor, SparseArray lists, boolean bought, Dialog dialog)
    {
        this.holder = holder;
        this.editor = editor;
        this.lists = lists;
        this.bought = bought;
        this.dialog = dialog;
    }
}
