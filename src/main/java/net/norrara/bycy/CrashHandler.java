/*
 * Catches uncaught exceptions for the app. install registers the singleton as the default handler.
 * Each crash builds a short message from the frames that contain "bypos" and shows it through
 * CrashDialogThread. It then records the full trace to a timestamped file, standard output and the
 * host's log. install must run before a crash, because it sets the context used by saveLog's error
 * toast and the dialog thread's toast.
 */
package net.norrara.bycy;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    Context context;
    public PosDatabase host;
	private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance; 
 
   
    private CrashHandler(PosDatabase ctx) {  

    	host = ctx; 
    }  
	/**
	 * Only the first call creates the instance; later calls return it and ignore their argument.
	 */
	public static CrashHandler getInstance(PosDatabase ctx) {
    	  if (instance == null) {
    		  instance = new CrashHandler(ctx);  
    	  }
    	  return instance;
	    }
	   public static void saveLog(Context context, String content) {
		    try {
		      File rootFile = Environment.getExternalStorageDirectory();
		      String rootPath = rootFile.getPath() + "/log";
		      File rootFolder = new File(rootPath);
		      if (!rootFolder.exists()) {
		        rootFolder.mkdirs();
		      }
		      // The name holds only month through second, so two logs written in the same second
		      // share a file name and the later write replaces the earlier one.
		      SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		      Date now = new Date();
		      String fileName = rootFolder.toString()
		          + "/err" + format.format(now) + ".txt";
		      FileWriter fw = new FileWriter(fileName);
		      try {
		        fw.write(content);
		      } finally {
		        fw.close();
		      }
		    } catch (final Exception ex) {
		      // A crashing thread may have no Looper, so the toast is shown from the main one.
		      new Handler(Looper.getMainLooper()).post(new Runnable() {
		        public void run() {
		          Toast.makeText(context, "记录文件错误失败:" + ex.getMessage(),
		              Toast.LENGTH_LONG).show();
		        }
		      });
		    }
	   }
	private boolean handleException(Throwable ex) {
		    if (ex != null) {
		        StackTraceElement[] arr = ex.getStackTrace();
		        String errMessage = "";
		        errMessage+="错误类型："+ex.toString()+"\n";
		        errMessage+="错误信息："+ex.getMessage()+"\n";
		        errMessage+="修改提示：";
		        for (StackTraceElement el : arr) {
		        	String elStr=el.toString();
		        	int byposIndex=elStr.indexOf("bypos");
		        	// Keeps only frames whose text contains "bypos" after its first character; all
		        	// other frames appear only in the saved full trace.
		        	if (byposIndex>0){
			        	errMessage += el.toString() + "\n";
		        		
		        	}
		        }
            	CrashDialogThread cd=new CrashDialogThread(this,errMessage);
            	cd.start();
		        reportError(ex);
		        return true;
		    }
		    return true;
		}
	
	  
		  private String reportError(Throwable e) 
		  {
			  Writer info = new StringWriter(); 
			  PrintWriter printWriter = new PrintWriter(info);
			  e.printStackTrace(printWriter);
			  // Each cause is also printed as a separate full trace after the main one.
			  for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
				  cause.printStackTrace(printWriter);
			  }
			  String result = info.toString();
			  saveLog(context,result);
			  System.out.println(result);

			  printWriter.close();
              host.writeLog(result);
			  return null;
	    }
		
	public void install(Context ctx) {
		context=ctx;
	      // The previous default handler is kept before this one replaces it, so uncaughtException
	      // can pass crashes on to it.
	      defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	      Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && defaultHandler != null) {
	       defaultHandler.uncaughtException(thread, ex);
	    } 
	}
}
