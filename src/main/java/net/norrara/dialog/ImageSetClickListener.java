/*
 * Opens an ImageSettingsDialog that ignores Back, using the settings dialog's activity and data.
 * It then reports onCancel and dismisses the settings dialog.
 */
package net.norrara.dialog;

import android.view.View;

class ImageSetClickListener implements View.OnClickListener{
	final InputDialog dialog;
	
	ImageSetClickListener(InputDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		ImageSettingsDialog  imgset = new ImageSettingsDialog(dialog.activity,dialog.data);
		imgset.setOnKeyListener(new ImageSetBackKeyListener(this));
		imgset.show();
		dialog.callback.onCancel();
		dialog.dismiss();
	}

	
}
