/*
 * Click handler that dismisses the WifiDialog it was built with; WifiDialog attaches it to its
 * exit button.
 */
package net.norrara.dialog;

import android.view.View;

class DismissListener implements View.OnClickListener {
	WifiDialog dialog;

	DismissListener(WifiDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
