package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.view.View;

class ViewUpdateDialogListener implements DialogInterface.OnClickListener {
	
	private final int iWhich;
	private final View v;
	private final int iPosition;

	ViewUpdateDialogListener(DishOrderController dishOrderController,int paramInt1, View v, int paramInt2) {
		localDishOrderController = dishOrderController;
		this.iWhich = paramInt1;
		this.v =v;
		this.iPosition = paramInt2;
	}
	
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// Checks the iWhich given at construction, not the button pressed, then replays the stored
		// item click on the stored view and position.
		if (iWhich != -2)
        	localDishOrderController.activity.menuHandler.onDishItemClick( this.v, this.iPosition);		
	}

}
