package net.norrara.bycyMain;

import android.content.DialogInterface;

/**
 * Closes the dialog but keeps pendingTableOp, so the next pick retries the operation.
 */
class ReselectTableListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  ReselectTableListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
