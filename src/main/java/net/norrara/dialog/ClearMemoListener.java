/*
 * Click handler that acts only in dialog mode 32: it blanks the memo text view and calls
 * updateMemo with "unmemo", an empty code, name and price, and the flag "Y".
 */
package net.norrara.dialog;

import android.view.View;
import android.widget.TextView;

import net.norrara.bycy.R;

class ClearMemoListener implements View.OnClickListener {
	MenuSelectDialog dialog;
	
	ClearMemoListener(MenuSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (dialog.mode == 32) {
			TextView txtMemo = (TextView) dialog.findViewById(R.id.select_cust_txt_memo) ;
			txtMemo.setText("");
			dialog.data.updateMemo(dialog.data.listView, "unmemo", "", "", "", "Y");
		}
	}
}
