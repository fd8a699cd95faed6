/*
 * Receives broadcast intents and hands the last dot-separated part of each action name to the
 * activity's syncHelper through refreshWifiStatus.
 */
package net.norrara.bycyMain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActionBroadcastReceiver extends BroadcastReceiver {
    
    final StartActivity activity;
    
    ActionBroadcastReceiver(StartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        // lastIndexOf gives -1 when there is no dot, so the whole action is kept. For example,
        // a.b.STATE_CHANGE becomes STATE_CHANGE.
        actionName = actionName.substring(actionName.lastIndexOf(".") + 1);
        activity.syncHelper
                .refreshWifiStatus(actionName);
    }
}
