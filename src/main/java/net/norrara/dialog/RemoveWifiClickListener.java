/*
 * Deletes the saved Wi-Fi configuration whose SSID matches the selected list row. It then saves
 * the change and refreshes the saved list. The selection checks and SSID matching work as in
 * AddWifiClickListener.
 */
package net.norrara.dialog;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.norrara.bycy.R;

class RemoveWifiClickListener implements View.OnClickListener {
	final WifiDialog owner;
	
	RemoveWifiClickListener(WifiDialog owner)
	{
		this.owner=owner;
	}
	
	@Override
    public void onClick(View v) {
        ListView listView = (ListView) owner.findViewById(R.id.wifi_list_ssid);
        if (owner.selectedPosition > -1&& listView.getCount() > 0&&listView.getCount() > owner.selectedPosition) {
            HashMap<?,?> listItem= (HashMap<?, ?>) (listView.getItemAtPosition(owner.selectedPosition));
            String ssid = listItem.get("ssid").toString();
            List<WifiConfiguration> list = owner.activity.posData.wifiManager
                    .getConfiguredNetworks();
            // With Wi-Fi off the manager has no list: no network is saved then.
            if (list == null) list = new ArrayList<WifiConfiguration>();
            boolean exist = false;
            WifiConfiguration deleteConfig = null;
            // The loop stops at the first match, so when several saved entries share the SSID,
            // only that first one is removed per click.
            for (WifiConfiguration saved : list) {
                // saved configurations keep the SSID in quotes, as the saved list shows it
                if (saved.SSID.equals(ssid) || saved.SSID.equals("\"" + ssid + "\"")) {
                    exist = true;
                    deleteConfig=saved;
                    break;
                }
            }
            if (exist) {
                int networkId = deleteConfig.networkId;
                // Removal uses the matched configuration's networkId. saveConfiguration then
                // writes the change before the list is rebuilt.
                owner.activity.posData.wifiManager.removeNetwork(networkId);
                owner.activity.posData.wifiManager.saveConfiguration();
                owner.refreshSavedList();
            } else {
                owner.activity.showMessage("保存网络中不存在此网络信息");
            }
        } else {
            owner.activity.showMessage("请选择要删除的网络");
        }
    }
	
}
