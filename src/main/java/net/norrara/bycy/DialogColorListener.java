/*
 * Forwards a picked color to the dialog's own listener, then dismisses that dialog, in that order.
 */
package net.norrara.bycy;

class DialogColorListener implements ColorSelectListener {
	final ColorPickerDialog dialog;
	DialogColorListener(ColorPickerDialog pickerDialog) {
		dialog = pickerDialog;
	}
	@Override
	public void onColorSelected(int color) {
		dialog.listener.onColorSelected(color);
		dialog.dismiss();
	}
}
