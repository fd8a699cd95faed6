package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.view.View;

class ViewUpdateDialogListener implements DialogInterface.OnClickListener {
	
	private final int iFlowid;
	private final View v;
	private final int iPosition;

	ViewUpdateDialogListener(DishOrderController dishOrderController,int flowid, View v, int position) {
		localDishOrderController = dishOrderController;
		this.iFlowid = flowid;
		this.v =v;
		this.iPosition = position;
	}
	
	final DishOrderController localDishOrderController;
	public void onClick(DialogInterface dialog, int which) {
		// Checks the iFlowid given at construction, not the button pressed, then replays the stored
		// item click on the stored view and position.
		if (iFlowid != -2)
        	localDishOrderController.activity.menuHandler.onDishItemClick( this.v, this.iPosition);		
	}

}
