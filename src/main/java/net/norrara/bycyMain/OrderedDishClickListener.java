/*
 * Handles a tap on a row of the ordered-dish list held by DishOrderController. It highlights the
 * row, then for rows whose ch_billno is null may open the spec chooser or suit menu depending on
 * the run mode. In mode 2 it then reloads the series and dish grids.
 */
package net.norrara.bycyMain;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import net.norrara.bycy.R;

class OrderedDishClickListener implements AdapterView.OnItemClickListener {
    final DishOrderController holder;

    OrderedDishClickListener(DishOrderController holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (position >= 0) {
            holder.activity.posData.getOrderAdapter(holder.activity.dishList).selectView(v, position);
            int nFlowId = holder.getCursorInt("_id");
            String chDishName = holder.getCursorString("vch_dishname");
            String chBarCode = holder.getCursorString("ch_dish_barcode");
            // Only rows with a null ch_billno get spec or suit handling; the others go straight to
            // the mode 2 check.
            if (holder.getCursorString("ch_billno") == null) {
                if (!chBarCode.equals("默认")) {
                    String chDishNo = holder.getCursorString("ch_dishno");
                    // Run modes 1 and 3 open a spec dialog only for an empty barcode, then
                    // continue. Other modes return as soon as loadBarcodeSpecs gives anything but -1.
                    if (holder.activity.posData.model == 3 || holder.activity.posData.model == 1){
                        if (chBarCode.length() == 0){
                            holder.activity.showCodeDialog("["+chDishName+"]的规格#%"+nFlowId, 34);
                        }
                    } else {
                        if (holder.activity.posData.loadBarcodeSpecs(holder.activity,
                                holder.activity.custMenuGrid, chDishNo) != -1)
                            return;
                    }
                }
                // Suit rows (ch_suitflag "Y") load the suit menu outside mode 3, and the method
                // returns when loadSuitMenu gives anything but -1.
                if (holder.getCursorString("ch_suitflag").equals("Y")) {
                    if (holder.activity.posData.model != 3){
                        if (holder.activity.posData.loadSuitMenu(holder.activity,
                                holder.activity.dishList, holder.activity.custMenuGrid) != -1)
                            return;
                    }

                }
            }
            // In mode 2, unless getDishTagType() is 31, the print-memo button label is reset and
            // series and dishes are reloaded with an empty type filter.
            if (holder.activity.posData.model == 2 && holder.getDishTagType() != 31){
                Button btnPrintMemo = (Button) holder.activity.findViewById(R.id.dish_btn_printmemo);
                btnPrintMemo.setText("口味");
                holder.activity.posData.loadSeries(holder.activity, holder.activity.seriesGrid);
                holder.activity.posData.loadDishesByType(holder.activity, holder.activity.custMenuGrid, "");
            }
        }
    }
}
