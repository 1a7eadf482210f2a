/*
 * Closes the dialog it was built with when the view it listens on is clicked, and does nothing
 * else.
 */
package app.lists.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissListener(final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }

} //
