/*
 * Double-tap listener for the customer menu grid. When a table is set, the tapped cell's view and
 * position go to menuHandler.onDishItemClick; when none is set, a message asks for a table first.
 */
package net.norrara.bycyMain;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

class ListDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
  final StartActivity activity;

  ListDoubleTapListener(StartActivity activity) {
    super();
    this.activity = activity;
  }

  	@Override
    public boolean onDoubleTap(MotionEvent event) {
  		
        if (activity.posData.tableNo.length() < 1) {
          activity.showMessage("请选择台号后再加菜");
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            final int pos = activity.custMenuGrid.pointToPosition(x, y);
            if (pos > GridView.INVALID_POSITION) {
              // getChildAt counts only visible children. For example, position 10 with 6 as the
              // first visible position gives child index 4.
              View v = activity.custMenuGrid.getChildAt(pos - activity.custMenuGrid.getFirstVisiblePosition());
              activity.menuHandler.onDishItemClick(v, pos);
            }
        }  		
  		
      return true;  // true if the event is consumed, else false
    }
}
