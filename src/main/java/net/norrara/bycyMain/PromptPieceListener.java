/*
 * Ignores which button was pressed. On any click it opens the activity's input dialog with a
 * prompt and the code 38.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class PromptPieceListener implements DialogInterface.OnClickListener {
	PromptPieceListener(DishOrderController dishOrderController) {
		this.localDishOrderController = dishOrderController;
	}
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
		localDishOrderController.activity.showInputDialog("请输入菜式只数",38);
	}
}
