package net.norrara.bycyMain;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    ConfirmClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming only switches the page shown; nothing is sent.
        activity.showPage(64);
    }
}
