/*
 * Opens a WifiDialog that ignores Back, then reports onCancel and dismisses the settings dialog
 * that launched it.
 */
package net.norrara.dialog;

import android.view.View;

class WifiClickListener implements View.OnClickListener {
	final InputDialog dialog;
	
	WifiClickListener(InputDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		WifiDialog  wifi = new  WifiDialog(dialog.activity);
		wifi.setOnKeyListener(new WifiBackKeyListener(this));
		wifi.show();
		dialog.callback.onCancel();
		dialog.dismiss();
	}

	
}
