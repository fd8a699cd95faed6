package net.norrara.bycyMain;

import android.view.View;

class ResetAllClickListener implements View.OnClickListener {
    
    final ScreenInitializer owner;
    
    ResetAllClickListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        // dialogShowing is cleared first so tableGrid taps act again, then the menu, menu state and
        // table state are reset.
        owner.activity.dialogShowing = false;
        owner.activity.loadMenu("ALL", owner.activity.posData.currentTypeNo);
        owner.activity.menuState.bindScrollMenu(owner.activity.scrollMenu);
        owner.activity.pageFlipController.releasePage();
    }
}
