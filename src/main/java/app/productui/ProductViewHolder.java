/*
 * Caches a row's checkbox and title views, looked up once by id when the holder is built; id stays
 * 0 until a caller assigns it.
 */
package app.productui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtavel.android.shoppinglist.R;

public final class ProductViewHolder {
    public CheckBox checkBox = null;
    public long id;
    public TextView titleView = null;

    public ProductViewHolder(View view) {
        CheckBox checkButton = (CheckBox) view.findViewById(R.id.check);
        this.checkBox = checkButton;
        TextView textView = (TextView) view.findViewById(R.id.title);
        this.titleView = textView;
    }
}
