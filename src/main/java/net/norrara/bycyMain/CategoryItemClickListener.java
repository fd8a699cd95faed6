/*
 * Handles a tap on a row of the category list by highlighting the row, reading its "_id" column as
 * the category and showing the menu scroll area in place of the custom-dish layout. It then makes
 * that category the current type and asks the activity to load its menu under kind "ALL".
 */
package net.norrara.bycyMain;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import net.norrara.adapter.ZebraListAdapter;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {

	final ScreenInitializer screen;

	CategoryItemClickListener(ScreenInitializer screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ZebraListAdapter adapter = (ZebraListAdapter) screen.activity.typeList.getAdapter();
		adapter.selectView(view, position);

		Cursor data = (Cursor) screen.activity.typeList.getItemAtPosition(position);
		String category = data.getString(data.getColumnIndex("_id"));
		screen.activity.scrollMenu.setVisibility(View.VISIBLE);
		screen.activity.custDishLayout.setVisibility(View.GONE);
		// loadMenu itself skips the reload when this type's menu is already shown.
		screen.activity.posData.currentTypeNo = category;
		// The category is stored before loadMenu runs, so the dish-list toggle later falls back to
		// this same type number.
		screen.activity.loadMenu("ALL", screen.activity.posData.currentTypeNo);
	}

}
