/*
 * Deletes a dish that has no bill from the current table, then refreshes the quantity shown on
 * screen. It takes the first top-level row (parentid null) for the dish number, removes that row's
 * child rows and then the row itself. It then re-sums the remaining top-level quantity to update
 * or hide the top view. The flow id passed in only decides whether the ordered-dishes menu is
 * reloaded.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import net.norrara.bycy.R;

class DeleteDishListener implements DialogInterface.OnClickListener {
	
	private final String dishNo;
	private final int iFlowid;

	DeleteDishListener(DishOrderController dishOrderController, String dishNo, int flowid) {
		localDishOrderController = dishOrderController;
		this.dishNo = dishNo;
		this.iFlowid = flowid;
	}

	final DishOrderController localDishOrderController;

	/**
	 * Doubles each single quote so the value fits inside a '...' SQL literal. Example: O'Neil
	 * becomes O''Neil. A null value stays null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void onClick(DialogInterface dialog, int which) {
		int i = localDishOrderController.activity.posData
				.queryInt("select int_flowid from pos_u_orderdish where parentid is null and ch_billno is null and ch_dishno='"
						+ escapeSql(this.dishNo) + "'"
						+ " and ch_tableno='"
						+ escapeSql(localDishOrderController.activity.posData.tableNo)
						+ "' "
						+ "limit 0,1");

		// Child rows are removed only when a top-level row was found, that is, when the id is
		// above 0.
		if (i > 0)

			localDishOrderController.activity.posData
					.queryInt("delete from pos_u_orderdish where ch_billno is null and parentid="
							+ i + " and ch_tableno='"
							+ escapeSql(localDishOrderController.activity.posData.tableNo) + "'");

		// The parent row is deleted after its children. It is matched by both dish number and the
		// flow id found above.
		localDishOrderController.activity.posData
				.execute("delete from pos_u_orderdish where ch_billno is null and ch_dishno='"
						+ escapeSql(this.dishNo)
						+ "' and int_flowid="
						+ i
						+ " and ch_tableno='"
						+ escapeSql(localDishOrderController.activity.posData.tableNo)
						+ "'");
		localDishOrderController.activity.pageFlipController
				.refreshAddButton(this.dishNo);
		double dqty = localDishOrderController.activity.posData.queryDouble("select sum(num_num) from pos_u_orderdish where ch_billno is null and parentid is null and ch_dishno='"
				+ escapeSql(this.dishNo)
				+ "' and ch_tableno='"
				+ escapeSql(localDishOrderController.activity.posData.tableNo)
				+ "'");

		// A positive remaining sum updates the quantity label. Zero or less hides the whole top
		// view.
		if (dqty > 0) {
			TextView qtyView = (TextView) localDishOrderController.activity.topView.findViewById(R.id.cust_img_selectqty);
			if (qtyView != null)
				qtyView.setText(String.valueOf(dqty));
		} else
			localDishOrderController.activity.topView.setVisibility(View.GONE);

		// -2 reloads the menu of ordered dishes; the kind is reset so loadMenu redraws the shown list.
		if (this.iFlowid == -2) {
			localDishOrderController.activity.menuState.setMenuKind("");
			localDishOrderController.activity.loadMenu("DISHED", "");
		}
	}

}
