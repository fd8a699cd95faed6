package net.norrara.bycyMain;

import android.content.DialogInterface;

class SendOrderConfirmListener implements DialogInterface.OnClickListener {
	SendOrderConfirmListener(DishOrderController dishOrderController) {
		this.localDishOrderController = dishOrderController;
	}

	final DishOrderController localDishOrderController;
	/**
	 * Clears the menu grid first, then sends the current order.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.localDishOrderController.activity.clearMenuGrid();
		this.localDishOrderController.sendOrder();
	}
}
