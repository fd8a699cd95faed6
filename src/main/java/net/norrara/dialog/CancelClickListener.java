/*
 * Clears the shown message through the callback with an empty string, then cancels the
 * menu-selection dialog.
 */
package net.norrara.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final MenuSelectDialog dialog;
	
	CancelClickListener(MenuSelectDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.callback.showMessage("");
		dialog.cancel();
	}
}
