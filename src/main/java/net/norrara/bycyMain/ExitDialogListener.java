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
        activity.posData.operatorName = "";
        activity.posData.operatorCode = "";
        activity.posData.operatorPassword = "";
        activity.posData.saveLogin();
        // exit
        System.exit(0);
    }
}
