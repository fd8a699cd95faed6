/*
 * Touch handler for a menu grid page that turns the name and price of the item under the finger
 * red on press and back to the menu text color on release. It shares three tags on scrollMenu with
 * GridItemClickListener: the last touched position and the two last highlighted TextViews. Every
 * event is then handed to imageGestures, whose result becomes the return value.
 */
package net.norrara.bycyMain;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.norrara.bycy.R;

class GridTouchListener implements View.OnTouchListener {
    final StartActivity activity;

    GridTouchListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int X = (int) event.getX();
        int Y = (int) event.getY();

        GridView grid = (GridView) view;
        int pos = grid.pointToPosition(X, Y);
        Object t = activity.scrollMenu.getTag(R.id.custmenuposition);
        // Position from the previous event, or -1 when none is stored yet.
        int lastPos = t != null ? Integer.parseInt(t.toString()) : -1;

        TextView menuName, menuPrice;
        Object xt;
        // When the finger is over another cell or off the items, the texts highlighted before are
        // reset before a new cell is marked.
        if (pos != lastPos) {
            xt = activity.scrollMenu.getTag(R.id.custmenuname);
            if (xt != null) {
                menuName = (TextView) xt;
                menuName.setTextColor(activity.posData.menuTextColor);
            }
            xt = activity.scrollMenu.getTag(R.id.custmenuprice);
            if (xt != null) {
                menuPrice = (TextView) xt;
                menuPrice.setTextColor(activity.posData.menuTextColor);
            }
        }

        // pointToPosition gives INVALID_POSITION (-1) off the items; the child index subtracts the
        // first visible position because the grid holds views only for visible rows.
        if (pos > GridView.INVALID_POSITION) {
            View listItem = grid.getChildAt(pos
                    - grid.getFirstVisiblePosition());

            TextView list_cust_meno = (TextView) listItem.findViewById(R.id.list_cust_meno);

            // Recorded on every event so GridItemClickListener can compare it with the clicked
            // position.
            activity.scrollMenu.setTag(R.id.custmenuposition, pos);
            // Move events leave the colors as they are; only down and up change them.
            if (action == MotionEvent.ACTION_DOWN) {
                list_cust_meno.setTextColor(Color.RED);
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    list_cust_meno.setTextColor(activity.posData.menuTextColor);
                }
            }
            activity.scrollMenu.setTag(R.id.custmenuname, list_cust_meno);

            TextView list_cust_price = (TextView) listItem.findViewById(R.id.list_cust_price);

            if (action == MotionEvent.ACTION_DOWN) {
                list_cust_price.setTextColor(Color.RED);
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    list_cust_price.setTextColor(activity.posData.menuTextColor);
                }
            }
            activity.scrollMenu.setTag(R.id.custmenuprice, list_cust_price);
        }
        activity.hideKeyboard();
        return activity.imageGestures.onTouchEvent(event);
    }
}
