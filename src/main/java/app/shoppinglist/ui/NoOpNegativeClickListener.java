/*
 * Dialog button listener with no body, so the button only closes the dialog as AlertDialog buttons
 * do by default.
 */
package app.shoppinglist.ui;

import android.content.DialogInterface;

public final class NoOpNegativeClickListener implements DialogInterface.OnClickListener {
    public NoOpNegativeClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
