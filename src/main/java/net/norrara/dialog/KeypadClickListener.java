package net.norrara.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.norrara.bycy.R;

/**
 * Numeric keypad handler. It edits whichever EditText has focus, and the focused view must be an
 * EditText.
 */
class KeypadClickListener implements View.OnClickListener {
	final ImageSettingsDialog dialog;

	KeypadClickListener(ImageSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		EditText editText = (EditText) dialog.getCurrentFocus();
		if (editText == null)
			return;
		String text = editText.getText().toString();
		Object tag = editText.getTag();
		if (tag != null) {
			String val = tag.toString();
			// A tag of "ALL" makes the first key replace the whole text. Clearing the tag lets
			// later keys edit normally.
			if (val != null && val.equals("ALL")) {
				text = "";
				editText.setTag("");
			}
		}
		ImageView button;
		switch (view.getId()) {
		case R.id.num_exit:
			text = "";
			// The field is still set to the empty text after cancel.
			dialog.cancel();
			break;
		case R.id.num_c:
			if (text.length() > 0)
				text = text.substring(0, text.length() - 1);
			break;
		case R.id.num_ac:
			text = "";
			break;
		case R.id.num_minus:
		// Minus and dot keys leave the text unchanged.
		case R.id.num_dot:
			break;
		case R.id.num_ok:
			// Integer.parseInt throws NumberFormatException on an empty field, so all three fields
			// need digits before saving.
			dialog.settings.pageCount = Integer.parseInt(dialog.pageCountEdit
					.getText().toString());
			dialog.settings.lineCount = Integer.parseInt(dialog.lineCountEdit
					.getText().toString());
			dialog.settings.imageHeight = Integer.parseInt(dialog.imageHeightEdit
					.getText().toString());
			if (dialog.doubleQtyCheck.isChecked())
				dialog.settings.doubleQty = true;
			else
				dialog.settings.doubleQty = false;
			dialog.settings.saveSettings();
			dialog.dismiss();
			break;
		default:
			button = (ImageView) view;
			if (button != null)
				text += button.getTag().toString();
		}
		editText.setText(text);
	}
};
