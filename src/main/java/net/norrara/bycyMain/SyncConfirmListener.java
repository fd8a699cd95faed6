package net.norrara.bycyMain;

import android.content.DialogInterface;

class SyncConfirmListener implements DialogInterface.OnClickListener {
	SyncConfirmListener(DishOrderController dishOrderController) {
		this.localDishOrderController = dishOrderController;
	}
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
		// Sets the line's quantity to 0 with changeQty. Any result other than exactly "成功" is
		// shown to the user as a message.
		String result = this.localDishOrderController.activity.posData.changeQty(this.localDishOrderController.activity.dishList, "=", "0");
	    if (!result.equals("成功"))
	    	this.localDishOrderController.activity.showMessage(result);
		
	}
}
