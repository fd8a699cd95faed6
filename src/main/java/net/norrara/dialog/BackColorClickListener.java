/*
 * Opens the color picker on the current menu background color. Setting pickTarget to 1 makes the
 * dialog's onColorSelected store the picked color as menuBackColor.
 */
package net.norrara.dialog;

import android.view.View;

import net.norrara.bycy.ColorPickerDialog;

class BackColorClickListener implements View.OnClickListener {
	final ImageSettingsDialog dialog;
	
	BackColorClickListener(ImageSettingsDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.pickTarget = 1;
		new ColorPickerDialog(dialog.activity, dialog,
				dialog.settings.menuBackColor).show();
	}
}
