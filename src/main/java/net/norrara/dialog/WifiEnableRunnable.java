/*
 * Turns Wi-Fi back on, reaching the manager through the toggle listener's WifiDialog.
 * WifiToggleClickListener posts this runnable after switching Wi-Fi off.
 */
package net.norrara.dialog;

class WifiEnableRunnable implements Runnable {
	final WifiToggleClickListener owner;
	
	WifiEnableRunnable(WifiToggleClickListener owner)
	{
		this.owner=owner;
	}

	@Override
	public void run() {
		owner.owner.activity.posData.wifiManager.setWifiEnabled(true);
	}
	
}
