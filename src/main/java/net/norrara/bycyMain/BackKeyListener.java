/*
 * On the Back key, clears dialogShowing and returns true so the dialog takes no further action on
 * it; other keys return false and pass through.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final StartActivity activity;

    BackKeyListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                activity.dialogShowing = false;
                return true;
        }
        return false;
    }
}
