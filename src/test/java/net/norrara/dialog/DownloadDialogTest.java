/*
 * Drives the download dialog against the OrderServer at posData.socketPort and checks what the app
 * stores and shows afterwards. The cases are selected and full base-data downloads, the company
 * name, image updates, failing or refusing servers, a forced base-data answer and file images.
 * Expected row counts come from rows(), which counts rows in the XML files under stubs/data, so
 * the assertions follow those files. A test reaches another server only by setting its port
 * through settings() first. Relay sits between the app and the server to record each request's
 * text or to answer the first request itself, and readRequest splits the zlib stream into
 * requests.
 */
package net.norrara.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import net.norrara.AppHost;
import net.norrara.bycy.DataSyncTask;
import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stub.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

	/**
	 * posData.companyName is compared with this after a download; the half-answer case also builds
	 * its reply from it.
	 */
	static final String COMPANY = "诺拉拉餐厅";
	/** Download root (= stub data file) and the local table it fills. */
	static final String[][] TABLES = { { "d_base_table_type", "pos_bt_table_type" }, { "d_base_table", "pos_bt_table" },
			{ "d_base_dish", "pos_bt_dish" }, { "d_base_dish_series", "pos_bt_dish_series" },
			{ "d_base_dish_type", "pos_bt_dish_type" }, { "d_base_dish_suit", "pos_bt_dish_suit" },
			{ "d_base_dish_suit_change", "pos_bt_dish_suit_change" }, { "d_base_print_memo", "pos_bt_print_memo" },
			{ "d_base_print_type", "pos_bt_print_type" }, { "d_base_dish_unit", "pos_bt_dish_unit" },
			{ "d_base_dish_spec", "pos_bt_dish_spec" }, { "d_base_operator", "pos_sys_operator" },
			{ "d_base_waiter", "pos_bt_waiter" }, { "d_base_dish_present", "pos_bt_dish_present" },
			{ "d_base_dish_special", "pos_bt_dish_special" }, { "d_base_dish_favourable", "pos_bt_dish_favourable" },
			{ "d_base_dish_barcode", "pos_bt_dish_barcode" }, { "d_base_reason", "pos_bt_reason" } };

	@Test
	public void downloadSelectedReplacesOnlyTheCheckedTables() throws Exception {
		StartActivity a = AppHost.start(2);
		// Twice: the second reply replaces what the first stored.
		Dialog d = null;
		// The counts below equal rows(), not twice rows(), which shows that the second download
		// replaced what the first stored.
		for (int round = 0; round < 2; round++) {
			d = openDownloadDialog(a);
			for (int id : new int[] { R.id.down_check_tabletype, R.id.down_check_table, R.id.down_check_menu_type })
				d.findViewById(id).performClick();
			assertTrue(((CheckBox) d.findViewById(R.id.down_check_table)).isChecked());
			d.findViewById(R.id.down_btn_down).performClick();
			AppHost.idle();
		}

		assertFalse(d.isShowing());
		assertEquals(4, a.progressDialog.getMax()); // company name + three checked boxes
		assertFalse(a.progressDialog.isShowing());
		// An empty title means no message dialog followed the successful download.
		assertEquals("", AppHost.dialogTitle());
		assertEquals(rows("d_base_table_type"), count(a, "pos_bt_table_type"));
		assertEquals(rows("d_base_table"), count(a, "pos_bt_table"));
		assertEquals(rows("d_base_dish_type"), count(a, "pos_bt_dish_type"));
		// Unchecked tables stay empty; pos_sys_operator belongs to no checked box either.
		assertEquals(0, count(a, "pos_bt_dish"));
		assertEquals(0, count(a, "pos_sys_operator"));
		assertEquals(COMPANY, a.posData.companyName);
		// The screens read the new data: dish types, and table types with the fixed 全部桌台.
		assertEquals(rows("d_base_dish_type"), a.typeList.getAdapter().getCount());
		// The table page fills tableTypeGrid and tableGrid from the stored data.
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(List.of("大厅", "包间", "全部桌台"), texts(a.tableTypeGrid));
		assertEquals(List.of("大厅1", "大厅2", "大厅3", "大厅4", "牡丹厅", "玫瑰厅"), texts(a.tableGrid));

		// From a server that indents its documents, every field keeps its own text.
		java.nio.file.Path dir = Files.createTempDirectory("indented");
		// Every data file is copied, so the temporary server answers every request; only the
		// table-type file is then changed.
		for (java.io.File f : new java.io.File("stubs/data").listFiles())
			Files.copy(f.toPath(), dir.resolve(f.getName()));
		java.nio.file.Path types = dir.resolve("d_base_table_type.xml");
		// Puts a line end and two spaces between every pair of adjacent tags, e.g. "</a><b>"
		// becomes "</a>\n  <b>", so whitespace text now sits between the elements.
		Files.writeString(types, Files.readString(types).replace("><", ">\n  <"));
		// The app is pointed at this server by reading its port from port() and saving it in
		// settings.
		OrderServer indented = OrderServer.start(0, dir.toFile());
		settings(a, indented.port(), false);
		d = openDownloadDialog(a);
		d.findViewById(R.id.down_check_tabletype).performClick();
		d.findViewById(R.id.down_btn_down).performClick();
		AppHost.idle();
		// Stopped only after idle(), when the download has finished.
		indented.stop();
		// Joining three columns of table type '01' into one string checks the name, price kind and
		// low-cost time at once; indentation leaking into any of them would change the string.
		assertEquals("大厅|1|0", a.posData.queryString(
				"select vch_table_typename || '|' || ch_pricekind || '|' || lowcost_time from pos_bt_table_type where ch_table_typeno = '01'"));
	}

	@Test
	public void downloadAllFillsEveryTableAndSendsTheDeviceId() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A fixed device id through the Robolectric shadow, so the last request's text can be
		// compared exactly.
		shadowOf(phone).setDeviceId("861234567890123");
		StartActivity a = AppHost.start(2);
		// With no first reply, every request is forwarded to the server and recorded.
		Relay relay = new Relay(a.posData.socketPort, null);
		settings(a, relay.server.getLocalPort(), false);
		AppHost.downloadAll(a);

		for (String[] t : TABLES)
			assertEquals(t[1], rows(t[0]), count(a, t[1]));
		assertEquals(COMPANY, a.posData.companyName);
		// All requests of the full download came over the first connection the relay accepted.
		List<String> sent = relay.connection(0);
		// 20 = COMPANYNAME + one request per entry of TABLES (18) + UPDATETIME.
		assertEquals(20, sent.size());
		assertEquals("COMPANYNAME#%BASEDATA#%", sent.get(0));
		assertEquals("UPDATETIME#%BASEDATA#%861234567890123#%", sent.get(19));
		assertEquals("", AppHost.dialogTitle());
	}

	@Test
	public void companyNameIsSavedAndShownOnTableNumberAndCustomerPages() throws Exception {
		StartActivity a = AppHost.start(2);
		// The company-name button sends only that one request.
		openDownloadDialog(a).findViewById(R.id.down_btn_downcompany).performClick();
		AppHost.idle();
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(COMPANY, text(a, R.id.main_txt_custltd));
		// Started again in the other modes, the app reads the saved name.
		a = AppHost.start(1);
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(COMPANY, text(a, R.id.num_txt_custname));
		a = AppHost.start(3);
		AppHost.click(a, R.id.welcome_vege);
		assertEquals(COMPANY, text(a, R.id.cust_txt_custname));
	}

	@Test
	public void imageUpdateFetchesChangedImagesAndTheMenuShowsThem() throws Exception {
		StartActivity a = AppHost.start(3);
		// Dishes are downloaded before images are fetched.
		AppHost.downloadAll(a);
		openDownloadDialog(a).findViewById(R.id.down_btn_down_imgupdate).performClick();
		AppHost.idle();
		assertEquals("0001 2024-05-01 10:00:00 79,0002 2024-05-01 10:00:01 79,0005 2024-05-01 10:00:02 79,"
				+ "0006 2024-05-01 10:00:03 79", images(a));
		// All four rows also hold a smallimage longer than 10 bytes.
		assertEquals(4, a.posData.queryInt("select count(*) from pos_bt_dish_img where length(smallimage) > 10"));
		assertEquals(4, count(a, "pos_bt_dish_img_update"));

		// A stale copy of 0001 (older time) and a damaged copy of 0002 (same time):
		// IMGUPDATE fetches only the changed one, IMGUPDATEALL every one.
		a.posData.execute("update pos_bt_dish_img set image = x'00', updatetime = '2023-01-01 00:00:00' where ch_dishno = '0001'");
		a.posData.execute("update pos_bt_dish_img set image = x'00' where ch_dishno = '0002'");
		openDownloadDialog(a).findViewById(R.id.down_btn_down_imgupdate).performClick();
		AppHost.idle();
		// 0001 is fetched again because its time differs; 0002 keeps length 1 because its time
		// matches.
		assertTrue(images(a).startsWith("0001 2024-05-01 10:00:00 79,0002 2024-05-01 10:00:01 1,"));
		openDownloadDialog(a).findViewById(R.id.down_btn_down_img).performClick();
		AppHost.idle();
		assertTrue(images(a).startsWith("0001 2024-05-01 10:00:00 79,0002 2024-05-01 10:00:01 79,"));

		// The customer menu (first type 热菜: 0001 0002 0005 0010 0011) shows the stored pictures.
		AppHost.click(a, R.id.welcome_vege);
		// The first page of the menu is the first child of scrollMenu.
		GridView menu = (GridView) a.scrollMenu.getChildAt(0);
		ListAdapter adapter = menu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			String dishno = ((Cursor) adapter.getItem(i)).getString(0);
			ImageView image = adapter.getView(i, null, menu).findViewById(R.id.list_cust_image);
			// A picture built from stored bytes was not created from a resource, so its id differs
			// from defaultdish; 0010 and 0011 have no row in pos_bt_dish_img and show the default.
			int res = shadowOf(image.getDrawable()).getCreatedFromResId();
			if (dishno.equals("0010") || dishno.equals("0011"))
				assertEquals(dishno, R.drawable.defaultdish, res);
			else
				assertNotEquals(dishno, R.drawable.defaultdish, res);
		}
	}

	@Test
	public void unreachableOrRefusingServerGivesItsMessage() throws Exception {
		StartActivity a = AppHost.start(2);
		// Kept because settings() overwrites socketPort, and the relay at the end still has to
		// reach this server.
		String stubPort = a.posData.socketPort;
		int closed;
		// The socket is closed at once, so nothing listens on the port and the connection is
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		settings(a, closed, false);
		assertEquals("连接远程服务器被拒绝", downloadCompany(a));

		// A server whose queue is full never takes the connection: the 3 s connect time-out.
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			List<Socket> waiting = new ArrayList<>();
			// With a backlog of 1, these connects with a 300 ms limit fill the queue; the sockets
			// stay open until after the check so it stays full.
			for (int i = 0; i < 4; i++) {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress("127.0.0.1", full.getLocalPort()), 300);
				} catch (IOException e) {
					// the queue is full
				}
				waiting.add(s);
			}
			settings(a, full.getLocalPort(), false);
			assertEquals("连接远程服务器超时", downloadCompany(a));
			for (Socket s : waiting)
				s.close();
		}

		// A server that takes the request and drops the connection: a transfer error.
		try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket c = dropping.accept()) {
					readRequest(new BufferedInputStream(c.getInputStream()));
					// Linger on with a zero time makes the close at the end of the try send a
					// reset instead of a normal end, after the request has been read.
					c.setSoLinger(true, 0);
				} catch (IOException e) {
					// ends the thread
				}
			}).start();
			settings(a, dropping.getLocalPort(), false);
			assertEquals("数据传输数据错误", downloadCompany(a));
		}

		// A server that sends half its packed answer and closes: refused, not waited for.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket c = cut.accept()) {
					readRequest(new BufferedInputStream(c.getInputStream()));
					// A well-formed reply is packed, and only its first half is written before the
					// socket closes.
					byte[] packed = DataSyncTask.compress(("1 " + COMPANY + "\r\nTESTNET").getBytes("GB2312"));
					c.getOutputStream().write(packed, 0, packed.length / 2);
				} catch (IOException e) {
					// ends the thread
				}
			}).start();
			settings(a, cut.getLocalPort(), false);
			// Any message counts here; what matters is that the call returns and nothing is
			// stored.
			assertNotEquals("", downloadCompany(a));
			// app_name is the company name before any download, so an unchanged value means
			// nothing was saved.
			assertEquals(a.getString(R.string.app_name), a.posData.companyName);
		}

		// A server that refuses the request shows its own text; nothing is stored.
		Relay relay = new Relay(stubPort, "0 基础数据维护中");
		settings(a, relay.server.getLocalPort(), false);
		assertEquals("基础数据维护中", downloadCompany(a));
		assertEquals(a.getString(R.string.app_name), a.posData.companyName);
	}

	@Test
	public void forceBaseDataAnswerStartsTheFullBaseDataUpdate() throws Exception {
		StartActivity a = AppHost.start(2);
		// The first request, COMPANYNAME, is answered with this text instead of the server's
		// reply.
		Relay relay = new Relay(a.posData.socketPort, "0 FORCEBASEDATA");
		settings(a, relay.server.getLocalPort(), false);
		Dialog d = openDownloadDialog(a);
		// Only one box is checked, yet the forced update then downloads every table.
		d.findViewById(R.id.down_check_reason).performClick();
		d.findViewById(R.id.down_btn_down).performClick();
		AppHost.idle();

		// The refused batch stops at once; the forced one sends every base table and UPDATETIME.
		assertEquals(List.of("COMPANYNAME#%BASEDATA#%"), relay.connection(0));
		List<String> forced = relay.connection(1);
		// 19 = the 18 entries of TABLES + UPDATETIME; COMPANYNAME is not sent again.
		assertEquals(19, forced.size());
		assertEquals("TABLETYPE#%BASEDATA#%", forced.get(0));
		// No device id is set on the shadow here, so the expectation uses the id the activity
		// holds.
		assertEquals("UPDATETIME#%BASEDATA#%" + a.deviceId + "#%", forced.get(18));
		for (String[] t : TABLES)
			assertEquals(t[1], rows(t[0]), count(a, t[1]));
		assertEquals("", AppHost.dialogTitle());
	}

	@Test
	public void withFileImagesOnTheAppSaysWhereImagesAreRead() throws Exception {
		StartActivity a = AppHost.start(3);
		AppHost.downloadAll(a);
		// The port stays the same; only the file-image option is switched on.
		settings(a, Integer.parseInt(a.posData.socketPort), true);
		openDownloadDialog(a).findViewById(R.id.down_btn_down_img).performClick();
		AppHost.idle();
		assertEquals("已启用文件图片，目录" + a.posData.imageDir + "/MenuImage", AppHost.dialogTitle());
		// The update list is stored, but no picture goes into pos_bt_dish_img.
		assertEquals(4, count(a, "pos_bt_dish_img_update"));
		assertEquals(0, count(a, "pos_bt_dish_img"));
	}

	// ---------------------------------------------------------------- helpers

	/** The system settings dialog (password 83690002): server port and the file-image option. */
	private static void settings(StartActivity a, int port, boolean fileImages) {
		// AppHost.type enters the password, and the settings dialog it opens is the latest dialog.
		AppHost.click(a, R.id.welcome_systemset);
		AppHost.type("83690002");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.sysset_ed_port)).setText(String.valueOf(port));
		CheckBox files = d.findViewById(R.id.chb_fileMenuImage);
		// Clicked only when the state differs, so the box ends in the requested state whatever it
		// started as.
		if (files.isChecked() != fileImages)
			files.performClick();
		d.findViewById(R.id.num_ok).performClick();
		AppHost.idle();
		// Confirms the port took effect before the caller downloads.
		assertEquals(String.valueOf(port), a.posData.socketPort);
	}

	/** Downloads with no box checked (the company name only); the message shown afterwards. */
	private static String downloadCompany(StartActivity a) {
		// With no box checked, only the company name is requested.
		openDownloadDialog(a).findViewById(R.id.down_btn_down).performClick();
		AppHost.idle();
		return AppHost.dialogTitle();
	}


	private static Dialog openDownloadDialog(StartActivity a) {
		// Each call opens a new download dialog.
		AppHost.click(a, R.id.welcome_downdata);
		return ShadowDialog.getLatestDialog();
	}

	private static int count(StartActivity a, String table) {
		// A negative result from queryInt is clamped to 0, so it reads as no rows.
		return Math.max(0, a.posData.queryInt("select count(*) from " + table));
	}

	/** Rows the stub server's document for root holds. */
	private static int rows(String root) throws IOException {
		String doc = new String(Files.readAllBytes(Paths.get("stubs/data", root + ".xml")), StandardCharsets.UTF_8);
		// Splitting on the opening row tag gives one piece more than the number of rows;
		// "</r_row>" does not match because of its slash. E.g.
		// "<d><r_row>1</r_row><r_row>2</r_row></d>" splits into 3 pieces, so 2 rows.
		return doc.split("<" + root + "_row>", -1).length - 1;
	}

	/** "dishno updatetime imagelength,..." of pos_bt_dish_img. */
	private static String images(StartActivity a) {
		// One string per image row, ordered by dish number so that comparisons are stable.
		Cursor c = a.posData.rawQuery(
				"select ch_dishno || ' ' || updatetime || ' ' || length(image) from pos_bt_dish_img order by ch_dishno");
		List<String> out = new ArrayList<>();
		while (c.moveToNext())
			out.add(c.getString(0));
		c.close();
		return String.join(",", out);
	}

	private static String text(StartActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first text of each cell the grid's adapter makes. */
	private static List<String> texts(GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new cell for each position.
			View cell = grid.getAdapter().getView(i, null, grid);
			out.add(AppHost.visibleTexts(cell).get(0));
		}
		return out;
	}

	/**
	 * A stand-in server on 127.0.0.1 between the app and the stub: it records each request's
	 * text (without the MAC field), answers the very first request with firstReply when one is
	 * given, and passes every other request to the stub server and its reply back.
	 */
	static final class Relay extends Thread {
		/**
		 * Listens on loopback with backlog 50 on a port the system picks; tests read it from
		 * getLocalPort().
		 */
		final ServerSocket server;
		final int stubPort;
		/**
		 * Set to null after its one use, so only the very first request of all connections gets
		 * it.
		 */
		String firstReply;
		/**
		 * Synchronized because the relay thread adds lists while the test thread reads them.
		 */
		final List<List<String>> connections = Collections.synchronizedList(new ArrayList<>());

		Relay(String stubPort, String firstReply) throws IOException {
			this.stubPort = Integer.parseInt(stubPort);
			this.firstReply = firstReply;
			server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			// Daemon, so the endless accept loop does not keep the JVM alive after the tests.
			setDaemon(true);
			start();
		}

		List<String> connection(int i) {
			return connections.get(i);
		}

		@Override
		public void run() {
			while (true) {
				// Each app connection gets its own connection to the server, and both close when
				// the app stops sending.
				try (Socket c = server.accept(); Socket stub = new Socket("127.0.0.1", stubPort)) {
					List<String> got = Collections.synchronizedList(new ArrayList<>());
					connections.add(got);
					InputStream in = new BufferedInputStream(c.getInputStream());
					String text;
					// readRequest returns null at end of stream, which ends this connection and
					// goes back to accept().
					while ((text = readRequest(in)) != null) {
						// Drops everything up to and including the first "#%", e.g.
						// "AB#%COMPANYNAME#%BASEDATA#%" is recorded as "COMPANYNAME#%BASEDATA#%".
						got.add(text.substring(text.indexOf("#%") + 2));
						byte[] reply;
						if (firstReply != null) {
							reply = (firstReply + "\r\nTESTNET").getBytes("GB2312");
							firstReply = null;
						} else {
							// The inflated text is packed again and sent with a line end, the
							// separator readRequest skips before the next request.
							stub.getOutputStream().write(DataSyncTask.compress(text.getBytes("GB2312")));
							stub.getOutputStream().write('\n');
							reply = AppHost.readReply(stub.getInputStream());
						}
						c.getOutputStream().write(reply);
					}
				} catch (IOException e) {
					// Any I/O failure, such as a failed accept or server connection, ends the
					// relay for good.
					return;
				}
			}
		}
	}

	/** One request: a zlib stream, after the previous request's line end. null at end of stream. */
	static String readRequest(InputStream in) throws IOException {
		// Bytes go in one at a time so the inflater never takes bytes past the end of this
		// request's stream; the next request stays unread in the input.
		Inflater inf = new Inflater();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] one = new byte[1], tmp = new byte[4096];
		try {
			while (!inf.finished()) {
				if (inf.needsInput()) {
					int b = in.read();
					// End of stream gives null even partway through a request.
					if (b < 0)
						return null;
					// Line ends are skipped only before the stream's first byte, which is where
					// they separate requests.
					if (inf.getBytesRead() == 0 && (b == '\n' || b == '\r'))
						continue;
					one[0] = (byte) b;
					inf.setInput(one);
				}
				int n = inf.inflate(tmp);
				out.write(tmp, 0, n);
			}
			return new String(out.toByteArray(), "GB2312");
		} catch (DataFormatException e) {
			throw new IOException(e);
		} finally {
			// Frees the inflater's native resources on every path, including the early null
			// return.
			inf.end();
		}
	}

}
