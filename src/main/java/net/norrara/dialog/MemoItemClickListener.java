/*
 * Handles a tap on a row of a MenuSelectDialog grid, reading that row's cursor and acting by
 * dialog mode. In mode 32 it loads memos for a group row or applies a memo row. Mode 33 swaps the
 * dish, mode 34 sets a dish price and mode 25 returns a refund reason. Modes 33, 34 and 25 close
 * the dialog afterwards.
 */
package net.norrara.dialog;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import net.norrara.bycy.R;

class MemoItemClickListener implements AdapterView.OnItemClickListener {
	MenuSelectDialog dialog;
	
	MemoItemClickListener(MenuSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A CursorAdapter item is its cursor moved to the tapped row, so the column reads below
		// come from that row.
		Cursor itemData = (Cursor) dialog.menuGrid.getItemAtPosition(position);
		
		switch (dialog.mode) {
		case 32:
			String rowType = itemData.getString(itemData.getColumnIndex("type"));
			// A PrintMemo row acts as a group: its _id filters the reload of the same grid, and
			// the dialog stays open.
			if (rowType.equals("PrintMemo")) {
				String typeFilter = itemData.getString(itemData.getColumnIndex("_id"));
				dialog.data.loadPrintMemos(dialog.menuGrid.getContext(), dialog.menuGrid, typeFilter);
			} else {
				dialog.memoName = itemData.getString(itemData.getColumnIndex("vch_print_memo"));
				dialog.memoCode = itemData.getString(itemData.getColumnIndex("_id"));
				// The add-on price is passed as text, for example 2.5 becomes "2.5" and 3 becomes
				// "3.0".
				String vch_addprice = String.valueOf(itemData.getDouble(itemData.getColumnIndex("num_addprice")));
				String ch_qtyflag = itemData.getString(itemData.getColumnIndex("ch_qtyflag"));
				TextView txtMemo = (TextView) dialog.findViewById(R.id.select_cust_txt_memo) ;
				dialog.data.updateMemo(dialog.data.listView, "memo", dialog.memoCode, dialog.memoName,
						vch_addprice, ch_qtyflag);
				// The memo text shown is read back from the order row for this flow id after the
				// update.
				String memoStr = dialog.data.queryString("select vch_print_memo from pos_u_orderdish where int_flowid=" + dialog.flowId);
				txtMemo.setText("已加做法:" + memoStr);
			}
			break;
		case 33:
			String dishNo = itemData.getString(itemData.getColumnIndex("_id"));
			// The current dish code and parent id of the order row are looked up before the
			// replacement dish is added.
			String oldcode = dialog.data.queryString("select ch_dishno from pos_u_orderdish where int_flowid=" + dialog.flowId);
			int parentid = dialog.data.queryInt("select parentid from pos_u_orderdish where int_flowid=" + dialog.flowId);
			int curFlowId = Integer.parseInt(dialog.flowId);
			dialog.addDish(curFlowId, parentid, dishNo, oldcode);
			dialog.callback.showMessage("");
			dialog.cancel();
			break;
		case 34:
			String dishcode = itemData.getString(itemData.getColumnIndex("_id"));
			double oldprice = itemData.getDouble(itemData.getColumnIndex("num_price"));
			dialog.data.setDishPrice(dialog.data.listView, Integer.parseInt(dialog.flowId), dishcode, oldprice);
			dialog.callback.showMessage("");
			dialog.cancel();
			break;
		case 25:
			String refundReason = itemData.getString(itemData.getColumnIndex("vch_reason"));
			// The flow id and the reason are joined with "#%", so flow 12 and reason X gives
			// "12#%X".
			dialog.callback.onResult(dialog.mode, dialog.flowId + "#%" + refundReason);
			dialog.cancel();
			break;
		}
	}
	
	
}
