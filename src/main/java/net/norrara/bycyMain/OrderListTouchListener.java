/*
 * Passes touches on the order list to menuGestures, except in run mode 3, where it returns false
 * and the list handles them alone.
 */
package net.norrara.bycyMain;

import android.view.MotionEvent;
import android.view.View;

class OrderListTouchListener implements View.OnTouchListener {
    final StartActivity activity;

    OrderListTouchListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return activity.posData.model != 3 ? activity.menuGestures.onTouchEvent(event) : false;
    }
}
