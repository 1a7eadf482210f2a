package com.ixtavel.android.shoppinglist.ui.activities;

import android.content.DialogInterface;

/**
 * Negative dialog button; the dialog closes itself, so nothing is done.
 * Button listener that only lets the dialog close, since AlertDialog buttons dismiss it by
 * default.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing.
	}
}
