/*
 * Click listener that switches bigMenuMemoLayout between GONE and VISIBLE. A layout that is
 * INVISIBLE counts as not GONE and becomes GONE.
 */
package net.norrara.bycyMain;

import android.view.View;

class VisibilityToggleListener implements View.OnClickListener {
    
    final ScreenInitializer owner;
    
    VisibilityToggleListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        if (owner.activity.bigMenuMemoLayout.getVisibility() == View.GONE)
            owner.activity.bigMenuMemoLayout.setVisibility(View.VISIBLE);
        else
            owner.activity.bigMenuMemoLayout.setVisibility(View.GONE);
    }
}
