/*
 * Dialog button listener that ignores the click, leaving the dialog's own dismissal as its only
 * effect.
 */
package com.ixtavel.android.shoppinglist.ui.activities;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Do nothing.
    }
}
