/*
 * Confirm button of the mergeTable dialog: it clears pendingTableOp, replaces selectedDishes with
 * a single HT command, and starts a data sync that carries it.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class ConfirmMergeListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  ConfirmMergeListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The merge target is the grid's current selection, which is the table picked for the merge,
    // not posData.tableNo.
    final String tableNo = tableActions.getSelectedTableNo();
    tableActions.activity.pendingTableOp = 0;
    tableActions.activity.selectedDishes.clear();
    // Same field layout as the transfer command: -1, code, userCode, current table, picked table.
    tableActions.activity.selectedDishes.add("-1#%HT#%" + tableActions.activity.posData.userCode + "#%" + tableActions.activity.posData.tableNo + "#%" + tableNo + "#%");
    tableActions.activity.syncHelper.startDataSync(tableActions.activity, 0, true);
  }
}
