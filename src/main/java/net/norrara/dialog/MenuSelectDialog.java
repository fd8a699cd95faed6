/*
 * Shows a four-column grid of choices for one order line, whose flow id comes from the packed code
 * string. The mode picks what fills the grid: barcode specs of the line's dish for 34, suit dishes
 * for 33, reasons for 25, or print types with the line's current print memo for any other mode. If
 * a loader returns -1, the dialog defers NoSelectionRunnable and returns before wiring its
 * buttons. addDish inserts a child order line priced 0 under a parent line, keeping the list price
 * in priceOrg.
 */
package net.norrara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import net.norrara.bycy.DishOrder;
import net.norrara.bycy.PosDatabase;
import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;

public class MenuSelectDialog extends Dialog {

	ResultCallback callback;
	GridView menuGrid;
	PosDatabase data;
	/**
	 * Packed as the title, then "#%" and the flow id; modes other than 25 have further
	 * "#%"-separated parts after the flow id.
	 */
	String code;
	String memoCode = "";
	String memoName = "";
	int mode;
	/**
	 * Order line id, pasted into the SQL text of the queries in onCreate.
	 */
	String flowId;

	public MenuSelectDialog(Context context, PosDatabase data, String value,
			int mode, ResultCallback callback) {
		super(context);
		this.code = value;
		this.data = data;
		this.callback = callback;
		this.mode = mode;
	}

	/**
	 * The parentId argument (the parent line id) is stored in order.parentId. Returns insertOrder's result, or -1 when no dish matches
	 * dishno.
	 */
	public long addDish(int flowIdint, int parentId, String dishno , String suitDishNo) {
		DishOrder order = new DishOrder();
		order.flowId = flowIdint;
		order.dishNo = dishno;
		order.suitFlag = "Y";
		order.specialFlag = "N";
		order.discount = 100;
		order.discount2 = 100;
		order.operId = data.userCode;
		order.printMemo = "";
		order.printFlag = "N";
		order.hangFlag = "N";
		order.presentFlag = "N";
		order.parentId = parentId;
		long result = -1;
		if(!data.hasBarcode(dishno))
			order.barcode = "默认";
		else
			order.barcode = "";
		order.favourable = "N";
		// The price column is chosen by priceKind, e.g. priceKind 2 reads num_price2 as price;
		// quotes in dishno are doubled for the SQL literal.
		Cursor cursor = data.rawQuery("select vch_dishname,num_price"+data.priceKind+" as price,nocd,ch_dish_unitno,ch_curflag from pos_bt_dish where ch_dishno='"
				+ String.valueOf(dishno).replace("'", "''") + "'");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			order.priceOrg = cursor.getDouble(cursor.getColumnIndex("price"));
			// The line is charged 0 while priceOrg keeps the dish's listed price.
			order.price = 0;
			order.suitDishNo = suitDishNo;
			// Replaces the printFlag value N set above with the dish's nocd column.
			order.printFlag = cursor.getString(cursor.getColumnIndex("nocd"));
			order.unitNo = cursor.getString(cursor.getColumnIndex("ch_dish_unitno"));
			order.dishName = cursor.getString(cursor.getColumnIndex("vch_dishname"));
	        // Uses data.listView for both the context and the list, so listView must be set before
	        // addDish is called.
	        result = data.insertOrder(data.listView.getContext(), data.listView, order);
		}
		cursor.close();
		return result;
	}

	public void reloadLater() {
		// Posts NoSelectionRunnable with zero delay so it runs after onCreate has returned.
		new Handler().postDelayed(new NoSelectionRunnable(this), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cust_select);
		data.adjustDialog(this);
		
		String title = StartActivity.substringBefore(code, "#%");
		String value = StartActivity.substringAfter(code, "#%");
		// Mode 25 uses the whole remainder as flowId; other modes cut the remainder at the next
		// "#%".
		if(mode== 25){
			flowId = value;
		}else{
			flowId =  StartActivity.substringBefore(value,"#%") ;
		}
		menuGrid = (GridView) findViewById(R.id.select_cust_gd_menu);
		// A transparent selector hides the grid's press highlight.
		menuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		menuGrid.setNumColumns(4);
		TextView memoText = (TextView) findViewById(R.id.select_cust_txt_memo); 
		
		if(mode == 34){
			memoText.setVisibility(View.GONE);
			// Looks up the dish on this order line to list its barcode specs.
			String dishNo = data.queryString("select ch_dishno from pos_u_orderdish where int_flowid="+flowId);
			if (data.loadBarcodeSpecs(menuGrid.getContext(), menuGrid, dishNo) == -1) {
				reloadLater();
				return;
			}
		}else if(mode == 33){
			memoText.setVisibility(View.GONE);
			// flowId must be numeric here, since parseInt throws otherwise.
			if (data.loadSuitDishes(menuGrid.getContext(),Integer.parseInt(flowId), menuGrid) == -1) {
				reloadLater();
				return;
			}
		}else if(mode == 25){
			memoText.setVisibility(View.GONE);
			if (data.loadReasons(menuGrid.getContext(), menuGrid) == -1) {
				reloadLater();
				return;
			}
		}else{
			((Button) findViewById(R.id.select_cust_btn_pre)).setEnabled(true);
			((Button) findViewById(R.id.select_cust_btn_clear)).setEnabled(true);
			memoText.setText("已加做法:"+data.queryString("select vch_print_memo from pos_u_orderdish where int_flowid="+flowId));
			if (data.loadPrintTypes(menuGrid.getContext(), menuGrid) == -1) {
				reloadLater();
				return;
			}
		}
		// Reached only when loading succeeded; each listener gets this dialog.
		setTitle(title);
		((Button) findViewById(R.id.select_cust_btn_cancel))
				.setOnClickListener(new CancelClickListener(this));
		((Button) findViewById(R.id.select_cust_btn_pre))
				.setOnClickListener(new PrintMemoListener(this));
		((Button) findViewById(R.id.select_cust_btn_clear))
				.setOnClickListener(new ClearMemoListener(this));
		menuGrid.setOnItemClickListener(new MemoItemClickListener(this));
	}
}
