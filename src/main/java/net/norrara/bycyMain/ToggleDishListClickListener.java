package net.norrara.bycyMain;

import android.database.Cursor;
import android.view.View;

class ToggleDishListClickListener implements View.OnClickListener {

	final ScreenInitializer screen;

	ToggleDishListClickListener(ScreenInitializer screen) {
		this.screen = screen;
	}

	public void onClick(View v) {
		// Acts only while the category panel is hidden; otherwise the click does nothing.
		if (screen.activity.categoryPanel.getVisibility() == View.GONE) {
			screen.activity.refreshDishes();
			// A "DISHED" filter is reset to "ALL" and the controller's selected category before
			// the query.
			if (screen.activity.categoryFilter.getStatus().equals("DISHED")) {
				screen.activity.categoryFilter.setStatus("ALL");
				screen.activity.categoryFilter.setCategory(screen.activity.controller.selectedCategory);
			}
			Cursor data = screen.activity.queryDishes(-1, screen.activity.categoryFilter.getStatus(), screen.activity.categoryFilter.getCategory());
			// With no rows, the panels and selected dish stay unchanged.
			if (data.getCount() > 0) {
				data.moveToFirst();
				screen.activity.selectedDishId = data.getString(data.getColumnIndex("_id"));
				screen.activity.categoryPanel.setVisibility(View.VISIBLE);
				screen.activity.detailPanel.setVisibility(View.GONE);
				screen.activity.dishAdapter.setSelectedItem(screen.activity.selectedDishId);
			}
		}
	}

}
