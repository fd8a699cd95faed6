/*
 * Click handler with an empty body. Pressing the button runs no code of its own.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
	
	DismissOnlyListener(DishOrderController dishOrderController) {
		localDishOrderController = dishOrderController;
	}
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
	}
}
