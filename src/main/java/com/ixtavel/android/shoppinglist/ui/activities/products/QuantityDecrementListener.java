/*
 * Click handler for the quantity minus button: it finds the quantity field through the button's
 * parent and lowers a numeric value by one, with toasts for empty text or results of zero or
 * below.
 */
package com.ixtavel.android.shoppinglist.ui.activities.products;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.android.shoppinglist.R;

public final class QuantityDecrementListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        View relativeLayout = (View) v.getParent();
        final TextView textView = (TextView) relativeLayout.findViewById(R.id.quantity);

        if (textView.length() == 0) {
            Toast.makeText(v.getContext(), R.string.toast_quantity_empty, Toast.LENGTH_SHORT).
                    show();
            return;
        }
        try {
            Float.valueOf(textView.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // Example: "1" gives 0 and is rejected; "1.5" gives 0.5 and shows "0.5"; "3" shows "2".
        // Non-numeric text returned silently above.
        if (Float.valueOf(textView.getText().toString()) - 1 <= 0) {
            Toast.makeText(v.getContext(), R.string.toast_cant_substract_from_less_than_zero, Toast.LENGTH_SHORT).
                    show();
            return;
        } else {
            Float f = Float.valueOf(textView.getText().toString());
            f -= 1;
            textView.setText((f.intValue() < f) ? f.toString() : String.valueOf(f.intValue()));
            return;
        }
    }

}
