package net.norrara.bycyMain;

import android.content.DialogInterface;

/**
 * Closes the dialog and keeps pendingTableOp, so a different table can be picked.
 */
class NeutralDismissListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  NeutralDismissListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
