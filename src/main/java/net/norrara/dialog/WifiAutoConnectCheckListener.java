/*
 * Copies the auto-connect checkbox state into posData.wifiAutoConnect and saves the settings on
 * every change, with no separate confirm step.
 */
package net.norrara.dialog;

import android.widget.CompoundButton;

class WifiAutoConnectCheckListener implements CompoundButton.OnCheckedChangeListener {
	final WifiDialog owner;
	
	WifiAutoConnectCheckListener(WifiDialog owner)
	{
		this.owner=owner;		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.activity.posData.wifiAutoConnect = isChecked;
		owner.activity.posData.saveSettings();
	}
	
}
