/*
 * Drives the app's number-pad ordering screen under Robolectric, from a cold start in mode 1
 * through the base-data download to screen state 65. Each test types dish codes on the pad, picks
 * and opens tables and changes order lines, then checks the preview texts, dialog titles and rows
 * of pos_u_orderdish. All helpers work on the shared activity field a, so numberPage or
 * AppHost.start must run before any of them. Each action ends with AppHost.idle before anything is
 * asserted. freeTable records the table it clears, and the @After hook clears that table again so
 * later tests find it free on the server.
 */
package net.norrara.bycyMain;

import static net.norrara.AppHost.child;
import static net.norrara.AppHost.clickItem;
import static net.norrara.AppHost.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import net.norrara.AppHost;
import net.norrara.bycy.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the number page (mode 1, page 65) run from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NumberModeJobsTest {
	private StartActivity a;
	/**
	 * The table number last passed to freeTable. It stays empty in tests that only pick a table
	 * without freeing it, so nothing is cleared after those tests.
	 */
	private String table = "";

	/**
	 * Runs only when a test both started the app and freed a table, so it clears that same table
	 * on the server after the test.
	 */
	@After
	public void closeServerTable() {
		if (a != null && table.length() > 0)
			freeTable(table);
	}

	@Test
	public void dishCodePadPreviewsTheOneMatchingDish() throws Exception {
		numberPage();
		pickTable("02", "202");		// price kind 2
		// "0005" matches exactly one dish, so the code, name, price at table 202's price kind,
		// memo and image all fill in.
		keys("0005");
		assertPreview("0005", "清蒸鲈鱼", "78.0", "说明：清蒸鲈鱼：按斤称重，称重后确认数量(单击图片放大)");
		ImageView image = (ImageView) num(R.id.num_img_dish);
		assertEquals("0005", image.getTag());
		assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());	// stubs/data/0005.png
		keys("C");					// "000" matches nine dishes
		assertEquals("000", text(R.id.num_ed_input));
		// The pad goes back to "000", which matches more than one dish, so every preview field
		// empties while the typed text stays.
		assertPreview("", "", "", "说明：");
		// The image tag tracks the previewed dish code, and it empties together with the preview.
		assertEquals("", image.getTag());
		keys("1");
		assertPreview("0001", "宫保鸡丁", "32.0", "说明：宫保鸡丁：鸡丁、花生、干辣椒，微辣(单击图片放大)");
		keys(".");					// "0001." matches none
		assertPreview("", "", "", "说明：");
		// 'A' presses AC, which empties the input entirely, whereas 'C' above removed only the
		// last digit.
		keys("A");
		assertEquals("", text(R.id.num_ed_input));
	}

	/**
	 * Turns on the ask-quantity setting through the settings dialog, then adds two dishes. The
	 * quantity prompt and the spec prompt then come one after the other.
	 */
	@Test
	public void okAddsTheTypedDishToTheTableOrder() throws Exception {
		a = AppHost.start(1);
		AppHost.downloadAll(a);
		AppHost.click(a, R.id.welcome_systemset);	// settings: ask the quantity on adding
		AppHost.type("83690002");
		Dialog settings = ShadowDialog.getLatestDialog();
		((android.widget.CheckBox) settings.findViewById(R.id.chb_custAskInputQty)).setChecked(true);
		settings.findViewById(R.id.sysset_ed_ip).requestFocus();
		settings.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		AppHost.click(a, R.id.welcome_vege);
		pickTable("02", "202");
		addDish("0002");							// special price of kind 2
		// With the setting on, adding asks for a quantity, and the dialog title names the dish.
		assertEquals("请输入鱼香肉丝的数量", AppHost.dialogTitle());
		AppHost.type("2");
		addDish("0007");							// two specs: the spec dialog follows
		// For 0007 the quantity is asked first, and its spec dialog only opens after "3" is typed.
		AppHost.type("3");
		assertEquals("", text(R.id.num_ed_input));
		Dialog specs = ShadowDialog.getLatestDialog();
		assertEquals("[扎啤]的规格", title(specs));
		pickGridItem(specs, R.id.select_cust_gd_menu, "vch_specname", "大杯");
		// Traced: 0002 has quantity 2 at the special price 24 with its default spec, and 0007 has
		// quantity 3 at 20 with spec id 02 from the chosen cup size.
		assertEquals("0002 2.0 24.0 默认|0007 3.0 20.0 02|", lines());
		assertTrue(AppHost.visibleTexts(num(R.id.num_lv_dish)).containsAll(java.util.Arrays.asList("鱼香肉丝", "扎啤", "大杯")));
	}

	@Test
	public void openTableChangeLinesAndMemo() throws Exception {
		numberPage();
		// Clears table 104 on the server first, so the open below finds it closed.
		freeTable("104");
		pickTable("01", "104");
		assertEquals("台号：104", text(R.id.num_txt_tblno));
		assertEquals("台名：大厅4", text(R.id.num_txt_tblname));
		openTable("3");
		assertEquals("人数：3", text(R.id.num_txt_person));
		addDish("0001");
		addDish("0003");
		selectLine(0);
		tap(R.id.dish_btn_add);
		tap(R.id.dish_btn_add);
		selectLine(1);
		tap(R.id.dish_btn_sub);		// the last portion of an unsent line goes
		selectLine(0);
		tap(R.id.dish_btn_sub);
		// Traced: 0001 goes 1 → 3 after two adds, then → 2 after one subtract. 0003 falls from 1
		// to nothing, so only one line is left.
		assertEquals("0001 2.0 28.0 默认|", lines());
		tap(R.id.dish_btn_printmemo);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AppHost.idle();
		Dialog memo = ShadowDialog.getLatestDialog();
		assertEquals("[宫保鸡丁]的口味", title(memo));
		pickGridItem(memo, R.id.select_cust_gd_menu, "vch_printtype_name", "口味");
		pickGridItem(memo, R.id.select_cust_gd_menu, "vch_print_memo", "少辣");
		assertEquals("已加做法:少辣", ((TextView) memo.findViewById(R.id.select_cust_txt_memo)).getText().toString());
		// Cancel closes the dialog, yet the memo picked before it stays stored, as the query below
		// shows.
		memo.findViewById(R.id.select_cust_btn_cancel).performClick();
		AppHost.idle();
		assertEquals("少辣", a.posData.queryString("select vch_print_memo from pos_u_orderdish where ch_dishno='0001'"));
		assertTrue(AppHost.visibleTexts(num(R.id.num_lv_dish)).contains("宫保鸡丁(少辣)"));
	}

	@Test
	public void sendRefreshAndConfirmWeighedQuantity() throws Exception {
		numberPage();
		freeTable("103");
		// Logs in first, because the weighed-quantity confirmation below is refused without a
		// login (see lineAndServerRefusals).
		login();
		pickTable("01", "103");
		openTable("2");
		addDish("0005");
		addDish("0001");
		tap(R.id.num_btn_freshdish);
		assertEquals("有新增菜品，请先落单后再查看所有菜品", AppHost.dialogTitle());
		tap(R.id.dish_btn_send);
		// After sending, no line lacks a bill number. Both lines carry a server id and a bill
		// number starting with "B".
		assertEquals(0, AppHost.orderCount(a, "ch_billno is null"));
		assertEquals(2, AppHost.orderCount(a, "int_id > 0 and ch_billno like 'B%'"));
		assertTrue(AppHost.visibleTexts(num(R.id.num_lv_dish)).contains("已落单"));
		selectLine(0);
		tap(R.id.num_btn_special);
		assertEquals("请确认称重菜式数量", AppHost.dialogTitle());
		AppHost.type("1.5");
		assertEquals("0005 1.5 68.0 默认|0001 1.0 28.0 默认|", lines());
		assertEquals("Y", a.posData.queryString("select ch_numchanged from pos_u_orderdish where ch_dishno='0005'"));
		// Empties the local order lines, so the refresh must rebuild the same two lines from the
		// server's copy.
		a.posData.execute("delete from pos_u_orderdish");		// the server's lines come back
		tap(R.id.num_btn_freshdish);
		assertEquals("0005 1.5 68.0 默认|0001 1.0 28.0 默认|", lines());
	}

	/**
	 * Runs the zoom check for two dishes that have images. The first is closed with the back key
	 * and the second with the close button, and both must return to the pad at state 65.
	 */
	@Test
	public void dishImageZoomsPansAndBackReturnsToThePad() throws Exception {
		numberPage();
		for (String code : new String[] { "0001", "0005" }) {
			keys("A" + code);
			tap(R.id.num_img_dish);
			View big = a.findViewById(R.id.layout_cust_bigimg);
			assertEquals(View.VISIBLE, big.getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.layout_num).getVisibility());
			ImageView image = a.findViewById(R.id.cust_img_menu);
			assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			// Keeps the fitted matrix as the baseline for the scale and translation that follow.
			float[] fit = values(image.getImageMatrix());
			pinch(image, 100, 200, 300);				// fingers 100 px apart, then 200 px
			float[] zoomed = values(image.getImageMatrix());
			// The finger distance goes from 100 to 200, so the scale must exactly double.
			assertEquals(fit[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.01f);
			drag(image, 10, 10, 40, 30);
			float[] panned = values(image.getImageMatrix());
			// The drag runs from (10,10) to (40,30), so the translation moves by +30 in x and +20
			// in y.
			assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01f);
			assertEquals(zoomed[Matrix.MTRANS_Y] + 20, panned[Matrix.MTRANS_Y], 0.01f);
			if (code.equals("0001"))
				a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				a.findViewById(R.id.cust_btn_closeimg).performClick();	// 关闭
			assertEquals(View.GONE, big.getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(R.id.layout_num).getVisibility());
			assertEquals(65, a.screenState);
		}
	}

	/**
	 * Exit is refused while an unsent line exists and the screen stays at 65. Once the line is
	 * removed, exit reaches the welcome page at 64.
	 */
	@Test
	public void exitGoesToWelcomeOnlyWithNothingUnsent() throws Exception {
		numberPage();
		pickTable("01", "101");
		addDish("0011");
		tap(R.id.num_exit);
		assertEquals("您的菜式未落单，不能确认结帐或退出。", AppHost.dialogTitle());
		assertEquals(65, a.screenState);
		AppHost.press(android.app.AlertDialog.BUTTON_POSITIVE);
		selectLine(0);
		tap(R.id.dish_btn_sub);
		tap(R.id.num_exit);
		assertEquals(64, a.screenState);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_welcome).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_num).getVisibility());
	}

	@Test
	public void dishCodeMistakesAreRefused() throws Exception {
		numberPage();
		tap(R.id.num_ok);							// nothing typed: nothing happens
		assertEquals("", AppHost.dialogTitle());
		keys("00");
		tap(R.id.num_ok);
		assertEquals("菜式编码不存在或存在多条菜式，不能操作", AppHost.dialogTitle());
		assertEquals("00", text(R.id.num_ed_input));
		// AC clears the leftover "00", then 0099 matches no dish at all.
		keys("A0099");
		tap(R.id.num_ok);
		assertEquals("菜式编码不存在或存在多条菜式，不能操作", AppHost.dialogTitle());
		keys("A0001");								// no table chosen yet
		tap(R.id.num_ok);
		assertEquals("请选择要操作的台号再进行操作", ShadowToast.getTextOfLatestToast());
		pickTable("01", "101");
		keys("A11");								// only part of 0011's code: refused, nothing is added
		tap(R.id.num_ok);
		assertEquals("菜式编码不存在或存在多条菜式，不能操作", AppHost.dialogTitle());
		// The refused partial code added no order line.
		assertEquals("", lines());
		keys("A0003");								// no image: tapping it stays on the pad
		tap(R.id.num_img_dish);
		assertEquals(View.GONE, a.findViewById(R.id.layout_cust_bigimg).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_num).getVisibility());
	}

	/**
	 * Each step hits a different refusal: no selected line, a table not open on the server,
	 * quantity change on a sent line, weighing a non-weighed dish, reopening an open table, and a
	 * server call without login.
	 */
	@Test
	public void lineAndServerRefusals() throws Exception {
		numberPage();
		freeTable("102");
		pickTable("01", "102");
		tap(R.id.dish_btn_add);						// no line selected
		assertEquals("没有选择要操作的数据", AppHost.dialogTitle());
		addDish("0001");
		tap(R.id.dish_btn_send);					// the table is not open on the server
		assertEquals("桌台未开", AppHost.dialogTitle());
		// The refused send leaves the line unsent, still without a bill number.
		assertEquals(1, AppHost.orderCount(a, "ch_billno is null"));
		openTable("1");
		tap(R.id.dish_btn_send);
		selectLine(0);
		tap(R.id.dish_btn_add);						// sent lines keep their quantity
		assertEquals("菜式已发送，不能改数量", AppHost.dialogTitle());
		tap(R.id.num_btn_special);
		assertEquals("非称重菜式，不能数量确认", AppHost.dialogTitle());
		openTable("1");								// opening it again
		assertEquals("桌台已开", AppHost.dialogTitle());
		addDish("0005");
		tap(R.id.dish_btn_send);
		selectLine(1);
		tap(R.id.num_btn_special);
		AppHost.type("2");							// nobody logged in on the table page
		assertEquals("请登录后再进行数据传输", AppHost.dialogTitle());
		// The refused weighing leaves 0005's quantity at 1.
		assertEquals(1, AppHost.orderCount(a, "ch_dishno='0005' and num_num=1"));
	}

	// ---------------------------------------------------------------- helpers

	private void numberPage() throws Exception {
		// Mode 1 start, then the full download, then the download dialog's own button, then the
		// welcome dish button that leads to the number page.
		a = AppHost.start(1);
		AppHost.downloadAll(a);
		AppHost.click(a, R.id.welcome_downdata);
		ShadowDialog.getLatestDialog().findViewById(R.id.down_btn_down_img).performClick();
		AppHost.idle();
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(65, a.screenState);
	}

	/** The server keeps its tables between tests: a table is cleared before and after a test opens it. */
	private void freeTable(String no) {
		// Also records no, so the @After hook clears the same table. A later call overwrites it,
		// so only the last table is cleared.
		table = no;
		// Sends a message built from the table number through AppHost.sync.
		AppHost.sync(a, "-1#%XT#%01#%" + no + "#%");
	}

	private View num(int id) {
		// Looks the id up inside layout_num only, so ids that dialogs share (such as num_ok)
		// resolve to the pad's own view.
		return a.findViewById(R.id.layout_num).findViewById(id);
	}

	private void tap(int id) {
		num(id).performClick();
		AppHost.idle();
	}

	private String text(int id) {
		return ((TextView) num(id)).getText().toString();
	}

	/** Presses pad keys: digits, '.' for the dot, 'C' and 'A' for C and AC. */
	private void keys(String keys) {
		for (char c : keys.toCharArray()) {
			// Digits index the array by their char offset, e.g. '7' - '0' = 7 → num_7. Any other
			// letter indexes past the array and throws.
			int id = c == '.' ? R.id.num_dot : c == 'C' ? R.id.num_c : c == 'A' ? R.id.num_ac
					: new int[] { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
							R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9 }[c - '0'];
			tap(id);
		}
	}

	private void addDish(String code) {
		// Presses AC first so leftover pad input cannot prefix the code.
		keys("A" + code);
		tap(R.id.num_ok);
	}

	private void assertPreview(String code, String name, String price, String memo) {
		assertEquals("编码：" + code, text(R.id.num_txt_code));
		assertEquals("名称：" + name, text(R.id.num_txt_name));
		assertEquals("价格：" + price, text(R.id.num_txt_price));
		// The memo text carries its own label, so it is compared whole rather than prefixed.
		assertEquals(memo, text(R.id.num_txt_meno));
	}

	/** 选台 (credentials, then the table page): the table type, then a double tap on the table. */
	private void pickTable(String type, String no) {
		tap(R.id.cust_btn_tbl);
		// When the table button does not reach the table page (62) at once, the shown prompt is
		// answered with the credentials first.
		if (a.screenState != 62)
			AppHost.type("01.1234");
		assertEquals(62, a.screenState);
		clickItem(a.tableTypeGrid, "_id", type);
		View cell = child(a.tableGrid, "_id", no);
		// Double-taps the centre of the table's cell, which opens it on the number page and sets
		// posData.tableNo.
		doubleTap(a.tableGrid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
		assertEquals(65, a.screenState);
		assertEquals(no, a.posData.tableNo);
	}

	/** Logs in on the table page (选台, then its login button), then back to the number page. */
	private void login() {
		tap(R.id.cust_btn_tbl);
		// The first typed credentials answer the table button's prompt and the second the login
		// button's.
		AppHost.type("01.1234");
		a.findViewById(R.id.table_image_login).performClick();
		AppHost.idle();
		AppHost.type("01.1234");
		assertEquals("张三", a.posData.userName);
		// The back key leaves the table page, and the welcome dish button then reopens the number
		// page.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.click(a, R.id.welcome_vege);
	}

	/** 开台: the open-table keypad dialog with the person count typed, then OK. */
	private void openTable(String persons) {
		tap(R.id.cust_btn_opentbl);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("开台操作", title(d));
		EditText person = d.findViewById(R.id.KT_ed_person);
		// Focuses the person field so the dialog's pad keys type into it.
		person.requestFocus();
		// Only the first character of persons is pressed, and only digits 0 to 4 have a key here.
		d.findViewById(new int[] { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4 }[persons.charAt(0) - '0'])
				.performClick();
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
	}

	/** Taps an order line, scrolled into view as a person scrolls. */
	private void selectLine(int position) {
		AppHost.clickRow((ListView) num(R.id.num_lv_dish), position);
	}

	/** The order lines as "dish quantity price spec|". */
	private String lines() {
		StringBuilder sb = new StringBuilder();
		// Ordering by ifnull(parentid,int_flowid) then int_id keeps child lines right after their
		// parent. Each row reads like "0001 2.0 28.0 默认|".
		android.database.Cursor c = a.posData.rawQuery("select ch_dishno,num_num,num_price,ch_dish_barcode from pos_u_orderdish"
				+ " where ch_tableno='" + a.posData.tableNo + "' order by ifnull(parentid,int_flowid),int_id");
		while (c.moveToNext())
			sb.append(c.getString(0)).append(' ').append(c.getDouble(1)).append(' ').append(c.getDouble(2)).append(' ')
					.append(c.getString(3)).append('|');
		c.close();
		return sb.toString();
	}

	private static void pickGridItem(Dialog d, int gridId, String column, String value) {
		clickItem((AdapterView<?>) d.findViewById(gridId), column, value);
	}

	/**
	 * Two down/up pairs at one point, each 50 ms long and 150 ms apart, form the double tap the
	 * table grid acts on.
	 */
	private static void doubleTap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	private static float[] values(Matrix m) {
		// The nine matrix values, indexed by Matrix.MSCALE_X, MTRANS_X and the like.
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	/** Two fingers on a horizontal line at y, from distance d0 to distance d1 around x = 200. */
	private static void pinch(View v, float d0, float d1, float y) {
		long t = SystemClock.uptimeMillis();
		// Fingers sit symmetric about x = 200: d0 = 100 puts them at 150 and 250, and d1 = 200 at
		// 100 and 300.
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_DOWN, 200 - d0 / 2, y, 200 + d0 / 2, 1));
		// The pointer-index bits mark the second finger (index 1) as the one going down, and the
		// same bits mark it going up again further down.
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				200 - d0 / 2, y, 200 + d0 / 2, 2));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 200 - d1 / 2, y, 200 + d1 / 2, 2));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				200 - d1 / 2, y, 200 + d1 / 2, 2));
		v.dispatchTouchEvent(two(t, MotionEvent.ACTION_UP, 200 - d1 / 2, y, 200 + d1 / 2, 1));
		AppHost.idle();
	}

	/**
	 * Builds a touch event with count fingers, ids 0 and 1. With count 1 only the first finger at
	 * x0 is present.
	 */
	private static MotionEvent two(long t, int action, float x0, float y, float x1, int count) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = y;
		}
		return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * One move from the start point to the end point, so the pan equals (x1 - x0, y1 - y0).
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
		AppHost.idle();
	}
}
