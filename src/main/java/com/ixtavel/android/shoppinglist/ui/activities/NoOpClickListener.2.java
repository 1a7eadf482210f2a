package com.ixtavel.android.shoppinglist.ui.activities;

import android.content.DialogInterface;

/**
 * Button listener that only lets the dialog close, since AlertDialog buttons dismiss it by
 * default.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Do nothing.
    }
}
