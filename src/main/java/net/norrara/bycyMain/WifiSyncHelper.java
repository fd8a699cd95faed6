/*
 * Sends queued command strings to the server over Wi-Fi and keeps the connection and its status
 * label current. startDataSync checks for an IP address, a non-empty queue and, if asked, a login,
 * then shows a progress dialog and hands the queue to a DataSyncTask. retryConnect counts attempts
 * and, below the limit, posts a RetryConnectTask that resends through startSilentSync.
 * onSyncResult refreshes screens according to the key and command. refreshWifiStatus maps the
 * supplicant state and RSSI onto the status label, and checkWifiSignal forces reconnects when the
 * signal is weak.
 */
package net.norrara.bycyMain;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.widget.TextView;

import java.util.Date;

import net.norrara.bycy.DataSyncTask;
import net.norrara.bycy.R;

/**
 * Works directly on the fields of the owning StartActivity (connectAttempts, selectedDishes,
 * progressDialog, posData).
 */
public class WifiSyncHelper {

	StartActivity activity;

	public WifiSyncHelper(Context context) {
		this.activity = (StartActivity) context;
	}

	public static String formatIpAddress(long ipAddress) {
		return String.valueOf(0xFFL & ipAddress) + "."
				+ (0xFFL & ipAddress >> 8) + "." + (0xFFL & ipAddress >> 16)
				+ "." + (0xFFL & ipAddress >> 24);
	}

	/**
	 * Counts one attempt in connectAttempts. Returns 1 only when another attempt is scheduled, otherwise
	 * 0. A "-2" argument is counted but never retried.
	 */
	public int retryConnect(String key) {

		int result = 0;
		this.activity.connectAttempts = (1 + this.activity.connectAttempts);
		if (!key.equals("-2")) {

			// 未满10次时200毫秒后重试
			if (this.activity.connectAttempts < 10) {
				// new Handler() binds to the calling thread's Looper, so retryConnect must run on
				// a thread that has one, such as the UI thread.
				new Handler().postDelayed(new RetryConnectTask(this), 200L);
				result = 1;
			} else {
				// Example: from 8 attempts, one call makes 9 and retries. The next makes 10 and
				// lands here, checking the signal and closing any progress dialog.
				checkWifiSignal();
				if (this.activity.progressDialog != null)
					this.activity.progressDialog.dismiss();

			}
		}
		return result;
	}

	public void queueBaseDataSync() {
		// Replaces the queue with one request per base data table, the last tagged with the device
		// id. It then starts a bar-style sync with no login check.
		this.activity.selectedDishes.clear();
		this.activity.selectedDishes.add("-2#%TABLETYPE#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%TABLE#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%MENU#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%SERIES#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%TYPE#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%SUIT#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%SUITCHANGE#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%PRINTMEMO#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%PRINTTYPE#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%DISHUNIT#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%DISHSPEC#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%OPERATOR#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%WAITER#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%PRESENT#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%SPECIAL#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%FAVOURABLE#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%REASON#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%DISHBARCODE#%BASEDATA#%");
		this.activity.selectedDishes.add("-2#%UPDATETIME#%BASEDATA#%"
				+ this.activity.deviceId + "#%");
		if (this.activity.progressDialog != null)
			this.activity.progressDialog.dismiss();
		startDataSync(this.activity, 1, false);
	}

	public void onSyncResult(String key, String command,
			long commandCount) {
		// Key "-2" resets the menu code and reloads table types and dish types. For any other key,
		// only the CUSTDISH and CUSTTABLE commands cause a refresh.
		if (key.equals("-2")) {
			this.activity.menuState.setMenuCode(""); // the downloaded data rebuilds the menu
			this.activity.posData.loadTableTypes(this.activity, this.activity.tableTypeGrid);
			this.activity.loadDishTypes();
		} else if (command.equals("CUSTDISH"))
			this.activity.loadMenu("ALL", this.activity.posData.currentTypeNo);
		else if (command.equals("CUSTTABLE"))
			this.activity.showPage(62);
	}

	/**
	 * Sends selectedDishes in a DataSyncTask. Mode 0 uses a spinner, any other mode a bar. Mode 2
	 * builds the dialog but never shows it. When needsLogin is true, a logged-in operator is
	 * required.
	 */
	public void startDataSync(StartActivity caller, int dialogMode,
			boolean needsLogin) {
		// Each fresh send restarts the retry limit of 10 from zero.
		this.activity.connectAttempts = 0;

		String ipAddress = formatIpAddress(this.activity.posData.wifiManager.getConnectionInfo()
				.getIpAddress());
		// A zero address means there is no IP yet. The queue is kept and a message is shown.
		if (ipAddress.equals("0.0.0.0")) {
			checkWifiSignal();
			this.activity.showMessage("无线网卡还未得到IP，请稍后再发送");
		} else {

			int i = this.activity.selectedDishes.size();
			if (i == 0)
				this.activity.showMessage("没有要交换的数据");

			else if (((needsLogin) && (this.activity.posData.userName.length() == 0)))
				this.activity.showMessage("请登录后再进行数据传输");

			else {

				this.activity.progressDialog = null;
				this.activity.progressDialog = new ProgressDialog(
						this.activity, R.style.dialog);
				if (dialogMode == 0) {
					this.activity.progressDialog.setTitle("数据交换");
					this.activity.progressDialog.setCancelable(false);
					this.activity.progressDialog.setMessage("    正在发送数据......                             ");
					this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				} else {
					this.activity.progressDialog.setTitle("正在发送数据...");
					this.activity.progressDialog.setCancelable(false);
					// The bar's maximum equals the number of queued commands given to
					// DataSyncTask.
					this.activity.progressDialog.setMax(i);
					this.activity.progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				}
				if (dialogMode != 2){
					this.activity.progressDialog.show();
					// The message view exists only after show(), so the text size is set
					// afterwards. Mode 2 skips both steps.
					TextView messageView = (TextView) this.activity.progressDialog.findViewById(	android.R.id.message);
					if(messageView!=null)
						messageView.setTextSize(20.0f);
				}
				DataSyncTask dalTask = new DataSyncTask(caller,
								this.activity.posData, i, dialogMode);

				String[] commands = new String[this.activity.selectedDishes.size()];
				dalTask.execute(new String[][] { (String[]) this.activity.selectedDishes.toArray(commands) });

			}
		}

	}

	/**
	 * Resends the queue in mode 0 with no messages, no new dialog and no login check. connectAttempts is
	 * not reset, so retries keep counting.
	 */
	public void startSilentSync() {

		// With no IP or an empty queue, it only closes any dialog, and this method schedules no
		// further retry.
		String ipAddress = formatIpAddress(this.activity.posData.wifiManager.getConnectionInfo()
				.getIpAddress());

		if (ipAddress.equals("0.0.0.0")) {
			if (this.activity.progressDialog != null)
				this.activity.progressDialog.dismiss();

		} else {

			int i = this.activity.selectedDishes.size();
			if (i == 0) {
				if (this.activity.progressDialog != null)
					this.activity.progressDialog.dismiss();

			} else {
				DataSyncTask dalTask = new DataSyncTask(this.activity,
						this.activity.posData, i, 0);
				String[] commands = new String[this.activity.selectedDishes.size()];
				dalTask.execute(new String[][] { (String[]) this.activity.selectedDishes
						.toArray(commands) });
			}
		}

	}

	/**
	 * Turns Wi-Fi on if it is off. It then reads the connection once and uses that reading for the
	 * label and the stored MAC address.
	 */
	public void refreshWifiStatus(String strMsg) {

		if (!this.activity.posData.wifiManager.isWifiEnabled()) {
			this.activity.posData.wifiManager.setWifiEnabled(true);
		}
		WifiInfo localWifiInfo = this.activity.posData.wifiManager.getConnectionInfo();

		int intRssi = localWifiInfo.getRssi();
		String ssidStr = "网络：" + localWifiInfo.getSSID() + "  ";
		TextView wifiTextView = (TextView) activity.findViewById(R.id.svr_txt_wifi);

		this.activity.posData.macAddress= localWifiInfo.getMacAddress();

		SupplicantState status = localWifiInfo.getSupplicantState();
		// States not listed leave stateStr empty, and this step leaves the label unchanged.
		String stateStr = "";
		if (status == SupplicantState.SCANNING)
			stateStr = "扫描";
		else if (status == SupplicantState.ASSOCIATED)
			stateStr = "连接完";
		else if (status == SupplicantState.ASSOCIATING)
			stateStr = "连接中";
		else if (status == SupplicantState.DISCONNECTED)
			stateStr = "已断开";
		else if (status == SupplicantState.FOUR_WAY_HANDSHAKE)
			stateStr = "身份核对";
		else if (status == SupplicantState.GROUP_HANDSHAKE)
			stateStr = "密码核对";
		else if (status == SupplicantState.COMPLETED)
			stateStr = "已连接";
		else if (status == SupplicantState.INACTIVE){
			stateStr = "身份出错";
			checkWifiSignal();
		}

		if (stateStr.length() > 0) {
			wifiTextView.setText(ssidStr + "状态：" + stateStr);
		}

		// When connected, RSSI overrides the state text. Example: -65 dBm falls in the second band
		// and returns at once, while -85 falls in the weak band and still runs checkWifiSignal.
		if (status == SupplicantState.COMPLETED) {

			if (intRssi >= -60) {
				wifiTextView.setText(ssidStr + "状态：网好");
				return;
			}else
			if (intRssi >= -70) {
				wifiTextView.setText(ssidStr + "状态：网中");
				return;
			}else
			if (intRssi >= -80) {
				wifiTextView.setText(ssidStr + "状态：网差");
			}else
			if (intRssi >= -100) {
				wifiTextView.setText(ssidStr + "状态：网弱");
			}else{
				// Below -100 dBm, the IP address decides between the disconnected label and the
				// weak label.
				String ipAddress = formatIpAddress(localWifiInfo.getIpAddress());
				if (ipAddress.equals("0.0.0.0"))
					wifiTextView.setText(ssidStr + "状态：断开");
				else
					wifiTextView.setText(ssidStr + "状态：网弱");
			}
		}
		checkWifiSignal();

	}

	/**
	 * Reconnects while RSSI is -70 dBm or lower and wifiAutoConnect is set. The first time it
	 * disconnects and reconnects at once and records the time.
	 */
	public void checkWifiSignal() {
		WifiInfo localWifiInfo = this.activity.posData.wifiManager.getConnectionInfo();

		// 信号弱时重新连接，每6秒最多重新启用网络一次
		if ((localWifiInfo.getRssi() <= -70) && (this.activity.posData.wifiAutoConnect)) {
			// Example: weak readings at 0 s, 4 s and 7 s re-enable the network at 0 s and 7 s. The
			// 4 s call only reaches the reconnect below.
			if (this.activity.posData.lastReconnectTime == null) {
				this.activity.posData.wifiManager.disconnect();
				this.activity.posData.wifiManager.reconnect();
				this.activity.posData.lastReconnectTime = new Date();
			} else {
				Date now = new Date();
				if (now.getTime()
						- this.activity.posData.lastReconnectTime.getTime() > 6000L) {
					this.activity.posData.lastReconnectTime = now;
					this.activity.posData.wifiManager.disconnect();
					int i = this.activity.posData.getFirstNetworkId();
					if (i != -1)
						this.activity.posData.wifiManager.enableNetwork(i, true);
				}

			}
			// reconnect runs on every weak reading, whether or not it falls inside the 6 s window.
			this.activity.posData.wifiManager.reconnect();
		}
	}
}
