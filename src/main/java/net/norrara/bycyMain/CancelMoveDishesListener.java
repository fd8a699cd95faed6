/*
 * Negative button of the dish-move dialog built by TableActions.transferNewDishes: it resets the
 * activity's shared pendingTableOp to 0.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class CancelMoveDishesListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  CancelMoveDishesListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    tableActions.activity.pendingTableOp = 0;
  }
}
