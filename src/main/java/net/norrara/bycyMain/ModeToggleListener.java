package net.norrara.bycyMain;

import android.view.View;

class ModeToggleListener implements View.OnClickListener {
    
    final ScreenInitializer owner;
    
    ModeToggleListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        // model 3 goes to page 63. Any other value goes to page 64.
        if (owner.activity.posData.model == 3)
            owner.activity.showPage(63);
        else
            owner.activity.showPage(64);
    }
}
