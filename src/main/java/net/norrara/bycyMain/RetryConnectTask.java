/*
 * Runnable posted by retryConnect. It shows the current attempt count in the progress dialog, if
 * one exists, then resends the queued commands through startSilentSync.
 */
package net.norrara.bycyMain;

class RetryConnectTask implements Runnable {
	RetryConnectTask(WifiSyncHelper wifiSyncHelper) {
		localWifiSyncHelper = wifiSyncHelper;
	}
	
	final WifiSyncHelper localWifiSyncHelper;
	public void run() {
		if (localWifiSyncHelper.activity.progressDialog != null)
			localWifiSyncHelper.activity.progressDialog.setMessage("    正在尝试连接服务器"+
					(localWifiSyncHelper.activity.connectAttempts)
					+"次......                             ");
		localWifiSyncHelper.startSilentSync();
	}
}
