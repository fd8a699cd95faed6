/*
 * Double tap on the table grid selects the tapped table and then opens it: the touch point is
 * mapped to a grid cell, that cell's view is marked selected through the TableAdapter, and
 * TableActions.openTable then acts on the selection.
 */
package net.norrara.bycyMain;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import net.norrara.adapter.TableAdapter;

class AdapterDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
  final StartActivity activity;

  AdapterDoubleTapListener(StartActivity activity) {
    super();
    this.activity = activity;
  }


  @Override
  public boolean onDoubleTap(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    int pos = activity.tableGrid.pointToPosition(x, y);
    if (pos > GridView.INVALID_POSITION) {
      TableAdapter tbAdapter = (TableAdapter) activity.tableGrid.getAdapter();
      View v = activity.tableGrid.getChildAt(pos - activity.tableGrid.getFirstVisiblePosition());
      tbAdapter.selectView(v, pos);
    }
    // This runs even when the tap missed every cell, so openTable then works on whatever selection
    // the adapter already held.
    activity.tableActions.openTable();
    return true;  // true if the event is consumed, else false
  }
}
