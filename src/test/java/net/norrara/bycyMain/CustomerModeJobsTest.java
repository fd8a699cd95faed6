/*
 * Drives the customer picture menu (screenState 63) of an app started in model 3 through AppHost
 * against the stub server. Each test passes through settings, base data and image downloads, then
 * taps, swipes, key input and dialogs. Results are read from the page grids, page label and
 * badges, and from pos_u_orderdish through a.posData. Every table a test opens is recorded in
 * tables and cleared on the server before use and again in the After method, because the server
 * keeps its state between tests. The touch helpers build raw MotionEvents with explicit times, so
 * the app's gesture handling sees real taps, double taps, long presses and strokes.
 */
package net.norrara.bycyMain;

import static net.norrara.AppHost.child;
import static net.norrara.AppHost.clickItem;
import static net.norrara.AppHost.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.norrara.AppHost;
import net.norrara.bycy.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10: the self-service picture menu (mode 3, page 63) run from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CustomerModeJobsTest {
	/**
	 * Each test sets this through AppHost.start. It stays null if a test fails before that, and
	 * the After method then sends nothing.
	 */
	private StartActivity a;
	/**
	 * Filled by freeTable. A table chosen twice appears twice and is simply cleared twice.
	 */
	private final List<String> tables = new ArrayList<>();

	@After
	public void closeServerTables() {
		// After methods run even when the test failed, so tables opened on the shared server are
		// cleared anyway.
		for (String no : a == null ? new ArrayList<String>() : tables)
			AppHost.sync(a, "-1#%XT#%01#%" + no + "#%");
	}

	@Test
	public void typeListShowsItsDishes() throws Exception {
		customerPage(false, false, false);
		// Before any type is clicked the grid shows the 热菜 type's five dishes.
		assertEquals("[宫保鸡丁, 鱼香肉丝, 清蒸鲈鱼, 临时菜, 米饭]", names().toString());
		clickItem(a.typeList, "vch_dish_typename", "凉菜");
		assertEquals("[拍黄瓜, 夫妻肺片]", names().toString());
		assertTrue(AppHost.visibleTexts(page()).contains("￥32.0"));
		clickItem(a.typeList, "vch_dish_typename", "酒水饮料");
		assertEquals("[扎啤, 可乐, 青岛啤酒]", names().toString());
		// currentTypeNo follows the last type clicked, here 酒水饮料.
		assertEquals("0201", a.posData.currentTypeNo);
	}

	@Test
	public void picturePagesFollowTheImageSettings() throws Exception {
		a = AppHost.start(3);
		// The settings dialog asks for the system password through the newest input dialog, and
		// the image settings open as a further dialog from it.
		AppHost.click(a, R.id.welcome_systemset);
		AppHost.type("83690002");
		ShadowDialog.getLatestDialog().findViewById(R.id.system_btn_imageset).performClick();
		AppHost.idle();
		Dialog images = ShadowDialog.getLatestDialog();
		// typeInto clears each field with num_ac before pressing the digits, so earlier values do
		// not stay in front of the new ones.
		typeInto(images, R.id.ed_imageset_pagecount, "2");
		typeInto(images, R.id.ed_imageset_linecount, "2");
		typeInto(images, R.id.ed_imageset_imageheight, "150");
		images.findViewById(R.id.num_ok).performClick();
		downloadAndEnter();
		// The label reads "current/total" followed by two spaces. Five dishes at two a page make
		// ceil(5/2) = 3 pages.
		assertEquals("1/3  ", label());							// 热菜: five dishes, two a page
		assertEquals(3, a.scrollMenu.getChildCount());
		GridView first = page();
		assertEquals(2, first.getNumColumns());
		assertEquals("[宫保鸡丁, 鱼香肉丝]", names().toString());
		View tile = first.getChildAt(0);
		assertEquals(150, tile.findViewById(R.id.list_cust_image).getLayoutParams().height);
		TextView name = tile.findViewById(R.id.list_cust_meno);
		assertEquals(a.posData.menuTextColor, name.getCurrentTextColor());
		// Adds alpha 0x7d (125 of 255) to the setting's color, so this holds only while
		// menuBackColor has a zero alpha byte.
		assertEquals(0x7d000000 + a.posData.menuBackColor, ((android.graphics.drawable.ColorDrawable) name.getBackground()).getColor());
		// Position 0's cell is passed as convertView for position 1. The recycled cell must show
		// only position 1's texts, with no badge or label left over from position 0.
		View reused = first.getAdapter().getView(1, first.getAdapter().getView(0, null, first), first);	// a recycled cell
		assertEquals(List.of("鱼香肉丝", "特价:￥20.0"), AppHost.visibleTexts(reused));
		clickItem(a.typeList, "vch_dish_typename", "凉菜");	// one page: nothing loads behind it
		assertEquals("1/1  ", label());
		AppHost.idle();
		// Idling changes nothing here, because a single page leaves nothing to build behind it.
		assertEquals(1, a.scrollMenu.getChildCount());
		View hot = child(a.typeList, "vch_dish_typename", "热菜");	// the first page at once, the rest behind it
		int hotAt = a.typeList.getPositionForView(hot);
		// performItemClick with no idle shows that only the first page exists right after the
		// click; the other pages are added once the looper runs.
		a.typeList.performItemClick(hot, hotAt, a.typeList.getItemIdAtPosition(hotAt));
		assertEquals(1, a.scrollMenu.getChildCount());
		AppHost.idle();
		assertEquals(3, a.scrollMenu.getChildCount());
		a.findViewById(R.id.cust_page_rightpage).performClick();
		// Changing page scrolls the container with an animation, so settle draws frames until
		// scrollX reaches the new page.
		settle();
		assertEquals("2/3  ", label());
		assertEquals("[清蒸鲈鱼, 临时菜]", names().toString());
		// Going from x 900 to 100 in 50 ms counts as a fling to the left, which moves one page
		// forward from 2/3 to 3/3.
		swipe(900, 100);											// finger to the left: next page
		assertEquals("3/3  ", label());
		assertEquals("[米饭]", names().toString());
		a.findViewById(R.id.cust_page_leftpage).performClick();
		settle();
		assertEquals("2/3  ", label());
		swipe(100, 900);
		assertEquals("1/3  ", label());
		long now = SystemClock.uptimeMillis();					// a drag the parent takes over
		a.scrollMenu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 300, 0));
		a.scrollMenu.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 700, 300, 0));
		a.scrollMenu.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, 500, 300, 0));
		// A cancel in the middle of a drag must leave no page change. The container snaps back to
		// page 0, scrollX 0.
		a.scrollMenu.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_CANCEL, 500, 300, 0));
		settle();
		assertEquals(0, a.scrollMenu.getScrollX());				// back on its page
		tap(R.id.cust_btn_special);								// its own pages: one special
		assertEquals("1/1  ", label());
		// Leaving the special list and clicking the type again rebuilds its three pages from page
		// 1.
		clickItem(a.typeList, "vch_dish_typename", "热菜");		// the highlighted type shows again
		assertEquals("1/3  ", label());
		assertEquals("[宫保鸡丁, 鱼香肉丝]", names().toString());
	}

	@Test
	public void downloadRebuildsTheShownMenu() throws Exception {
		a = AppHost.start(3);
		// Only base data is downloaded, so tiles show the placeholder drawable until images are
		// fetched.
		AppHost.downloadAll(a);									// base data without images
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(96, image("宫保鸡丁"));						// the placeholder
		tap(R.id.cust_btn_maingui);
		// The neutral button leaves ordering and returns to the start screen, where the image
		// download is offered.
		AppHost.press(AlertDialog.BUTTON_NEUTRAL);				// 退出点餐
		AppHost.click(a, R.id.welcome_downdata);
		ShadowDialog.getLatestDialog().findViewById(R.id.down_btn_down_img).performClick();
		AppHost.idle();
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(4, image("宫保鸡丁"));						// the downloaded picture, made small
	}

	@Test
	public void tapAddsDishesWithBadgeAndAddMoreOrDelete() throws Exception {
		customerPage(false, false, false);
		// chooseTable clears table 101 on the server first, because a persons count is given.
		chooseTable("101", "2");
		tapTile("鱼香肉丝");
		assertEquals("1.0", badge("鱼香肉丝"));
		tapTile("米饭");
		tapTile("鱼香肉丝");									// ordered already: add more or delete
		assertEquals("已点菜品:鱼香肉丝，请选择你的操作？", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_NEUTRAL);				// 加菜
		assertEquals("2.0", badge("鱼香肉丝"));
		// Rows sort by ifnull(parentid,int_flowid) and then int_id. Adding more to an ordered dish
		// appends a new row instead of raising the first row's quantity.
		assertEquals("0002 1.0 20.0|0011 1.0 2.0|0002 1.0 20.0|", lines());
		tapTile("米饭");
		AppHost.press(AlertDialog.BUTTON_POSITIVE);				// 删除
		// After the delete the tile hides its quantity badge, and the rice row is gone.
		assertEquals(View.GONE, tile("米饭").findViewById(R.id.layout_cust_qtyview).getVisibility());
		assertEquals("0002 1.0 20.0|0002 1.0 20.0|", lines());
	}

	@Test
	public void doubleTapAddsWithQuantitySuitPresentSpecAndMemoDialogs() throws Exception {
		customerPage(false, true, true);						// double tap, ask the quantity
		chooseTable("102", "2");
		clickItem(a.typeList, "vch_dish_typename", "套餐");
		// In double-tap mode with quantity asking on, the dish is added only after a double tap
		// and the number typed into the dialog.
		doubleTapTile("双人套餐");
		assertEquals("请输入双人套餐的数量", AppHost.dialogTitle());
		AppHost.type("1");
		clickItem(a.typeList, "vch_dish_typename", "酒水饮料");
		doubleTapTile("青岛啤酒");								// every two add one free 拍黄瓜
		AppHost.type("2");
		doubleTapTile("扎啤");
		assertEquals("请输入扎啤的数量", AppHost.dialogTitle());
		AppHost.type("1");
		Dialog specs = ShadowDialog.getLatestDialog();
		assertEquals("[扎啤]的规格", title(specs));
		// Choosing the 小杯 spec completes the draft beer line at its own price of 10.
		clickItem((AdapterView<?>) specs.findViewById(R.id.select_cust_gd_menu), "vch_specname", "小杯");
		assertEquals("2.0", badge("青岛啤酒"));
		// Trace: suit 0006 at 128 with its parts 0001 and 0003 at 0, then two beers 0009 at 10.
		// Next comes the free 拍黄瓜 0003, which sorts after the beers through its parentid. Last is
		// the small draft beer 0007 at 10.
		assertEquals("0006 1.0 128.0|0001 1.0 0.0|0003 1.0 0.0|0009 2.0 10.0|0003 1.0 12.0|0007 1.0 10.0|", lines());
		assertEquals(1, AppHost.orderCount(a, "ch_dishno='0003' and ch_presentflag='Y' and parentid is not null"));
		tap(R.id.cust_btn_dish);								// the order list
		// Row 2 of the order list is the suit's 0003 part. Only rows that belong to a suit can be
		// swapped.
		selectLine(2);											// the suit's 拍黄瓜, swapped for 夫妻肺片
		tap(R.id.dish_btn_changesuit);
		Dialog swap = ShadowDialog.getLatestDialog();
		assertEquals("[拍黄瓜]的替换菜式", title(swap));
		clickItem((AdapterView<?>) swap.findViewById(R.id.select_cust_gd_menu), "vch_dishname", "夫妻肺片");
		selectLine(0);
		tap(R.id.dish_btn_printmemo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AppHost.idle();
		Dialog memo = ShadowDialog.getLatestDialog();
		assertEquals("[双人套餐]的口味", title(memo));
		clickItem((AdapterView<?>) memo.findViewById(R.id.select_cust_gd_menu), "vch_printtype_name", "做法");
		clickItem((AdapterView<?>) memo.findViewById(R.id.select_cust_gd_menu), "vch_print_memo", "打包");
		// The memo is already applied by the item clicks. Cancel only closes the dialog.
		memo.findViewById(R.id.select_cust_btn_cancel).performClick();
		AppHost.idle();
		// The swapped part keeps its place in the suit: 0003 has become 0004 at price 0, and the
		// other rows are unchanged.
		assertEquals("0006 1.0 128.0|0001 1.0 0.0|0004 1.0 0.0|0009 2.0 10.0|0003 1.0 12.0|0007 1.0 10.0|", lines());
		assertEquals("打包", a.posData.queryString("select vch_print_memo from pos_u_orderdish where ch_dishno='0006'"));
		// The order list shows the memo in brackets after the dish name.
		assertTrue(AppHost.visibleTexts(cust(R.id.cust_lv_dish)).contains("双人套餐(打包)"));
	}

	@Test
	public void pageFlipViewTurnsAddsSetsMemoAndBackCloses() throws Exception {
		customerPage(false, false, false);
		chooseTable("103", "1");
		// The big menu replaces the main layout with the page view, and the first dish of the
		// current type is shown.
		tap(R.id.cust_btn_bigmenu);
		View pageView = a.findViewById(R.id.layout_cust_bigimg_page);
		assertEquals(View.VISIBLE, pageView.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_cust_main).getVisibility());
		assertPage("宫保鸡丁", "  ￥28.0", "宫保鸡丁：鸡丁、花生、干辣椒，微辣");
		View widget = ((android.view.ViewGroup) a.findViewById(R.id.cust_page_image)).getChildAt(0);
		// touch drags 300 px toward the middle of the 1280 px width. From x 1000 this is a drag to
		// the left, which turns to the next dish.
		touch(widget, 1000, 300);								// right half: the next dish
		assertPage("鱼香肉丝", "  ￥26.0", "鱼香肉丝：今日特价");
		a.findViewById(R.id.cust_btn_bigimage_addmenu).performClick();
		AppHost.idle();
		// Once the shown dish is added, the same button turns into a delete button and the OK mark
		// appears.
		assertEquals("    删除菜式    ", ((TextView) a.findViewById(R.id.cust_btn_bigimage_addmenu)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cust_img_bitimage_ok).getVisibility());
		touch(widget, 100, 300);								// left half: back to the first
		assertPage("宫保鸡丁", "  ￥28.0", "宫保鸡丁：鸡丁、花生、干辣椒，微辣");
		a.findViewById(R.id.cust_btn_bigimage_addmenu).performClick();
		AppHost.idle();
		View memo = a.findViewById(R.id.layout_bigmenu_menumemo);
		a.findViewById(R.id.cust_btn_bigimage_menumemo).performClick();
		assertEquals(View.VISIBLE, memo.getVisibility());
		a.findViewById(R.id.cust_btn_bigimage_menumemo).performClick();
		assertEquals(View.GONE, memo.getVisibility());
		// Rows appear in the order the dishes were added: 鱼香肉丝 from the second page first, then
		// 宫保鸡丁.
		assertEquals("0002 1.0 20.0|0001 1.0 28.0|", lines());
		back();
		assertEquals(View.GONE, pageView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_cust_main).getVisibility());
		// Back hides the page view and the layout_menu panel and brings back the main layout, with
		// the added dish badged.
		assertEquals(View.GONE, a.findViewById(R.id.layout_menu).getVisibility());
		assertEquals("1.0", badge("宫保鸡丁"));
		longPressTile("清蒸鲈鱼");								// a long press opens the view at that dish
		assertEquals(View.VISIBLE, pageView.getVisibility());
		assertPage("清蒸鲈鱼", "  ￥68.0", "清蒸鲈鱼：按斤称重，称重后确认数量");
		a.findViewById(R.id.cust_btn_closeimg_page).performClick();
		AppHost.idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_cust_main).getVisibility());
		// With the page view already closed, back opens the same operation dialog as the main
		// button.
		back();													// then back acts as the main button
		assertEquals("   请您选择要进行的操作。    ", AppHost.dialogTitle());
	}

	@Test
	public void specialMyDishesAndSearch() throws Exception {
		customerPage(false, false, false);
		chooseTable("104", "1");
		tap(R.id.cust_btn_special);
		assertEquals("[鱼香肉丝]", names().toString());
		// Only one special dish exists, so the special list has a single page.
		assertEquals("1/1  ", label());
		clickItem(a.typeList, "vch_dish_typename", "凉菜");
		tapTile("夫妻肺片");
		clickItem(a.typeList, "vch_dish_typename", "酒水饮料");
		tapTile("可乐");
		// The dishmenu button lists the dishes of this order across all types.
		tap(R.id.cust_btn_dishmenu);
		assertEquals("[夫妻肺片, 可乐]", names().toString());
		// The special button switches straight from the order's dish list without going through a
		// type first.
		tap(R.id.cust_btn_special);								// straight from one list to the other
		assertEquals("[鱼香肉丝]", names().toString());
		tap(R.id.cust_btn_dishmenu);
		assertEquals("[夫妻肺片, 可乐]", names().toString());
		clickItem(a.typeList, "vch_dish_typename", "酒水饮料");	// the highlighted type again
		assertEquals("[扎啤, 可乐, 青岛啤酒]", names().toString());
		tap(R.id.cust_btn_dish);								// the order list instead of the menu
		assertEquals(View.VISIBLE, cust(R.id.layout_cust_dish).getVisibility());
		assertEquals(View.GONE, a.scrollMenu.getVisibility());
		// The adapter counts one row more than the two order lines, so one is subtracted to
		// compare with the lines.
		assertEquals(2, ((ListView) cust(R.id.cust_lv_dish)).getAdapter().getCount() - 1);
		tap(R.id.cust_btn_querymenu);
		assertEquals(View.VISIBLE, a.scrollMenu.getVisibility());
		// Letters typed through typeList's input connection filter the menu. Each commit is added
		// to the query held in cust_ed_queryname, so "Q" and then "Z" narrow the list to one dish.
		InputConnection keyboard = a.typeList.onCreateInputConnection(new EditorInfo());
		keyboard.commitText("Q", 1);
		assertEquals("[夫妻肺片, 清蒸鲈鱼, 青岛啤酒]", names().toString());
		keyboard.commitText("Z", 1);
		assertEquals("[清蒸鲈鱼]", names().toString());
		assertEquals("QZ", ((TextView) cust(R.id.cust_ed_queryname)).getText().toString());
		// After Enter the next committed text starts a new query, which here matches by dish name.
		// A SpannableString is used because keyboard text can arrive styled.
		keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		keyboard.commitText(new SpannableString("鱼"), 1);		// by name, as styled keyboard text
		assertEquals("[鱼香肉丝, 清蒸鲈鱼]", names().toString());
		// Clicking a type ends the search and shows that type's dishes again.
		clickItem(a.typeList, "vch_dish_typename", "酒水饮料");
		assertEquals("[扎啤, 可乐, 青岛啤酒]", names().toString());
		tap(R.id.cust_btn_dishmenu);
		tapTile("可乐");
		// Deleting a dish while the order's dish list is shown refreshes that list at once,
		// leaving only 夫妻肺片.
		AppHost.press(AlertDialog.BUTTON_POSITIVE);				// 删除: the list shows the rest at once
		assertEquals("[夫妻肺片]", names().toString());
	}

	@Test
	public void selectTableAndLogin() throws Exception {
		customerPage(false, false, false);
		tap(R.id.cust_btn_login);
		// Once logged in, the login button shows the user's name instead of its default label.
		AppHost.type("01.1234");
		assertEquals("张三", ((TextView) cust(R.id.cust_btn_login)).getText().toString());
		// A logged-in user reaches the table page without a credential dialog; chooseTable checks
		// the screen state before it types.
		chooseTable("202", "5");								// logged in: straight to the table page
		assertEquals("202", text(R.id.cust_txt_tblno));
		assertEquals("玫瑰厅", text(R.id.cust_txt_tblname));
		assertEquals("5", text(R.id.cust_txt_person));
		assertEquals("[宫保鸡丁, 鱼香肉丝, 清蒸鲈鱼, 临时菜, 米饭]", names().toString());
		tap(R.id.cust_btn_login);
		assertEquals("当前的操作用户是：张三，请选择你的操作？", AppHost.dialogTitle());
		// Logging out restores the button label and empties posData.userName.
		AppHost.press(AlertDialog.BUTTON_POSITIVE);				// 注销用户
		assertEquals("登录系统", ((TextView) cust(R.id.cust_btn_login)).getText().toString());
		assertEquals("", a.posData.userName);
	}

	@Test
	public void selfServiceOpensTableSendsAndChecksOut() throws Exception {
		customerPage(true, false, false);						// self-service without a waiter
		// Self-service mode hides the login button and shows the open-table button instead.
		assertEquals(View.GONE, cust(R.id.cust_btn_login).getVisibility());
		assertEquals(View.VISIBLE, cust(R.id.cust_btn_opentbl).getVisibility());
		chooseTable("201", "2");
		tap(R.id.cust_btn_opentbl);
		AppHost.type("01.1234");
		Dialog open = ShadowDialog.getLatestDialog();
		assertEquals("开台操作", title(open));
		EditText person = open.findViewById(R.id.KT_ed_person);
		// The keypad writes into the focused field, so the persons field gets focus before 4 and
		// OK are pressed.
		person.requestFocus();
		open.findViewById(R.id.num_4).performClick();
		open.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		assertEquals("4", text(R.id.cust_txt_person));
		tapTile("宫保鸡丁");
		tapTile("米饭");
		tap(R.id.cust_btn_maingui);								// unsent dishes: no checkout, no leaving
		// The positive button only closes this refusal. The dishes stay unsent.
		assertEquals("您的菜式未落单，不能确认结帐或退出。", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		// Self-service sends without the credential dialog that
		// sendAndChangeSentLinesWithCredentials must pass.
		tap(R.id.cust_btn_send);								// no credentials asked
		assertEquals("您确定要向厨房发送所点的菜式?", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		// Both sent rows now carry a bill number starting with B, the CUST operator and a positive
		// int_id.
		assertEquals(2, AppHost.orderCount(a, "ch_billno like 'B%' and vch_operid='CUST' and int_id > 0"));
		tap(R.id.cust_btn_maingui);
		assertEquals("   请您选择要进行的操作。    ", AppHost.dialogTitle());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);				// 确认结帐 → CUSTJZ
		String bill = AppHost.dialogTitle();
		assertTrue(bill, bill.startsWith("结帐单 牡丹厅(201)"));
		// The bill adds 宫保鸡丁 32.00 and 米饭 2.00 to make 34.00.
		assertTrue(bill, bill.contains("宫保鸡丁 1 x 32.00 = 32.00") && bill.endsWith("合计:34.00"));
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		tap(R.id.cust_btn_maingui);
		AppHost.press(AlertDialog.BUTTON_NEUTRAL);				// 退出点餐
		// Leaving ordering sets the activity's screen state to 64.
		assertEquals(64, a.screenState);
	}

	@Test
	public void sendAndChangeSentLinesWithCredentials() throws Exception {
		customerPage(false, false, false);
		// The table is opened on the server by a waiter, outside this page, before the customer
		// chooses it.
		waiterOpens("201", "2");
		// A null persons count means no clearing and no persons typed; the confirmation is pressed
		// directly.
		chooseTable("201", null);								// open: its persons are confirmed
		clickItem(a.typeList, "vch_dish_typename", "凉菜");
		tapTile("夫妻肺片");
		clickItem(a.typeList, "vch_dish_typename", "热菜");
		tapTile("清蒸鲈鱼");
		tap(R.id.cust_btn_send);
		assertEquals("请输入帐号密码进行发送", AppHost.dialogTitle());
		AppHost.type("01.1234");
		// Sent rows get B bill numbers and the CUST operator even though a waiter's credentials
		// approved the send.
		assertEquals(2, AppHost.orderCount(a, "ch_billno like 'B%' and vch_operid='CUST'"));
		tap(R.id.cust_btn_dish);								// nothing unsent: the server's lines (MYDISH)
		// With nothing unsent the list is loaded from the server, so it holds the sent dishes at
		// their server prices.
		assertEquals("0004 1.0 36.0|0005 1.0 78.0|", lines());
		selectLine(0);
		tap(R.id.dish_btn_favourable);
		assertEquals("请输入帐号密码使用优惠券", AppHost.dialogTitle());
		AppHost.type("01.1234");
		selectLine(0);
		tap(R.id.dish_btn_present);
		AppHost.type("02.5678");
		// The voucher and the gift each ask for credentials, and both end up on the same 0004 row,
		// now priced 28.
		assertEquals(1, AppHost.orderCount(a, "ch_dishno='0004' and num_price=28 and ch_favourable='Y' and ch_presentflag='Y'"));
		selectLine(1);
		tap(R.id.dish_btn_qty);
		// 0005 is sold by weight, so its quantity is confirmed first and credentials are asked
		// after.
		assertEquals("请确认称重菜式数量", AppHost.dialogTitle());
		AppHost.type("1.5");
		assertEquals("请输入帐号密码修改数量", AppHost.dialogTitle());
		AppHost.type("01.1234");
		assertEquals(1, AppHost.orderCount(a, "ch_dishno='0005' and num_num=1.5 and ch_numchanged='Y'"));
		selectLine(1);
		tap(R.id.dish_btn_sub);
		assertEquals("请输入要取消的数量", AppHost.dialogTitle());
		AppHost.type("0.5");
		Dialog reasons = ShadowDialog.getLatestDialog();
		assertEquals("请选择取消原因", title(reasons));
		clickItem((AdapterView<?>) reasons.findViewById(R.id.select_cust_gd_menu), "vch_reason", "上菜太慢");
		assertEquals("请输入帐号密码取消", AppHost.dialogTitle());
		AppHost.type("01.1234");
		assertEquals(1, AppHost.orderCount(a, "ch_dishno='0005' and num_num=-0.5 and vch_reason='上菜太慢'"));
		// Cancelling 0.5 writes a new row of -0.5 with the reason, and also marks 0.5 as cancelled
		// on the original row through num_tcnum.
		assertEquals(1, AppHost.orderCount(a, "ch_dishno='0005' and num_tcnum=0.5"));
		// pageCount is set straight on posData, skipping the settings dialog. With two a page, the
		// new 米饭 alone makes one page.
		a.posData.pageCount = 2;								// two sent dishes and a new one: one page
		tap(R.id.cust_btn_querymenu);
		tapTile("米饭");
		tap(R.id.cust_btn_dishmenu);
		assertEquals("[米饭]", names().toString());
		assertEquals("1/1  ", label());
	}

	@Test
	public void menuAndPageRefusals() throws Exception {
		customerPage(false, false, false);
		tapTile("宫保鸡丁");										// no table yet
		assertEquals("请选择台号后再加菜", AppHost.dialogTitle());
		// The condition "1" matches every row, so no order row exists.
		assertEquals(0, AppHost.orderCount(a, "1"));
		a.findViewById(R.id.cust_page_leftpage).performClick();	// one page: the arrows stay
		a.findViewById(R.id.cust_page_rightpage).performClick();
		assertEquals("1/1  ", label());
		InputConnection keyboard = a.typeList.onCreateInputConnection(new EditorInfo());
		keyboard.commitText("XYZ", 1);							// nothing matches
		// With no matching dish there are zero pages, no grid is built, and the label reads "1/0
		// ".
		assertEquals("1/0  ", label());
		assertEquals(0, a.scrollMenu.getChildCount());
		tap(R.id.cust_btn_maingui);
		AppHost.press(AlertDialog.BUTTON_POSITIVE);				// checkout without a table
		assertEquals("请选择要操作的台", AppHost.dialogTitle());
	}

	@Test
	public void tableLineAndSendRefusals() throws Exception {
		customerPage(false, false, false);
		tap(R.id.cust_btn_send);
		assertEquals("没有要落单的菜式", AppHost.dialogTitle());
		tap(R.id.cust_btn_tbl);
		AppHost.type("01.9999");									// wrong password
		assertEquals("密码错误", AppHost.dialogTitle());
		// A wrong password keeps the menu page (63) instead of moving to the table page (62).
		assertEquals(63, a.screenState);
		chooseTable("102", "1");
		tap(R.id.cust_btn_dish);								// nothing unsent, table not open
		assertEquals("桌台未开", AppHost.dialogTitle());
		tapTile("宫保鸡丁");
		tap(R.id.cust_btn_tbl);									// unsent dishes keep the table
		assertEquals("操作台有新加菜式,不能再选", AppHost.dialogTitle());
		tap(R.id.cust_btn_dish);
		selectLine(0);
		tap(R.id.dish_btn_present);
		// An unsent line in customer mode cannot be made a gift or given a voucher, and these
		// refusals come before any credential dialog.
		assertEquals("客户模式不充许加赠送菜式", AppHost.dialogTitle());
		tap(R.id.dish_btn_favourable);
		assertEquals("客户模式不充许加优惠菜式", AppHost.dialogTitle());
		tap(R.id.dish_btn_changesuit);
		assertEquals("非套餐明细，不能替换", AppHost.dialogTitle());
		tap(R.id.dish_btn_barcode);
		assertEquals("此菜式没有规格选择", AppHost.dialogTitle());
		tap(R.id.cust_btn_send);
		AppHost.type("01.1234");								// the table is not open on the server
		assertEquals("桌台未开", AppHost.dialogTitle());
		// The refused send leaves the row unsent, with no bill number.
		assertEquals(1, AppHost.orderCount(a, "ch_billno is null"));
	}

	// ---------------------------------------------------------------- helpers

	/** Settings (self-service without waiter, double tap, ask quantity), base data, images, then 点菜. */
	private void customerPage(boolean noService, boolean doubleTap, boolean askQty) throws Exception {
		// Each call starts a new app in model 3. The settings dialog is opened only when a setting
		// differs from its default.
		a = AppHost.start(3);
		if (noService || doubleTap || askQty) {
			AppHost.click(a, R.id.welcome_systemset);
			AppHost.type("83690002");
			Dialog settings = ShadowDialog.getLatestDialog();
			((CheckBox) settings.findViewById(R.id.chb_custNoService)).setChecked(noService);
			((RadioButton) settings.findViewById(doubleTap ? R.id.rb_doubleclick : R.id.rb_singleclick)).setChecked(true);
			((CheckBox) settings.findViewById(R.id.chb_custAskInputQty)).setChecked(askQty);
			// The IP field takes focus before OK, as after a person's edit, so the OK press has a
			// focused field to act on.
			settings.findViewById(R.id.sysset_ed_ip).requestFocus();
			settings.findViewById(R.id.num_ok).performClick();
			AppHost.idle();
		}
		downloadAndEnter();
	}

	/**
	 * Fetches base data and then images through the download dialog, and opens the menu. Screen
	 * state 63 confirms the menu page is shown.
	 */
	private void downloadAndEnter() {
		AppHost.downloadAll(a);
		AppHost.click(a, R.id.welcome_downdata);
		ShadowDialog.getLatestDialog().findViewById(R.id.down_btn_down_img).performClick();
		AppHost.idle();
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(63, a.screenState);
	}

	/** The server keeps its tables between tests: a table is cleared before and after a test opens it. */
	private void freeTable(String no) {
		// The table is recorded before it is cleared, so the After method clears it again even if
		// this test fails later.
		tables.add(no);
		AppHost.sync(a, "-1#%XT#%01#%" + no + "#%");
	}

	/** A waiter opens the table in table mode (KT, with its price kind), as this page expects. */
	private void waiterOpens(String no, String priceKind) {
		freeTable(no);
		// Opens the table on the server for three persons with the given price kind.
		AppHost.sync(a, "-1#%KT#%01#%" + no + "#%3#%01#%#%" + priceKind + "#%");
	}

	private View cust(int id) {
		// The lookup is limited to layout_cust, so only views under the customer page are found.
		return a.findViewById(R.id.layout_cust).findViewById(id);
	}

	private void tap(int id) {
		// Idling the main looper runs the work the click posts, such as dialogs and page rebuilds.
		cust(id).performClick();
		AppHost.idle();
	}

	private String text(int id) {
		return ((TextView) cust(id)).getText().toString();
	}

	private void back() {
		// Calls the activity's onKeyDown directly, so the activity's own back handling runs and
		// not the window's.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	/**
	 * 选台: credentials unless logged in, the table page, a double tap on the table, its persons
	 * typed for a closed table (cleared on the server first) or confirmed for an open one.
	 */
	private void chooseTable(String no, String persons) {
		if (persons != null)
			freeTable(no);
		tap(R.id.cust_btn_tbl);
		// A logged-in user lands on the table page (62) at once; otherwise the credentials dialog
		// must be passed first.
		if (a.screenState != 62)
			AppHost.type("01.1234");
		assertEquals(62, a.screenState);
		View cell = child(a.tableGrid, "_id", no);
		// getLeft and getTop are relative to the grid, so this is the cell's centre in the grid's
		// own coordinates.
		doubleTap(a.tableGrid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
		if (persons != null)
			AppHost.type(persons);
		// The confirmation title starts with the chosen table number, whether persons were typed
		// or not.
		assertTrue(AppHost.dialogTitle(), AppHost.dialogTitle().startsWith("你确认选择的台号是：" + no));
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(63, a.screenState);
		assertEquals(no, a.posData.tableNo);
	}

	private GridView page() {
		// getChildAt returns null when no page exists, for example after a search that matches
		// nothing.
		return (GridView) a.scrollMenu.getChildAt(a.scrollMenu.getCurrentScreen());
	}

	private String label() {
		return text(R.id.cust_menu_page);
	}

	private List<String> names() {
		List<String> out = new ArrayList<>();
		GridView g = page();
		// The null check makes names return an empty list when no page is shown.
		for (int i = 0; g != null && i < g.getCount(); i++) {
			Cursor c = (Cursor) g.getItemAtPosition(i);
			out.add(c.getString(c.getColumnIndex("vch_dishname")));
		}
		return out;
	}

	private View tile(String name) {
		return child(page(), "vch_dishname", name);
	}

	private int image(String name) {
		// The drawable's intrinsic width tells the placeholder apart from a downloaded picture.
		return ((android.widget.ImageView) tile(name).findViewById(R.id.list_cust_image)).getDrawable().getIntrinsicWidth();
	}

	private String badge(String name) {
		View t = tile(name);
		// The badge must be visible before its text is read, so a hidden badge fails the check and
		// is not read as a quantity.
		assertEquals(View.VISIBLE, t.findViewById(R.id.layout_cust_qtyview).getVisibility());
		return ((TextView) t.findViewById(R.id.cust_img_selectqty)).getText().toString();
	}

	/** A finger's tap on a tile: down and up, then the grid's click after the tap time-out. */
	private void tapTile(String name) {
		View t = tile(name);
		GridView g = page();
		long now = SystemClock.uptimeMillis();
		// The tile's centre in grid coordinates; the events go to the grid, as a finger's would.
		float x = t.getLeft() + t.getWidth() / 2f, y = t.getTop() + t.getHeight() / 2f;
		g.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
		// 300 ms of looper time is enough for the grid's tap time-out to pass and the click to be
		// posted.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private void doubleTapTile(String name) {
		View t = tile(name);
		doubleTap(page(), t.getLeft() + t.getWidth() / 2f, t.getTop() + t.getHeight() / 2f);
		// In double-tap mode the extra 300 ms lets the quantity or spec dialog appear before the
		// caller reads it.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private void longPressTile(String name) {
		View t = tile(name);
		GridView g = page();
		long now = SystemClock.uptimeMillis();
		float x = t.getLeft() + t.getWidth() / 2f, y = t.getTop() + t.getHeight() / 2f;
		g.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second without an up event passes the long-press time-out, so the view opens at this
		// dish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The long press may rebuild the pages, so the up event goes to the current first grid, if
		// one still exists.
		g = (GridView) a.scrollMenu.getChildAt(0);
		if (g != null)
			g.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	/** Lets the display draw frames until the menu pages stop scrolling. */
	private void settle() {
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(1280, 800, android.graphics.Bitmap.Config.RGB_565));
		View parent = (View) a.scrollMenu.getParent();
		// The loop runs until scrollX equals currentScreen times the width, for at most 100 rounds
		// of 40 ms. Each draw lets the container advance its scroll.
		for (int i = 0; i < 100 && a.scrollMenu.getScrollX() != a.scrollMenu.getCurrentScreen() * a.scrollMenu.getWidth(); i++) {
			ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
			parent.draw(canvas);
		}
	}

	/** A quick horizontal finger stroke across the menu pages. */
	private void swipe(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Four moves 10 ms apart, then the up at 50 ms. From 900 to 100 each step is -200 px,
		// quick enough to count as a fling.
		float y = 300, step = (toX - fromX) / 4;
		a.scrollMenu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++)
			a.scrollMenu.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, fromX + step * i, y, 0));
		a.scrollMenu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	private void touch(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag moves 300 px toward x 640, the middle of the 1280 px screen: rightwards from
		// the left half, leftwards from the right half.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x < 640 ? x + 300 : x - 300, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x < 640 ? x + 300 : x - 300, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private void assertPage(String name, String price, String memo) {
		assertEquals(name, ((TextView) a.findViewById(R.id.pageImage_name)).getText().toString());
		assertEquals(price, ((TextView) a.findViewById(R.id.pageImage_price)).getText().toString());
		assertEquals(memo, ((TextView) a.findViewById(R.id.pageImage_meno)).getText().toString());
	}

	/** Taps an order line, scrolled into view as a person scrolls. */
	private void selectLine(int position) {
		AppHost.clickRow((ListView) cust(R.id.cust_lv_dish), position);
	}

	/** The table's order lines as "dish quantity price|", in the list's order. */
	private String lines() {
		StringBuilder sb = new StringBuilder();
		Cursor c = a.posData.rawQuery("select ch_dishno,num_num,num_price from pos_u_orderdish where ch_tableno='"
				+ a.posData.tableNo + "' order by ifnull(parentid,int_flowid),int_id");
		while (c.moveToNext())
			sb.append(c.getString(0)).append(' ').append(c.getDouble(1)).append(' ').append(c.getDouble(2)).append('|');
		c.close();
		return sb.toString();
	}

	private static void typeInto(Dialog d, int id, String digits) {
		EditText e = d.findViewById(id);
		e.requestFocus();
		d.findViewById(R.id.num_ac).performClick();
		for (char ch : digits.toCharArray())
			d.findViewById(new int[] { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
					R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9 }[ch - '0']).performClick();
	}

	private static void doubleTap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The second tap comes 150 ms after the first, inside the platform's 300 ms double-tap
		// time-out.
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}
}
