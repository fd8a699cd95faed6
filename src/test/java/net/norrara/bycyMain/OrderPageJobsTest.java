/*
 * Drives the waiter order page (screen 61) under Robolectric from a cold start in mode 2.
 * openTable logs in on the table page, clears the table if it is open, and opens it. Tests then
 * pick series, dish types and dishes from cursor-backed grids, change lines with the page buttons
 * and answer dialogs, checking grid cells, order lines, the footer amount and pos_u_orderdish
 * rows. pick is the central helper: it finds a row by a cursor column and item-clicks it, in page
 * grids, the order list and dialog grids alike. Settings are fixed before the page opens:
 * DoubleQty in SharedPreferences before start, and askQty on the settings screen.
 */
package net.norrara.bycyMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import net.norrara.AppHost;
import net.norrara.bycy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The order page (61) in waiter mode, run from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OrderPageJobsTest {

	@Test
	public void browseSeriesTypesAndDishesAtTheTablesPriceKind() throws Exception {
		StartActivity a = openTable("201"); // type 02: price kind 2
		assertEquals("[01 中餐, 02 酒水]", cells(a.seriesGrid, "vch_seriesname"));
		pick(a.seriesGrid, "_id", "01");
		assertEquals("[0000 所有小类, 0101 热菜, 0102 凉菜, 0103 套餐]", cells(a.listGrid, "vch_dish_typename"));
		// The grid's price column holds each dish's price at price kind 2, e.g. 0001 at 32.
		assertEquals("[0001 32, 0002 30, 0005 78, 0010 0, 0011 2]", cells(a.custMenuGrid, "price"));
		pick(a.listGrid, "_id", "0102");
		assertEquals("[0003 14, 0004 36]", cells(a.custMenuGrid, "price"));
		pick(a.listGrid, "_id", "0000");
		assertEquals("[0001 32, 0002 30, 0003 14, 0004 36, 0005 78, 0006 148, 0010 0, 0011 2]",
				cells(a.custMenuGrid, "price"));
		// the cell shows the special price of its time window in red
		TextView price = cell(a.custMenuGrid, 1).findViewById(R.id.list_menu_price);
		// The cursor gives 0002 a price of 30, yet the cell shows 24.0, the special price for the
		// current time window.
		assertEquals("24.0", price.getText().toString());
		assertEquals(Color.RED, price.getCurrentTextColor());
		pick(a.seriesGrid, "_id", "02");
		assertEquals("[0000 所有小类, 0201 酒水饮料]", cells(a.listGrid, "vch_dish_typename"));
		assertEquals("[0007 12, 0008 10, 0009 12]", cells(a.custMenuGrid, "price"));
	}

	@Test
	public void addDishesBySpecSuitPresentSpecialAndTemporary() throws Exception {
		StartActivity a = openTable("101");
		dish(a, "0001");
		dish(a, "0002"); // special price 20 instead of 26
		assertEquals("[0001x1@28, 0002x1@20]", lines(a));
		// Traced: 28 + 20 = 48.
		assertEquals("菜品金额:48.00(非结帐金额，不含服务费等)", footer(a));
		pick(a.seriesGrid, "_id", "02");
		dish(a, "0007"); // two specs: asked, the name red until chosen
		assertEquals("[扎啤]的规格", AppHost.dialogTitle());
		assertEquals(Color.RED, ((TextView) cell(a.dishList, 2).findViewById(R.id.dish_lv_dishname)).getCurrentTextColor());
		pick(dialogGrid(), "vch_specname", "大杯");
		assertEquals("[0001x1@28, 0002x1@20, 0007x1@18]", lines(a));
		assertEquals(Color.BLACK, ((TextView) cell(a.dishList, 2).findViewById(R.id.dish_lv_dishname)).getCurrentTextColor());
		dish(a, "0009"); // every 2 give 1 free 0003
		assertEquals("请输入青岛啤酒的数量", AppHost.dialogTitle());
		AppHost.type("4");
		pick(a.seriesGrid, "_id", "01");
		pick(a.listGrid, "_id", "0103");
		dish(a, "0006"); // set meal with details 0001, 0003
		AppHost.type("2");
		// 0009 ×4 brings 2 free 0003 at 12, and the set 0006 ×2 brings its details 0001 and 0003
		// ×2 at price 0.
		assertEquals("[0001x1@28, 0002x1@20, 0007x1@18, 0009x4@10, 0003x2@12, 0006x2@128, 0001x2@0, 0003x2@0]",
				lines(a));
		assertEquals("拍黄瓜[送]", name(a, 4)); // free: left out of the amount
		assertEquals("双人套餐", name(a, 5));
		assertEquals("宫保鸡丁[套]", name(a, 6));
		// Traced: 28 + 20 + 18 + 4×10 + 2×128 = 362. The free 0003 and the set details add
		// nothing.
		assertEquals("菜品金额:362.00(非结帐金额，不含服务费等)", footer(a));
		pick(a.listGrid, "_id", "0000");
		dish(a, "0010"); // 临时菜 asks for its memo and added price
		assertEquals("请输入您需要的口味", AppHost.dialogTitle());
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("清炒时蔬");
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("输入每份增加价格", AppHost.dialogTitle());
		AppHost.type("15");
		// The temporary dish stores the typed memo and its added price of 15.
		assertEquals("清炒时蔬 15", a.posData.queryString("select vch_print_memo||' '||num_addprice from pos_u_orderdish where ch_dishno='0010'"));
		// 362 plus the temporary dish's added 15 gives 377.
		assertEquals("菜品金额:377.00(非结帐金额，不含服务费等)", footer(a));
	}

	@Test
	public void addDishAsksItsQuantityWhenTheSettingSaysSo() throws Exception {
		StartActivity a = openTable("102", true, false);
		dish(a, "0011");
		assertEquals("请输入米饭的数量", AppHost.dialogTitle());
		AppHost.type("3");
		pick(a.seriesGrid, "_id", "02");
		dish(a, "0007");
		AppHost.type("2");
		// The quantity is asked first, and the spec dialog comes after it.
		assertEquals("[扎啤]的规格", AppHost.dialogTitle()); // the spec follows the quantity
		pick(dialogGrid(), "vch_specname", "小杯");
		// Rice has quantity 3 at 2, and the small cup has quantity 2 at 10.
		assertEquals("[0011x3@2, 0007x2@10]", lines(a));
	}

	@Test
	public void changeLinesByPlusMinusTypedQuantityAndPieces() throws Exception {
		StartActivity a = openTable("103", false, true); // the setting offers quantity or pieces
		dish(a, "0001");
		dish(a, "0006");
		AppHost.type("1");
		line(a, "0001");
		tap(a, R.id.dish_btn_add);
		tap(a, R.id.dish_btn_add);
		tap(a, R.id.dish_btn_sub);
		// Traced: 0001 goes 1 + 2 − 1 = 2. The set stays at 1 with its details at 1.
		assertEquals("[0001x2@28, 0006x1@128, 0001x1@0, 0003x1@0]", lines(a));
		tap(a, R.id.dish_btn_qty);
		assertEquals("请选择进行的操作？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE); // 数量
		assertEquals("请输入菜式数量", AppHost.dialogTitle());
		AppHost.type("5");
		tap(a, R.id.dish_btn_qty);
		AppHost.press(AlertDialog.BUTTON_NEUTRAL); // 只数
		assertEquals("请输入菜式只数", AppHost.dialogTitle());
		AppHost.type("3");
		// The typed quantity lands in num_num and the pieces in m_dish_memonums, only on the
		// parent line.
		assertEquals("5 3", a.posData.queryString("select num_num||' '||m_dish_memonums from pos_u_orderdish where ch_dishno='0001' and parentid is null"));
		line(a, "0006");
		tap(a, R.id.dish_btn_add); // the details follow the set meal
		assertEquals("[0001x5@28, 0006x2@128, 0001x2@0, 0003x2@0]", lines(a));
		tap(a, R.id.dish_btn_sub);
		tap(a, R.id.dish_btn_sub); // the last portion goes, its details with it
		assertEquals("[0001x5@28]", lines(a));
		// Only 0001 ×5 at 28 is left: 5 × 28 = 140.
		assertEquals("菜品金额:140.00(非结帐金额，不含服务费等)", footer(a));
	}

	@Test
	public void returnSentLinesWithQuantityAndReason() throws Exception {
		StartActivity a = openTable("104");
		dish(a, "0001");
		line(a, "0001");
		tap(a, R.id.dish_btn_add);
		dish(a, "0006");
		AppHost.type("1");
		tap(a, R.id.dish_btn_send);
		assertEquals("[0001x2@28, 0006x1@128, 0001x1@0, 0003x1@0]", lines(a));
		line(a, "0001");
		tap(a, R.id.dish_btn_sub);
		assertEquals("请输入要取消的数量", AppHost.dialogTitle());
		// The return dialog is prefilled with the line's whole quantity, 2.
		assertEquals("2.0", inputText());
		AppHost.type("1");
		assertEquals("请选择取消原因", AppHost.dialogTitle());
		pick(dialogGrid(), "vch_reason", "客人退菜");
		line(a, "0006");
		tap(a, R.id.dish_btn_sub);
		AppHost.type("1");
		pick(dialogGrid(), "vch_reason", "点错菜");
		// Each return is a negative line. Returning the set also adds negative lines for its
		// details.
		assertEquals("[0001x2@28, 0001x-1@28, 0006x1@128, 0001x1@0, 0003x1@0, 0006x-1@128, 0001x-1@0, 0003x-1@0]", lines(a));
		assertEquals("客人退菜", a.posData.queryString("select vch_reason from pos_u_orderdish where ch_dishno='0001' and num_num<0 and num_price>0"));
		// 2×28 − 28 + 128 − 128 = 28.
		assertEquals("菜品金额:28.00(非结帐金额，不含服务费等)", footer(a));
		line(a, "0001"); // 1 of 2 is left to return
		tap(a, R.id.dish_btn_sub);
		// The prefill counts earlier returns: 2 − 1 = 1 left.
		assertEquals("1.0", inputText());
	}

	@Test
	public void memosChosenTypedAppliedToAllAndCleared() throws Exception {
		StartActivity a = openTable("101");
		dish(a, "0001");
		dish(a, "0003");
		line(a, "0001");
		memoMenu(a, 0); // 1-选择口味: print types and their memos
		// While memos are being chosen, the memo button's label changes.
		assertEquals("撤消", ((TextView) a.findViewById(R.id.dish_btn_printmemo)).getText().toString());
		assertEquals("[01 口味, 02 做法]", cells(a.seriesGrid, "vch_printtype_name"));
		pick(a.custMenuGrid, "vch_print_memo", "少辣");
		pick(a.seriesGrid, "_id", "02");
		pick(a.custMenuGrid, "vch_print_memo", "加蛋"); // 2 more a portion
		// Memos and their codes are joined with ';', and their added prices are summed to 2.
		assertEquals("少辣;加蛋 01;03 2", memo(a, "0001"));
		line(a, "0003");
		memoMenu(a, 1); // 2-输入口味
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("凉拌");
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		AppHost.type("1");
		// A typed memo has no code, so the middle part is empty and the added price is 1.
		assertEquals("凉拌  1", memo(a, "0003"));
		// (28 + 2) + (12 + 1) = 43.
		assertEquals("菜品金额:43.00(非结帐金额，不含服务费等)", footer(a));
		line(a, "0001");
		memoMenu(a, 2); // 3-应用全部
		assertEquals("凉拌;少辣;加蛋 01;03 3", memo(a, "0003"));
		assertEquals("少辣;加蛋 01;03 2", memo(a, "0001"));
		memoMenu(a, 3); // 4-清空口味: this line
		assertEquals("  0", memo(a, "0001"));
		assertEquals("凉拌;少辣;加蛋 01;03 3", memo(a, "0003"));
		memoMenu(a, 4); // 5-清空全部
		assertEquals("  0", memo(a, "0003"));
		// With every memo cleared only the plain prices remain: 28 + 12 = 40.
		assertEquals("菜品金额:40.00(非结帐金额，不含服务费等)", footer(a));
	}

	@Test
	public void specAndSuitReplacementChosenFromTheGrid() throws Exception {
		StartActivity a = openTable("102");
		pick(a.seriesGrid, "_id", "02");
		dish(a, "0007");
		pick(dialogGrid(), "vch_specname", "小杯");
		line(a, "0007");
		tap(a, R.id.dish_btn_barcode);
		assertEquals("[01 小杯, 02 大杯]", cells(a.custMenuGrid, "vch_specname"));
		pick(a.custMenuGrid, "vch_specname", "大杯");
		// The large cup sets spec id 02 and the price to 18.
		assertEquals("02 大杯 18", a.posData.queryString("select ch_dish_barcode||' '||(select vch_specname from pos_bt_dish_spec where ch_specid=ch_dish_barcode)||' '||num_price from pos_u_orderdish where ch_dishno='0007'"));
		pick(a.seriesGrid, "_id", "01");
		pick(a.listGrid, "_id", "0103");
		dish(a, "0006");
		AppHost.type("1");
		line(a, "0003");
		tap(a, R.id.dish_btn_changesuit);
		// 0004 is the only replacement offered for the 0003 detail.
		assertEquals("[0004 夫妻肺片]", cells(a.custMenuGrid, "vch_dishname"));
		pick(a.custMenuGrid, "_id", "0004");
		assertEquals("[0007x1@18, 0006x1@128, 0001x1@0, 0004x1@0]", lines(a));
		// The replacement is flagged as a set detail and keeps the replaced dish number 0003.
		assertEquals("夫妻肺片 Y 0003", a.posData.queryString("select vch_dishname||' '||ch_suitflag||' '||ch_dishno_org from pos_u_orderdish where ch_dishno='0004'"));
	}

	@Test
	public void presentAndFavourableLocallyThenOnTheServer() throws Exception {
		StartActivity a = openTable("103");
		dish(a, "0001");
		dish(a, "0004");
		line(a, "0001");
		tap(a, R.id.dish_btn_present);
		// Presenting sets the flag and records operator 01.
		assertEquals("Y 01", a.posData.queryString("select ch_presentflag||' '||vch_pre_operid from pos_u_orderdish where ch_dishno='0001'"));
		line(a, "0004");
		tap(a, R.id.dish_btn_favourable);
		assertEquals("[0001x1@28, 0004x1@25]", lines(a));
		// 0004's coupon lowers it from 32 to 25, and the presented 0001 is left out of the amount.
		assertEquals("菜品金额:25.00(非结帐金额，不含服务费等)", footer(a));
		tap(a, R.id.dish_btn_favourable);
		// A second tap undoes the coupon and restores 32.
		assertEquals("[0001x1@28, 0004x1@32]", lines(a));
		tap(a, R.id.dish_btn_send);
		assertEquals("YN", a.posData.queryString("select group_concat(ch_presentflag,'') from pos_u_orderdish where ch_billno is not null"));
		line(a, "0001");
		tap(a, R.id.dish_btn_present); // PRESENTDISH toggles it back
		line(a, "0004");
		tap(a, R.id.dish_btn_favourable); // FAVDISH
		assertEquals("NN NY", a.posData.queryString("select group_concat(ch_presentflag,'')||' '||group_concat(ch_favourable,'') from pos_u_orderdish"));
		assertEquals("[0001x1@28, 0004x1@25]", lines(a));
		// With the present undone and the coupon on again: 28 + 25 = 53.
		assertEquals("菜品金额:53.00(非结帐金额，不含服务费等)", footer(a));
	}

	@Test
	public void hangAndCallLinesAndConfirmAWeighedQuantity() throws Exception {
		StartActivity a = openTable("104");
		dish(a, "0001");
		dish(a, "0003");
		dish(a, "0005");
		line(a, "0001");
		tap(a, R.id.dish_btn_hurry);
		assertEquals("叫起------请选择操作的范围？", AppHost.dialogTitle());
		// NEUTRAL acts on the selected line only and POSITIVE on the whole order, in both the hang
		// and call dialogs.
		AppHost.press(AlertDialog.BUTTON_NEUTRAL); // 单个
		assertEquals("YNN", hang(a));
		tap(a, R.id.dish_btn_hurry);
		assertEquals("取消叫起------请选择操作的范围？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("NNN", hang(a));
		tap(a, R.id.dish_btn_hurry);
		AppHost.press(AlertDialog.BUTTON_POSITIVE); // 整单
		assertEquals("YYY", hang(a));
		tap(a, R.id.dish_btn_send);
		// Sending keeps the hang flags.
		assertEquals("YYY", hang(a));
		line(a, "0001");
		tap(a, R.id.dish_btn_call);
		assertEquals("即起------请选择操作的范围？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_NEUTRAL); // 单个: CALL of this line
		assertEquals("NYY", hang(a));
		line(a, "0003");
		tap(a, R.id.dish_btn_call);
		AppHost.press(AlertDialog.BUTTON_POSITIVE); // 整单: CALL -88
		assertEquals("NNN", hang(a));
		line(a, "0005");
		tap(a, R.id.dish_btn_qty);
		assertEquals("请确认称重菜式数量", AppHost.dialogTitle());
		assertEquals("1.0", inputText());
		AppHost.type("1.5");
		assertEquals("[0001x1@28, 0003x1@12, 0005x1.5@68]", lines(a));
		assertEquals("Y", a.posData.queryString("select ch_numchanged from pos_u_orderdish where ch_dishno='0005'"));
		// 28 + 12 + 1.5 × 68 = 142.
		assertEquals("菜品金额:142.00(非结帐金额，不含服务费等)", footer(a));
	}

	@Test
	public void searchBySpellOrNameFiltersTheDishGrid() throws Exception {
		StartActivity a = openTable("201");
		tap(a, R.id.dish_btn_input);
		// A letter filters by spelling, and the query button shows the typed text.
		typeOnKeyboard(a, "Q");
		assertEquals("[0004 夫妻肺片, 0005 清蒸鲈鱼, 0009 青岛啤酒]", cells(a.custMenuGrid, "vch_dishname"));
		assertEquals("Q", a.queryButton.getText().toString());
		tap(a, R.id.dish_btn_input);
		typeOnKeyboard(a, "鱼");
		assertEquals("[0002 鱼香肉丝, 0005 清蒸鲈鱼]", cells(a.custMenuGrid, "vch_dishname"));
		dish(a, "0002");
		// 0002 at 24 is the special price at table 201's price kind.
		assertEquals("[0002x1@24]", lines(a));
	}

	@Test
	public void sendWaitsForTheSpecThenTakesTheServersLines() throws Exception {
		StartActivity a = openTable("202");
		dish(a, "0001");
		pick(a.seriesGrid, "_id", "02");
		dish(a, "0007");
		// Cancelling the spec dialog leaves 0007 without a spec, so its name stays red.
		dialogView(R.id.select_cust_btn_cancel).performClick();
		AppHost.idle();
		tap(a, R.id.dish_btn_send);
		assertEquals("请点击红色菜名的菜式设置规格后再落单！", AppHost.dialogTitle());
		// The refused send leaves both lines unsent.
		assertEquals(2, a.posData.queryInt("select count(*) from pos_u_orderdish where ch_billno is null"));
		line(a, "0007"); // the red line opens its specs
		pick(a.custMenuGrid, "vch_specname", "大杯");
		// 32 + 20 (large cup) = 52.
		assertEquals("菜品金额:52.00(非结帐金额，不含服务费等)", footer(a));
		line(a, "0001");
		memoMenu(a, 1);											// a typed memo with "&" goes as its text
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("少辣&免葱");
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		// Typed "0" as the added price.
		AppHost.type("0");
		tap(a, R.id.dish_btn_send);
		assertEquals("[0001x1@32, 0007x1@20]", lines(a));
		assertEquals("少辣&免葱", a.posData.queryString("select vch_print_memo from pos_u_orderdish where ch_dishno='0001'"));
		assertEquals(-1, a.posData.queryInt("select count(*) from pos_u_orderdish where ch_billno is null or int_id is null")); // none
		// The chosen spec survives the server's lines replacing the local ones.
		assertEquals("02", a.posData.queryString("select ch_dish_barcode from pos_u_orderdish where ch_dishno='0007'"));
		assertEquals("菜品金额:52.00(非结帐金额，不含服务费等)", footer(a));
	}

	@Test
	public void backToTablesRefreshesThem() throws Exception {
		StartActivity a = openTable("101");
		dish(a, "0001");
		tap(a, R.id.dish_btn_send);
		tap(a, R.id.dish_btn_exit);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_table).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_menu).getVisibility());
		Cursor c = (Cursor) a.tableGrid.getItemAtPosition(pick(a.tableGrid, "_id", "101"));
		// After going back, the refreshed table 101 shows as open, with the sent 28 as its cost.
		assertEquals("1 28", c.getInt(c.getColumnIndex("opensort")) + " " + c.getInt(c.getColumnIndex("ldec_costamount")));
	}

	@Test
	public void unsentLineRefusals() throws Exception {
		StartActivity a = openTable("102");
		tap(a, R.id.dish_btn_add);
		assertEquals("没有选择要操作的数据", AppHost.dialogTitle());
		dish(a, "0001");
		line(a, "0001");
		tap(a, R.id.dish_btn_barcode);
		assertEquals("此菜式没有规格选择", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_changesuit);
		assertEquals("非套餐明细，不能替换", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_favourable);
		assertEquals("菜式没有优惠券", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_call);
		assertEquals("只有已落单挂起菜式才能进行即起操作", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_qty);
		AppHost.type("20000");
		// Quantities above 10000 are refused.
		assertEquals("数量限制最大为10000", AppHost.dialogTitle());
		pick(a.listGrid, "_id", "0103");
		dish(a, "0006");
		AppHost.type("");
		// An empty quantity for the set meal is refused.
		assertEquals("没有输入数据，不进行操作", AppHost.dialogTitle());
		pick(a.seriesGrid, "_id", "02");
		dish(a, "0009");
		AppHost.type("2");
		line(a, "0003");
		tap(a, R.id.dish_btn_present);
		assertEquals("主菜附送菜品不能改为非赠送菜式", AppHost.dialogTitle());
		// The refused present changed no line: 0009 ×2 still brings one free 0003 at 12.
		assertEquals("[0001x1@28, 0009x2@10, 0003x1@12]", lines(a));
	}

	@Test
	public void sentLineRefusals() throws Exception {
		StartActivity a = openTable("103");
		dish(a, "0006");
		AppHost.type("1");
		pick(a.seriesGrid, "_id", "02");
		dish(a, "0007");
		pick(dialogGrid(), "vch_specname", "小杯");
		tap(a, R.id.dish_btn_send);
		line(a, "0006");
		tap(a, R.id.dish_btn_add);
		assertEquals("菜式已发送，不能改数量", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_hurry);
		assertEquals("已落单菜式，不能叫起操作", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_printmemo);
		assertEquals("只有新加菜式才可设置", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_sub);
		AppHost.type("2");
		pick(dialogGrid(), "vch_reason", "上菜太慢");
		// Only one 0006 was sent, so returning 2 is refused by the server.
		assertEquals("退菜数量超出可退数量1", AppHost.dialogTitle()); // the server's refusal
		tap(a, R.id.dish_btn_qty);
		assertEquals("非称重菜式，不能数量确认", AppHost.dialogTitle());
		line(a, "0003");
		tap(a, R.id.dish_btn_changesuit);
		assertEquals("已发送套餐明细，不能替换", AppHost.dialogTitle());
		line(a, "0007");
		tap(a, R.id.dish_btn_barcode);
		assertEquals("已发送菜式，不能修改规格", AppHost.dialogTitle());
		tap(a, R.id.dish_btn_sub);
		AppHost.type("1");
		pick(dialogGrid(), "vch_reason", "上菜太慢");
		// Picks the negative line that the return of 0007 just added.
		pick(a.dishList, "num_num", "-1");
		tap(a, R.id.dish_btn_sub);
		assertEquals("已取消菜式不能退菜", AppHost.dialogTitle());
	}

	// ------------------------------------------------------------------ helpers

	private static StartActivity openTable(String tableNo) throws Exception {
		return openTable(tableNo, false, false);
	}

	/**
	 * Starts the app, downloads the base data, logs in as 01 on the table page and opens tableNo
	 * (clearing it first when an earlier test left it open on the shared stub): the order page shows.
	 * askQty is set on the system settings screen; DoubleQty has no screen and is a stored setting.
	 */
	private static StartActivity openTable(String tableNo, boolean askQty, boolean doubleQty) throws Exception {
		// Written before AppHost.start, so the stored value is in place when the activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("SystemSet", Context.MODE_PRIVATE).edit()
				.putBoolean("DoubleQty", doubleQty).commit();
		StartActivity a = AppHost.start(2);
		AppHost.downloadAll(a);
		if (askQty) {
			AppHost.click(a, R.id.welcome_systemset);
			AppHost.type("83690002");
			dialogView(R.id.chb_custAskInputQty).performClick();
			dialogView(R.id.num_ok).performClick();
			AppHost.idle();
		}
		AppHost.click(a, R.id.welcome_vege);
		AppHost.click(a, R.id.table_image_login);
		AppHost.type("01.1234");
		AppHost.click(a, R.id.table_image_tablefresh);
		Cursor c = (Cursor) a.tableGrid.getItemAtPosition(pick(a.tableGrid, "_id", tableNo));
		// opensort 1 marks the table as already open. Removing it and then picking the table again
		// leaves it selected for the open button.
		if (c.getInt(c.getColumnIndex("opensort")) == 1) {
			AppHost.click(a, R.id.table_image_removetable);
			pick(a.tableGrid, "_id", tableNo);
		}
		AppHost.click(a, R.id.table_image_opentable);
		// Confirms the open dialog with whatever it shows by default.
		dialogView(R.id.num_ok).performClick();
		AppHost.idle();
		assertEquals(61, a.screenState);
		return a;
	}

	/** Clicks a button of the order page. */
	private static void tap(StartActivity a, int id) {
		// Searches inside layout_menu, so ids shared with other layouts resolve to the order
		// page's buttons.
		a.findViewById(R.id.layout_menu).findViewById(id).performClick();
		AppHost.idle();
	}

	private static void dish(StartActivity a, String dishNo) {
		// The dish grid's _id is the dish number.
		pick(a.custMenuGrid, "_id", dishNo);
	}

	/** Taps the first order line of dishNo. */
	private static void line(StartActivity a, String dishNo) {
		pick(a.dishList, "ch_dishno", dishNo);
	}

	/** Opens the 口味 menu of the selected line and chooses item. */
	private static void memoMenu(StartActivity a, int item) {
		tap(a, R.id.dish_btn_printmemo);
		// item is the 0-based index in the memo menu.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		AppHost.idle();
	}

	/** Taps the row of a grid or list whose column holds value, as a finger does; returns its position. */
	private static int pick(AdapterView<?> grid, String column, String value) {
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		// Walks the adapter rather than the visible children, so rows scrolled out of view are
		// found too. Rows whose cursor is null are skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			if (c != null && value.equals(c.getString(c.getColumnIndex(column)))) {
				grid.performItemClick(cell(grid, i), i, adapter.getItemId(i));
				AppHost.idle();
				return i;
			}
		}
		// On a miss, every row's value is listed to show what the grid held.
		throw new AssertionError(value + " not in " + column + ": " + cells(grid, column));
	}

	private static View cell(AdapterView<?> grid, int i) {
		// A visible row is found by its offset from the first visible position. Otherwise the
		// adapter builds a fresh, unattached view for it.
		View v = grid.getChildAt(i - grid.getFirstVisiblePosition());
		return v != null ? v : ((ListAdapter) grid.getAdapter()).getView(i, null, grid);
	}

	/** "_id value-of-column" of every row of a grid or list. */
	private static String cells(AdapterView<?> grid, String column) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		// Unlike pick, this expects every row to have a cursor with an _id column.
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			out.add(c.getString(c.getColumnIndex("_id")) + " " + c.getString(c.getColumnIndex(column)));
		}
		return out.toString();
	}

	/** The order list as shown: dish x quantity @ price, line by line. */
	private static String lines(StartActivity a) {
		List<String> out = new ArrayList<>();
		// Reads the order list's own cursor by position, so the order matches what is shown.
		Cursor c = a.posData.getOrderAdapter(a.dishList).getCursor();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			out.add(c.getString(c.getColumnIndex("ch_dishno")) + "x" + num(c.getDouble(c.getColumnIndex("num_num")))
					+ "@" + num(c.getDouble(c.getColumnIndex("num_price"))));
		}
		return out.toString();
	}

	private static String num(double d) {
		// Whole numbers drop the decimal part: 2.0 → "2", 1.5 → "1.5", -1.0 → "-1".
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** The name of an order line as the list shows it, with its memo and flag marks. */
	private static String name(StartActivity a, int line) {
		return ((TextView) cell(a.dishList, line).findViewById(R.id.dish_lv_dishname)).getText().toString();
	}

	private static String footer(StartActivity a) {
		// The amount footer is looked up inside dishList.
		return ((TextView) a.dishList.findViewById(R.id.dish_lv_allamt)).getText().toString();
	}

	private static String memo(StartActivity a, String dishNo) {
		// Parent lines only. The ifnulls turn an empty memo into "  0" (empty memo, empty code,
		// price 0).
		return a.posData.queryString("select ifnull(vch_print_memo,'')||' '||ifnull(vch_print_memono,'')||' '||ifnull(num_addprice,0) from pos_u_orderdish where parentid is null and ch_dishno='" + dishNo + "'");
	}

	private static String hang(StartActivity a) {
		// One flag character per line, ordered by dish number, e.g. "YNN" for 0001, 0003, 0005.
		return a.posData.queryString("select group_concat(ch_hangflag,'') from (select ch_hangflag from pos_u_orderdish order by ch_dishno)");
	}

	private static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static GridView dialogGrid() {
		return (GridView) dialogView(R.id.select_cust_gd_menu);
	}

	private static String inputText() {
		return ((EditText) dialogView(R.id.inputnum)).getText().toString();
	}

	/** What the soft keyboard commits goes to the view that has focus. */
	private static void typeOnKeyboard(StartActivity a, String text) {
		// Fails unless the search list holds focus, then commits the text the way a soft keyboard
		// does.
		View focused = a.getWindow().getDecorView().findFocus();
		assertSame(a.typeList, focused);
		focused.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		AppHost.idle();
	}
}
