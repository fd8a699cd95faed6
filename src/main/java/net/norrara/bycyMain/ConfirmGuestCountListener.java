package net.norrara.bycyMain;

import android.content.DialogInterface;
import android.database.DatabaseUtils;

/**
 * Confirms the target table and the guest count, then moves the current unbilled dishes there.
 */
class ConfirmGuestCountListener implements DialogInterface.OnClickListener {
  final TableActions tableActions;
  private final String people;

  ConfirmGuestCountListener(TableActions tableActions, String people) {
    this.tableActions = tableActions;
    this.people = people;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Billed rows are deleted before unbilled rows are moved.
    tableActions.activity.posData.executeSql("delete from pos_u_orderdish where ch_billno is not null");
    // This must run before tableNo is overwritten below, because it matches rows on the old table
    // number.
    tableActions.activity.posData.executeSql("update pos_u_orderdish set ch_tableno="
            + DatabaseUtils.sqlEscapeString(String.valueOf(tableActions.activity.posData.newTableNo))
            + " where ch_billno is null and ch_tableno=" + DatabaseUtils.sqlEscapeString(String.valueOf(tableActions.activity.posData.tableNo)));
    tableActions.activity.posData.tableNo = tableActions.activity.posData.newTableNo;
    tableActions.activity.posData.newTableNo = "";
    tableActions.activity.posData.tableStatus = "XX";
    // parseInt throws on anything but a decimal integer, so people must be numeric text.
    tableActions.activity.posData.personCount = Integer.parseInt(people);
    tableActions.activity.posData.loadDishes(tableActions.activity, tableActions.activity.dishList);
    tableActions.activity.posData.loadTableInfo();
    tableActions.activity.showPage(63);
  }
}
