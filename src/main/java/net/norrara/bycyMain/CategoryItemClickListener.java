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

	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		ZebraListAdapter adapter = (ZebraListAdapter) screen.activity.typeList.getAdapter();
		adapter.selectView(arg1, arg2);

		Cursor data = (Cursor) screen.activity.typeList.getItemAtPosition(arg2);
		String category = data.getString(data.getColumnIndex("_id"));
		// Panel visibility is reset on every click, even when the same category is clicked again.
		screen.activity.scrollMenu.setVisibility(View.VISIBLE);
		screen.activity.custDishLayout.setVisibility(View.GONE);
		// loadMenu itself skips the reload when this type's menu is already shown.
		screen.activity.posData.currentTypeNo = category;
		screen.activity.loadMenu("ALL", screen.activity.posData.currentTypeNo);
	}

}
