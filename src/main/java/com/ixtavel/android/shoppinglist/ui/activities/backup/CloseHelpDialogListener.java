/*
 * Empty click handler for the help dialog's close button, which AlertDialog dismisses
 * automatically.
 */
package com.ixtavel.android.shoppinglist.ui.activities.backup;

import android.content.DialogInterface;

public final class CloseHelpDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}

}
