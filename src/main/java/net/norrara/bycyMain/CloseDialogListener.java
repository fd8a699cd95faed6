/*
 * Dialog button listener whose click does nothing, leaving the dialog to its own default handling.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    CloseDialogListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
