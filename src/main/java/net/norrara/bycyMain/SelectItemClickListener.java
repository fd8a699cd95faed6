package net.norrara.bycyMain;

import android.view.View;
import android.widget.AdapterView;

class SelectItemClickListener implements AdapterView.OnItemClickListener {
    
    final ScreenInitializer owner;
    
    SelectItemClickListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view,
            int position, long id) {
        // Taps act only while singleClickMenu is on. Otherwise the click is ignored.
        if (owner.activity.posData.singleClickMenu)
            owner.activity.menuHandler
                    .onDishItemClick(view, position);
    }
}
