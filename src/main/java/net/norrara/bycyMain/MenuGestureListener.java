/*
 * Gesture callbacks for the menu area: a double tap toggles custMenuGrid and extraLayout together
 * between shown and gone, and a horizontal fling resets the type list.
 */
package net.norrara.bycyMain;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    final StartActivity activity;

    MenuGestureListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (activity.custMenuGrid.getVisibility() == View.GONE) {
            activity.custMenuGrid.setVisibility(View.VISIBLE);
            activity.extraLayout.setVisibility(View.VISIBLE);
        } else{
            activity.custMenuGrid.setVisibility(View.GONE);
            activity.extraLayout.setVisibility(View.GONE);
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A fling counts when the pointer moves more than 100 px along X in either direction at
        // over 200 px/s horizontally; 150 px left at 300 px/s passes, 80 px does not.
        if (((e1.getX() - e2.getX() > 100) && (Math.abs(velocityX) > 200))
                || ((e2.getX() - e1.getX() > 100) && (Math.abs(velocityX) > 200))) {
            activity.typeList.focusAndClear();
        }
        return false;
    }
}
