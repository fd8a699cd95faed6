/*
 * Adds the tapped dish from the current menu grid page through the menu handler, but only when the
 * tap lands on the position the touch listener last recorded.
 */
package net.norrara.bycyMain;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import net.norrara.bycy.R;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final StartActivity activity;

    GridItemClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adding needs a selected table and single-click mode. Nothing is added while the big image
        // page is visible.
        if (activity.posData.tableNo.length()<1) {
            activity.showMessage("请选择台号后再加菜");
        } else {
            if (activity.posData.singleClickMenu) {
                if (activity.bigImagePageLayout.getVisibility() != View.VISIBLE){
                    // The visible grid is the ScrollImageMenu child at the current screen index.
                    GridView custmenu = (GridView) activity.scrollMenu.getChildAt(activity.scrollMenu.getCurrentScreen());
                    // custmenuposition is written by GridTouchListener on each touch; a click at
                    // another position, or with no tag (-1), is refused as a double tap that came
                    // too fast.
                    Object t = activity.scrollMenu.getTag(R.id.custmenuposition);
                    int pos = t != null ? Integer.parseInt(t.toString()) : -1;
                    if (pos == position ){
                        activity.menuHandler.onDishItemLongClick(custmenu, view, position);
                    } else {
                        activity.showMessage("双击速度过快，请单击点菜");
                    }
                }

            }
        }
    }
}
