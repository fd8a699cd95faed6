/*
 * Handles a tap on a dish type in the grid by highlighting the cell and reading its "_id" as the
 * type id. The shared data object then loads that type's dishes into the custom menu grid. If the
 * series grid's first row then has type "PrintMemo", the print-memo button's label is set and the
 * series grid is reloaded.
 */
package net.norrara.bycyMain;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import net.norrara.adapter.MenuTypeAdapter;
import net.norrara.bycy.R;

class MenuTypeClickListener implements AdapterView.OnItemClickListener {

	final ScreenInitializer screen;

	MenuTypeClickListener(ScreenInitializer screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		MenuTypeAdapter adapter = (MenuTypeAdapter) screen.activity.listGrid.getAdapter();
		adapter.selectView(arg1, arg2);

		Cursor data = (Cursor) screen.activity.listGrid.getItemAtPosition(arg2);
		String typeId = data.getString(data.getColumnIndex("_id"));
		screen.activity.posData.loadDishesByType(screen.activity, screen.activity.custMenuGrid, typeId);
		// The memo list is read only after loadDishesByType has filled it; an empty list skips the
		// check on row 0.
		if (screen.activity.seriesGrid.getCount() > 0) {
			Cursor c = (Cursor) screen.activity.seriesGrid.getItemAtPosition(0);
			// Only row 0 is checked, so the first entry alone decides whether the series grid gets
			// reloaded.
			if (c.getString(c.getColumnIndex("type")).equals("PrintMemo")) {
				((Button) screen.activity.findViewById(R.id.dish_btn_printmemo)).setText("口味");
				screen.activity.posData.loadSeries(screen.activity, screen.activity.seriesGrid);
			}
		}

	}

}
