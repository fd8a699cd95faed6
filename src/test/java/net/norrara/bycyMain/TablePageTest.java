/*
 * Drives the table page of the app under Robolectric on a landscape tablet screen, through the
 * same taps, dialogs and keypad input a waiter uses, and checks the screen, the local pos tables
 * and the server's list of open tables. Every test starts from tablePage, which starts the app in
 * mode 2, closes whatever is open on the server, downloads base data and shows the table page.
 * closeAllOnServer runs again after each test because the server outlives the test. Table and dish
 * taps go through position and tap, which find a grid cell by a cursor column and click it once a
 * frame is drawn. stub talks to the server over its own socket, as another tablet would, so tests
 * can change server state behind the screen's back or read it.
 */
package net.norrara.bycyMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.norrara.AppHost;
import net.norrara.bycy.DataSyncTask;
import net.norrara.bycy.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The table page (mode 2) on a landscape tablet screen, as the app is made for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TablePageTest {

	// ---------------------------------------------------------------- jobs

	@Test
	public void loginShowsTheOperatorAndLogoutClearsIt() throws Exception {
		StartActivity a = tablePage();
		// The login dialog takes one string: the part before the dot is the operator number, shown
		// as 01 in the status line, and the part after it is the password, since "01.9999" is
		// refused later.
		AppHost.click(a, R.id.table_image_login);
		assertEquals("请输入用户名及密码", AppHost.dialogTitle());
		AppHost.type("01.1234");
		assertEquals("操作员：01(张三)", text(a, R.id.main_txt_oppname));
		assertEquals("张三", text(a, R.id.cust_btn_login));
		// The name is also written to the SystemSet preferences, so it is checked there as well as
		// on screen.
		assertEquals("张三", prefs(a).getString("userName", ""));

		// Logged in, the same button offers logout and exit; exit ends the process
		// (System.exit), so only its button is checked here.
		AppHost.click(a, R.id.table_image_login);
		assertEquals("当前的操作用户是：张三，请选择你的操作？", AppHost.dialogTitle());
		// Only the neutral button's label is read; pressing it would end the test process.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("退出系统", choice.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The positive button logs out, clearing the operator name on posData, on screen and in
		// preferences.
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", a.posData.userName);
		assertEquals("登录后才能通讯", text(a, R.id.main_txt_oppname));
		assertEquals("登录系统", text(a, R.id.cust_btn_login));
		// The default "x" makes an absent key fail, so logout must store an empty name rather than
		// remove it.
		assertEquals("", prefs(a).getString("userName", "x"));
	}

	@Test
	public void typeGridFiltersTheTablesAndCellsShowTheirState() throws Exception {
		StartActivity a = tablePage();
		login(a);
		// 201 is opened first so the 包间 list shows one open cell, with its amount ￥0.0, beside a
		// closed one.
		open(a, "201", "3");
		assertEquals(List.of("大厅", "包间", "全部桌台"), cells(a.tableTypeGrid));

		pickType(a, "包间");
		// Each cell reads "name [amount] icon"; only some cells show an amount, and the icon is
		// the drawable's resource name.
		assertEquals(List.of("牡丹厅 ￥0.0 table22", "玫瑰厅 table21"), cells(a.tableGrid));
		pickType(a, "全部桌台");
		assertEquals(List.of("大厅1 table11", "大厅2 table11", "大厅3 table13", "大厅4 table11", "牡丹厅 ￥0.0 table22",
				"玫瑰厅 table21"), cells(a.tableGrid));
		pickType(a, "大厅");
		// Back on 大厅, only its four tables are in the adapter.
		assertEquals(4, a.tableGrid.getAdapter().getCount());
		pick(a, "101");
		pick(a, "102");									// the new pick takes the selection over
		// getChildAt takes the raw position here; all four 大厅 cells fit on screen, so the first
		// visible position is 0.
		assertEquals(List.of(false, true), List.of(a.tableGrid.getChildAt(position(a.tableGrid, "_id", "101")).isSelected(),
				a.tableGrid.getChildAt(position(a.tableGrid, "_id", "102")).isSelected()));
	}

	@Test
	public void refreshBringsOpenTablesPersonsAndAmountsFromTheServer() throws Exception {
		StartActivity a = tablePage();
		// Another waiter's tablet opens 102 for 3 and orders two 宫保鸡丁 (28), and opens 201.
		stub(a, "KT#%02#%102#%3#%02#%#%1#%");
		stub(a, "ADDDISH#%02#%<row><col name='ch_tableno'>102</col><col name='ch_dishno'>0001</col>"
				+ "<col name='num_num'>2</col></row>");
		stub(a, "KT#%02#%201#%5#%02#%#%2#%");
		// The stub changed only the server, so before a refresh the screen still shows 102 as
		// closed.
		assertTrue(cells(a.tableGrid).contains("大厅2 table11"));

		AppHost.click(a, R.id.table_image_tablefresh); // no login needed
		// Two dishes at 28 give the ￥56.0 on 102, and its icon changes with its state.
		assertTrue(cells(a.tableGrid).contains("大厅2 ￥56.0 table12"));
		assertTrue(cells(a.tableGrid).contains("牡丹厅 ￥0.0 table22"));
		assertEquals(3, a.posData.queryInt("select int_person from pos_u_table where ch_tableno = '102'"));
		assertEquals(5, a.posData.queryInt("select int_person from pos_u_table where ch_tableno = '201'"));
	}

	@Test
	public void openingAClosedTableAsksForPersonsAndAnOpenOneGoesToTheOrderPage() throws Exception {
		StartActivity a = tablePage();
		login(a);
		pick(a, "101");
		// Opening needs login and a picked table; the keypad dialog comes prefilled with the
		// picked table and the operator number.
		AppHost.click(a, R.id.table_image_opentable);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("开台操作", AppHost.dialogTitle());
		assertEquals("101", ((EditText) d.findViewById(R.id.KT_ed_tblno)).getText().toString());
		assertEquals("01", ((EditText) d.findViewById(R.id.KT_ed_service)).getText().toString());
		((EditText) d.findViewById(R.id.KT_ed_person)).setText("4");
		((EditText) d.findViewById(R.id.KT_ed_memo)).setText("靠窗");
		// OK sends the opening; idle lets its reply be handled before the order page is checked.
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu).getVisibility());
		// Persons and memo typed in the dialog reach the local pos_u_table row, joined here with
		// SQLite's || operator.
		assertEquals("4 靠窗", a.posData.queryString("select int_person || ' ' || vch_memo from pos_u_table where ch_tableno = '101'"));
		assertTrue(stub(a, "FRESHTBL#%01#%").contains("<ch_tableno>101</ch_tableno>"));

		AppHost.click(a, R.id.dish_btn_exit);
		// Opening 201 leaves 201 picked, so 101 is picked again before the second tap.
		open(a, "201", "2");
		pick(a, "101");
		// On a table that is already open the same button skips the dialog and goes to its order
		// page, whose exit button carries the table's name.
		AppHost.click(a, R.id.table_image_opentable);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu).getVisibility());
		assertEquals("大厅1", text(a, R.id.dish_btn_exit));
		assertEquals("101", a.posData.tableNo);
	}

	@Test
	public void orderTakesThePriceKindOfTheTableType() throws Exception {
		StartActivity a = tablePage();
		// No login is needed to order, and 202 is still closed.
		pick(a, "202");
		AppHost.click(a, R.id.table_image_vege);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu).getVisibility());
		assertEquals("玫瑰厅", text(a, R.id.dish_btn_exit));
		// 202 is a 包间 table and gets price kind "2"; 101, a 大厅 table, gets "1" below.
		assertEquals("2", a.posData.priceKind);
		AppHost.click(a, R.id.dish_btn_exit);
		pick(a, "101");
		AppHost.click(a, R.id.table_image_vege);
		assertEquals("大厅1", text(a, R.id.dish_btn_exit));
		assertEquals("1", a.posData.priceKind);
	}

	@Test
	public void transferMovesTheBillToAClosedTable() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "101", "2");
		pick(a, "101");
		// The operation now waits for a second table, so the next pick answers it instead of only
		// selecting.
		AppHost.click(a, R.id.table_image_transtable);
		assertEquals("请选择原台要转入的台号", AppHost.dialogTitle());
		pick(a, "102");
		assertEquals("确定要把101转到102吗？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		// Only 102 stays open; 101 shows its closed icon again and 102 keeps the two persons.
		assertEquals(List.of("102"), openOnServer(a));
		assertEquals("大厅1 table11", cell(a, "101"));
		assertEquals("大厅2 ￥0.0 table12", cell(a, "102"));
		assertEquals(2, a.posData.queryInt("select int_person from pos_u_table where ch_tableno = '102'"));
	}

	@Test
	public void mergeTakesAnotherOpenTableIntoThisBill() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "101", "2");
		open(a, "102", "3");
		pick(a, "101");
		// Merge needs the second table open as well; 102 was opened for 3 above.
		AppHost.click(a, R.id.table_image_onebill);
		assertEquals("请选择要合的台号", AppHost.dialogTitle());
		pick(a, "102");
		assertEquals("确定要把102合到101吗？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("101"), openOnServer(a));
		assertEquals("大厅2 table11", cell(a, "102"));
		// The bill on 101 holds both tables' persons, 2 + 3 = 5, while 102 shows as closed.
		assertEquals(5, a.posData.queryInt("select int_person from pos_u_table where ch_tableno = '101'"));
	}

	@Test
	public void joinSeatsAClosedTableAtThisBill() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "101", "2");
		pick(a, "101");
		AppHost.click(a, R.id.table_image_addtable);
		assertEquals("请选择要拼入的台号", AppHost.dialogTitle());
		// 104 is still closed, which join requires.
		pick(a, "104");
		assertEquals("确定要把104拼到101吗？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		// Confirming brings up the keypad dialog again, now for the joined table's persons.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("拼台操作", AppHost.dialogTitle());
		assertEquals("104", ((EditText) d.findViewById(R.id.KT_ed_tblno)).getText().toString());
		((EditText) d.findViewById(R.id.KT_ed_person)).setText("3");
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		assertEquals(List.of("101", "104"), openOnServer(a));
		assertEquals("大厅4 ￥0.0 table12", cell(a, "104"));
		// Both tables share a single bill number.
		assertEquals(1, a.posData.queryInt("select count(distinct ch_billno) from pos_u_table"));
		assertEquals(3, a.posData.queryInt("select int_person from pos_u_table where ch_tableno = '104'"));
	}

	@Test
	public void splitOpensASecondBillOnTheSameTable() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "201", "6");
		pick(a, "201");
		// Split works on the open 201 and asks for the persons of the second bill.
		AppHost.click(a, R.id.table_image_doubletable);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("拆台操作", AppHost.dialogTitle());
		((EditText) d.findViewById(R.id.KT_ed_person)).setText("2");
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		// The new part gets the table number with "-1" appended, its name gets "-1" too, and it
		// has its own bill.
		assertEquals(List.of("201", "201-1"), openOnServer(a));
		assertEquals("牡丹厅-1 ￥0.0 table22", cell(a, "201-1"));
		assertEquals(2, a.posData.queryInt("select count(distinct ch_billno) from pos_u_table"));
	}

	@Test
	public void clearClosesAnOpenTable() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "101", "2");
		open(a, "202", "2");
		pick(a, "202");
		// No confirmation comes up here: 202 is closed at once on the server and locally, and 101
		// is untouched.
		AppHost.click(a, R.id.table_image_removetable);
		assertEquals(List.of("101"), openOnServer(a));
		assertEquals("玫瑰厅 table21", cell(a, "202"));
		// queryString gives an empty string when no row matches, so the local row for 202 is gone.
		assertEquals("", a.posData.queryString("select ch_tableno from pos_u_table where ch_tableno = '202'"));
	}

	@Test
	public void newDishesMoveToThePickedTable() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "101", "2");
		AppHost.click(a, R.id.table_image_opentable); // 101 is still picked: its order page
		// Each dish tap adds an order row for the table with no bill number yet, which unsent
		// counts.
		orderDish(a, "0001");
		orderDish(a, "0003");
		AppHost.click(a, R.id.dish_btn_exit);
		assertEquals(2, unsent(a, "101"));
		// The unsent dishes already count in 101's amount of ￥40.0.
		assertEquals("大厅1 ￥40.0 table12", cell(a, "101"));

		pick(a, "101");
		AppHost.click(a, R.id.table_image_changedish);
		assertEquals("请选择菜式要转入的台号", AppHost.dialogTitle());
		pick(a, "102");
		assertEquals("确定要把101的新加菜式转到102吗？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		// Both unsent rows move to 102 and take the amount with them; 101 keeps its icon at ￥0.0
		// and 102 shows ￥40.0 with its icon unchanged.
		assertEquals(0, unsent(a, "101"));
		assertEquals(2, unsent(a, "102"));
		assertEquals("大厅1 ￥0.0 table12", cell(a, "101"));
		assertEquals("大厅2 ￥40.0 table11", cell(a, "102"));
	}

	@Test
	public void preBillShowsTheBillTheServerComputed() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "101", "2");
		// The dishes are added on the server through another connection, so the screen never
		// ordered them yet the server's bill includes them.
		stub(a, "ADDDISH#%01#%<table><row><col name='ch_tableno'>101</col><col name='ch_dishno'>0001</col>"
				+ "<col name='num_num'>2</col></row><row><col name='ch_tableno'>101</col><col name='ch_dishno'>0011</col>"
				+ "<col name='num_num'>2</col></row></table>");
		pick(a, "101");
		AppHost.click(a, R.id.table_image_tableprint);
		// The confirmation names the table as number-name; the leading spaces are part of the
		// title.
		assertEquals("   请确定要预打101-大厅1结帐单？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		String bill = AppHost.dialogTitle();
		// The whole bill comes back as the dialog title; the 宫保鸡丁 line is the two 0001 dishes at
		// 28.
		assertTrue(bill, bill.startsWith("结帐单 大厅1(101)"));
		assertTrue(bill, bill.contains("宫保鸡丁 2 x 28.00 = 56.00"));
		assertTrue(bill, bill.endsWith("合计:60.00"));
	}

	// ---------------------------------------------------------------- refusals and branches

	@Test
	public void withoutLoginOrWithAWrongPasswordTableButtonsRefuse() throws Exception {
		StartActivity a = tablePage();
		// 101 is picked but nobody is logged in.
		pick(a, "101");
		// Order is not in this list, since it works without login.
		for (int id : new int[] { R.id.table_image_opentable, R.id.table_image_addtable, R.id.table_image_transtable,
				R.id.table_image_onebill, R.id.table_image_removetable, R.id.table_image_doubletable,
				R.id.table_image_tableprint }) {
			AppHost.click(a, id);
			assertEquals("请登录后再进行操作", AppHost.dialogTitle());
		}
		AppHost.click(a, R.id.table_image_login);
		// A known operator with a wrong password is refused and nobody becomes logged in.
		AppHost.type("01.9999");
		assertEquals("密码错误", AppHost.dialogTitle());
		assertEquals("登录后才能通讯", text(a, R.id.main_txt_oppname));
		AppHost.click(a, R.id.table_image_login);
		// Empty input gives the "no input" message and leaves the name empty.
		AppHost.type("");
		assertEquals("没有输入数据，不进行操作", AppHost.dialogTitle());
		assertEquals("", a.posData.userName);
	}

	@Test
	public void tableOperationsRefuseNoTableOrATableInTheWrongState() throws Exception {
		StartActivity a = tablePage();
		login(a);
		// With no table picked, every table button refuses the same way, order included.
		for (int id : new int[] { R.id.table_image_opentable, R.id.table_image_vege, R.id.table_image_changedish,
				R.id.table_image_addtable, R.id.table_image_transtable, R.id.table_image_onebill,
				R.id.table_image_removetable, R.id.table_image_doubletable }) {
			AppHost.click(a, id);
			assertEquals("请选择要操作的台", AppHost.dialogTitle());
		}
		pick(a, "102");
		// Pairs of a button's id name and the message it gives on the closed 102; getIdentifier
		// turns the name into an id, and the name doubles as the assertion message.
		String[][] closed = { { "table_image_transtable", "未开的台不能进行转台操作" },
				{ "table_image_onebill", "未开的台不能进行合台操作" }, { "table_image_addtable", "未开的台不能进行拼台操作" },
				{ "table_image_removetable", "只有已开的台才能消台" }, { "table_image_doubletable", "只有已开的台才能进行拆台" },
				{ "table_image_changedish", "102没有新加菜式可转" } };
		for (String[] c : closed) {
			AppHost.click(a, a.getResources().getIdentifier(c[0], "id", a.getPackageName()));
			assertEquals(c[0], c[1], AppHost.dialogTitle());
		}
		// The server refuses what the screen cannot know: 101 opened meanwhile elsewhere.
		stub(a, "KT#%02#%101#%2#%02#%#%1#%");
		pick(a, "101");
		AppHost.click(a, R.id.table_image_opentable);
		ShadowDialog.getLatestDialog().findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		// The refusal comes back after OK, once the server answered.
		assertEquals("桌台已开", AppHost.dialogTitle());
		// The refresh shows 101 open, then 102 is opened too so both states are on hand.
		AppHost.click(a, R.id.table_image_tablefresh);
		open(a, "102", "2");

		// Second steps: transfer and join need a closed table, merge an open one, all another one.
		pick(a, "101");
		AppHost.click(a, R.id.table_image_transtable);
		pick(a, "102");
		// Transfer's target must be closed; the refusal keeps the operation pending, hence the
		// refresh below.
		assertEquals("输入台已开，请重新选择", AppHost.dialogTitle());
		AppHost.click(a, R.id.table_image_tablefresh); // ends the pending operation
		pick(a, "101");
		AppHost.click(a, R.id.table_image_addtable);
		pick(a, "102");
		// Join refuses the open 102 but stays pending, so picking 101, the source table, ends it.
		assertEquals("输入台已开，请重新选择", AppHost.dialogTitle());
		pick(a, "101");
		assertEquals("操作的台号一样，退出操作", AppHost.dialogTitle());
		pick(a, "101");
		AppHost.click(a, R.id.table_image_onebill);
		pick(a, "103");
		// Merge refuses the closed 103 and stays pending; picking the source 101 then ends it.
		assertEquals("请重新选择已开的台进行合台", AppHost.dialogTitle());
		pick(a, "101");
		Dialog last = ShadowDialog.getLatestDialog();
		// This message uses an ASCII comma, unlike the join and new-dish ones.
		assertEquals("操作的台号一样,退出操作", AppHost.dialogTitle());
		pick(a, "102");
		assertTrue(ShadowDialog.getLatestDialog() == last); // the merge has ended
		// No operation went through: both tables are still open on the server.
		assertEquals(List.of("101", "102"), openOnServer(a));
	}

	@Test
	public void reselectKeepsThePendingOperationAndCancelEndsIt() throws Exception {
		StartActivity a = tablePage();
		login(a);
		open(a, "102", "2");
		open(a, "101", "2");
		AppHost.click(a, R.id.table_image_opentable); // 101's order page: one new dish
		orderDish(a, "0001");
		AppHost.click(a, R.id.dish_btn_exit);
		// Each operation gets a target its first check accepts: closed 103 for transfer and new
		// dishes, open 102 for merge, closed 104 for join.
		int[] ops = { R.id.table_image_transtable, R.id.table_image_onebill, R.id.table_image_addtable,
				R.id.table_image_changedish };
		String[] targets = { "103", "102", "104", "103" };
		for (int i = 0; i < ops.length; i++) {
			pick(a, "101");
			AppHost.click(a, ops[i]);
			pick(a, targets[i]);
			AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("重选台号", first.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
			// Reselect closes the confirmation but keeps the operation, so the next pick of the
			// target asks again in a new dialog.
			AppHost.press(AlertDialog.BUTTON_NEUTRAL);
			pick(a, targets[i]);
			AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(again != first && again.isShowing());
			assertEquals("取消操作", again.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			// Cancel ends the operation: picking the target again shows no dialog, and the last
			// one stays closed.
			AppHost.press(AlertDialog.BUTTON_NEGATIVE);
			pick(a, targets[i]);
			assertTrue(ShadowDialog.getLatestDialog() == again && !again.isShowing());
		}
		// Moving new dishes to the table they are on ends the operation.
		pick(a, "101");
		AppHost.click(a, R.id.table_image_changedish);
		pick(a, "101");
		assertEquals("操作的台号一样，退出操作", AppHost.dialogTitle());
		// The one new dish stays on 101, and no table changed state on the server.
		assertEquals(1, unsent(a, "101"));
		assertEquals(List.of("101", "102"), openOnServer(a));
	}

	@Test
	public void preBillRefusesWithoutATableAndReturnSendsNothing() throws Exception {
		StartActivity a = tablePage();
		login(a);
		AppHost.click(a, R.id.table_image_tableprint);
		// With no table picked the confirmation still appears, with empty number and name; only
		// confirming it refuses.
		assertEquals("   请确定要预打-结帐单？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("请选择要操作的台", AppHost.dialogTitle());
		pick(a, "104");
		AppHost.click(a, R.id.table_image_tableprint);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button only closes the confirmation.
		AppHost.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowDialog.getLatestDialog() == confirm && !confirm.isShowing());
		AppHost.click(a, R.id.table_image_tableprint);
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		// Confirming on the closed 104 ends with 桌台未开.
		assertEquals("桌台未开", AppHost.dialogTitle());
	}

	// ---------------------------------------------------------------- helpers

	private StartActivity app;

	/** The app from its start with base data downloaded, on the table page; no table open anywhere. */
	private StartActivity tablePage() throws Exception {
		app = AppHost.start(2);
		// Leftovers are closed before the data download, since every test shares the same server.
		closeAllOnServer();
		AppHost.downloadAll(app);
		// In mode 2 the welcome page's vege button shows the table page.
		AppHost.click(app, R.id.welcome_vege);
		return app;
	}

	/** The stub server lives as long as the test run: no table is left open for other tests. */
	@After
	public void closeAllOnServer() throws IOException {
		// app is null when no test started the app; otherwise one XT request goes out per table
		// FRESHTBL lists.
		if (app != null)
			for (String tableNo : openOnServer(app))
				stub(app, "XT#%01#%" + tableNo + "#%");
	}

	private static void login(StartActivity a) {
		AppHost.click(a, R.id.table_image_login);
		AppHost.type("01.1234");
		// Fails at once if the login did not take.
		assertEquals("张三", a.posData.userName);
	}

	/** Opens a closed table with the keypad dialog, then leaves its order page for the table page. */
	private static void open(StartActivity a, String tableNo, String persons) {
		// The table must be closed, or no keypad dialog comes up for the persons.
		pick(a, tableNo);
		AppHost.click(a, R.id.table_image_opentable);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.KT_ed_person)).setText(persons);
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_menu).getVisibility());
		AppHost.click(a, R.id.dish_btn_exit);
		// Picking again after the order page leaves tableNo picked, which callers rely on for the
		// next button.
		pick(a, tableNo);
	}

	/** Taps a table in the table grid. */
	private static void pick(StartActivity a, String tableNo) {
		// The table grid's cursor holds the table number in its _id column.
		tap(a.tableGrid, position(a.tableGrid, "_id", tableNo));
	}

	private static void pickType(StartActivity a, String name) {
		tap(a.tableTypeGrid, position(a.tableTypeGrid, "vch_table_typename", name));
	}

	/** Taps a dish on the order page's dish grid. */
	private static void orderDish(StartActivity a, String dishno) {
		// The dish grid's cursor holds the dish number in _id.
		tap(a.custMenuGrid, position(a.custMenuGrid, "_id", dishno));
	}

	private static int position(GridView grid, String column, String value) {
		// Walks the adapter's cursor rows and returns the first whose column equals value; a
		// missing value fails the test instead of tapping a wrong cell.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) grid.getAdapter().getItem(i);
			if (value.equals(c.getString(c.getColumnIndex(column))))
				return i;
		}
		throw new AssertionError(value + " not in grid");
	}

	/** Taps a grid cell once the screen has drawn its frame (the cells of the grid's new rows). */
	private static void tap(GridView grid, int position) {
		// Advancing the main looper by one frame delay lets the grid lay out newly bound cells
		// before one is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		// Child indexes count from the first visible cell, not from the start of the adapter.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
		// Runs what the click posted, such as dialogs and database updates, before the caller
		// checks anything.
		AppHost.idle();
	}

	/** "name [amount] icon" of every cell the grid shows. */
	private static List<String> cells(GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(describe(grid.getAdapter().getView(i, null, grid)));
		return out;
	}

	private static String cell(StartActivity a, String tableNo) {
		int i = position(a.tableGrid, "_id", tableNo);
		return describe(a.tableGrid.getAdapter().getView(i, null, a.tableGrid));
	}

	private static String describe(View cell) {
		String s = String.join(" ", AppHost.visibleTexts(cell));
		ImageView icon = cell.findViewById(R.id.list_table_ico);
		if (icon != null)
			s += " " + cell.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
		return s;
	}

	private static int unsent(StartActivity a, String tableNo) {
		// Counts order rows of the table that have no bill number yet.
		return Math.max(0, a.posData.queryInt("select count(*) from pos_u_orderdish where ch_billno is null and ch_tableno = '"
				+ tableNo + "'"));
	}

	private static String text(StartActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static android.content.SharedPreferences prefs(StartActivity a) {
		// SystemSet is the preferences file in which the app keeps the logged-in name.
		return a.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
	}

	/** The tables open on the server. */
	private static List<String> openOnServer(StartActivity a) throws IOException {
		List<String> out = new ArrayList<>();
		// Each table number comes from a ch_tableno element of the FRESHTBL reply, in reply order.
		Matcher m = Pattern.compile("<ch_tableno>([^<]*)</ch_tableno>").matcher(stub(a, "FRESHTBL#%01#%"));
		while (m.find())
			out.add(m.group(1));
		return out;
	}

	/**
	 * One request to the stub server as another tablet sends it (its own connection, the MAC field
	 * empty); the reply body.
	 */
	private static String stub(StartActivity a, String request) throws IOException {
		// A fresh connection to this host on the port the app is set to use.
		try (Socket s = new Socket("127.0.0.1", Integer.parseInt(a.posData.socketPort))) {
			// A ten-second read timeout turns a silent server into a failed test instead of a
			// hang.
			s.setSoTimeout(10000);
			// The request gets a leading "#%", is encoded as GB2312, compressed with the app's own
			// codec and ended with a newline.
			s.getOutputStream().write(DataSyncTask.compress(("#%" + request).getBytes("GB2312")));
			s.getOutputStream().write('\n');
			String body = new String(DataSyncTask.decompress(AppHost.readReply(s.getInputStream())), "GB2312");
			// A reply not starting with "1" fails the test with the body as its message.
			assertTrue(body, body.startsWith("1"));
			return body;
		}
	}
}
