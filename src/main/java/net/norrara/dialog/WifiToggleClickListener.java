/*
 * Restarts Wi-Fi by switching it off now and posting WifiEnableRunnable, which switches it back on
 * 1000 ms later, on a Handler for this thread.
 */
package net.norrara.dialog;

import android.os.Handler;
import android.view.View;

class WifiToggleClickListener implements View.OnClickListener {
	final WifiDialog owner;
	
	WifiToggleClickListener(WifiDialog owner)
	{
		this.owner=owner;	
	}

	@Override
	public void onClick(View view) {
		owner.activity.posData.wifiManager.setWifiEnabled(false);
		Handler handler = new Handler();
		handler.postDelayed(new WifiEnableRunnable(this), 1000);
	}
	
}
