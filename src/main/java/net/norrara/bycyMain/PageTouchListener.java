/*
 * Touch listener that hides the keyboard on each touch. Unless singleClickMenu is on, it passes
 * the event to the activity's scrollGestures detector and returns that result.
 */
package net.norrara.bycyMain;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener implements View.OnTouchListener {
    
    final ScreenInitializer owner;
    
    PageTouchListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        owner.activity.hideKeyboard();
        if (!owner.activity.posData.singleClickMenu)
            return owner.activity.scrollGestures.onTouchEvent(event);
        // In single-click mode the event is not consumed, so the view's own item click handling
        // can still run.
        return false;
    }
}
