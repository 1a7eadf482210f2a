package popup;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a {@link SelectionMode} popup: the label and icon it shows, and the action run when
 * it is tapped.
 */
public final class ListOption {
    public String label;
    public Drawable icon;
    public View.OnClickListener action;
}
