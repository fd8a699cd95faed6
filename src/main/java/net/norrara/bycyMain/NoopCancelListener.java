/*
 * Empty click handler that holds a controller reference. Its onClick performs no action.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class NoopCancelListener implements DialogInterface.OnClickListener {
	
	NoopCancelListener(DishOrderController dishOrderController) {
		localDishOrderController = dishOrderController;
	}

	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
	}

}
