/*
 * Handles a tap in seriesGrid, where the tapped row's type column picks the path. A Series row
 * highlights the cell and loads that series' dish types into listGrid. It then loads the dishes of
 * one of those types into custMenuGrid and highlights that type. Any other row highlights the cell
 * and loads the cached print memos for its id into custMenuGrid.
 */
package net.norrara.bycyMain;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import net.norrara.adapter.MenuSeriesAdapter;
import net.norrara.adapter.MenuTypeAdapter;

class SeriesItemClickListener implements AdapterView.OnItemClickListener {
    
    final ScreenInitializer owner;
    
    SeriesItemClickListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view,
            int position, long id) {
        Cursor cursor = (Cursor) owner.activity.seriesGrid
                .getItemAtPosition(position);
        String rowType = cursor.getString(cursor.getColumnIndex("type"));
        // Exact, case-sensitive match. Any other value takes the memo branch.
        if (rowType.equals("Series")) {
            MenuSeriesAdapter seriesAdapter = (MenuSeriesAdapter) owner.activity.seriesGrid
                    .getAdapter();
            seriesAdapter.selectView(view, position);
            String seriesId = cursor.getString(cursor
                    .getColumnIndex("_id"));
            owner.activity.posData.loadDishTypes(owner.activity, owner.activity.listGrid,
                    seriesId);
            // The count is read after loadDishTypes. If it is zero, no type is selected and
            // custMenuGrid keeps its previous contents.
            int i = owner.activity.listGrid.getCount();
            if (i > 0) {
                // select the second type when there is more than one
                int j = 0;
                // With one type, index 0 is used. With two or more, index 1 is used, so 3 types
                // load the second one.
                if (i > 1)
                    j = 1;
                Cursor typeCursor = (Cursor) owner.activity.listGrid
                        .getItemAtPosition(j);
                String typeId = typeCursor
                        .getString(typeCursor.getColumnIndex("_id"));
                owner.activity.posData.loadDishesByType(owner.activity,
                        owner.activity.custMenuGrid, typeId);
                MenuTypeAdapter typeAdapter = (MenuTypeAdapter) owner.activity.listGrid
                        .getAdapter();
                // getChildAt takes a position among the visible children, so the first visible
                // position is subtracted. It returns null when type j is not on screen.
                typeAdapter.selectView(
                        owner.activity.listGrid.getChildAt(j
                                - owner.activity.listGrid
                                        .getFirstVisiblePosition()), j);
            }
        } else {
            MenuSeriesAdapter seriesAdapter = (MenuSeriesAdapter) owner.activity.seriesGrid
                    .getAdapter();
            seriesAdapter.selectView(view, position);
            String itemId = cursor.getString(cursor
                    .getColumnIndex("_id"));
            owner.activity.posData.loadPrintMemosCached(owner.activity,
                    owner.activity.custMenuGrid, itemId);
        }
    }
}
