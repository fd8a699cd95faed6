/*
 * Opens the big-image page on the first dish of the current menu when the dish-list toggle is
 * clicked. It clears the menu grid, turns a "DISHED" menu state back into "ALL" for the current
 * type number and queries dishes for the resulting kind and code. It then makes the first result
 * the selected item, swaps the main layout for the big-image page and opens that dish.
 */
package net.norrara.bycyMain;

import android.database.Cursor;
import android.view.View;

class ToggleDishListClickListener implements View.OnClickListener {

	final ScreenInitializer screen;

	ToggleDishListClickListener(ScreenInitializer screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		// Acts only while the big-image page is hidden; otherwise the click does nothing.
		if (screen.activity.bigImagePageLayout.getVisibility() == View.GONE) {
			screen.activity.clearMenuGrid();
			if (screen.activity.menuState.getMenuKind().equals("DISHED")) {
				screen.activity.menuState.setMenuKind("ALL");
				screen.activity.menuState.setMenuCode(screen.activity.posData.currentTypeNo);
			}
			Cursor data = screen.activity.queryDishes(-1, screen.activity.menuState.getMenuKind(), screen.activity.menuState.getMenuCode());
			// With no dishes the grid stays cleared and the main layout stays visible.
			if (data.getCount() > 0) {
				data.moveToFirst();
				screen.activity.selectedItemId = data.getString(data.getColumnIndex("_id"));
				screen.activity.bigImagePageLayout.setVisibility(View.VISIBLE);
				screen.activity.custMainLayout.setVisibility(View.GONE);
				screen.activity.pageFlipController.openPage(screen.activity.selectedItemId);
			}
		}
	}

}
