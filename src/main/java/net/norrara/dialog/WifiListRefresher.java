/*
 * Rebuilds the Wi-Fi list from posData.scanWifi. Each scanned row is a map whose lineno, ssid and
 * rssi values are shown in the matching views of the list_wifi layout.
 */
package net.norrara.dialog;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.norrara.bycy.R;

class WifiListRefresher implements Runnable {
	final WifiDialog owner;
	
	WifiListRefresher(WifiDialog owner)
	{
		this.owner=owner;
	}
	
	@Override
    public void run() {
        ArrayList<HashMap<String, String>> list;
        list = owner.activity.posData.scanWifi();

        SimpleAdapter listItemAdapter = new SimpleAdapter(owner.activity, list, R.layout.list_wifi, new String[]{"lineno",
                "ssid", "rssi"}, new int[]{R.id.wifi_lineno, R.id.wifi_ssid,
                R.id.wifi_rssi});

        ListView listView = (ListView) owner.findViewById(R.id.wifi_list_ssid);
        // The rows are new, so no row is selected any more.
        owner.selectedPosition = -1;
        listView.setAdapter(listItemAdapter);
    }
	
}
