/*
 * Reads the "_id" of the controller's current cursor row on any dialog click and, when it is zero
 * or more, opens an input dialog whose "#%"-separated prompt carries that id and the EditText's
 * current text.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.widget.EditText;

class AddPriceByIdListener implements DialogInterface.OnClickListener {
	
	private final EditText input;

	AddPriceByIdListener(DishOrderController dishOrderController, EditText ed) {
		this.localDishOrderController = dishOrderController;
		this.input = ed;
	}

	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
		int iFlowid = localDishOrderController.getCursorInt("_id");
		if (iFlowid >= 0)
		    localDishOrderController.activity.showInputDialog("输入每份增加价格#%"+iFlowid+"#%"+this.input.getText()+"#%",37);
	}
}
