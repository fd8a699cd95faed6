/*
 * Resets the menu colors to a green background and black text. It then repaints the preview the
 * same way ImageSettingsDialog.onColorSelected does, adding 2097152000 to the background.
 */
package net.norrara.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import net.norrara.bycy.R;

class DefaultColorClickListener implements View.OnClickListener {
	
	final ImageSettingsDialog dialog;
	
	DefaultColorClickListener(ImageSettingsDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.settings.menuBackColor = Color.GREEN;
		dialog.settings.menuTextColor = Color.BLACK;
		TextView preview = (TextView) dialog
				.findViewById(R.id.btn_imageset_preview);
		preview.setTextColor(dialog.settings.menuTextColor);
		preview.setBackgroundColor(2097152000+ dialog.settings.menuBackColor);
	}
	
}
