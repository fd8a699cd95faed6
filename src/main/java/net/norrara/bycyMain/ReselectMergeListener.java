package net.norrara.bycyMain;

import android.content.DialogInterface;

/**
 * Closes the dialog and keeps pendingTableOp, so another table can be picked.
 */
class ReselectMergeListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  ReselectMergeListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
