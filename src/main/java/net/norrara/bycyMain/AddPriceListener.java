/*
 * Builds a "#%"-separated prompt from a flow id fixed at construction and from the EditText's text
 * read at click time. It opens the input dialog only when that id is zero or more.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.widget.EditText;

class AddPriceListener implements DialogInterface.OnClickListener {
	
	private final long lId;
	private final EditText input;

	AddPriceListener(DishOrderController dishOrderController, long flowId, EditText ed) {
		this.localDishOrderController = dishOrderController;
		this.lId = flowId;
		this.input = ed;
	}

	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
		if (this.lId >= 0)
			localDishOrderController.activity.showInputDialog("输入每份增加价格#%"+this.lId+"#%"+input.getText()+"#%",37);
	}
}
