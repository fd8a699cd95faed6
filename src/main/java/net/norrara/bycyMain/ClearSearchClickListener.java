/*
 * Resets the search: empties the search box if it holds text, hides the custom-dish layout, shows
 * the menu scroll area and calls focusAndClear on the category list.
 */
package net.norrara.bycyMain;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {

	final ScreenInitializer screen;

	ClearSearchClickListener(ScreenInitializer screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		if (screen.activity.searchEdit.getText().toString().length() > 0) {
			screen.activity.searchEdit.setText("");
		}
		screen.activity.custDishLayout.setVisibility(View.GONE);
		screen.activity.scrollMenu.setVisibility(View.VISIBLE);
		screen.activity.typeList.focusAndClear();
	}

}
