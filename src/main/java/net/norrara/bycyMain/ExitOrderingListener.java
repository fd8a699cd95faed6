/*
 * Dialog button listener that switches the activity to page 64, whatever button index it receives.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class ExitOrderingListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    ExitOrderingListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showPage(64);
    }
}
