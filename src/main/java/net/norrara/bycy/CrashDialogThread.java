/*
 * Shows the crash message on its own thread. When the host has an activity context it shows a
 * non-cancelable dialog through the host; otherwise it shows a long toast. The dialog's button
 * ends the process.
 */
package net.norrara.bycy;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Toast;

class CrashDialogThread extends Thread
{

	CrashHandler crashHandler;
    private final String message;
    
    CrashDialogThread(CrashHandler crashhandler, String message)
    {
        super();
        crashHandler=crashhandler;
        this.message = message;
    }

    public void run()
    {
    	AlertDialog.Builder b;
        // Prepares a Looper so a toast or dialog can be built on this new thread; loop() then
        // keeps the thread running to serve it.
        Looper.prepare();
        if(crashHandler.host.activityContext==null)
            Toast.makeText(crashHandler.context, "程序出错啦:" + message, Toast.LENGTH_LONG).show();
        else
        {
        	b = new AlertDialog.Builder(crashHandler.host.activityContext);
            b.setCancelable(false);
            b.setTitle("程序运行异常");
            b.setMessage(message);
            b.setPositiveButton("确定", new ExitClickListener(this));
            crashHandler.host.showDialog(b);
        }
        Looper.loop();
    }
}
