/*
 * Drives the Wi-Fi settings dialog and the Wi-Fi status text of the started app against
 * Robolectric's shadow Wi-Fi manager. Each test starts the host, seeds the manager through
 * device(), and opens the dialog through the settings password path in openWifi(). The helpers
 * click buttons and list rows, then idle the main looper so posted work runs before the asserts.
 * The dialog's list shows two views: saved networks with quoted SSIDs before a scan, and scan
 * results with bare SSIDs after one.
 */
package net.norrara.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import net.norrara.AppHost;
import net.norrara.bycy.PosDatabase;
import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Settings → WIFI设置 (WifiDialog) and the Wi-Fi status text, against Robolectric's Wi-Fi manager:
 * the device has saved the network "office" and sees "cafe", "CMCC" and "office".
 */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
	private static final String PASSWORD = "83690002";

	@Test
	public void wifiDialogListsAddsAndRemovesNetworksTogglesWifiAndSavesAutoConnect() throws Exception {
		StartActivity a = AppHost.start(2);
		WifiManager wm = device(a);
		Dialog w = openWifi(a);
		// Before any scan the list holds the saved configurations, so the SSID keeps its quotes.
		assertEquals(Arrays.asList("\"office\""), ssids(w));
		scan(w);
		// The scan view lists only cafe and office; CMCC, the result with an empty security
		// string, does not appear.
		assertEquals(Arrays.asList("cafe", "office"), ssids(w));
		// Join cafe with the typed password.
		select(w, 0);
		((EditText) w.findViewById(R.id.wifi_ed_password)).setText("cafe-pass");
		w.findViewById(R.id.wifi_btn_addnet).performClick();
		AppHost.idle();
		WifiConfiguration cafe = saved(wm, "cafe");
		assertEquals("\"cafe-pass\"", cafe.preSharedKey);
		// The network id enabled last must be the one just saved for cafe, so joining enabled the
		// new configuration.
		assertEquals(cafe.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
		// After adding, the list falls back to the saved view, with the new network after the
		// existing one.
		assertEquals(Arrays.asList("\"office\"", "\"cafe\""), ssids(w));
		// Remove office, picked from a new scan.
		scan(w);
		// Index 1 of the fresh scan view [cafe, office] is office.
		select(w, 1);
		w.findViewById(R.id.wifi_btn_delnet).performClick();
		AppHost.idle();
		assertNull(saved(wm, "office"));
		assertEquals(Arrays.asList("\"cafe\""), ssids(w));
		select(w, 0);												// and cafe, picked from the saved list
		w.findViewById(R.id.wifi_btn_delnet).performClick();
		AppHost.idle();
		assertNull(saved(wm, "cafe"));
		// Restart Wi-Fi: off now, on a second later.
		w.findViewById(R.id.wifi_btn_restart).performClick();
		assertFalse(wm.isWifiEnabled());
		// Advancing the main looper clock by one second lets the delayed re-enable run.
		idleFor(1000);
		assertTrue(wm.isWifiEnabled());
		w.findViewById(R.id.wifi_chk_wifiAutoConnect).performClick();
		// A fresh PosDatabase reloads the settings from storage, so these asserts check what was
		// persisted. The password is still the one typed for cafe, although cafe was removed
		// afterwards.
		PosDatabase restarted = new PosDatabase(RuntimeEnvironment.getApplication());
		restarted.loadSettings();
		assertTrue(restarted.wifiAutoConnect);
		assertEquals("cafe-pass", restarted.wifiPassword);
		w.findViewById(R.id.wifi_btn_exit).performClick();
		assertFalse(w.isShowing());
	}

	@Test
	public void wifiStatusFollowsBroadcastsAndAWeakSignalReconnectsOnlyWithAutoConnect() throws Exception {
		StartActivity a = AppHost.start(2);
		WifiManager wm = device(a);
		TextView status = a.findViewById(R.id.svr_txt_wifi);
		broadcast(WifiManager.RSSI_CHANGED_ACTION);
		// The SSID comes from the shadow's default connection info, which still reads "stub" at
		// this point.
		assertEquals("网络：\"stub\"  状态：网好", status.getText().toString());
		// Joined cafe through the Wi-Fi dialog; a weak signal without auto-connect stays put.
		Dialog w = openWifi(a);
		scan(w);
		select(w, 0);
		w.findViewById(R.id.wifi_btn_addnet).performClick();
		AppHost.idle();
		rssi(wm, -75);
		broadcast(WifiManager.RSSI_CHANGED_ACTION);
		assertEquals("网络：\"stub\"  状态：网差", status.getText().toString());
		// At RSSI -75 the text reads 网差, yet without auto-connect the connection stays on the same
		// network.
		assertEquals("\"stub\"", wm.getConnectionInfo().getSSID());
		// With auto-connect the weak signal reconnects, to cafe.
		w.findViewById(R.id.wifi_chk_wifiAutoConnect).performClick();
		// The connection info still carries RSSI -75, so once auto-connect is on, this broadcast
		// switches the connection to cafe.
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertEquals("\"cafe\"", wm.getConnectionInfo().getSSID());
		// A lost connection shows as such.
		shadowOf(wm.getConnectionInfo()).setSupplicantState(android.net.wifi.SupplicantState.DISCONNECTED);
		broadcast(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		assertEquals("网络：\"cafe\"  状态：已断开", status.getText().toString());
	}

	@Test
	public void wifiDialogRefusesMissingSelectionDuplicatesUnknownNetworksAndScanningWhileOff() throws Exception {
		StartActivity a = AppHost.start(2);
		WifiManager wm = device(a);
		Dialog w = openWifi(a);
		w.findViewById(R.id.wifi_btn_addnet).performClick();
		assertEquals("请选择要增加的网络", AppHost.dialogTitle());
		w.findViewById(R.id.wifi_btn_delnet).performClick();
		assertEquals("请选择要删除的网络", AppHost.dialogTitle());
		// Row 0 of the saved view is "office", which is already configured, so adding it must be
		// refused and the count must stay at 1.
		select(w, 0);												// office, picked from the saved list
		w.findViewById(R.id.wifi_btn_addnet).performClick();
		assertEquals("网络已添加，不用重复添加", AppHost.dialogTitle());
		assertEquals(1, wm.getConfiguredNetworks().size());
		scan(w);
		select(w, 1);
		w.findViewById(R.id.wifi_btn_addnet).performClick();
		assertEquals("网络已添加，不用重复添加", AppHost.dialogTitle());
		// In the scan view row 0 is cafe, which was never saved, so deleting it is refused.
		select(w, 0);
		w.findViewById(R.id.wifi_btn_delnet).performClick();
		assertEquals("保存网络中不存在此网络信息", AppHost.dialogTitle());
		scan(w);													// new rows: the earlier pick is gone
		w.findViewById(R.id.wifi_btn_delnet).performClick();
		assertEquals("请选择要删除的网络", AppHost.dialogTitle());
		select(w, 0);
		// From here on the shadow's addNetwork fails, so joining cafe must end in the
		// password-check message.
		shadowOf(wm).setAddNetworkFailure();
		w.findViewById(R.id.wifi_btn_addnet).performClick();
		AppHost.idle();
		assertEquals("增加失败，请检查密码是否正确", AppHost.dialogTitle());
		w.findViewById(R.id.wifi_btn_restart).performClick();
		// Restart has switched Wi-Fi off, and the looper has not been advanced since, so the scan
		// is refused.
		w.findViewById(R.id.wifi_btn_scan).performClick();
		assertEquals("无络网卡没有启动，不能扫描", AppHost.dialogTitle());
		// Back does not close the Wi-Fi dialog.
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isShowing());
	}

	/** The host's Wi-Fi: "office" saved, three networks in range. */
	private static WifiManager device(StartActivity a) {
		// The configured network is added through the manager itself, so "office" is both saved
		// and in range.
		WifiManager wm = a.posData.wifiManager;
		WifiConfiguration office = new WifiConfiguration();
		office.SSID = "\"office\"";
		wm.addNetwork(office);
		shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(
				ShadowScanResult.newInstance("cafe", "00:00:00:00:00:01", "[WPA2-PSK]", -55, 2412),
				ShadowScanResult.newInstance("CMCC", "00:00:00:00:00:02", "", -40, 2437),
				ShadowScanResult.newInstance("office", "00:00:00:00:00:03", "[WPA2-PSK]", -65, 2462))));
		return wm;
	}

	private static Dialog openWifi(StartActivity a) {
		AppHost.click(a, R.id.welcome_systemset);
		AppHost.type(PASSWORD);
		// The latest dialog, taken after the password is typed, is the settings dialog. Opening
		// Wi-Fi from it must close it before the Wi-Fi dialog becomes the latest.
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.system_btn_wifi).performClick();
		AppHost.idle();
		assertFalse(settings.isShowing());
		assertEquals("WIFI连接设置", AppHost.dialogTitle());
		return ShadowDialog.getLatestDialog();
	}

	private static void scan(Dialog w) {
		w.findViewById(R.id.wifi_btn_scan).performClick();
		idleFor(1000);
	}

	private static void select(Dialog w, int position) {
		ListView list = w.findViewById(R.id.wifi_list_ssid);
		// The item view comes from the dialog's own adapter, so the dialog's click listener
		// receives the same row it renders.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static List<String> ssids(Dialog w) {
		ListView list = w.findViewById(R.id.wifi_list_ssid);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			out.add(String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("ssid")));
		return out;
	}

	private static WifiConfiguration saved(WifiManager wm, String ssid) {
		for (WifiConfiguration c : wm.getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\""))
				return c;
		return null;
	}

	private static void rssi(WifiManager wm, int level) {
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setRssi(level);
		// The edited info is set back on the manager, so later getConnectionInfo() calls report
		// the new RSSI.
		shadowOf(wm).setConnectionInfo(info);
	}

	private static void broadcast(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// The looper is idled after sending, so the app's receivers have updated the status before
		// the caller asserts.
		AppHost.idle();
	}

	private static void idleFor(long ms) {
		// Moves the main looper clock forward, so delayed posts due within that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
