/*
 * Opens the color picker on the current menu text color. Setting pickTarget to 2 makes
 * ImageSettingsDialog.onColorSelected store the picked color as menuTextColor.
 */
package net.norrara.dialog;

import android.view.View;

import net.norrara.bycy.ColorPickerDialog;

class TextColorClickListener implements View.OnClickListener {
	final ImageSettingsDialog dialog;
	
	TextColorClickListener(ImageSettingsDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.pickTarget = 2;
		new ColorPickerDialog(dialog.activity, dialog,dialog.settings.menuTextColor).show();
	}
}
