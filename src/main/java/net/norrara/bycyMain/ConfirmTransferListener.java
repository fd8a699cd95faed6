/*
 * Confirm button of the transferTable dialog: it resets pendingTableOp, puts one ZT command naming
 * the current and target tables in selectedDishes, and starts a data sync.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class ConfirmTransferListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  ConfirmTransferListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The target is read from the grid selection before any state is reset.
    final String tableNo = tableActions.getSelectedTableNo();
    tableActions.activity.pendingTableOp = 0;
    tableActions.activity.selectedDishes.clear();
    // For example, userCode 01, table A1 and target B2 give -1#%ZT#%01#%A1#%B2#%.
    tableActions.activity.selectedDishes.add("-1#%ZT#%" + tableActions.activity.posData.userCode + "#%" + tableActions.activity.posData.tableNo + "#%" + tableNo + "#%");
    tableActions.activity.syncHelper.startDataSync(tableActions.activity, 0, true);
  }
}
