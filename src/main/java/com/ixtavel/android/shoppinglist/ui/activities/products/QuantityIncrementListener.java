/*
 * Click handler for the quantity plus button: it finds the quantity field through the button's
 * parent and raises a numeric value by one, showing a toast when the field is empty.
 */
package com.ixtavel.android.shoppinglist.ui.activities.products;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.android.shoppinglist.R;

public final class QuantityIncrementListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        View relativeLayout = (View) v.getParent();
        // The quantity field must share the clicked button's parent view.
        final TextView textView = (TextView) relativeLayout.findViewById(R.id.quantity);

        if (textView.length() == 0) {
            Toast.makeText(v.getContext(), R.string.toast_quantity_empty, Toast.LENGTH_SHORT).show();
        } else {
            // Non-numeric text is left as it is. Whole results drop the decimal part:
            // "2" becomes 3.0 and shows "3", while "2.5" shows "3.5".
            Float f;
            try {
                f = Float.valueOf(textView.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            f += 1;
            textView.setText((f.intValue() < f) ? f.toString() : String.valueOf(f.intValue()));
        }
    }

}
