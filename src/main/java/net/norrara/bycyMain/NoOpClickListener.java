/*
 * Dialog button listener whose click does nothing, leaving the dialog to its own default handling.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    NoOpClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
