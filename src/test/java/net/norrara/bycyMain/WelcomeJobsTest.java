/*
 * Checks what the welcome page's 点菜 button opens in each configured mode, how messages close by
 * the way chosen in the settings dialog, and how back and exit end the app. Messages are raised by
 * giving the settings dialog an empty password; setMessageWay opens the same dialog with the
 * settings password, picks a radio button and saves. Time moves only through the main looper, so
 * the delay checks run on simulated milliseconds.
 */
package net.norrara.bycyMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import net.norrara.AppHost;
import net.norrara.bycy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The welcome page's 点菜 and 退出 buttons, the back key, and how messages are shown. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {
	/**
	 * The password the settings dialog accepts.
	 */
	private static final String PASSWORD = "83690002";

	@Test
	public void vegeOpensThePageOfTheConfiguredMode() throws Exception {
		// Index 0 is unused so models 1 to 3 index both arrays directly; each model shows its own
		// layout and screen state and hides the welcome layout.
		int[] pages = { 0, 65, 62, 63 };
		int[] layouts = { 0, R.id.layout_num, R.id.layout_table, R.id.layout_cust };
		for (int model = 1; model <= 3; model++) {
			StartActivity activity = AppHost.start(model);
			AppHost.click(activity, R.id.welcome_vege);
			assertEquals(pages[model], activity.screenState);
			assertEquals(View.VISIBLE, activity.findViewById(layouts[model]).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.layout_welcome).getVisibility());
		}
	}

	@Test
	public void messagesAreShownTheWayTheSettingsSay() throws Exception {
		StartActivity activity = AppHost.start(2);
		// Way 1 (display): no icon, no button, gone after 1.5 s.
		Dialog d = emptyPasswordMessage(activity);
		assertEquals(View.GONE, d.findViewById(android.R.id.icon).getVisibility());
		assertEquals(View.GONE, ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		// 1400 ms and then 100 ms more step over the 1.5 s limit: shown at 1.4 s, gone at 1.5 s.
		idleFor(1400);
		assertTrue(d.isShowing());
		idleFor(100);
		assertFalse(d.isShowing());
		// Way 2 (by hand): icon and a button, stays until pressed.
		setMessageWay(activity, R.id.rb_msghand);
		d = emptyPasswordMessage(activity);
		assertEquals(View.VISIBLE, d.findViewById(android.R.id.icon).getVisibility());
		assertEquals("我知道了", ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Ten seconds pass with no change; only the button closes this kind.
		idleFor(10000);
		assertTrue(d.isShowing());
		AppHost.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// Way 3 (time-out): a button, and gone after 3 s.
		setMessageWay(activity, R.id.rb_msgtimeout);
		d = emptyPasswordMessage(activity);
		assertEquals("三秒自动关闭", ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The same boundary check at 2.9 s and 3 s.
		idleFor(2900);
		assertTrue(d.isShowing());
		idleFor(100);
		assertFalse(d.isShowing());
		// On the table page a short message also goes to the status text.
		AppHost.click(activity, R.id.welcome_vege);
		// Opening without login gives a short message here.
		AppHost.click(activity, R.id.table_image_opentable);
		assertEquals("请登录后再进行操作", AppHost.dialogTitle());
		assertEquals("请登录后再进行操作", ((TextView) activity.findViewById(R.id.main_txt_msg)).getText().toString());
	}

	@Test
	public void exitEndsTheAppAndBackOnTheWelcomePageFinishesIt() throws Exception {
		StartActivity activity = AppHost.start(1);
		AppHost.click(activity, R.id.welcome_vege);
		back(activity);
		// Back on the number page returns to the welcome page; back there finishes the activity.
		assertEquals(64, activity.screenState);
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
		activity = AppHost.start(1);
		// A fresh start shows the process not yet killed, so the next check proves the exit button
		// killed it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		AppHost.click(activity, R.id.welcome_exit);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** An empty settings password: the app answers with its "no input" message. */
	private static Dialog emptyPasswordMessage(StartActivity activity) {
		AppHost.click(activity, R.id.welcome_systemset);
		AppHost.type("");
		assertEquals("没有输入数据，不进行操作", AppHost.dialogTitle());
		return ShadowDialog.getLatestDialog();
	}

	private static void setMessageWay(StartActivity activity, int radio) {
		AppHost.click(activity, R.id.welcome_systemset);
		AppHost.type(PASSWORD);
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(radio).performClick();
		settings.findViewById(R.id.sysset_ed_port).requestFocus();
		// The port field holds focus when OK is pressed, and idle lets the new setting apply
		// before the next message.
		settings.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
	}

	private static void back(StartActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
