/*
 * Gesture listener for the paged dish menu. A double tap adds the tapped dish through
 * menuHandler.onDishItemLongClick, and a long press passes the event on to activity.selectDishAt.
 */
package net.norrara.bycyMain;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

class GridDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
  final StartActivity activity;

  GridDoubleTapListener(StartActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public boolean onDoubleTap(MotionEvent event) {
    // While the big image page is visible the tap is ignored, but it is still consumed.
    if (activity.bigImagePageLayout.getVisibility() != View.VISIBLE) {
      // With no current table, a message asks the user to pick a table before adding dishes.
      if (activity.posData.tableNo.length() < 1) {
        activity.showMessage("请选择台号后再加菜");
      } else {
          int x = (int) event.getX();
          int y = (int) event.getY();
          // scrollMenu holds one GridView per screen, and only the grid of the current screen is
          // hit-tested. If that child is null, the tap is dropped.
          GridView dtgrid = (GridView) activity.scrollMenu.getChildAt(activity.scrollMenu.getCurrentScreen());
        if (dtgrid != null) {
          final int pos = dtgrid.pointToPosition(x, y);
          // pointToPosition returns -1 when the tap misses every cell. In single-click mode a double
          // tap adds nothing.
          if (!activity.posData.singleClickMenu && (pos > GridView.INVALID_POSITION)) {
            View v = dtgrid.getChildAt(pos - dtgrid.getFirstVisiblePosition());
            activity.menuHandler.onDishItemLongClick(dtgrid, v, pos);
          }
        }
      }
    }
    return true;  // true if the event is consumed, else false
  }

  @Override
  public void onLongPress(MotionEvent event) {
    super.onLongPress(event);
    activity.selectDishAt(event);
  }

}
