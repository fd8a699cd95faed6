/*
 * Dialog click handler whose onClick does nothing. The controller it stores is not read.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class EmptyListener implements DialogInterface.OnClickListener {
	EmptyListener(DishOrderController dishOrderController) {
		this.localDishOrderController = dishOrderController;
	}
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
	}
}
