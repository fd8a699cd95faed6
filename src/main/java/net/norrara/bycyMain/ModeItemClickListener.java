package net.norrara.bycyMain;

import android.view.View;
import android.widget.AdapterView;

import net.norrara.adapter.TableAdapter;

/**
 * Handles taps in tableGrid. All taps are ignored while dialogShowing is true, so a second tap
 * cannot start another action while one is open.
 */
class ModeItemClickListener implements AdapterView.OnItemClickListener {
    
    final ScreenInitializer owner;
    
    ModeItemClickListener(ScreenInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
            int position, long id) {
        if (!owner.activity.dialogShowing) {
            ((TableAdapter) owner.activity.tableGrid.getAdapter()).selectView(view,
                    position);
            // pendingTableOp picks the action. Any value other than 4, 5, 7 or 18 only highlights
            // the cell.
            if (owner.activity.pendingTableOp == 4)
                owner.activity.tableActions.transferTable();
            if (owner.activity.pendingTableOp == 5)
                owner.activity.tableActions.mergeTable();
            if (owner.activity.pendingTableOp == 7)
                owner.activity.tableActions.joinTable();
            if (owner.activity.pendingTableOp == 18)
                owner.activity.tableActions.transferNewDishes();
        }
    }
}
