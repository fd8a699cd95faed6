/*
 * Edits whichever EditText in ImageSettingsDialog has focus, one key at a time. On OK it parses
 * all three fields into settings, saves them and closes the dialog.
 */
package net.norrara.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.norrara.bycy.R;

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
		// A tag of "ALL" makes the next key start from an empty field. Resetting the tag to ""
		// limits this to one key press.
		if (tag != null) {
			String val = tag.toString();
			if (val != null && val.equals("ALL")) {
				text = "";
				editText.setTag("");
			}
		}
		ImageView button;
		switch (view.getId()) {
		case R.id.num_exit:
			text = "";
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
		// These keys change nothing, so the text is written back as it was.
		case R.id.num_dot:
			break;
		case R.id.num_ok:
			// All three fields need digits: an empty one refuses OK and nothing is applied.
			int pageCount, lineCount, imageHeight;
			try {
				pageCount = Integer.parseInt(dialog.pageCountEdit
						.getText().toString());
				lineCount = Integer.parseInt(dialog.lineCountEdit
						.getText().toString());
				imageHeight = Integer.parseInt(dialog.imageHeightEdit
						.getText().toString());
			} catch (NumberFormatException e) {
				dialog.activity.showMessage("数据转换失败，不进行操作");
				// After a failed parse the dialog stays open and the focused field keeps its text.
				break;
			}
			dialog.settings.pageCount = pageCount;
			dialog.settings.lineCount = lineCount;
			dialog.settings.imageHeight = imageHeight;
			if (dialog.doubleQtyCheck.isChecked())
				dialog.settings.doubleQty = true;
			else
				dialog.settings.doubleQty = false;
			dialog.settings.saveSettings();
			dialog.dismiss();
			break;
		default:
			// Digit keys append their tag; for example, text "12" and tag "3" give "123".
			button = (ImageView) view;
			if (button != null)
				text += button.getTag().toString();
		}
		editText.setText(text);
	}
};
