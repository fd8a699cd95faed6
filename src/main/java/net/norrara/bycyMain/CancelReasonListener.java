/*
 * Turns the result of the cancel-reason chooser into a dish-cancel request. Empty or "." input
 * only shows a message. For result 25 the reason is either parked for a credentials dialog or
 * queued at once as a DELDISH command followed by a sync. Both callbacks clear dialogShowing
 * first.
 */
package net.norrara.bycyMain;

import net.norrara.dialog.ResultCallback;

class CancelReasonListener implements ResultCallback {
    final StartActivity activity;

    CancelReasonListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int serialNumber, String resultText) {
        // Cleared on every result, including the empty-input path and results other than 25.
        activity.dialogShowing = false;
        if (resultText.length() == 0 || resultText.equals(".")){
            activity.showMessage("没有输入数据，不进行操作");
        } else {
            // Run modes 1 and 3 need credentials first: the reason waits in pendingCancel for dialog
            // 13. Other modes send DELDISH at once with the stored user code.
            if  (serialNumber == 25) {
                if (activity.posData.model == 3 || activity.posData.model == 1){
                    activity.pendingCancel = resultText;
                    activity.showInputDialog("请输入帐号密码取消", 13);
                } else {
                    String cmd = "-1#%DELDISH#%"+activity.posData.userCode+"#%"+resultText;
                    // Clearing first leaves this command as the only queued entry, e.g. user code
                    // 07 and reason X give "-1#%DELDISH#%07#%X".
                    activity.selectedDishes.clear();
                    activity.selectedDishes.add(cmd);
                    activity.syncHelper.startDataSync(activity, 0, true);
                }
            }
        }
    }

    @Override
    public void showMessage(String promptText) {
        activity.dialogShowing = false;
        // An empty prompt clears the flag without showing anything.
        if (promptText.length() > 0) {
            activity.showMessage(promptText);
        }
    }
}
