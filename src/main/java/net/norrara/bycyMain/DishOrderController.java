/*
 * Runs the dish-ordering actions of StartActivity, all through shared state on that activity:
 * posData for SQL and settings, dishList as the order list, and syncHelper for sending. Menu grid
 * clicks and long clicks add rows to pos_u_orderdish through addDish, which addSuitDishes and
 * addPresentDishes also call once per child row. Order-list buttons act on the row selected in
 * dishList, read through the getCursor* helpers. Rows with a null ch_billno are the unsent order,
 * and sendOrder exports them. Most remote actions put one "#%"-separated command into
 * activity.selectedDishes and then call startDataSync, while dialog choices are handled by
 * listener objects that receive this controller.
 */
package net.norrara.bycyMain;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import net.norrara.adapter.MenuDishAdapter;
import net.norrara.bycy.DishOrder;
import net.norrara.bycy.R;

/**
 * Every method reaches the screen, database and sync helper through the activity field, so nothing
 * here works without a StartActivity.
 */
public class DishOrderController {
	/**
	 * Built during field initialization, before the constructor body runs, so the listener is
	 * handed this controller while activity is still null.
	 */
	public AdapterView.OnItemClickListener dishItemClickListener = new OrderedDishClickListener(this);
	StartActivity activity;

	public DishOrderController(Context con) {
		// The cast throws ClassCastException for any Context that is not a StartActivity.
		activity = (StartActivity) con;
	}

	// 称重菜式数量确认
	private void confirmQuantity() {
		// A null ch_billno means the selected row is unsent, so the user is offered a plain
		// quantity entry instead of a weigh confirmation, or the quantity/piece chooser when
		// doubleQty is set.
		String strBillno = getCursorString("ch_billno");
		String strDishno = getCursorString("ch_dishno");
		if (strBillno == null) {
			if (activity.posData.doubleQty)
				showOperationDialog();
			else
				activity.showInputDialog("请输入菜式数量", 21);
			return;
		}
		// pendingQtyChange is reset before the prompt opens; getCursorDouble returns -1 when no
		// row is selected, which falls into the "no confirmation needed" message.
		if (activity.posData.isNumChangeable(strDishno)) {
			activity.pendingQtyChange = "";
			int flowId = getCursorInt("int_id");
			String tableNo = getCursorString("ch_tableno");
			double dishnum = getCursorDouble("num_num");
			if (dishnum > 0) {
				// The prompt carries quantity, table, bill and row id after "#%" separators; for
				// example 1.5 on table A1, bill B9, row 7 gives "...#%1.5#%A1#%B9#%7#%".
				String str = "请确认称重菜式数量#%" + dishnum + "#%" + tableNo + "#%" + strBillno
						+ "#%" + flowId + "#%";
				activity.showInputDialog(str, 36);
			} else {
				activity.showMessage("此数量不用确认称重");
			}
		} else {
			activity.showMessage("非称重菜式，不能数量确认");
		}
	}

	// 加菜
	// 参数说明：createway菜式产生方式，tablemainid主菜式id(无主菜式为-1)
	public long addDish(int createWay, long tablemainid, String strDishno,
			String strMemo, double dDishnum, String strSuit, String strSpecial,
			double dDishprice) {
		// Stays -1 unless the dish number has a row in pos_bt_dish; otherwise it takes
		// insertOrder's result, which addDishByName and AddPriceListener use as the new row's
		// int_flowid.
		long addResult = -1L;
		DishOrder dishInfo = new DishOrder();
		dishInfo.flowId = createWay;
		dishInfo.dishNo = strDishno;
		dishInfo.num = dDishnum;
		dishInfo.suitFlag = strSuit;
		dishInfo.discount = 100;
		dishInfo.discount2 = 100;
		dishInfo.operId = activity.posData.userCode;
		dishInfo.printMemo = "";	
		dishInfo.printFlag = "N";
		dishInfo.hangFlag = "N";
		dishInfo.presentFlag = strSpecial;
		dishInfo.parentId = tablemainid;

		// Dishes without specs get the 默认 marker, while dishes with specs get an empty barcode;
		// sendOrder refuses to send such rows and addDishByName opens a spec dialog for them.
		if (!activity.posData.hasBarcode(strDishno))
			dishInfo.barcode = "默认";
		else
			dishInfo.barcode = "";
		// A positive price is a special price. Zero or less takes the list price from pos_bt_dish.
		if (dDishprice > 0.0) {
			dishInfo.specialFlag = "Y";
			dishInfo.price = dDishprice;
		} else {
			dishInfo.specialFlag = "N";
		}
		// The price column is num_price followed by priceKind, so a kind of "2" reads
		// num_price2.
		String str = "select vch_dishname," + "num_price" + activity.posData.priceKind
				+ " as price,nocd," + "ch_dish_unitno,ch_curflag"
				+ " from pos_bt_dish where ch_dishno="
				+ DatabaseUtils.sqlEscapeString(strDishno.trim());

		// When the dish is missing from pos_bt_dish, nothing is inserted and addResult stays -1.
		Cursor rs = activity.posData.rawQuery(str);
		if ((rs != null) && (rs.getCount() > 0)) {
			rs.moveToFirst();
			dishInfo.priceOrg = rs.getDouble(rs.getColumnIndex("price"));
			// priceOrg always keeps the list price, even when a positive special price overrides
			// price.
			if (!dishInfo.specialFlag.equals("Y")) {
				dishInfo.price = dishInfo.priceOrg;
			}

			// 套餐明细价格为0，并记录所属套餐菜式
			if (strSuit.equals("Y")) {
				// Suit detail rows cost 0 because the suit's main dish carries the price; strMemo
				// holds the main dish number here, as addSuitDishes passes it.
				dishInfo.price = 0;
				dishInfo.suitDishNo = strMemo;
			}
			// Replaces the "N" default set above with the dish's nocd column.
			dishInfo.printFlag = rs.getString(rs.getColumnIndex("nocd"));
			dishInfo.unitNo = rs.getString(rs.getColumnIndex("ch_dish_unitno"));
			dishInfo.dishName = rs.getString(rs.getColumnIndex("vch_dishname"));

			addResult = activity.posData.insertOrder(activity, activity.dishList, dishInfo);
		}
		rs.close();

		// Only for model 3 top-level adds (tablemainid -1) with a topView set by a long click: the
		// badge shows the sum of num_num over unsent top-level rows of this dish on the table. For
		// example, rows of 1 and 2 show "3.0".
		if ((activity.posData.model == 3) && (tablemainid == -1L)
				&& (activity.topView != null)) {
			// 点击数量显示
			activity.topView.setVisibility(View.VISIBLE);
			TextView qtyView = (TextView) activity.topView.findViewById(R.id.cust_img_selectqty);
			if (qtyView != null) {
				double dqty = activity.posData
						.queryDouble("select sum(num_num) from pos_u_orderdish where ch_billno is null and parentid is null and ch_dishno="
								+ DatabaseUtils.sqlEscapeString(strDishno) + " and ch_tableno="
								+ DatabaseUtils.sqlEscapeString(activity.posData.tableNo));
				qtyView.setText(dqty + "");
			}
		}
		// Only after a successful insert, and only for dish names containing 临时菜, a text prompt
		// opens; AddPriceListener receives the new row id and the EditText.
		if (addResult > -1) {
			if (dishInfo.dishName.indexOf("临时菜") >= 0) {
				EditText et = new EditText(activity);
				et.setText("");

				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setTitle("请输入您需要的口味");
				adb.setIcon(android.R.drawable.ic_dialog_info);
				adb.setView(et);
				adb.setPositiveButton("确定", new AddPriceListener(this, addResult, et));
				adb.setNegativeButton("取消", null);
				activity.posData.showDialog(adb);
			}
		}
		return addResult;
	}

	/**
	 * Reads a column from the order list's selected row. It returns "" when there is no cursor or
	 * it is empty, and the column's own value, which may be null, otherwise. Callers rely on a
	 * null ch_billno to mean "unsent".
	 */
	public String getCursorString(String fieldname) {
		int pos = activity.posData.getOrderAdapter(activity.dishList).getSelectedPosition();
		String value = "";
		Cursor c = (Cursor) activity.dishList.getItemAtPosition(pos);
		if ((c != null) && (c.getCount() > 0)) {
			value = c.getString(c.getColumnIndex(fieldname));
		}
		return value;
	}

	// 按数量或者只数
	public void showOperationDialog() {
		// The dialog cannot be cancelled by touching outside it, so the user must pick quantity,
		// pieces or cancel.
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setCancelable(false);
		activity.setDialogIcon(adb);
		adb.setTitle("请选择进行的操作？");
		adb.setPositiveButton("数量", new PromptQuantityListener(this));
		adb.setNeutralButton("只数", new PromptPieceListener(this));

		adb.setNegativeButton("取消", new NoopCloseListener(this));
		activity.posData.showDialog(adb);
	}

	public void showCallDialog(int ncall) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setCancelable(false);
		activity.setDialogIcon(adb);
		// ncall 1 hangs ("Y") and any other value releases ("N"). Only the whole-order listener
		// receives this flag; the single-dish listener does not.
		String callno = "Y";
		if (ncall == 1) {
			callno = "Y";
			adb.setTitle("叫起------请选择操作的范围？");
		} else {
			callno = "N";
			adb.setTitle("取消叫起------请选择操作的范围？");
		}
		adb.setPositiveButton("整单", new HangOrderListener(this, callno));

		adb.setNeutralButton("单个", new HangSingleDishListener(this));

		adb.setNegativeButton("取消", new DismissOnlyListener(this));
		activity.posData.showDialog(adb);
	}

	public void onDishItemClick(View view, int position) {
		// Ignoring clicks while a dialog is open keeps a second action from starting under it.
		if (activity.dialogShowing) {
			return;
		}
		Cursor c = null;
		// In model 3, a null view means the click came from the page-flip widget, whose cursor is
		// moved to its current index; otherwise the cursor comes from the grid on the current
		// scroll screen.
		if (activity.posData.model == 3) {
			if (view == null) {
				c = activity.pageFlipController.pageWidget.cursor;
				c.moveToPosition(activity.pageFlipController.pageWidget.index);
			} else {
				GridView menuDishGrid = (GridView) activity.scrollMenu
						.getChildAt(activity.scrollMenu.getCurrentScreen());
				c = (Cursor) menuDishGrid.getItemAtPosition(position);
			}
		} else {
			((MenuDishAdapter) activity.custMenuGrid.getAdapter()).selectView(view, position);
			// Other models first mark the clicked cell in custMenuGrid, then read its cursor row.
			c = (Cursor) activity.custMenuGrid.getItemAtPosition(position);
		}

		String dishno = c.getString(c.getColumnIndex("_id"));
		// The flowid column picks the action: -2 adds a memo, -3 applies a recommended price, -1
		// adds a plain dish, and any other value adds one suit-flagged row at price 0 with that
		// value as createWay.
		int ntype = c.getInt(c.getColumnIndex("flowid"));
		if (ntype == -2) {
			// 菜式口味
			String vch_print_memo = c.getString(c
					.getColumnIndex("vch_print_memo"));
			String ch_qtyflag = c.getString(c.getColumnIndex("ch_qtyflag"));
			String str = String.valueOf(c.getDouble(c
					.getColumnIndex("num_addprice")));
			// Any result other than 成功 is shown to the user as the error text.
			String strresult = activity.posData.updateMemo(activity.dishList, "memo",
					dishno, vch_print_memo, str, ch_qtyflag);
			if (!strresult.equals("成功")) {
				activity.showMessage(strresult);
			}
		} else if (ntype == -3) {
			// 特荐操作
			String ch_dishno = c.getString(c.getColumnIndex("ch_dishno"));
			// A -1 from getSpecialPrice means no price was found, so the cursor's num_price is used.
			double price = activity.posData.getSpecialPrice(ch_dishno, dishno);
			if (price == -1) {
				price = c.getDouble(c.getColumnIndex("num_price"));
			}
			// The price is written onto the row selected in the order list, not onto a new row.
			int intflowid = getCursorInt("_id");
			activity.posData.setDishPrice(activity.dishList, intflowid, dishno, price);
		} else if (ntype != -1) {
			addDish(ntype, -1, dishno, "", 1, "Y",
					"N", 0);
		} else {
			if (activity.posData.model != 3) {
				// 非客户模式才需要清除选择
				activity.posData.getOrderAdapter(activity.dishList).selectView(null, -1);
			}
			// Suits and dishes with present rules go to the quantity dialog first, carrying dish
			// number and price after "#%"; all other dishes go through addDishByName.
			double ordprice = activity.posData.getSpecialPrice(dishno, "默认");
			if ((activity.posData.isSuit(dishno))
					|| (activity.posData.hasPresent(dishno))) {
				activity.showInputDialog("请输入"
						+ c.getString(c.getColumnIndex("vch_dishname"))
						+ "的数量#%" + dishno + "#%" + ordprice + "#%",
						24);
			} else {
				addDishByName(dishno,
						c.getString(c.getColumnIndex("vch_dishname")), ordprice);
			}
			// Runs after either path, so the add button reflects the dish just chosen.
			activity.pageFlipController.refreshAddButton(dishno);
		}
	}

	// 点菜:菜式长按
	public void onDishItemLongClick(GridView v, View view, int position) {
		Cursor c = null;
		int viewstate;
		// A null grid means the page-flip widget. topView is stored on the activity because its
		// visibility decides the branch below and addDish later reuses it for the quantity badge.
		if (v == null) {
			c = activity.pageFlipController.pageWidget.cursor;
			c.moveToPosition(activity.pageFlipController.pageWidget.index);
			activity.topView = activity.findViewById(R.id.cust_img_bitimage_ok);
			viewstate = activity.topView.getVisibility();
		} else {
			c = (Cursor) v.getItemAtPosition(position);
			activity.topView = view.findViewById(R.id.layout_cust_qtyview);
			viewstate = activity.topView.getVisibility();
		}

		final String dishno = c.getString(c.getColumnIndex("_id"));
		final String dishname = c.getString(c.getColumnIndex("vch_dishname"));
		final int flowid = c.getInt(c.getColumnIndex("flowid"));
		// Same sum as addDish's badge: unsent top-level quantity of this dish on the current
		// table.
		double dqty = activity.posData
				.queryDouble("select sum(num_num) from pos_u_orderdish where ch_billno is null and parentid is null and ch_dishno="
						+ DatabaseUtils.sqlEscapeString(dishno) + " and ch_tableno="
						+ DatabaseUtils.sqlEscapeString(activity.posData.tableNo));
		// 操作选择
		if ((viewstate == View.VISIBLE) && (dqty > 0)) {
			// Add, delete and back are offered only when the badge is visible and the dish already
			// has quantity; otherwise a memo item (-2) is ignored and anything else is treated as
			// a normal click.
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setCancelable(false);
			activity.setDialogIcon(adb);
			adb.setTitle("已点菜品:" + dishname + "，请选择你的操作？");
			adb.setNeutralButton("加菜", new ViewUpdateDialogListener(this, flowid, view, position));

			adb.setPositiveButton("删除", new DeleteDishListener(this, dishno, flowid));

			adb.setNegativeButton("返回", new EmptyListener(this));
			activity.posData.showDialog(adb);
		} else {
			if (flowid == -2) {
				// 菜式口味
				return;
			}
			activity.menuHandler.onDishItemClick(view, position);
		}
	}

	// 点菜:加入赠送的菜
	public void addPresentDishes(String dishno, double qty, long tableMainID) {
		// Each pos_bt_dish_present row for the dish adds one present child row under tableMainID.
		StringBuffer sb = new StringBuffer(1024);
		sb.append(
				"Select ch_presentno , num_num , num_base from pos_bt_dish_present where ch_dishno = ")
				.append(DatabaseUtils.sqlEscapeString(dishno)).append(" order by ch_presentno");
		Cursor c = activity.posData.rawQuery(sb.toString());
		double num_base;
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			// moveToNext past the last row leaves the position equal to the count, which ends the
			// loop.
			while (c.getPosition() < c.getCount()) {
				String ch_presentno = c.getString(0);
				double nValue = c.getDouble(1);
				num_base = c.getDouble(2);
				if (num_base <= 0.0) {
					num_base = 1.0D;
				}
				// Free quantity is floor(qty / num_base) times num_num, with num_base of 0 or less
				// treated as 1; for example, qty 5, base 2 and num 1 give floor(2.5) = 2.
				double n = Math.floor(qty / num_base);
				// Present flag Y, suit flag N, and a price of 0, so addDish takes the list price.
				addDish(-1, tableMainID,
						ch_presentno, dishno, n * nValue, "N",
						"Y", 0.0);
				c.moveToNext();
			}
			c.close();
		} else if (c != null) {
			c.close();
		}
	}

	// 点菜:加入针对按名称加菜
	public void addDishByName(String dishno, String dishname, double ordprice) {
		// With askInputQty set, dialog 26 gets dish number and price after "#%"; otherwise one
		// unit is added at ordprice, where 0 or less means the list price.
		if (activity.posData.askInputQty) {
			activity.showInputDialog("请输入" + dishname + "的数量#%" + dishno + "#%"
					+ ordprice + "#%", 26);
		} else {
			long inflowid = addDish(-1, -1,
					dishno, "", 1.0D, "N", "N", ordprice);
			// 规格为空时需输入规格
			Cursor c = null;
			// Re-reads the row just inserted by its flow id; an empty barcode means a spec must be
			// chosen, so the spec dialog opens, while 默认 rows need nothing.
			String str = "select ch_dish_barcode,vch_dishname from pos_u_orderdish where int_flowid="
					+ inflowid;
			c = activity.posData.rawQuery(str);
			if (c.moveToFirst()) {
				String barcode = c.getString(0);
				String dname = c.getString(1);
				if (!barcode.equals("默认"))
					if (barcode.length() == 0)
						activity.showCodeDialog("[" + dname + "]的规格#%" + inflowid,
								34);
			}
			c.close();
		}
	}

	/**
	 * Returns -1 when there is no selected row or the cursor is empty.
	 */
	public int getCursorInt(String fieldname) {
		int value = -1;
		int pos = activity.posData.getOrderAdapter(activity.dishList).getSelectedPosition();

		Cursor c = (Cursor) activity.dishList.getItemAtPosition(pos);

		if ((c != null) && (c.getCount() > 0)) {
			value = c.getInt(c.getColumnIndex(fieldname));
		}
		return value;
	}

	/**
	 * The whole-order and single-dish listeners are handed only this controller, with no flag,
	 * unlike showCallDialog.
	 */
	public void showImmediateDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setCancelable(false);
		activity.setDialogIcon(adb);
		adb.setTitle("即起------请选择操作的范围？");
		adb.setPositiveButton("整单", new CallWholeOrderListener(this));

		adb.setNeutralButton("单个", new CallSingleDishListener(this));

		adb.setNegativeButton("取消", new IgnoreListener(this));
		activity.posData.showDialog(adb);
	}

	/**
	 * 加入套餐的每一个菜式
	 * 
	 * @param dishno
	 *            套餐主菜的id
	 * @param qty
	 *            套餐主菜的数量
	 * @param tableMainID
	 *            套餐主菜的InflowId
	 */
	public void addSuitDishes(String dishno, double qty, long tableMainID) {
		// Each pos_bt_dish_suit detail row is added under tableMainID in ch_dishno_detail order.
		StringBuffer sb = new StringBuffer(1024);
		sb.append(
				"Select ch_dishno_detail , num_num  from pos_bt_dish_suit where ch_dishno = ")
				.append(DatabaseUtils.sqlEscapeString(dishno)).append(" order by ch_dishno_detail");
		Cursor c = activity.posData.rawQuery(sb.toString());
		double OriQty;
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			while (c.getPosition() < c.getCount()) {
				String ch_dishno_detail = c.getString(0);
				OriQty = c.getDouble(1);
				// Detail quantity is suit quantity times num_num, so 2 suits with a detail of 3
				// give 6; suit flag Y makes addDish set price 0 and record dishno as the suit
				// dish.
				addDish(-1, tableMainID,
						ch_dishno_detail, dishno, qty * OriQty, "Y",
						"N", 0.0D);
				c.moveToNext();
			}
			c.close();
		} else if (c != null) {
			c.close();
		}
	}

	/**
	 * Returns -1 when there is no selected row or the cursor is empty.
	 */
	public double getCursorDouble(String fieldname) {
		double value = -1;
		int pos = activity.posData.getOrderAdapter(activity.dishList).getSelectedPosition();
		Cursor c = (Cursor) activity.dishList.getItemAtPosition(pos);
		if ((c != null) && (c.getCount() > 0)) {
			value = c.getDouble(c.getColumnIndex(fieldname));
		}
		return value;
	}

	// 点菜:发送菜式落单
	public void sendOrder() {// 点菜界面
		// Sending stops while any unsent row on the table still has an empty barcode, that is, a
		// spec not yet chosen.
		if (activity.posData
				.queryInt("select count(*) from pos_u_orderdish where ch_billno is null and ch_tableno="
						+ DatabaseUtils.sqlEscapeString(activity.posData.tableNo) + " and ch_dish_barcode=''") > 0) {
			activity.showMessage("请点击红色菜名的菜式设置规格后再落单！");

			return;
		}

		// In model 3, every unsent row is marked with operator CUST before the export reads them.
		if (activity.posData.model == 3) {
			String strsql = "update pos_u_orderdish set vch_operid='CUST' where ch_billno is null and ch_tableno="
					+ DatabaseUtils.sqlEscapeString(activity.posData.tableNo);
			activity.posData.execute(strsql);
		}
		String spritestr = "";
		// The export selects the unsent rows of this table, renaming parentid to int_parent, and
		// writes them as table d_u_orderdish.
		if (countUnsentDishes() > 0) {
			String sqlw = "SELECT int_flowid,ch_billno,ch_tableno,int_id,ch_dishno,num_num,num_price,";
			sqlw = sqlw
					+ "ch_printflag,vch_print_memo,ch_suitflag,ch_specialflag,int_discount,vch_dis_operID,dt_dis_operdate,";
			sqlw = sqlw
					+ "ch_dis_mode,vch_memberno,ch_presentflag,vch_pre_operID,dt_pre_operdate,ch_cancelflag,vch_cancel_operID,";
			sqlw = sqlw
					+ "dt_cancel_operdate,vch_saleID,ch_outflag,vch_out_operID,dt_out_operdate,vch_operID,dt_operdate,ch_payno,";
			sqlw = sqlw
					+ "ch_togono,vch_dishname,vch_reason,num_out,vch_computer,ch_favourable,ch_dish_barcode,num_price_org,";
			sqlw = sqlw
					+ "ch_hangflag,num_tcnum,vch_print_memono,ch_outflag2,ch_numchanged,num_addprice,num_addprice2,int_discount2,pos_bt_dish_ch_dish_unitno,";
			sqlw = sqlw
					+ "ch_outflag1,pos_bt_dish_ch_dish_seriesno,ch_suitdishno,ch_isaddflag,vch_time,m_dish_memonums as m_dish_memonums,parentid as int_parent";
			sqlw = sqlw + " FROM pos_u_orderdish where ch_billno is null"
					+ " and ch_tableno=" + DatabaseUtils.sqlEscapeString(activity.posData.tableNo);

			// Models 1 and 3 send CUSTDISH with table and MAC address; custNoService replaces user
			// code and name with CUST. Other models send ADDDISH with only the user code.
			if (((activity.posData.model == 3) || (activity.posData.model == 1))
					&& (!activity.posData.custNoService)) {
				spritestr = "-1#%CUSTDISH#%" + activity.posData.userCode
						+ "#%" + activity.posData.userName + "#%"
						+ activity.posData.tableNo + "#%"
						+ activity.posData.macAddress + "#%"
						+ activity.posData.exportTableXml("d_u_orderdish", sqlw);
			}

			else if (((activity.posData.model == 3) || (activity.posData.model == 1))
					&& (activity.posData.custNoService)) {
				spritestr = "-1#%CUSTDISH#%" + "CUST" + "#%" + "CUST"
						+ "#%" + activity.posData.tableNo + "#%"
						+ activity.posData.macAddress + "#%"
						+ activity.posData.exportTableXml("d_u_orderdish", sqlw);
			} else {
				spritestr = "-1#%ADDDISH#%" + activity.posData.userCode
						+ "#%" + activity.posData.exportTableXml("d_u_orderdish", sqlw);
			}
		} else {
			// With no unsent rows, FRESHDISH asks only for the table's dishes to be refreshed.
			spritestr = "-1#%FRESHDISH#%" + activity.posData.userCode
					+ "#%" + activity.posData.tableNo + "#%";
		}
		// The list holds only this one command when sync starts.
		activity.selectedDishes.clear();
		activity.selectedDishes.add(spritestr);
		// The third argument is true only for models other than 1 and 3.
		if ((activity.posData.model != 3) && (activity.posData.model != 1)) {
			activity.syncHelper.startDataSync(activity, 0, true);
		} else {
			activity.syncHelper.startDataSync(activity, 0, false);
		}
	}

	/**
	 * Counts rows with a null ch_billno on the current table, the same set sendOrder exports.
	 */
	public int countUnsentDishes() {
		return activity.posData
				.queryInt("select count(*) from pos_u_orderdish where ch_billno is null and ch_tableno = "
						+ DatabaseUtils.sqlEscapeString(activity.posData.tableNo));
	}

	/**
	 * Maps the custMenuGrid tag to a code; 32, 33 and 34 equal the codes passed to showCodeDialog
	 * for memo, suit replacement and spec. A missing or unknown tag gives 0, and a non-String tag
	 * throws ClassCastException.
	 */
	public int getDishTagType() {
		Object tag = activity.custMenuGrid.getTag();
		if (tag != null) {
			String gridType = (String) tag;
			if (gridType.equals("MENU")) {
				return 31;
			} else if (gridType.equals("MENO")) {
				return 32; 
			} else if (gridType.equals("SUIT")) {
				return 33; 
			} else if (gridType.equals("BARCODE")) {
				return 34; 
			}
		}
		return 0;
	}

	/**
	 * 口味设置：客户模式下弹出口味选择；否则在系列与口味列表间切换，或清除所选菜式的口味。
	 */
	public void printMemo() {
		if ((activity.posData.model == 3) || (activity.posData.model == 1)) {
			int intflowid = getCursorInt("_id");
			String dish = getCursorString("vch_dishname");
			activity.showCodeDialog("[" + dish + "]的口味#%" + intflowid, 32);
		} else {
			// If the first seriesGrid row has type Series, it switches to print types, loads memos
			// for the first type and relabels the button 撤消.
			int nseriescnt = activity.seriesGrid.getCount();
			if (nseriescnt > 0) {
				Cursor c = (Cursor) activity.seriesGrid.getItemAtPosition(0);
				String type = c.getString(c.getColumnIndex("type"));
				if (type.equals("Series")) {// 检测是否为系列按钮
					activity.posData.loadPrintTypes(activity, activity.seriesGrid);
					if (activity.seriesGrid.getCount() > 0) {
						c = (Cursor) activity.seriesGrid.getItemAtPosition(0);
						String seriesno = c.getString(c.getColumnIndex("_id"));
						activity.posData.loadPrintMemosCached(activity, activity.custMenuGrid, seriesno);
						Button b = (Button) activity
								.findViewById(R.id.dish_btn_printmemo);
						b.setText("撤消");
					}
				} else {
					// In the memo state, a selected row with no memo restores the series and dish
					// lists and the 口味 label; in every other case the selected row's memo is
					// cleared with "unmemo".
					int dishpos = activity.posData.getSelectedPosition(activity.dishList);
					if (dishpos >= 0) {
						Cursor nc = (Cursor) activity.dishList
								.getItemAtPosition(dishpos);
						if ((nc != null) && (nc.getCount() > 0)) {
							String vch_print_memono = nc.getString(nc
									.getColumnIndex("vch_print_memono"));
							if (vch_print_memono == null) {
								vch_print_memono = "";
							}
							if (vch_print_memono.length() == 0) {
								Button b = (Button) activity
										.findViewById(R.id.dish_btn_printmemo);
								b.setText("口味");
								activity.posData.loadSeries(activity, activity.seriesGrid);
								String strparam = "";
								activity.posData.loadDishesByType(activity, activity.custMenuGrid,
										strparam);
								return;
							}

						}
					}
					String strresult = activity.posData.updateMemo(activity.dishList,
							"unmemo", "", "", "", "Y");
					if (!strresult.equals("成功"))
						activity.showMessage(strresult);
				}
			}
		}
	}

	public void showMemoInputDialog() {
		// Unlike addDish's prompt, no row id is passed; AddPriceByIdListener gets only the
		// EditText.
		final EditText et = new EditText(activity);
		et.setText("");

		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle("请输入您需要的口味");
		adb.setCancelable(false);
		adb.setIcon(android.R.drawable.ic_dialog_info);
		adb.setView(et);
		adb.setPositiveButton("确定", new AddPriceByIdListener(this, et));

		adb.setNegativeButton("取消", null);
		activity.posData.showDialog(adb);
	}

	public void onCustBtnClick(View v) {
		switch (v.getId()) {
		// An unsent row asks for confirmation before removal, while a sent row goes through
		// onbtnClick's cancel path.
		case R.id.dish_btn_sub:
			if (getCursorString("ch_billno") == null) {
				String strName = getCursorString("vch_dishname");
				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setCancelable(false);
				activity.setDialogIcon(adb);
				adb.setTitle("你确定不需要菜品:" + strName + "？");
				adb.setPositiveButton("确定", new SyncConfirmListener(this));

				adb.setNegativeButton("返回", new NoopCancelListener(this));

				activity.posData.showDialog(adb);
			} else {
				onbtnClick(v);
			}
			break;
		case R.id.cust_btn_login:
			activity.showLoginDialog();
			break;
		case R.id.cust_btn_maingui:
			activity.showCheckoutDialog();
			break;
		case R.id.cust_btn_special:
			activity.loadMenu("SPECIAL", "");
			activity.custDishLayout.setVisibility(View.GONE);
			activity.scrollMenu.setVisibility(View.VISIBLE);
			return;
		case R.id.cust_btn_dishmenu:
			activity.loadMenu("DISHED", "");
			activity.custDishLayout.setVisibility(View.GONE);
			activity.scrollMenu.setVisibility(View.VISIBLE);
			return;
		case R.id.cust_btn_dish:
			// Counted before rows with bill numbers are deleted. MYDISH is sent only when nothing
			// is unsent and a table is chosen; otherwise the list is refreshed locally.
			int ncount = countUnsentDishes();
			activity.posData.execute("delete from pos_u_orderdish where ch_billno is not null");
			if ((ncount <= 0) && (activity.posData.tableNo.length() > 0)) {
				activity.selectedDishes.clear();
				String stringToSend = "-1#%MYDISH#%" + activity.posData.userCode
						+ "#%" + activity.posData.tableNo + "#%";
				activity.selectedDishes.add(stringToSend);
				activity.syncHelper.startDataSync(activity, 0, false);
			} else {
				activity.posData.refreshOrderList(activity, activity.dishList);
			}

			activity.tableActions.refreshTableLabels();
			activity.scrollMenu.setVisibility(View.GONE);
			activity.custDishLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.cust_btn_send:// 发送
			// Sending needs unsent rows, a table and, unless custNoService is set, a logged-in
			// user name; login goes through dialog 11 and returns early.
			int ndishcnt = countUnsentDishes();
			if (ndishcnt <= 0) {// 无下单菜式
				activity.showMessage("没有要落单的菜式");
			} else if (activity.posData.tableNo.length() == 0) {// 未选桌号
				activity.showMessage("请选择桌号，然后再落单!");

			} else {
				// Rows with bill numbers are cleared and the list is refreshed, so the user
				// confirms against the unsent dishes only.
				if (!activity.posData.custNoService) {
					if (activity.posData.userName.length() == 0) {// 无帐号
						activity.showInputDialog("请输入帐号密码进行发送",
								11);
						return;
					}
				}
				activity.posData.execute("delete from pos_u_orderdish where ch_billno is not null");

				activity.posData.refreshOrderList(activity, activity.dishList);

				activity.tableActions.refreshTableLabels();
				activity.scrollMenu.setVisibility(View.GONE);
				activity.custDishLayout.setVisibility(View.VISIBLE);

				AlertDialog.Builder adb2 = new AlertDialog.Builder(activity);
				adb2.setCancelable(false);
				activity.setDialogIcon(adb2);
				adb2.setTitle("您确定要向厨房发送所点的菜式?");
				adb2.setPositiveButton("确定", new SendOrderConfirmListener(this));

				adb2.setNegativeButton("取消", new CancelListener(this));
				activity.posData.showDialog(adb2);
			}
			break;

		case R.id.cust_btn_tbl:
			// Changing table is blocked while this table has unsent rows; without a user name,
			// unusedAmount is set to -1 before login dialog 15.
			ndishcnt = countUnsentDishes();
			if ((activity.posData.tableNo.length() > 0) && (ndishcnt > 0)) {
				activity.showMessage("操作台有新加菜式,不能再选");
			} else {
				if (activity.posData.userName.length() > 0) {
					activity.showPage(62);
				} else {
					activity.posData.unusedAmount = -1.0D;
					activity.showInputDialog("请输入帐号密码进行选择",
							15);
				}
			}
			break;
		case R.id.cust_btn_opentbl:
			if (activity.posData.model == 1)
				activity.showInputDialog("开台操作",
						3);
			else {
				activity.showInputDialog("请输入用户名及密码",
						16);
			}
			break;
		case R.id.num_btn_freshdish:
			// After the list is refreshed, FRESHDISH is sent only when no unsent rows remain, so
			// new dishes are not hidden.
			activity.posData.execute("delete from pos_u_orderdish where ch_billno is not null");

			activity.posData.refreshOrderList(activity, activity.dishList);

			if (countUnsentDishes() <= 0) {
				String command = "-1#%FRESHDISH#%" + activity.posData.userCode + "#%"
						+ activity.posData.tableNo + "#%";
				activity.selectedDishes.clear();
				activity.selectedDishes.add(command);
				activity.syncHelper.startDataSync(activity, 0, false);
			} else {
				activity.showMessage("有新增菜品，请先落单后再查看所有菜品");
			}
			break;
		case R.id.num_btn_special:
			// The last case needs no break.
			confirmQuantity();
		}
	}

	public void onbtnClick(View v) {
		String str;
		String stringToSend;
		Cursor c;
		switch (v.getId()) {
		case R.id.dish_btn_add:
			// changeQty returns 成功 on success; any other text is shown.
			str = activity.posData.changeQty(activity.dishList, "+", "");
			if (!str.equals("成功"))
				activity.showMessage(str);
			break;
		case R.id.dish_btn_sub:
			// An unsent row lowers its quantity locally; a sent row opens the cancel dialog
			// instead.
			String billno = getCursorString("ch_billno");
			if (billno == null) {
				str = activity.posData.changeQty(activity.dishList, "-", "");
				if (!str.equals("成功"))
					activity.showMessage(str);
			} else {
				int posno = activity.posData.getOrderAdapter(
						activity.dishList).getSelectedPosition();
				if (posno >= 0) {
					c = (Cursor) activity.dishList.getItemAtPosition(posno);
					billno = c.getString(c.getColumnIndex("ch_billno"));
					if (billno != null) {
						int flowid = c.getInt(c.getColumnIndex("int_id"));
						double ld = c.getDouble(c.getColumnIndex("num_num"));

						// A negative num_num, or nothing left after subtracting num_tcnum, blocks
						// the return. For example, num_num 3 with num_tcnum 1 offers up to 2.
						if (ld < 0.0D) {
							activity.showMessage("已取消菜式不能退菜");
							return;
						}

						ld -= c.getDouble(c.getColumnIndex("num_tcnum"));
						if (ld < 0.0D) {
							activity.showMessage("已取消菜式不能退菜");
							return;
						}

						String tableno = c.getString(c
								.getColumnIndex("ch_tableno"));
						activity.pendingCancel = "";
						String prompt = "请输入要取消的数量#%" + ld + "#%" + billno
								+ "#%" + tableno + "#%" + flowid + "#%";
						activity.showInputDialog(prompt,
								23);
					} else {
						activity.showMessage("新加菜式，不能退菜");
					}
				}
			}
			break;
		case R.id.dish_btn_present:
			// Unsent rows toggle the present flag locally, except in model 3. Sent rows with
			// int_id above 0 send PRESENTDISH, and model 3 asks for login with dialog 9 instead.
			billno = getCursorString("ch_billno");
			if (billno == null) {
				if (activity.posData.model == 3) {
					activity.showMessage("客户模式不充许加赠送菜式");
				} else {
					str = activity.posData.togglePresent(activity.dishList);
					if (!str.equals("成功"))
						activity.showMessage(str);
					return;
				}
			} else {
				// Cleared even when int_id is not positive and nothing is added.
				activity.selectedDishes.clear();
				int intflowid = getCursorInt("int_id");
				if (intflowid > 0) {
					if (activity.posData.model != 3) {
						stringToSend = "-1#%PRESENTDISH#%" + activity.posData.userCode
								+ "#%" + activity.posData.tableNo + "#%" + intflowid
								+ "#%";
						activity.selectedDishes.add(stringToSend);

						activity.syncHelper.startDataSync(activity, 0, true);
					} else {
						activity.showInputDialog("请输入帐号密码赠送",
								9);
					}
				}
			}
			break;
		case R.id.dish_btn_favourable:
			billno = getCursorString("ch_billno");
			if (billno == null) {
				if (activity.posData.model == 3) {
					activity.showMessage("客户模式不充许加优惠菜式");
				} else {
					str = activity.posData.toggleFavourable(activity.dishList);
					if (!str.equals("成功"))
						activity.showMessage(str);
					return;
				}
			} else {
				activity.selectedDishes.clear();
				int intflowid = getCursorInt("int_id");
				if (intflowid > 0) {
					if (activity.posData.model != 3) {
						stringToSend = "-1#%FAVDISH#%" + activity.posData.userCode
								+ "#%" + activity.posData.tableNo + "#%" + intflowid
								+ "#%";
						activity.selectedDishes.add(stringToSend);

						activity.syncHelper.startDataSync(activity, 0, true);
					} else {
						activity.showInputDialog("请输入帐号密码使用优惠券",
								12);
					}
				}
			}
			break;
		case R.id.dish_btn_changesuit:
			// Only suit detail rows can be replaced, and only before sending; model 3 uses code
			// dialog 33, and other models load the suit menu into custMenuGrid.
			if (getCursorString("ch_suitflag").equals("Y")) {
				String dishname = getCursorString("vch_dishname");
				int intflowid = getCursorInt("_id");
				billno = getCursorString("ch_billno");
				if (billno == null) {
					if (activity.posData.model == 3) {
						activity.showCodeDialog("[" + dishname + "]的替换菜式#%"
								+ intflowid, 33);
					} else {
						if (activity.posData.loadSuitMenu(activity,
								activity.dishList, activity.custMenuGrid) == -1){
                          }
                        return;
					}
				} else {
					activity.showMessage("已发送套餐明细，不能替换");
				}
			} else {
				activity.showMessage("非套餐明细，不能替换");
			}
			break;
		case R.id.dish_btn_qty:
			confirmQuantity();
			break;
		case R.id.dish_btn_call:
			// Immediate call is allowed only on sent rows already hung (ch_hangflag Y); a null
			// flag counts as N.
			String billno_status = getCursorString("ch_billno");
			String call_status = getCursorString("ch_hangflag");
			if ((billno_status != null)
					&& (call_status != null ? call_status : "N").equals("Y")) {
				showImmediateDialog();
			} else {
				activity.showMessage("只有已落单挂起菜式才能进行即起操作");
			}
			break;
		case R.id.dish_btn_hurry:
			// Hang is allowed only on unsent rows, and the dialog offers release (2) when the row
			// is already hung, hang (1) otherwise.
			billno_status = getCursorString("ch_billno");
			if (billno_status == null) {
				call_status = getCursorString("ch_hangflag");
				billno_status = call_status == null ? "N" : call_status;
				if (billno_status.equals("Y"))
					showCallDialog(2);
				else
					showCallDialog(1);
			} else {
				activity.showMessage("已落单菜式，不能叫起操作");
			}
			break;
		case R.id.dish_btn_printmemo:
			billno_status = getCursorString("ch_billno");
			if (billno_status == null) {
				Button b = (Button) activity
						.findViewById(R.id.dish_btn_printmemo);
				// The 撤消 label marks the memo-list state set by printMemo, so pressing it runs
				// printMemo to switch back instead of opening the menu.
				if (b.getText().equals("撤消")) {
					printMemo();
				} else {
					AlertDialog.Builder adb = new AlertDialog.Builder(activity);
					activity.setDialogIcon(adb);
					adb.setTitle("   请您选择要进行的操作。    ");
					adb.setCancelable(false);
					CharSequence[] items = { "1-选择口味", "2-输入口味", "3-应用全部",
							"4-清空口味", "5-清空全部", "6-返回" };

					adb.setItems(items, new PrintMemoMenuListener(this));

					activity.posData.showDialog(adb);
				}
			} else {
				activity.showMessage("只有新加菜式才可设置");
			}
			break;
		case R.id.dish_btn_barcode:
			String dishname = getCursorString("vch_dishname");
			// getCursorString returns "" with no selection, so the 默认 check below then passes and
			// continues with an empty dish number.
			int rowId = getCursorInt("_id");
			String barcode = getCursorString("ch_dish_barcode");

			// The 默认 marker means the dish has no specs.
			if (!barcode.equals("默认")) {
				String billno_2 = getCursorString("ch_billno");
				String dishno = getCursorString("ch_dishno");
				if (billno_2 == null) {
					if (activity.posData.model == 3) {
						activity.showCodeDialog("[" + dishname + "]的规格#%"
								+ rowId, 34);
					} else {
						int result = activity.posData.loadBarcodeSpecs(
								activity, activity.custMenuGrid, dishno);
						if (result != -1){}
                         
                    }
				} else {
					activity.showMessage("已发送菜式，不能修改规格");
				}
			} else {
				activity.showMessage("此菜式没有规格选择");
			}
			break;
		case R.id.dish_btn_input:
			activity.typeList.focusAndClear();
			break;
		case R.id.dish_btn_send:
			sendOrder();
			break;
		case R.id.dish_btn_exit:
			// Leaving the order screen clears the message, reloads tables, resets pendingTableOp
			// and sends FRESHTBL as the only command.
			activity.messageText.setText("");
			activity.posData.loadTables(activity, activity.tableGrid, "");
			activity.showPage(62);
			activity.pendingTableOp = 0;
			activity.selectedDishes.clear();
			String spritestr = "-1#%FRESHTBL#%" + activity.posData.userCode
					+ "#%";
			activity.selectedDishes.add(spritestr);
			activity.syncHelper.startDataSync(activity, 0, false);
			break;
		}
	}
}
