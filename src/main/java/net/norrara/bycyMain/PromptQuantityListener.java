/*
 * Opens the activity's input dialog with a quantity prompt and the code 21 on any click, whatever
 * button was pressed.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class PromptQuantityListener implements DialogInterface.OnClickListener {
	PromptQuantityListener(DishOrderController dishOrderController) {
		this.localDishOrderController = dishOrderController;
	}
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
		localDishOrderController.activity.showInputDialog("请输入菜式数量",21);
	}
}
