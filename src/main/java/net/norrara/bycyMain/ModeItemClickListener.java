package net.norrara.bycyMain;

import android.view.View;
import android.widget.AdapterView;

import net.norrara.adapter.TableAdapter;

/**
 * Handles taps in custGrid. All taps are ignored while dialogShowing is true, so a second tap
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
            ((TableAdapter) owner.activity.custGrid.getAdapter()).selectView(view,
                    position);
            // seriesColumns picks the action. Any value other than 4, 5, 7 or 18 only highlights
            // the cell.
            if (owner.activity.seriesColumns == 4)
                owner.activity.orderController.transferTable();
            if (owner.activity.seriesColumns == 5)
                owner.activity.orderController.mergeTable();
            if (owner.activity.seriesColumns == 7)
                owner.activity.orderController.joinTable();
            if (owner.activity.seriesColumns == 18)
                owner.activity.orderController.transferNewDishes();
        }
    }
}
