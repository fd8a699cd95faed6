package net.norrara.bycyMain;

import android.content.DialogInterface;

// Blank Dialog button listener - do nothing
class NoOpDialogListener implements DialogInterface.OnClickListener {

    /**
     * An AlertDialog closes on its own after a button press, so nothing needs doing here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
	// Do nothing
    }
}
