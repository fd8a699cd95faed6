/*
 * Adds the Wi-Fi network picked in the dialog's list as a saved network, using the password typed
 * in wifi_ed_password. Nothing is added when a saved configuration already has that SSID. The row
 * comes from owner.selectedPosition, which WifiItemClickListener sets on a tap and
 * WifiListRefresher resets to -1.
 */
package net.norrara.dialog;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norrara.bycy.R;

class AddWifiClickListener implements View.OnClickListener {
	
	final WifiDialog owner;
	
	AddWifiClickListener(WifiDialog owner)
	{
		this.owner=owner;
	}

	@Override
    public void onClick(View v) {
        ListView listView = (ListView) owner.findViewById(R.id.wifi_list_ssid);
        // selectedPosition must lie in 0..count-1, or no list item is read.
        if (owner.selectedPosition > -1 && listView.getCount() > 0&&listView.getCount()> owner.selectedPosition) {
            // Rows are maps read by the key "ssid", as WifiListRefresher builds them from
            // scanWifi.
            HashMap<?,?> listItem= (HashMap<?, ?>) (listView.getItemAtPosition(owner.selectedPosition));
            String ssid = listItem.get("ssid").toString();
            List<WifiConfiguration> list = owner.activity.posData.wifiManager
                    .getConfiguredNetworks();
            // With Wi-Fi off the manager has no list: no network is saved then.
            if (list == null) list = new ArrayList<WifiConfiguration>();
            boolean exist = false;
            // The loop does not stop at a match and only ever turns exist to true, so one matching
            // entry is enough.
            for (WifiConfiguration saved : list) {
                // saved configurations keep the SSID in quotes, as the saved list shows it
                if (saved.SSID.equals(ssid) || saved.SSID.equals("\"" + ssid + "\"")) {
                    exist = true;
                }
            }
            if (exist) {
                owner.activity.showMessage("网络已添加，不用重复添加");
            } else {
                EditText editText = (EditText) owner.findViewById(R.id.wifi_ed_password);
                WifiConfiguration config = owner.createWifiConfiguration(ssid, editText.getText().toString());
                // addNetwork returns -1 when the configuration is refused. The password is still
                // stored and the saved list refreshed before that result is checked.
                int networkId = owner.activity.posData.wifiManager
                        .addNetwork(config);
                owner.activity.posData.wifiManager.saveConfiguration();
                //记录网络密码
                owner.activity.posData.wifiPassword = editText.getText().toString();
                owner.activity.posData.saveSettings();
                owner.refreshSavedList();
                if (networkId == -1) {
                    owner.activity.showMessage("增加失败，请检查密码是否正确");
                } else {
                    // Passing true asks the platform to connect to the new network as well as
                    // enable it.
                    owner.activity.posData.wifiManager.enableNetwork(networkId, true);
                }
            }
        } else {
            owner.activity.showMessage("请选择要增加的网络");
        }
    }
	
}
