package popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu of {@link ListOption}s for one row, one option per line in the order they were added.
 * Tapping an option runs its action; the action then calls {@link #onSelectionChanged()}, which
 * closes the popup.
 */
public final class SelectionMode implements ItemSelectionListener {

    /**
     * Mode that drops the popup down from its anchor (or up, when there is no room below). Any
     * other mode shows it in the middle of the anchor's window.
     */
    private static final int MODE_DROP_DOWN = 4;

    public final View anchor;
    public final List<ListOption> options = new ArrayList<ListOption>();
    public int mode;
    public PopupWindow popup;

    public SelectionMode(View anchor) {
        this.anchor = anchor;
    }

    public void addOption(ListOption option) {
        this.options.add(option);
    }

    public void show() {
        Context context = this.anchor.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f,
                context.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        for (ListOption option : this.options) {
            TextView row = new TextView(context);
            row.setText(option.label);
            row.setCompoundDrawablesWithIntrinsicBounds(option.icon, null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(option.action);
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        this.popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The theme's popup background; with a background set, a touch outside closes the popup.
        TypedArray array = context.obtainStyledAttributes(new int[] { android.R.attr.popupBackground });
        this.popup.setBackgroundDrawable(array.getDrawable(0));
        array.recycle();
        this.popup.setOutsideTouchable(true);
        if (this.mode == MODE_DROP_DOWN) {
            this.popup.showAsDropDown(this.anchor);
        } else {
            this.popup.showAtLocation(this.anchor, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onSelectionChanged() {
        if (this.popup != null) {
            this.popup.dismiss();
        }
    }
}
