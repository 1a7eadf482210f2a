/*
 * Lets the user pick a sort order for a shopping list's items and where marked items go. The
 * current values live in the fragment arguments: listCurrentSortOrder (0 category order, 1 new on
 * top, 2 item name, 3 category name; default 1) and listCurrentMoveMarkedItemsBehav (0 none, 1
 * top, 2 bottom; default 0). Choosing a radio button applies a changed order through the host
 * ShoppingListItemsListActivity and closes. The two checkboxes only rewrite the move-marked code
 * in the arguments, and close applies it along with the current order.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;

public class ItemSortDialogFragment extends DialogFragment {
/**
 * Mirror the two checkboxes after a click. Both start false whatever the arguments say, and the
 * click handlers keep at most one of them true.
 */
public boolean moveMarkedToBottom,moveMarkedToTop;



    /**
     * Reads the move-marked code from the arguments, 0 when absent; the arguments must not be
     * null.
     */
    public final int getMoveMarkedBehaviour() {
        return getArguments().getInt("listCurrentMoveMarkedItemsBehav", 0);
    }

    /**
     * Reads the sort order code from the arguments; when absent it is 1, so the new-on-top button
     * starts checked.
     */
    public final int getSortOrder() {
        return getArguments().getInt("listCurrentSortOrder", 1);
    }
    /**
     * Turns the two flags into a code: bottom gives 2, top gives 1, neither gives 0. Bottom is
     * checked first, so it wins if both were ever true.
     */
    public static void saveMoveMarkedBehaviour( ItemSortDialogFragment fragment){
        if (fragment.moveMarkedToBottom) {
            // Writes into the arguments bundle itself, so later getMoveMarkedBehaviour calls,
            // including the ones the radio handlers pass on, see the new code.
            fragment.getArguments().putInt("listCurrentMoveMarkedItemsBehav", 2);
            return;
        }
        if (fragment.moveMarkedToTop) {
            fragment.getArguments().putInt("listCurrentMoveMarkedItemsBehav", 1);
            return;
        }
        fragment.getArguments().putInt("listCurrentMoveMarkedItemsBehav", 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getActivity().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.alert_dialog_choose_list_sorting, null);
        builder.setView(v);
        builder.setTitle(R.string.title_sort_by);
        final AlertDialog dialog = builder.create();

        RadioButton rb_CategoryOrder = (RadioButton) v.findViewById(R.id.radio_category_order);
        RadioButton rb_NewOnTop = (RadioButton) v.findViewById(R.id.radio_new_on_top);
        RadioButton rb_ItemName = (RadioButton) v.findViewById(R.id.radio_item_name);
        RadioButton rb_CategoryName = (RadioButton) v.findViewById(R.id.radio_category_name);

        final CheckBox chkboxMoveMarkedToBottom = (CheckBox) v.findViewById(R.id.chk_move_marked_to_bottom_of_list);
        final CheckBox chkboxMoveMarkedToTop = (CheckBox) v.findViewById(R.id.chk_move_marked_to_top_of_list);

        // Each radio button starts checked only when its code equals the stored order, so exactly
        // one is checked for codes 0 to 3.
        rb_CategoryOrder.setChecked(getSortOrder() ==  0);
        rb_CategoryOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies only a changed order, and only when getActivity() is a
                // ShoppingListItemsListActivity. The dialog closes either way.
                if (getSortOrder() != 0 && getActivity() != null && getActivity() instanceof ShoppingListItemsListActivity) {
                    ((ShoppingListItemsListActivity) getActivity())
                            .applySortOrder(0, getMoveMarkedBehaviour());
                }
                dialog.dismiss();
            }
        });

        rb_NewOnTop.setChecked(1 ==  getSortOrder());
        rb_NewOnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the category-order button, here for code 1.
                if (getSortOrder() != 1 && getActivity() != null && getActivity() instanceof ShoppingListItemsListActivity) {
                    ((ShoppingListItemsListActivity) getActivity()).applySortOrder(1, getMoveMarkedBehaviour());
                }
                dialog.dismiss();
            }
        });

        rb_ItemName.setChecked(2 ==  getSortOrder());
        rb_ItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getSortOrder() != 2 && getActivity() != null && getActivity() instanceof ShoppingListItemsListActivity) {
                    ((ShoppingListItemsListActivity) getActivity()).applySortOrder(2, getMoveMarkedBehaviour());
                }
                dialog.dismiss();
            }
        });

        rb_CategoryName.setChecked(3 ==  getSortOrder());
        rb_CategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSortOrder() != 3 && getActivity() != null && getActivity() instanceof ShoppingListItemsListActivity) {
                    ((ShoppingListItemsListActivity) getActivity()).applySortOrder(3,getMoveMarkedBehaviour());
                }
                dialog.dismiss();
            }
        });

        // Initial check state comes from the arguments, not from the fields, which are still
        // false.
        chkboxMoveMarkedToBottom.setChecked(getMoveMarkedBehaviour() ==  2);
        chkboxMoveMarkedToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMarkedToBottom = ((CheckBox) v).isChecked();
                // Keeps the boxes exclusive. Calling setChecked in code does not fire the other
                // box's click listener, so its field is cleared here by hand.
                if (((CheckBox) v).isChecked()) {
                    chkboxMoveMarkedToTop.setChecked(false);
                    moveMarkedToTop = false;
                }
                // Saved on every click, so unchecking the only checked box stores 0.
                saveMoveMarkedBehaviour(ItemSortDialogFragment.this);
            }
        });



        chkboxMoveMarkedToTop.setChecked(getMoveMarkedBehaviour() ==  1);
        chkboxMoveMarkedToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMarkedToTop = ((CheckBox) v).isChecked();
                // Mirror of the bottom-box handler: checking top clears bottom in both the view
                // and the field.
                if (((CheckBox) v).isChecked()) {
                    chkboxMoveMarkedToBottom.setChecked(false);
                    moveMarkedToBottom = false;
                }saveMoveMarkedBehaviour(ItemSortDialogFragment.this);
            }
        });

        Button btnClose = (Button)v.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the radio buttons, close always applies, even with an unchanged order, so
                // checkbox changes made in this dialog take effect.
                if (getActivity() != null && getActivity() instanceof ShoppingListItemsListActivity) {
                    ((ShoppingListItemsListActivity) getActivity())
                            .applySortOrder(getSortOrder(), getMoveMarkedBehaviour());
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
