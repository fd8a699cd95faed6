/*
 * Handles a five-item menu for a dish row's print memo, chosen by the index of the clicked item.
 * Items 0 and 1 hand off to the controller to print or edit the memo. Item 2 adds the current
 * row's two add-prices and appends its two memos to every other row of the same table that has no
 * int_id. Items 3 and 4 clear the add-prices and memos, for that one row or for the whole table.
 * Every change to the database is followed by a refresh of the order list.
 */
package net.norrara.bycyMain;

import android.content.DialogInterface;

class PrintMemoMenuListener implements DialogInterface.OnClickListener {
	
	PrintMemoMenuListener(DishOrderController dishOrderController) {
		localDishOrderController = dishOrderController;
	}

	final DishOrderController localDishOrderController;

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void onClick(DialogInterface dialog, int which) {
		
		String ch_tableno = "";
		int iFlowid = -1;
		double addprice2 = 0d,addprice= 0d;
		switch (which) {
		case 0:
			localDishOrderController.printMemo();
			break;
		case 1:
			localDishOrderController.showMemoInputDialog();
			break;
		case 2: //本台其它菜追加本菜的加价和备注
			iFlowid = localDishOrderController.getCursorInt("_id");
			// A negative _id means there is no usable row, and nothing is changed.
			if (iFlowid>=0){
				addprice = localDishOrderController.getCursorDouble("num_addprice");
				addprice2 = localDishOrderController.getCursorDouble("num_addprice2");
				String memo = localDishOrderController.getCursorString("vch_print_memo");
				String printmemo = localDishOrderController.getCursorString("vch_print_memono");
				String tablenoStr = localDishOrderController.getCursorString("ch_tableno");
				
				// Example: a row with add-price 2 and memo "A" turns another row's add-price 3 and
				// memo "B" into 5 and "B;A". An empty or null memo gets no leading ';'. ifnull
				// treats a missing add-price as 0.
				localDishOrderController.activity.posData.execute("update pos_u_orderdish " +
						"set num_addprice=ifnull(num_addprice,0)+"+addprice+
						",num_addprice2=ifnull(num_addprice2,0)+"+addprice2+
						",vch_print_memono= case when  length(vch_print_memono) >0 then vch_print_memono || ';' else '' end || '"+escapeSql(printmemo)+"',"+
								"vch_print_memo= case when  length(vch_print_memo) >0 then vch_print_memo || ';' else '' end || '"+escapeSql(memo)+"'"+
								" where int_id is null and ch_tableno = '"+escapeSql(tablenoStr)+"' and int_flowid<>"+iFlowid);
				localDishOrderController.activity.posData.refreshOrderList(localDishOrderController.activity, localDishOrderController.activity.dishList);
			}
			break;
		case 3://取消打印内容
			iFlowid = localDishOrderController.getCursorInt("_id");
			if (iFlowid>=0){
				localDishOrderController.activity.posData.execute("update pos_u_orderdish set num_addprice=0,num_addprice2=0," +
						"vch_print_memono='',vch_print_memo='' where int_flowid="+iFlowid);
				localDishOrderController.activity.posData.refreshOrderList(localDishOrderController.activity, localDishOrderController.activity.dishList);
			}
			break;
		case 4: //取消本台全部打印内容
			iFlowid = localDishOrderController.getCursorInt("_id");
			ch_tableno = localDishOrderController.getCursorString("ch_tableno");
			if (iFlowid>=0){
				// Item 4 still needs a valid row, but it clears by table only, so the current row
				// is included.
				localDishOrderController.activity.posData.execute("update pos_u_orderdish set num_addprice=0,num_addprice2=0," +
						"vch_print_memono='',vch_print_memo=''" +
						"where int_id is null and ch_tableno = '"+escapeSql(ch_tableno)+"'");
				
				localDishOrderController.activity.posData.refreshOrderList(localDishOrderController.activity, localDishOrderController.activity.dishList);
			}
			break;
		}
		
	}

}
