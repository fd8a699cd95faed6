/*
 * Consumes the Back key so the Wi-Fi dialog cannot be closed with it. Every other key returns
 * false and is handled as usual.
 */
package net.norrara.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WifiBackKeyListener implements DialogInterface.OnKeyListener {
	final WifiClickListener parent;
	WifiBackKeyListener(WifiClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return false;
	}
}
