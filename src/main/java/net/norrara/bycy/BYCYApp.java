/*
 * Application subclass that creates one shared PosDatabase when the process starts, loads its
 * settings and sets its image directory to the external storage root. It then installs a crash
 * handler that is given that same state object.
 */
package net.norrara.bycy;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import net.norrara.bycyMain.StartActivity;

public class BYCYApp extends Application {
	public PosDatabase state; //保存于Application中的全局变量
	public StartActivity mainActivity;
	
    public PosDatabase getState() {
        return state;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        state = new PosDatabase(this);
        state.loadSettings();
        File externalDir = Environment.getExternalStorageDirectory();
        state.imageDir = externalDir.getPath();
        CrashHandler crashHandler = CrashHandler.getInstance(state);  
        crashHandler.install(this);
    }
}
