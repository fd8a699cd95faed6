package net.norrara.bycyMain;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import net.norrara.adapter.ListSelectAdapter;

/**
 * Handles a tap in the dish grid: highlights the tapped cell, then reloads tableGrid for the tapped
 * row's "_id".
 */
class TableTypeClickListener implements AdapterView.OnItemClickListener {
    
    final ScreenInitializer owner;
    
    TableTypeClickListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view,
            int position, long id) {
        ListSelectAdapter dishAdapter = (ListSelectAdapter) owner.activity.tableTypeGrid
                .getAdapter();
        dishAdapter.selectView(view, position);
        Cursor cursor = (Cursor) owner.activity.tableTypeGrid
                .getItemAtPosition(position);
        // Reads "_id" from the Cursor row that tableTypeGrid returns for the tapped position.
        String tableTypeId = cursor.getString(cursor.getColumnIndex("_id"));
        owner.activity.posData.loadTables(owner.activity, owner.activity.tableGrid, tableTypeId);
    }
}
