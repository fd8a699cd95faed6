/*
 * Runnable that dismisses the dialog it was built with, for posting when the dialog should close
 * later.
 */
package net.norrara.bycyMain;

import android.app.Dialog;

class DismissDialogRunnable implements Runnable {
    final StartActivity activity;
    private final Dialog dialog;

    DismissDialogRunnable(StartActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
