/*
 * Marks the tapped row of the Wi-Fi list with the spacebar drawable and paints the previously
 * marked row white. It stores the row and its position in the WifiDialog for the add and remove
 * buttons.
 */
package net.norrara.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import net.norrara.bycy.R;

class WifiItemClickListener implements AdapterView.OnItemClickListener {
	final WifiDialog owner;
	
	WifiItemClickListener(WifiDialog owner)
	{
		this.owner=owner;		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (owner.selectedRow != null)
			owner.selectedRow.setBackgroundColor(Color.WHITE);
		
		view.setBackgroundResource(R.drawable.spacebar);
		
		owner.selectedRow = view;
		owner.selectedPosition = position;
		
	}
	
}
