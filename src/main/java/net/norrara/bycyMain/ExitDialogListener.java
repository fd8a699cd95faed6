/*
 * Dialog button listener that logs the operator out by blanking the stored code, name and
 * password, persists that through saveSettings and then ends the process.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    
    final StartActivity activity;
    
    ExitDialogListener(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset Login
        activity.posData.userCode = "";
        activity.posData.userName = "";
        activity.posData.userPass = "";
        // Settings are saved before System.exit because nothing after the exit call runs.
        activity.posData.saveSettings();
        // exit
        System.exit(0);
    }
}
