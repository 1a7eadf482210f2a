package com.ixtavel.android.shoppinglist.ui.activities.sync;

import android.content.DialogInterface;

public final class HelpDialogCloseListener implements DialogInterface.OnClickListener
{
    /**
     * An AlertDialog button dismisses the dialog itself, so closing needs no code.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do when the close button is pressed
    }

}
