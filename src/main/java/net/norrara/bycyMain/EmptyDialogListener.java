/*
 * Dialog button listener whose click does nothing, so pressing the button only lets the dialog
 * close as usual.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
    
    final StartActivity activity;
    
    EmptyDialogListener(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
