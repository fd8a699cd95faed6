/*
 * Throws an exception that nothing catches on a fresh thread of the running app, with the app
 * started or not. Then it polls until the crash handler's response appears: an error dialog, a
 * toast, or a toast about the log file. A dialog's message is checked against the trace written to
 * an "errNNNNNNNNNN.txt" file under the external storage "log" folder and against the opplog row
 * of pos_sys_log. waitFor also stops the CrashDialogThread looper so its message loop does not run
 * past the test.
 */
package net.norrara.bycy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.norrara.AppHost;
import net.norrara.bycyMain.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An exception nobody catches, on a thread of the running app. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionShowsErrorDialogAndLogsTraceToFileAndTable() throws Exception {
		// The app must be started so the handler has an activity to put its dialog on.
		StartActivity a = AppHost.start(2);
		crash(new IllegalStateException("菜单数据坏了"));
		// The probe returns null until a dialog that is showing carries the crash title, so
		// waitFor keeps polling until then.
		Dialog d = waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != null && latest.isShowing() && "程序运行异常".equals(AppHost.dialogTitle()) ? latest : null;
		});
		String shown = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
		// The message opens with a type line that holds the exception's toString and a second line
		// with only its message.
		assertTrue(shown, shown.startsWith("错误类型：java.lang.IllegalStateException: 菜单数据坏了\n错误信息：菜单数据坏了\n"));
		String trace = "";
		// If several files match the ten-digit pattern, the last one listed is the one checked.
		for (File f : new File(Environment.getExternalStorageDirectory(), "log").listFiles())
			if (f.getName().matches("err\\d{10}\\.txt"))
				trace = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: 菜单数据坏了"));
		// The table row must match the file's text exactly, not just its start.
		assertEquals(trace, a.posData.queryString("select opplog from pos_sys_log"));
	}

	@Test
	public void crashBeforeTheActivityExistsShowsAToast() throws Exception {
		// No AppHost.start here, so no activity exists and the handler reports through a toast
		// instead.
		crash(new ArithmeticException("/ by zero"));
		String toast = waitFor(ShadowToast::getTextOfLatestToast);
		assertTrue(toast, toast.startsWith("程序出错啦:错误类型：java.lang.ArithmeticException: / by zero"));
	}

	@Test
	public void unwritableLogFolderIsToldAndTheTraceStillReachesTheTable() throws Exception {
		StartActivity a = AppHost.start(2);
		File log = new File(Environment.getExternalStorageDirectory(), "log");
		if (log.isDirectory())
			for (File f : log.listFiles())
				f.delete();
		log.delete();
		log.getParentFile().mkdirs();
		// A plain file at the folder's path stops the handler from using it as a directory, which
		// makes writing the trace file fail.
		assertTrue(log.createNewFile());						// a file where the folder should be
		try {
			crash(new IllegalStateException("菜单数据坏了"));
			String toast = waitFor(() -> ShadowToast.getTextOfLatestToast() != null
					&& ShadowToast.getTextOfLatestToast().startsWith("记录文件错误失败:") ? ShadowToast.getTextOfLatestToast() : null);
			assertTrue(toast, toast.startsWith("记录文件错误失败:"));
			String trace = a.posData.queryString("select opplog from pos_sys_log");
			assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: 菜单数据坏了"));
		} finally {
			// Deleting the blocking file keeps it from reaching later steps that expect a folder.
			log.delete();
		}
	}

	/** Throws ex, uncaught, on a new thread of the app, and waits for that thread to end. */
	private static void crash(RuntimeException ex) throws InterruptedException {
		// CrashHandler is one per process, but Robolectric makes a new app for every test in one JVM:
		// point it at this test's app state, as the app's first start would.
		CrashHandler.getInstance(null).host = ((BYCYApp) RuntimeEnvironment.getApplication()).getState();
		// An uncaught exception handler runs on the dying thread before it ends, so join returns
		// only once the handler has been called.
		Thread t = new Thread(() -> {
			throw ex;
		});
		t.start();
		t.join();
	}

	/**
	 * A probe returns null for "not yet"; any non-null value ends the wait.
	 */
	interface Probe<T> {
		T get();
	}

	/** Waits for the crash dialog thread's result, then ends that thread's message loop. */
	private static <T> T waitFor(Probe<T> probe) throws InterruptedException {
		T found = null;
		// At most 100 rounds of 50 ms, about five seconds, with the main looper run each round so
		// posted UI work happens.
		for (int i = 0; i < 100 && found == null; i++) {
			Thread.sleep(50);
			AppHost.idle();
			found = probe.get();
		}
		// The crash dialog runs on its own CrashDialogThread looper. Quitting it safely lets that
		// thread finish after the result has been read.
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l.getThread() instanceof CrashDialogThread)
				l.quitSafely();
		if (found == null)
			throw new AssertionError("nothing shown");
		return found;
	}
}
