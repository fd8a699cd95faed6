/*
 * Click listener that sends a tap to the menu handler's dish long-click path, passing null for
 * both views and 0 for the position instead of a real item.
 */
package net.norrara.bycyMain;

import android.view.View;

class BigImageAddDishListener implements View.OnClickListener {
    
    final ScreenInitializer owner;
    
    BigImageAddDishListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        owner.activity.menuHandler.onDishItemLongClick(null, null, 0);
    }
}
