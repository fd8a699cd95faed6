/*
 * Click handler that, only in mode 32, reloads the dialog's grid with print memo types through its
 * data object; in any other mode the click is ignored.
 */
package net.norrara.dialog;

import android.view.View;

class PrintMemoListener implements View.OnClickListener {
	MenuSelectDialog dialog;
	
	PrintMemoListener(MenuSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (dialog.mode == 32)
			dialog.data.loadPrintTypes(dialog.menuGrid.getContext(), dialog.menuGrid);
	}
}
