/*
 * Opens the system settings through the password prompt and checks how the settings dialog and the
 * image-settings dialog show, change, refuse and save their values. Changes are typed on the
 * dialogs' own keypad with keys(), and colours are picked with touch events on the colour wheel.
 * Saving is checked both on the running app's posData and on a new PosDatabase after
 * loadSettings(), which reads back what was stored as a restart would. Some checks depend on
 * earlier steps: auto fit needs the picture menu to have been shown once, and the mode change
 * needs a logged-in waiter and a table to clear.
 */
package net.norrara.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import net.norrara.AppHost;
import net.norrara.bycy.PosDatabase;
import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The welcome page's 系统设置: password, the settings dialog, and its image settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private static final String PASSWORD = "83690002";
	/**
	 * Indexed by digit value, so keys() maps a character c to DIGITS[c - '0'].
	 */
	private static final int[] DIGITS = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
			R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9 };

	@Test
	public void settingsDialogShowsChangesAppliesAndKeepsItsSettingsOverARestart() throws Exception {
		StartActivity a = AppHost.start(2);
		AppHost.downloadAll(a);
		AppHost.click(a, R.id.welcome_vege);
		// A waiter logs in and picks a table first, so that the later mode change has a user and a
		// table to clear.
		AppHost.click(a, R.id.table_image_login);
		AppHost.type("01.1234");
		pick(a.tableGrid, "101");
		AppHost.click(a, R.id.table_image_vege);
		assertEquals("张三", a.posData.userName);
		assertEquals("101", a.posData.tableNo);
		// Two backs return to the welcome page, where the settings button is.
		back(a);
		back(a);
		Dialog d = openSettings(a);
		assertEquals("127.0.0.1", text(d, R.id.sysset_ed_ip));
		assertEquals(a.posData.socketPort, text(d, R.id.sysset_ed_port));
		assertTrue(checked(d, R.id.rb_waiter) && checked(d, R.id.rb_singleclick) && checked(d, R.id.rb_msgdisplay));
		// In the mode it started in, the no-waiter box is locked.
		assertFalse(d.findViewById(R.id.chb_custNoService).isEnabled());
		assertFalse(checked(d, R.id.chb_custAskInputQty) || checked(d, R.id.chb_fileMenuImage));
		keys(d, R.id.sysset_ed_ip, "10.0.0.2");
		keys(d, R.id.sysset_ed_port, "7001");
		// Switching to customer mode unlocks the no-waiter box.
		d.findViewById(R.id.rb_cust).performClick();
		assertTrue(d.findViewById(R.id.chb_custNoService).isEnabled());
		// Each click moves one option away from the value checked above.
		for (int id : new int[] { R.id.chb_custNoService, R.id.rb_doubleclick, R.id.rb_msghand,
				R.id.chb_custAskInputQty, R.id.chb_fileMenuImage })
			d.findViewById(id).performClick();
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		assertFalse(d.isShowing());
		// The new mode logs the waiter out and drops the table, now and after a restart.
		PosDatabase restarted = new PosDatabase(RuntimeEnvironment.getApplication());
		restarted.loadSettings();
		for (PosDatabase p : new PosDatabase[] { a.posData, restarted }) {
			assertEquals("10.0.0.2:7001", p.socketIp + ":" + p.socketPort);
			assertEquals(3, p.model);
			assertTrue(p.custNoService && !p.singleClickMenu && p.askInputQty && p.fileMenuImage);
			// Message display 2 follows from choosing rb_msghand.
			assertEquals(2, p.displayMsgWay);
			// The concatenation is empty only if name, code and password are all empty.
			assertEquals("", p.userName + p.userCode + p.userPass);
		}
		assertEquals("", a.posData.tableNo);
		// 点菜 now opens the self-service page without a waiter, with double click to add.
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(View.VISIBLE, a.findViewById(R.id.cust_btn_opentbl).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.cust_btn_login).getVisibility());
		assertEquals("双击图片加菜", a.searchEdit.getHint().toString());
	}

	@Test
	public void settingsRefuseWrongPasswordAndEmptyEntryAndKeepModeRules() throws Exception {
		StartActivity a = AppHost.start(2);
		// A wrong password opens nothing; another dialog can still open.
		AppHost.click(a, R.id.welcome_systemset);
		// This is not the password, so no dialog or message follows.
		AppHost.type("83690001");
		assertEquals("", AppHost.dialogTitle());
		// An empty one says so.
		AppHost.click(a, R.id.welcome_systemset);
		AppHost.type("");
		assertEquals("没有输入数据，不进行操作", AppHost.dialogTitle());
		// Number mode forces "no waiter" on and locks it; table mode forces it off.
		Dialog d = openSettings(a);
		d.findViewById(R.id.rb_number).performClick();
		assertTrue(checked(d, R.id.chb_custNoService));
		assertFalse(d.findViewById(R.id.chb_custNoService).isEnabled());
		d.findViewById(R.id.rb_waiter).performClick();
		assertFalse(checked(d, R.id.chb_custNoService));
		// An emptied field is no input: nothing is saved.
		String port = a.posData.socketPort;
		// Clearing the field leaves it empty, which the dialog treats as no input.
		keys(d, R.id.sysset_ed_port, "");
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		assertEquals("没有输入数据，不进行操作", AppHost.dialogTitle());
		PosDatabase restarted = new PosDatabase(RuntimeEnvironment.getApplication());
		restarted.loadSettings();
		assertEquals(port, restarted.socketPort);
		// The exit key closes the dialog without applying anything.
		d = openSettings(a);
		d.findViewById(R.id.rb_cust).performClick();
		d.findViewById(R.id.num_exit).performClick();
		AppHost.idle();
		assertFalse(d.isShowing());
		// Exiting after choosing customer mode leaves the mode at 2.
		assertEquals(2, a.posData.model);
	}

	@Test
	public void imageSettingsTakeCountsHeightAndPickedColoursForThePictureMenu() throws Exception {
		StartActivity a = AppHost.start(3);
		AppHost.downloadAll(a);
		// The picture menu is laid out once, so auto fit has a height to work from.
		AppHost.click(a, R.id.welcome_vege);
		back(a);
		AppHost.press(android.app.AlertDialog.BUTTON_NEUTRAL);
		Dialog s = openSettings(a);
		s.findViewById(R.id.system_btn_imageset).performClick();
		AppHost.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Opening the image settings closes the settings dialog.
		assertFalse(s.isShowing());
		assertEquals("6", text(d, R.id.ed_imageset_pagecount));
		keys(d, R.id.ed_imageset_pagecount, "4");
		keys(d, R.id.ed_imageset_linecount, "");
		d.findViewById(R.id.btn_imageset_account).performClick();	// a cleared field: nothing to fit
		assertEquals("数据转换失败，不进行操作", AppHost.dialogTitle());
		d.findViewById(R.id.num_ok).performClick();				// nor to keep
		assertTrue(d.isShowing());
		// The refused OK saved nothing, so the page count stays at the default of 6.
		assertEquals(6, a.posData.pageCount);
		keys(d, R.id.ed_imageset_linecount, "2");
		// Auto fit: two lines of pictures share the menu's height.
		d.findViewById(R.id.btn_imageset_account).performClick();
		// Integer division of the menu height minus 2 by the line count, e.g. a height of 602
		// gives 300.
		assertEquals(String.valueOf((a.scrollMenu.getHeight() - 2) / 2), text(d, R.id.ed_imageset_imageheight));
		keys(d, R.id.ed_imageset_imageheight, "150");
		// Background from the wheel: red at angle 0, confirmed in the centre.
		d.findViewById(R.id.btn_imageset_namebackcolor).performClick();
		pickColour(190, 100);
		TextView preview = d.findViewById(R.id.btn_imageset_preview);
		assertEquals(0x7CFF0000, ((ColorDrawable) preview.getBackground()).getColor());
		// Default colours, then the text colour from the wheel: cyan at angle 180.
		d.findViewById(R.id.btn_imageset_namedefcolor).performClick();
		// Color.GREEN is 0xFF00FF00; adding 0x7D000000 wraps the int to 0x7C00FF00, the same alpha
		// as the red above.
		assertEquals(Color.GREEN + 0x7D000000, ((ColorDrawable) preview.getBackground()).getColor());
		d.findViewById(R.id.btn_imageset_nametextcolor).performClick();
		pickColour(10, 100);
		assertEquals(Color.CYAN, preview.getCurrentTextColor());
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		assertFalse(d.isShowing());
		// After a restart the picture menu shows the 5 hot dishes 4 a page, 2 a line, in the new colours.
		a = AppHost.start(3);
		AppHost.click(a, R.id.welcome_vege);
		// Five hot dishes at four a page make two pages.
		assertEquals("1/2", ((TextView) a.findViewById(R.id.cust_menu_page)).getText().toString().trim());
		GridView page = (GridView) a.scrollMenu.getChildAt(0);
		// Two columns come from the line count of 2.
		assertEquals(2, page.getNumColumns());
		assertEquals(4, page.getCount());
		View cell = page.getAdapter().getView(0, null, page);
		assertEquals(150, cell.findViewById(R.id.list_cust_image).getLayoutParams().height);
		TextView name = cell.findViewById(R.id.list_cust_meno);
		assertEquals(Color.CYAN, name.getCurrentTextColor());
		assertEquals(Color.GREEN + 0x7D000000, ((ColorDrawable) name.getBackground()).getColor());
	}

	@Test
	public void imageSettingsRefuseAutoFitBeforeThePictureMenuAndKeepNothingOnExit() throws Exception {
		StartActivity a = AppHost.start(3);
		Dialog s = openSettings(a);
		s.findViewById(R.id.system_btn_imageset).performClick();
		AppHost.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_imageset_account).performClick();
		// The picture menu has not been shown since this start, so there is no height to fit to.
		assertEquals("请先进入一次客户界面后再进行设置！", AppHost.dialogTitle());
		// A wheel press released off the centre picks nothing; back closes the wheel, not this dialog.
		d.findViewById(R.id.btn_imageset_nametextcolor).performClick();
		AppHost.idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		View wheel = ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// Down and up both land off the centre, so no colour is confirmed and the wheel stays
		// open.
		tap(wheel, 190, 100);
		assertTrue(picker.isShowing());
		// The text colour is still the default black.
		assertEquals(Color.BLACK, a.posData.menuTextColor);
		back(picker);
		assertFalse(picker.isShowing());
		back(d);
		assertTrue(d.isShowing());
		// The exit key closes without saving.
		keys(d, R.id.ed_imageset_pagecount, "9");
		d.findViewById(R.id.num_exit).performClick();
		AppHost.idle();
		assertFalse(d.isShowing());
		PosDatabase restarted = new PosDatabase(RuntimeEnvironment.getApplication());
		restarted.loadSettings();
		assertEquals(6, restarted.pageCount);
	}

	private static Dialog openSettings(StartActivity a) {
		AppHost.click(a, R.id.welcome_systemset);
		AppHost.type(PASSWORD);
		// The title checks that the password opened the settings dialog and not a message.
		assertEquals("系统设置", AppHost.dialogTitle());
		return ShadowDialog.getLatestDialog();
	}

	/** Touches a field, clears it with AC and types text on the dialog's keypad. */
	private static void keys(Dialog d, int field, String text) {
		// Focus decides which field the keypad writes into; AC then clears it.
		d.findViewById(field).requestFocus();
		d.findViewById(R.id.num_ac).performClick();
		for (char c : text.toCharArray())
			d.findViewById(c == '.' ? R.id.num_dot : DIGITS[c - '0']).performClick();
	}

	/** Taps the colour wheel at (x, y), then its centre to confirm. */
	private static void pickColour(float x, float y) {
		// Lets the picker dialog open before it is looked up.
		AppHost.idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The wheel is the first child of the picker's content view.
		View wheel = ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		tap(wheel, x, y);
		// The centre is (100, 100), where a press confirms the colour chosen by the first tap.
		tap(wheel, 100, 100);
		AppHost.idle();
		assertFalse(picker.isShowing());
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share one down time, and the up comes 50 ms later at the same point, making
		// one tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void pick(GridView grid, String tableNo) {
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (tableNo.equals(((Cursor) adapter.getItem(i)).getString(0))) {
				grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
				AppHost.idle();
				return;
			}
		// Fails the test and names the table when it is not in the grid.
		throw new AssertionError(tableNo);
	}

	private static void back(Dialog d) {
		// A dialog gets both the down and the up of the back key.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	private static void back(StartActivity a) {
		// The activity gets only the down event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean checked(Dialog d, int id) {
		return ((CompoundButton) d.findViewById(id)).isChecked();
	}
}
