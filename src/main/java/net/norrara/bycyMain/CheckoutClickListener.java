/*
 * Checkout button handler: with a table selected it replaces the queued commands with one checkout
 * command and starts a sync; without one it only asks for a table.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class CheckoutClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    CheckoutClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.posData.tableNo.length()<1) {
            activity.showMessage("请选择要操作的台");
        } else {
            activity.selectedDishes.clear();
            if (activity.posData.custNoService) {
                // In custNoService mode the literal CUST stands where the user code goes, e.g.
                // table 12 gives "-1#%CUSTJZ#%CUST#%12#%".
                activity.selectedDishes.add("-1#%CUSTJZ#%CUST#%"+activity.posData.tableNo+"#%");
            } else {
                activity.selectedDishes.add("-1#%JZ#%"+activity.posData.userCode+"#%"+activity.posData.tableNo+"#%");
            }
            activity.syncHelper.startDataSync(activity, 0, false);
        }
    }
}
