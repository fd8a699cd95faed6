package net.norrara.bycyMain;

import android.content.DialogInterface;

/**
 * The No button only closes the dialog. tableNo and pickedTableNo (the picked table) are left as they were.
 */
class DismissListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;

  DismissListener(TableActions tableActions) {
    this.tableActions = tableActions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
