/*
 * Touch listener that passes each event to the activity's pageGestures detector and returns its
 * result, so the detector decides whether the touch is consumed.
 */
package net.norrara.bycyMain;

import android.view.MotionEvent;
import android.view.View;

class TableGridTouchListener implements View.OnTouchListener {
    
    final ScreenInitializer owner;
    
    TableGridTouchListener(ScreenInitializer owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return owner.activity.pageGestures.onTouchEvent(event);
    }
}
