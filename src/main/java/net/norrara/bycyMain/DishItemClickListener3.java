package net.norrara.bycyMain;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import net.norrara.adapter.MenuTypeAdapter;
import net.norrara.bycy.R;

/**
 * Handles a click on a memo type: highlights the row, loads that type's memos, then may switch to
 * print memos.
 */
class DishItemClickListener3 implements AdapterView.OnItemClickListener {

	final ScreenInitializer screen;

	DishItemClickListener3(ScreenInitializer screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		MenuTypeAdapter adapter = (MenuTypeAdapter) screen.activity.listGrid.getAdapter();
		adapter.selectView(view, position);

		Cursor data = (Cursor) screen.activity.listGrid.getItemAtPosition(position);
		String typeId = data.getString(data.getColumnIndex("_id"));
		screen.activity.posData.loadDishesByType(screen.activity, screen.activity.custMenuGrid, typeId);
		// The memo list is read only after loadDishesByType has filled it; an empty list skips the
		// check on row 0.
		if (screen.activity.seriesGrid.getCount() > 0) {
			Cursor c = (Cursor) screen.activity.seriesGrid.getItemAtPosition(0);
			// Only the first memo's type decides whether the button is relabelled and print memos
			// are shown.
			if (c.getString(c.getColumnIndex("type")).equals("PrintMemo")) {
				((Button) screen.activity.findViewById(R.id.dish_btn_printmemo)).setText("口味");
				screen.activity.posData.loadSeries(screen.activity, screen.activity.seriesGrid);
			}
		}

	}

}
