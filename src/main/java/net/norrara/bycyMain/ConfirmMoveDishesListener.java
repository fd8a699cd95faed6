/*
 * Confirm button of the transferNewDishes dialog: in the local database, the current table's
 * unbilled dish rows are retagged with the picked table, and then the table grid is reloaded.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.database.DatabaseUtils;

class ConfirmMoveDishesListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  ConfirmMoveDishesListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
      final String tableNo = tableActions.getSelectedTableNo();
      tableActions.activity.pendingTableOp = 0;
      // Both table numbers are escaped, so a number that contains a quote still forms a single SQL
      // literal.
      tableActions.activity.posData.execute("update pos_u_orderdish set ch_tableno=" + DatabaseUtils.sqlEscapeString(String.valueOf(tableNo))
              + " where ch_billno is null and ch_tableno=" + DatabaseUtils.sqlEscapeString(String.valueOf(tableActions.activity.posData.tableNo)));
      tableActions.activity.posData.loadTables(tableActions.activity, tableActions.activity.tableGrid, "");
  }
}
