/*
 * Lets the user choose which items and attributes to share, then builds a plain-text copy of one
 * shopping list and hands it to the system share chooser. The checkbox listeners write the public
 * flags, and the send button's listener reads them when it queries the list items, formats them
 * grouped by category and adds a count footer. The list id comes from the activity's intent data
 * uri, the sort order from the "listCurrentSortOrder" argument and the currency from shared
 * preferences.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixtavel.android.shoppinglist.R;

import app.data.ListItemsContract;
import app.db.AppUtils;

public class SendListDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read at send time for the currency override.
     */
    public SharedPreferences prefs;
    /**
     * The two checkbox listeners keep onlyMarked and onlyNotMarked from both being true; with both
     * false, every item is sent.
     */
    public boolean onlyMarked;
    public boolean onlyNotMarked;
    /**
     * Starts true to match the checkbox that onCreateDialog checks; showNote and showPrice start
     * false and change only through their checkbox clicks.
     */
    public boolean showNameAndQuantity = true;
    public boolean showNote;
    public boolean showPrice;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = getActivity().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogLayout = inflater.inflate(R.layout.alert_dialog_send_list, null);
        builder.setView(dialogLayout);
        builder.setTitle(R.string.menu_send_list);


        final CheckBox onlyMarkedBox = (CheckBox) dialogLayout.findViewById(R.id.chk_only_marked);
        final CheckBox onlyNotMarkedBox = (CheckBox) dialogLayout.findViewById(R.id.chk_only_not_marked);
        // setChecked on the other box does not fire its OnClickListener, so the other flag is
        // cleared here as well. Unchecking a box leaves the other box untouched.
        onlyMarkedBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onlyMarked = ((CheckBox)v).isChecked();
                if (((CheckBox)v).isChecked()) {
                    onlyNotMarkedBox.setChecked(false);
                    onlyNotMarked = false;
                }
            }
        });
        onlyNotMarkedBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onlyNotMarked = ((CheckBox)v).isChecked();
                if (((CheckBox)v).isChecked()) {
                    onlyMarkedBox.setChecked(false);
                    onlyMarked = false;
                }
            }
        });

        final CheckBox showNameCheckbox = (CheckBox) dialogLayout.findViewById(R.id.chk_attr_item_name_and_quantity);
        showNameCheckbox.setChecked(true);
        showNameCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNameAndQuantity = ((CheckBox)v).isChecked();
            }
        });

        final CheckBox showPriceCheckbox = (CheckBox) dialogLayout.findViewById(R.id.chk_attr_item_price);
        showPriceCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrice = ((CheckBox)v).isChecked();
            }
        });

        final CheckBox showNoteCheckbox = (CheckBox) dialogLayout.findViewById(R.id.chk_attr_item_note);
        showNoteCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNote = ((CheckBox)v).isChecked();
            }
        });

        // Created before the send listener is attached so that both buttons in the custom layout
        // can dismiss it; they are layout views, not dialog buttons.
        final AlertDialog dialog = builder.create();
        Button sendListBtn = (Button)dialogLayout.findViewById(R.id.btn_send_list);
        sendListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                FragmentActivity activity = getActivity();
                // A missing override passes null to AppUtils.currencyOrDefault; the result is
                // appended after each price.
                String currency = AppUtils.currencyOrDefault(prefs.getString("override_currency_from_preference", null));
                String sortOrder = getArguments().getString("listCurrentSortOrder");
                String shoppingListText;
                // the list id is the second path segment of the activity's data uri
                if (activity.getIntent() != null && activity.getIntent().getData() != null
                        && activity.getIntent().getData().getPathSegments().size() > 1
                        && TextUtils.isDigitsOnly(activity.getIntent().getData().getPathSegments().get(1))) {
                    // The text starts with the prefix string and ". ", and each row then adds its
                    // own line.
                    String text = activity.getString(R.string.smsBodyPrefix) + ". ";
                    String defaultItemName = activity.getString(R.string.default_item_name);
                    // Fallback labels for SLIUNITTYPE when a row has no UTTITLE.
                    ArrayAdapter<CharSequence> unitTypes = ArrayAdapter.createFromResource(activity,
                            R.array.unit_types, android.R.layout.simple_spinner_item);
                    String[] selectionArgs = {String.valueOf(activity.getIntent().getData().getPathSegments().get(1))};
                    // This column order fixes the indices read below: 0 title, 1 quantity, 2
                    // bought, 3 unit type, 4 unit title, 5 category title, 6 note, 7 price.
                    String[] projection = {"SLITITLE", "SLIQUANTITY", "SLIBOUGHT", "SLIUNITTYPE", "UTTITLE", "CTITLE",
                            "SLINOTE", "SLIPRICE"};
                    // Appended to the list-id selection; with neither filter set, the selection
                    // matches every item of the list.
                    String boughtFilter = onlyMarked ? " AND listitems.SLIBOUGHT = 1"
                            : onlyNotMarked ? " AND listitems.SLIBOUGHT = 0" : "";
                    // A null sort argument falls back to sorting by category title, then by item
                    // title ignoring case.
                    Cursor cursor = activity.getContentResolver().query(ListItemsContract.CONTENT_URI, projection,
                            "listitems.SLISHOPPING_LIST_ID = ?" + boughtFilter, selectionArgs,
                            sortOrder == null ? "CTITLE ASC, UPPER(listitems.SLITITLE) ASC" : sortOrder);
                    int boughtCount = 0;
                    int itemCount = 0;
                    String currentCategory = "";
                    try {
                        while (cursor.moveToNext()) {
                            boolean bought;
                            // Only the value 1 counts as bought; null or any other value is
                            // treated as open.
                            if (!cursor.isNull(2) && cursor.getInt(2) == 1) {
                                bought = true;
                                boughtCount++;
                            } else {
                                bought = false;
                            }
                            boolean newCategory;
                            // A non-null category that differs, ignoring case, from the previous
                            // one adds a blank line and a heading; any other row just starts a new
                            // line, except the first row. Example: Dairy/Milk, Dairy/Butter,
                            // Fruit/Apple gives a Dairy heading over two lines, a blank line, then
                            // a Fruit heading. A null category leaves the previous heading in
                            // effect, and on the first row the item stays on the prefix line.
                            if (!cursor.isNull(5) && cursor.getString(5).compareToIgnoreCase(currentCategory) != 0) {
                                currentCategory = cursor.getString(5);
                                text = text + "\n" + "\n";
                                newCategory = true;
                            } else {
                                if (!cursor.isFirst()) {
                                    text = text + "\n";
                                }
                                newCategory = false;
                            }
                            if (newCategory && !cursor.isNull(5)) {
                                text = text + "-- " + cursor.getString(5) + " --\n";
                            }
                            // Writes the name (or the default item name), then the quantity, then
                            // the unit title. When the unit title is null, it writes the resource
                            // label at the SLIUNITTYPE index, provided that index lies from 0 to
                            // count-1.
                            if (showNameAndQuantity) {
                                if (!cursor.isNull(0)) {
                                    text = text + cursor.getString(0) + " ";
                                } else {
                                    text = text + defaultItemName + " ";
                                }
                                if (!cursor.isNull(1)) {
                                    text = text + cursor.getString(1) + " ";
                                }
                                if (!cursor.isNull(4)) {
                                    text = text + cursor.getString(4);
                                } else if (!cursor.isNull(3) && cursor.getInt(3) >= 0
                                        && unitTypes.getCount() > cursor.getInt(3)) {
                                    text = text + unitTypes.getItem(cursor.getInt(3));
                                }
                            }
                            // The bought marker is written even when name and quantity are hidden.
                            text = text + (bought ? " (+) " : " (-) ");
                            if (showNote && !cursor.isNull(6) && !TextUtils.isEmpty(cursor.getString(6))) {
                                text = text + "'" + cursor.getString(6) + "'";
                            }
                            // The price is shown only when it is enabled, present and non-zero. It
                            // is formatted with two decimals in the default locale and followed by
                            // the currency, so 2.5 becomes ", 2.50 " plus the currency.
                            if (showPrice && !cursor.isNull(7) && !TextUtils.isEmpty(cursor.getString(7))
                                    && cursor.getFloat(7) != 0.0F) {
                                text = text + ", " + String.format("%.2f", Float.valueOf(cursor.getFloat(7))) + " " + currency;
                            }
                            // Counts every row returned, so with a bought filter it counts only
                            // the matching items.
                            itemCount++;
                        }
                    } finally {
                        cursor.close();
                    }
                    shoppingListText = text + "\n";
                    // the footer is only added when the whole list is sent
                    if (!onlyMarked && !onlyNotMarked) {
                        StringBuilder footerBuilder;
                        String footer;
                        // Inside this block onlyMarked is false, so the condition reduces to
                        // itemCount != 0. For example, 5 items with 2 bought give two newlines,
                        // then the first footer string, 5, the second string, 2 and the third
                        // string, joined by spaces.
                        if (itemCount != 0 && (itemCount != boughtCount || !onlyMarked)) {
                            if (onlyMarked) {
                                footerBuilder = new StringBuilder(shoppingListText + " " + "\n\n");
                                footerBuilder.append(activity.getString(R.string.smsFooter));
                                footerBuilder.append(" ");
                                footer = String.valueOf(itemCount - boughtCount);
                            } else {
                                footerBuilder = new StringBuilder(shoppingListText + "\n\n");
                                footerBuilder.append(activity.getString(R.string.emailFooterFirst));
                                footerBuilder.append(" ");
                                footerBuilder.append(String.valueOf(itemCount));
                                footerBuilder.append(" ");
                                footerBuilder.append(activity.getString(R.string.emailFooterSecond));
                                footerBuilder.append(" ");
                                footerBuilder.append(String.valueOf(boughtCount));
                                footerBuilder.append(" ");
                                footer = activity.getString(R.string.emailFooterThird);
                            }
                        } else {
                            // Reached here with zero items, which appends the emailNoItems string
                            // directly after the list text.
                            footerBuilder = new StringBuilder(shoppingListText);
                            footer = activity.getString(itemCount == 0 ? R.string.emailNoItems
                                    : R.string.smsAllItemsBought);
                        }
                        shoppingListText = footerBuilder.append(footer).toString();
                    }
                } else {
                    // Without a numeric list id the chooser still opens, with empty text.
                    shoppingListText = "";
                }
                // Sends ACTION_SEND as text/plain through a chooser titled like the dialog; the
                // dialog closes once the chooser has been started.
                sendIntent.putExtra(Intent.EXTRA_TEXT, shoppingListText);
                sendIntent.setType("text/plain");
                Intent return_intent = Intent.createChooser(sendIntent, getString(R.string.menu_send_list));
                startActivity(return_intent);
                dialog.dismiss();
            }
        });
        // The close button only dismisses the dialog; nothing is sent.
        Button defaultCurrencyBtn = (Button)dialogLayout.findViewById(R.id.btn_close);
        defaultCurrencyBtn.setOnClickListener(new DismissOnClickListener(dialog));
        return dialog;
    }

}
