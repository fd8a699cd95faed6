/*
 * Confirm button of the joinTable dialog: it hands the current pendingTableOp code to the
 * activity's input dialog, and only then resets the field to 0.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class ConfirmJoinListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  ConfirmJoinListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    tableActions.activity.showInputDialog("拼台操作", tableActions.activity.pendingTableOp);
    tableActions.activity.pendingTableOp = 0;
  }
}
