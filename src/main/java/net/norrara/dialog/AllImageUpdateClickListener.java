package net.norrara.dialog;

import android.view.View;

class AllImageUpdateClickListener implements View.OnClickListener {
	final WifiDialog owner;
	
	AllImageUpdateClickListener(WifiDialog owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View view) {
		// Reloads the owning WifiDialog's saved-network list.
		owner.refreshSavedList();
	}
	
}
