/*
 * Follows the single-dish call flow, but the queued CALL command ends with the fixed -88 instead
 * of the row's int_id. It is sent with a spinner dialog and a login check.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class CallWholeOrderListener implements DialogInterface.OnClickListener {
	CallWholeOrderListener(DishOrderController dishOrderController) {
		this.localDishOrderController = dishOrderController;
	}
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
		this.localDishOrderController.activity.selectedDishes.clear();
		int intId = this.localDishOrderController.getCursorInt("int_id");
		// int_id only guards the send here. Its value is not put into the command.
		if (intId>0){
			this.localDishOrderController.activity.selectedDishes.add("-1#%CALL#%" + this.localDishOrderController.activity.posData.userCode + "#%"
						+ this.localDishOrderController.activity.posData.tableNo + "#%-88#%");
			this.localDishOrderController.activity.syncHelper.startDataSync(this.localDishOrderController.activity, 0,true);
		}
	}
}
