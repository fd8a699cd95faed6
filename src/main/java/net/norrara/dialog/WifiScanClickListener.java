/*
 * Scan button handler that hands the work to WifiDialog.scanNetworks.
 */
package net.norrara.dialog;

import android.view.View;

class WifiScanClickListener implements View.OnClickListener {
	final WifiDialog owner;
	
	WifiScanClickListener(WifiDialog owner)
	{
		this.owner=owner;		
	}

	@Override
	public void onClick(View view) {
		owner.scanNetworks();
	}
	
}
