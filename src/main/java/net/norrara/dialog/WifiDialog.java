/*
 * Wi-Fi settings dialog owned by a StartActivity; the constructor cast throws ClassCastException
 * for any other context. It reads all Wi-Fi state from activity.posData, lists saved networks and
 * starts scans. Each button is wired to a listener that keeps a reference back to this dialog.
 * selectedPosition returns to -1 whenever refreshSavedList rebuilds the list.
 */
package net.norrara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;

public class WifiDialog extends Dialog {
	StartActivity activity;
	View selectedRow;
	int selectedPosition = -1;
	
	public WifiDialog(Context context) {
		super(context);
		this.activity = (StartActivity) context;
	}
	
	public WifiConfiguration createWifiConfiguration(String ssid, String password) {
		WifiConfiguration wc = new WifiConfiguration();
		// WifiConfiguration needs the SSID and key in double quotes, so MyNet becomes "MyNet";
		// values without quotes are read as hex.
		wc.SSID = "\"" + ssid + "\"";
		wc.preSharedKey = "\"" + password + "\"";
		wc.hiddenSSID = true;
		wc.status = WifiConfiguration.Status.ENABLED;
		// Allowing both TKIP and CCMP with both the WPA and RSN protocols lets the profile match
		// WPA and WPA2 access points.
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		return wc;
	}

	public void scanNetworks() {
		// A scan starts only in the ENABLED state; the enabling, disabling and unknown states show
		// the message instead.
		if (activity.posData.wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
			activity.showMessage("无络网卡没有启动，不能扫描");
		else {
			activity.posData.wifiManager.startScan();
			Handler handler = new Handler();
			Runnable runnable = new WifiListRefresher(this);
			// startScan returns before any results arrive, so WifiListRefresher is posted to run
			// one second later on this thread's looper.
			handler.postDelayed(runnable, 1000);
		}
	}
	
	public void refreshSavedList() {
		// SimpleAdapter reads the lineno, ssid and rssi keys from each map and puts them, in that
		// order, into the three text views of a list_wifi row.
		ArrayList ssids = activity.posData.getSavedWifi();
		
		SimpleAdapter adapter = new SimpleAdapter(activity, ssids
				, R.layout.list_wifi, new String[] {"lineno", "ssid", "rssi"}
				, new int[] {R.id.wifi_lineno, R.id.wifi_ssid, R.id.wifi_rssi});
		ListView listView = (ListView) findViewById(R.id.wifi_list_ssid);
		selectedPosition = -1;
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wifi);
		activity.posData.adjustDialog(this);
		setTitle("WIFI连接设置");
		// The title view belongs to the platform dialog frame, not layout_wifi, so it is looked up
		// by android.R.id.title.
		TextView title = (TextView) findViewById(android.R.id.title);
		title.setTextSize(25);
		refreshSavedList();
		CheckBox chk_autoCheck = (CheckBox) findViewById(R.id.wifi_chk_wifiAutoConnect);
		// The box is checked before its change listener is attached, so restoring the saved value
		// does not fire that listener.
		chk_autoCheck.setChecked(activity.posData.wifiAutoConnect);
		Button btnExit = (Button) findViewById(R.id.wifi_btn_exit);
		btnExit.setOnClickListener(new DismissListener(this));
		chk_autoCheck.setOnCheckedChangeListener(new WifiAutoConnectCheckListener(this));
		Button btn_scan = (Button) findViewById(R.id.wifi_btn_scan);
		btn_scan.setOnClickListener(new WifiScanClickListener(this));
		Button btnRefresh = (Button) findViewById(R.id.wifi_btn_saveed);
		btnRefresh.setOnClickListener(new SavedWifiListClickListener(this));
		ListView listView = (ListView) findViewById(R.id.wifi_list_ssid);
		listView.setOnItemClickListener(new WifiItemClickListener(this));
		Button btn_restart = (Button) findViewById(R.id.wifi_btn_restart);
		btn_restart.setOnClickListener(new WifiToggleClickListener(this));
		Button btnAddNet = (Button) findViewById(R.id.wifi_btn_addnet);
		btnAddNet.setOnClickListener(new AddWifiClickListener(this));
		Button btnDelNet = (Button) findViewById(R.id.wifi_btn_delnet);
		btnDelNet.setOnClickListener(new RemoveWifiClickListener(this));
		EditText ed_password = (EditText) findViewById(R.id.wifi_ed_password);
		ed_password.setText(activity.posData.wifiPassword);
	}
}
