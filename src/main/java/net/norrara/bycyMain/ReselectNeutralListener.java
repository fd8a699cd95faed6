package net.norrara.bycyMain;

import android.content.DialogInterface;

/**
 * Closes the dialog and keeps pendingTableOp, so the user can pick another table.
 */
class ReselectNeutralListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  ReselectNeutralListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
