/*
 * Button handler that rebuilds the WifiDialog's saved-network list by calling refreshSavedList.
 */
package net.norrara.dialog;

import android.view.View;

class SavedWifiListClickListener implements View.OnClickListener {
	final WifiDialog owner;
	
	SavedWifiListClickListener(WifiDialog owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View view) {
		owner.refreshSavedList();
	}
	
}
