/*
 * Sets the hang flag on every row of the current table that has no bill, then reloads the order
 * list. Flag "Y" also sets the print flag and both out flags to "G"; any other value sets them to
 * "N".
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class HangOrderListener implements DialogInterface.OnClickListener {
	HangOrderListener(DishOrderController dishOrderController, String hangFlag) {
		this.localDishOrderController = dishOrderController;
		this.hangFlag = hangFlag;
	}
	private final String hangFlag;
	final DishOrderController localDishOrderController;

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void onClick(DialogInterface dialog, int which) {
	
		// hangFlag is compared with equals, so it must not be null.
		if (hangFlag.equals("Y"))
			localDishOrderController.activity.posData
				.execute("update pos_u_orderdish set ch_hangflag='"
						+ escapeSql(hangFlag)
						+ "',ch_printflag='G', ch_outflag1='G', ch_outflag2='G' where ch_tableno='"
						+ escapeSql(localDishOrderController.activity.posData.tableNo) + "' and ch_billno is null");
		else
			localDishOrderController.activity.posData
				.execute("update pos_u_orderdish set ch_hangflag='"
						+ escapeSql(hangFlag)
						+ "',ch_printflag='N', ch_outflag1='N', ch_outflag2='N' where ch_tableno='"
						+ escapeSql(localDishOrderController.activity.posData.tableNo) + "' and ch_billno is null");
	    // The reload runs after either update, so the list shows the new flags.
	    localDishOrderController.activity.posData.refreshOrderList(localDishOrderController.activity, localDishOrderController.activity.dishList);
	}
}
