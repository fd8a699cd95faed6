/*
 * Handles the crash dialog's button by killing the app's own process, followed by System.exit with
 * code 10.
 */
package net.norrara.bycy;

import android.content.DialogInterface;

class ExitClickListener implements android.content.DialogInterface.OnClickListener
{

	final CrashDialogThread thread;
    ExitClickListener(CrashDialogThread crashdialogthread)
    {
        thread = crashdialogthread;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    	android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
    }
}
