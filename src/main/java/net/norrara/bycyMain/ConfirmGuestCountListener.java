/*
 * Yes button of the dialog from TableActions.confirmGuestCount: it moves the current table's
 * unbilled dish rows to pickedTableNo and makes that table current with the confirmed guest count.
 * It then reloads the order list, saves the table settings and shows page 63.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.database.DatabaseUtils;

class ConfirmGuestCountListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;
  private final String people;

  ConfirmGuestCountListener(TableActions tableActions, String people) {
    this.tableActions = tableActions;
    this.people = people;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Rows that carry a bill number are deleted outright, and the update below touches only rows
    // whose bill number is null.
    tableActions.activity.posData.execute("delete from pos_u_orderdish where ch_billno is not null");
    tableActions.activity.posData.execute("update pos_u_orderdish set ch_tableno="
            + DatabaseUtils.sqlEscapeString(String.valueOf(tableActions.activity.posData.pickedTableNo))
            + " where ch_billno is null and ch_tableno=" + DatabaseUtils.sqlEscapeString(String.valueOf(tableActions.activity.posData.tableNo)));
    // Order matters: the update above still needs the old tableNo in its where clause, so tableNo
    // is replaced only afterwards, and then pickedTableNo is emptied.
    tableActions.activity.posData.tableNo = tableActions.activity.posData.pickedTableNo;
    tableActions.activity.posData.pickedTableNo = "";
    tableActions.activity.posData.lastTableNo = "XX";
    // people must be numeric text, because Integer.parseInt throws NumberFormatException on
    // anything else.
    tableActions.activity.posData.guestCount = Integer.parseInt(people);
    tableActions.activity.posData.refreshOrderList(tableActions.activity, tableActions.activity.dishList);
    tableActions.activity.posData.saveTableSettings();
    tableActions.activity.showPage(63);
  }
}
