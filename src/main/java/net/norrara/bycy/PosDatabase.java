/*
 * Keeps the local SQLite copy of a restaurant ordering client's menu, tables and pending orders,
 * and fills the screen's grids and order list straight from it. onCreate builds the schema;
 * replaceTable loads rows received as maps. The load and search methods bind cursors to cursor
 * adapters, and the edit methods change the selected row of pos_u_orderdish and then call
 * refreshOrderList to redraw it. Shared fields such as tableNo, priceKind, currentSeriesNo,
 * currentTypeNo, lastTableNo and lastPriceKind decide which rows are queried and whether an
 * existing adapter only swaps its cursor or is rebuilt. Rows with a non-null ch_billno count as
 * sent, so every edit is filtered with "ch_billno is null".
 */
package net.norrara.bycy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.norrara.adapter.DishOrderAdapter;
import net.norrara.adapter.ListSelectAdapter;
import net.norrara.adapter.MenuDishAdapter;
import net.norrara.adapter.MenuSeriesAdapter;
import net.norrara.adapter.MenuTypeAdapter;
import net.norrara.adapter.TableAdapter;
import net.norrara.bycyMain.StartActivity;

public class PosDatabase extends SQLiteOpenHelper {

	Context context;
	public Context activityContext;
	public boolean doubleQty = false;
	public String userCode = "";
	public String userName = "";
	public String userPass = "";

	/**
	 * Only saved and loaded here, under the preference key "fileMenuImage".
	 */
	public boolean fileMenuImage =false;
	public Date lastReconnectTime = null;
	public WifiManager wifiManager;
	public String wifiPassword = "123456789";
	public boolean wifiAutoConnect = false;
	public boolean singleClickMenu = false;
	/**
	 * refreshOrderList reads this: 1 selects the short order-row layout and any other value
	 * selects the detailed one, which adds discount, operator and extra-price columns.
	 */
	public int model = 1;
	public boolean custNoService = true;
	public boolean askInputQty = true;
	public int displayMsgWay = 1;
	public String companyName = "";
	/**
	 * loadTables falls back to this when called with an empty type, and stores the type it used
	 * back here.
	 */
	public String currentTableType = "";
	public String macAddress = "";
	/**
	 * Series used when loadDishTypes gets an empty series, and by loadDishesByType whenever the
	 * type is "0000".
	 */
	public String currentSeriesNo = "";
	/**
	 * loadDishesByType falls back to this when given an empty type, then stores the type it used.
	 */
	public String currentTypeNo = "1001";
	public String socketIp = "192.168.1.16";
	public String socketPort = "6000";
	/**
	 * Table whose orders are listed, inserted and totalled. An empty value makes insertOrder
	 * refuse with a toast and makes replaceTable clear whole tables. loadTables resets it to "".
	 */
	public String tableNo = "";
	/**
	 * Table shown by the order list's current adapter. It starts as "XX" so the first
	 * refreshOrderList builds a new adapter instead of requerying.
	 */
	public String lastTableNo = "XX";
	/**
	 * Price kind the dish grid's cursor was built with. When it differs from priceKind, the load
	 * methods build a new adapter instead of swapping the cursor.
	 */
	public String lastPriceKind = "1";
	public String tableName = "";
	public String pickedTableNo = "";
	public String pendingNote = "";
	/**
	 * Appended to "num_price" to choose the price column, so "1" reads num_price1 and "2" reads
	 * num_price2. It goes into the SQL text, not into a bound argument.
	 */
	public String priceKind = "1";
	public String pendingCode = "";
	public String tableTypeNo = "";
	public boolean addMode = false;
	public int guestCount = 1;
	public double unusedAmount = -1;
	public ListView listView;
	public String imageDir;
	/**
	 * This and the next four layout values are written by saveSettings and read by loadSettings
	 * under upper-case keys such as PAGE_COUNT.
	 */
	public int pageCount=6;
	public int lineCount=4;
	public int imageHeight=179;
	public int menuTextColor=0;
	public int menuBackColor=0;
	
	/**
	 * Returns Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7. Callers subtract 1 to
	 * index their ch_sun..ch_sat arrays: a Wednesday gives 4, index 3, column ch_wed.
	 */
	public static int getWeekday(Date d){
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Opens the database file "bycy" at schema version 14 and keeps the WifiManager that scanWifi,
	 * getSavedWifi and getFirstNetworkId read.
	 */
	public PosDatabase(Context context) {
		super(context, "bycy", null, 14);
		this.context = context;
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Runs only when the database file is first created. The column names here are the keys
	 * replaceTable inserts by, so incoming row maps must use them exactly.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		execSql(
				db,
				"CREATE TABLE pos_bt_table(ch_tableno char(4) primary key,vch_tablename char(12),ch_table_typeno char(2),ch_floorno char(2),ch_billno char(15),int_person integer,vch_memo char(255))");
		execSql(
				db,
				"create table pos_bt_table_lowtime(ch_table_type char(2),int_id integer,dt_begin TIMESTAMP,dt_end TIMESTAMP,num_lowmoney numeric)");
		execSql(
				db,
				"create table pos_bt_table_type(ch_table_typeno char(2),vch_table_typename char(12),ch_service_mode char(1),num_lowcost numeric,ch_serviceflag char(1),ch_pricekind char(1),num_max_service numeric,ch_icoID char(1),ch_lowtype char(1),lowcost_time char(1))");
		// Holds opened tables. ch_tableno is the primary key, and loadTables treats a row as open
		// only while length(ch_billno) > 0.
		execSql(
				db,
				"CREATE TABLE pos_u_table(ch_tableno char(9) primary key,tableno char(4),vch_tablename char(14),ch_table_typeno char(2),ch_floorno char(2),ch_billno char(15),int_person integer,ldec_costamount numeric,vch_memo char(40),dt_operdate char(16))");
		execSql(
				db,
				"CREATE TABLE pos_bt_dish(ch_dishno char(7) primary key,ch_dish_seriesno char(2),ch_dish_typeno char(4),ch_dish_unitno char(2),vch_dishname char(30),vch_spell char(15),vch_english char(40),ch_stopflag char(1),num_price1 numeric,num_price2 numeric,num_price3 numeric,ch_deductflag char(1),int_deduct integer,"
						+ "ch_serviceflag char(1),ch_lowflag char(1),ch_discount char(1),ch_curflag char(1),ch_suitflag char(1),ch_saleflag char(1),int_sale_deduct integer,ch_tempflag char(1),num_m_price1 numeric,num_m_price2 numeric,num_m_price3 numeric,ch_saletype char(1),num_sale numeric,ch_dish_cstime1 integer,ch_dish_cstime2 integer,nocd char(1),sfjf char(1),print_style char(20),outpda char(1),num_deduct numeric,ch_deducttype char(1),outyn char(1),ch_dcdprintflag char(1),num_change char(1))");
		execSql(
				db,
				"create table pos_bt_dish_series(ch_seriesno char(2) primary key,vch_seriesname char(20),ch_printflag char(1),ch_outflag char(1),ch_deptno char(2),int_id integer)");
		execSql(
				db,
				"create table pos_bt_dish_type(ch_dish_typeno char(4) primary key,vch_dish_typename char(20),ch_dish_seriesno char(2),ch_giftflag char(1),num_giftunit numeric,num_giftamount numeric,vch_cookprint char(255),num_change char(1))");
		execSql(
				db,
				"create table pos_bt_dish_suit(ch_dishno char(7),ch_dishno_detail char(7),num_num numeric,ch_dishno_change char(7),main_dish char(1),change_flag char(1))");
		execSql(
				db,
				"create table pos_bt_dish_suit_change(ch_suitno char(7),ch_dishno char(7),ch_dishno2 char(7))");
		execSql(db,
				"create table pos_bt_reason(ch_no char(4) primary key,vch_reason char(30))");
		execSql(
				db,
				"create table pos_bt_print_memo(ch_no char(4),vch_print_memo char(40),ch_printtypeno char(2),num_addprice numeric,ch_deptno char(2),vch_spell char(15),ch_qtyflag char(1))");
		execSql(db,
				"create table pos_bt_print_type(ch_printtypeno char(2),vch_printtype_name char(16))");
		// int_flowid is an integer primary key, so SQLite assigns it on insert; it is the _id of
		// every order-list row. parentid links gift and suit rows to their main dish. dt_operdate
		// defaults to local time with fractional seconds.
		execSql(
				db,
				"create table pos_u_orderdish(int_flowid integer primary key ,ch_billno char(15),ch_togono char(15),ch_tableno char(4),int_id int,"
						+ "ch_dishno char(7),ch_dishno_org char(7),num_num numeric,num_price numeric,ch_printflag char(1),vch_print_memo char(200),ch_suitflag char(1),"
						+ "ch_specialflag char(1),int_discount integer,vch_dis_operid char(6),dt_dis_operdate TIMESTAMP,ch_dis_mode char(1),vch_memberno char(20),"
						+ "ch_presentflag char(1),vch_pre_operid char(6),dt_pre_operdate TIMESTAMP ,ch_cancelflag char(1),vch_cancel_operid char(6),dt_cancel_operdate TIMESTAMP ,vch_saleid char(6),"
						+ "ch_outflag char(1),vch_out_operid char(6),dt_out_operdate TIMESTAMP ,vch_operid char(6),dt_operdate TIMESTAMP default (strftime('%Y-%m-%d %H:%M:%f','now','localtime')),ch_payno char(15),"
						+ "vch_dishname char(30),vch_reason char(50),num_out numeric,vch_computer char(50),ch_favourable char(1),ch_dish_barcode char(5),num_price_org numeric,ch_hangflag char(1),"
						+ "num_tcnum numeric,vch_print_memono char(50),ch_outflag2 char(1),ch_numchanged char(1),num_addprice numeric,num_addprice2 numeric,int_discount2 long,pos_bt_dish_ch_dish_unitno char(2),"
						+ "ch_outflag1 char(1),pos_bt_dish_ch_dish_seriesno char(2),ch_suitdishno char(10),ch_isaddflag char(10),parentId integer,vch_time char(8),m_dish_memonums numeric)");
		execSql(db,
				"create table pos_bt_dish_unit(ch_dish_unitno char(2),vch_dish_unitname char(6))");
		execSql(db,
				"create table pos_bt_dish_spec(ch_specid char(5),vch_specname char(50))");
		execSql(
				db,
				"create table pos_sys_operator(vch_operid char(6),vch_operator char(20),vch_password char(10),ch_flag char(10),num_discount numeric,"
						+ "ch_serviceflag char(1),ch_lowflag char(1),ch_cancelflag char(1),ch_presentflag char(1),num_present numeric,ch_freeflag char(1),"
						+ "num_free numeric,ch_togo_backflag char(1),check_bill char(1),ch_update_price char(1),idcard char(30),"
						+ "if_group char(1),group_id char(6),num_rate numeric,present_type char(1),free_type char(1),dish_zstype char(1),dbyn char(1))");
		execSql(db,
				"create table pos_bt_waiter(vch_waiterno char(6),vch_waitername char(20),ch_saleflag char(1),ch_outflag char(1))");
		execSql(db,
				"create table pos_bt_dish_present(ch_dishno char(7),ch_presentno char(7),num_num numeric,num_base numeric)");
		execSql(
				db,
				"create table pos_bt_dish_special(ch_dishno char(7),num_price1 numeric,num_price2 numeric,num_price3 numeric,"
						+ "dt_begin TIMESTAMP,dt_end TIMESTAMP,dt_starttime TIMESTAMP,dt_endtime TIMESTAMP,ch_sun char(1),ch_mon char(1),ch_tues char(1),ch_wed char(1),ch_thurs char(1),ch_friday char(1),ch_sat char(1),ch_dish_barcode char(5))");
		execSql(db,
				"create table pos_sys_log(_id integer primary key,oppdate TIMESTAMP,opplog char(100))");
		execSql(
				db,
				"create table pos_bt_dish_favourable(ch_dishno char(7),num_price1 numeric,num_price2 numeric,num_price3 numeric)");
		execSql(
				db,
				"create table pos_bt_dish_barcode(ch_dishno char(7),ch_specid char(5),num_price1 numeric,num_price2 numeric,num_price3 numeric,int_material_rate long,num_mprice1 numeric,num_mprice2 numeric,num_mprice3 numeric)");
		// cno is assigned automatically. saveDishImage finds rows by ch_dishno, and
		// image/smallimage hold the full and reduced JPEG bytes.
		execSql(
				db,
				"CREATE TABLE pos_bt_dish_img(cno integer primary key,ch_dishno char(7),image blob,smallimage blob,updatetime timestamp)");
		execSql(
				db,
				"CREATE TABLE pos_bt_dish_img_update(cno integer primary key,ch_dishno char(7),vch_memo varchar(1000),updatetime timestamp)");
	}

	private void execSql(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	/**
	 * Copies the values into a fresh array for binding. String.valueOf turns a null element into
	 * the text "null", so a null argument matches rows holding that text rather than failing.
	 */
	private static String[] args(String... values) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = String.valueOf(values[i]);
		}
		return out;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// Recalculates the gift dishes attached to an ordered dish after its quantity changed.
	private void updatePresentQty(String dishno, double num, long parentid) {
		// For each gift rule of the dish, the gift quantity is floor(num / num_base) * num_num.
		// With num 5, base 2 and num_num 1 that is floor(2.5) = 2 gifts; with num 1 it is 0 and
		// the gift row is deleted.
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select ch_presentno , num_num , num_base from pos_bt_dish_present where ch_dishno = ? ");
		sql.append("order by ch_presentno");
		Cursor c = rawQuery(sql.toString(), args(dishno));
		if (c == null) return;
		if (c.getCount() <= 0) {
			c.close();
			return;
		}
		c.moveToFirst(); 
		double num_num;
		double num_base;
		double currentnum;
		String[] whereArgs = new String[2];
		// Visits each rule once and stops after moveToNext leaves the last row, where the position
		// equals the count.
		while(c.getPosition() < c.getCount()) {
			// Gift rows are the order rows whose parentid is the main row's flowid and whose
			// ch_dishno is the gift dish.
			whereArgs[0] = String.valueOf(parentid);
			whereArgs[1] = c.getString(0); 
			num_num = c.getDouble(1);
			num_base = c.getDouble(2);
			// A missing or non-positive base counts as 1, so the division never divides by zero.
			if (num_base <= 0) num_base = 1.0;
			currentnum = Math.floor(num/num_base) * num_num;
			if (currentnum == 0) {
				db.delete("pos_u_orderdish", "parentid=? and ch_dishno=?", whereArgs);
			}else {
				newValues.put("num_num", currentnum);
				db.update("pos_u_orderdish", newValues, "ch_billno is null and  parentid=? and ch_dishno=?", whereArgs);
			}
			c.moveToNext();	
		}
		c.close();
	}

	// Recalculates the detail dishes of a suit after its quantity changed.
	private void updateSuitQty(String dishno, double num, long parentid) {
		// Each detail row of the suit is found by parentid and ch_dishno_org, which keeps the
		// original detail dish even after a substitute changes ch_dishno. Its quantity becomes
		// suit quantity times the per-suit amount, so 3 suits with num_num 2 give 6.
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select ch_dishno_detail , num_num  from pos_bt_dish_suit where ch_dishno = ? ");
		sql.append("order by ch_dishno_detail");
		Cursor c = rawQuery(sql.toString(), args(dishno));
		if (c == null) return;
		if (c.getCount() <= 0) {
			c.close();
			return;
		}
		c.moveToFirst();
		String dish_org;
		double num_num;
		String[] whereArgs = new String[2];
		while(c.getPosition()<c.getCount()) {
			dish_org = c.getString(0);
			num_num = c.getDouble(1);
			whereArgs[0] = String.valueOf(parentid);
			whereArgs[1] = dish_org;
			// Only a quantity of exactly 0 deletes the detail rows; any other value rescales them.
			if (num == 0) {
				db.delete("pos_u_orderdish", "parentid=? and ch_dishno_org=?", whereArgs);
			} else {
				newValues.put("num_num", num*num_num);
				db.update("pos_u_orderdish", newValues, "ch_billno is null and parentid=? and ch_dishno_org=?", whereArgs);
			}
			c.moveToNext();
		}
		c.close();
	}
	
	/**
	 * Lists the active dishes that pos_bt_dish_suit_change allows in place of one suit detail. The
	 * suit number and original dish come from order row flowid, and flowid is written into every
	 * result row so a tap knows which order row to change. The price shown is always 0, and the
	 * method returns -1 when nothing can be substituted.
	 */
	public int loadSuitDishes(Context context, int flowid, GridView gridView) {
		    String chsuitdishno = queryString("select ch_suitdishno from pos_u_orderdish where int_flowid=" + flowid);
	        String dishno_org = queryString("select ch_dishno_org from pos_u_orderdish where int_flowid=" + flowid);
	        MenuDishAdapter madapter = (MenuDishAdapter) gridView.getAdapter();
	        StringBuffer sql = new StringBuffer(500);
			sql.append("SELECT ch_dishno as _id,");
			sql.append(flowid);
			   sql.append(" as flowid,vch_dishname,ch_suitflag,0 as price,ch_dish_unitno,ch_saleflag,ch_curflag,ch_dish_seriesno,ch_dish_typeno FROM pos_bt_dish WHERE ch_stopflag = 'N' ");
			sql.append(" and exists(select ch_dishno2 from pos_bt_dish_suit_change where pos_bt_dish_suit_change.ch_dishno = ?");
			sql.append(" and pos_bt_dish_suit_change.ch_suitno = ?");
			sql.append(" and pos_bt_dish_suit_change.ch_dishno2 = pos_bt_dish.ch_dishno) Order by _id");
	        // Closes the grid's current cursor before its adapter is replaced a few lines later.
	        closeAdapterCursor(gridView, madapter);
	        Cursor c = rawQuery(sql.toString(), args(dishno_org, chsuitdishno));
	        if (c == null) return -1;
			if (c.getCount() == 0) {
				c.close();
				return -1;
			} else {
				gridView.setAdapter(new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] { "_id",
						"vch_dishname", "price" }, new int[] { R.id.list_menu_dishno, R.id.list_menu_dishname,
						R.id.list_menu_price }));
			}
			return 1;
		
	}

	/**
	 * Same substitute list as loadSuitDishes, but read from the selected order row and priced by
	 * priceKind. It tags the grid "SUIT" and returns -1 when nothing is selected, the row is not
	 * part of a suit, or no substitute exists.
	 */
	public int loadSuitMenu(Context context, ListView listOrder, GridView menuGrid) {
		int position;
        menuGrid.setTag("SUIT");
			position = getSelectedPosition(listOrder);
			if (position < 0) return -1;
			Cursor cursor = (Cursor) listOrder.getItemAtPosition(position);
			if (cursor == null) return -1;
			String chsuitdishno = cursor.getString(cursor.getColumnIndex("ch_suitdishno"));
			String dishno_org = cursor.getString(cursor.getColumnIndex("ch_dishno_org"));
			if(chsuitdishno==null) return -1;
			if(chsuitdishno.length()==0) return -1;
			 int flowid = cursor.getInt(cursor.getColumnIndex("_id"));
	        MenuDishAdapter madapter = (MenuDishAdapter) menuGrid.getAdapter();
    
			StringBuffer sql = new StringBuffer(500);
			sql.append("SELECT ch_dishno as _id,");
			sql.append(flowid);
			sql.append(" as flowid,vch_dishname,ch_suitflag,num_price");
			sql.append(priceKind).append(" as price,ch_dish_unitno,ch_saleflag,ch_curflag,ch_dish_seriesno,ch_dish_typeno FROM pos_bt_dish WHERE ch_stopflag = 'N' ");
			sql.append(" and exists(select ch_dishno2 from pos_bt_dish_suit_change where pos_bt_dish_suit_change.ch_dishno = ?");
			sql.append(" and pos_bt_dish_suit_change.ch_suitno = ?");
			sql.append(" and pos_bt_dish_suit_change.ch_dishno2 = pos_bt_dish.ch_dishno) Order by _id");
			String[] suitArgs = args(dishno_org, chsuitdishno);

			// An adapter that already shows rows only swaps in the new cursor. Otherwise the probe
			// cursor is closed and the grid gets a new adapter below.
			if (madapter != null) {
				Cursor c = rawQuery(sql.toString(), suitArgs);
				if (StartActivity.getFirstItemCursor(menuGrid) != null) {
					if (c.getCount() == 0) {
						c.close();
						return -1;
					}
					madapter.changeCursor(c);
					return 1;
				}
				c.close();
			}
			closeAdapterCursor(menuGrid, madapter);
			Cursor c = rawQuery(sql.toString(), suitArgs);
			if (c == null) {
				return -1;
			}
			if (c.getCount() == 0) {
				c.close();
				return -1;
			} else {
				menuGrid.setAdapter(new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] { "_id",
						"vch_dishname", "price" }, new int[] { R.id.list_menu_dishno, R.id.list_menu_dishname,
						R.id.list_menu_price }));
			}
			return 1;
	}

	/**
	 * Adds a dish to the current table, or updates the existing row when order.flowId is set. That
	 * update path returns 1 instead of a row id; a new row returns the id from insert, which is -1
	 * if the insert fails.
	 */
	public long insertOrder(Context context, ListView orderList, DishOrder order) {
		long rowId = -1;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
		if (tableNo.length() <= 0) {
			Toast.makeText(this.context, "请选择要操作的台号再进行操作", Toast.LENGTH_SHORT).show();
			return -1;
		}
		if (order.flowId != -1) {
			updateOrder(context, orderList, order.flowId, order);
			return 1;
		}else {
			// parentID is written only for child rows (gift or suit detail), so main dishes keep
			// it null and refreshOrderList's ifnull(parentid,int_flowid) sorts them by their own
			// id.
			if (order.parentId > -1) newValues.put("parentID", order.parentId);
	        newValues.put("ch_dishno", order.dishNo);
	        // Writes the dish twice so ch_dishno_org keeps the original dish when a suit
	        // substitute later changes ch_dishno.
	        newValues.put("ch_dishno_org", order.dishNo);
	        newValues.put("ch_tableno", tableNo);
	        newValues.put("vch_dishname", order.dishName);
	        newValues.put("ch_favourable", order.favourable);   
		    newValues.put("ch_hangflag", order.hangFlag); 	                                                            
		    newValues.put("vch_operid", order.operId);
		    newValues.put("ch_presentflag", order.presentFlag);                                                                                             	
		    newValues.put("vch_print_memo", order.printMemo);  
		    newValues.put("ch_printflag", order.printFlag);
		    newValues.put("vch_saleid", order.saleId);       
		    newValues.put("ch_specialflag", order.specialFlag);
			  // Suit rows store a fixed barcode text and an original price of 0. Other rows keep
			  // the order's barcode and original price.
			  if (order.suitFlag.equals("Y")) {
					newValues.put("ch_dish_barcode", "默认");	
					newValues.put("num_price_org", 0);
				} else {
					newValues.put("ch_dish_barcode",order.barcode );
					newValues.put("num_price_org",order.priceOrg );
				}
				// Must come after the suit branch, because for special-price dishes the paid price
				// overrides whatever original price was set above.
				if (order.specialFlag.equals("Y")) newValues.put("num_price_org", order.price);
				newValues.put("ch_suitflag",order.suitFlag );
				newValues.put("pos_bt_dish_ch_dish_unitno",order.unitNo );
				newValues.put("int_discount", order.discount);
				newValues.put("int_discount2", order.discount2);
				newValues.put("num_num", order.num);
				newValues.put("ch_suitdishno", order.suitDishNo);
				newValues.put("num_price", order.price);
	        
	            rowId = db.insert("pos_u_orderdish", null, newValues);  
	            refreshOrderList(context, orderList);
		}
		return rowId;
	}

	
	/**
	 * Shows the dialog, then enlarges its three standard buttons and sets dimAmount to 0 so the
	 * screen behind is not darkened.
	 */
	public Dialog showDialog(AlertDialog.Builder builder) {
		Dialog dialog = builder.show();
		((TextView) dialog.findViewById(android.R.id.button1)).setTextSize(18);
		((TextView) dialog.findViewById(android.R.id.button2)).setTextSize(18);
		((TextView) dialog.findViewById(android.R.id.button3)).setTextSize(18);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}
	
	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}

	/**
	 * Passing null arguments is valid when the SQL has no ? placeholders.
	 */
	private Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Toggles hanging on the selected unsent row. Hanging sets the hang flag to Y and the
	 * print/out flags to "G"; releasing sets them all back to "N". It returns "成功" even when the
	 * list gave no row cursor, and sent rows are refused with a message.
	 */
	public String toggleHang(ListView listOrder) {
		int position;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
			position = getSelectedPosition(listOrder);
			if (position < 0) return "没有选择要操作的数据";
			Cursor cursor = (Cursor) listOrder.getItemAtPosition(position);
			if (cursor != null && cursor.getCount() > 0) {
				String[] whereArgs = { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) };
				if (cursor.getString(cursor.getColumnIndex("ch_billno")) != null) return "菜式已发送，不支持修改";
				if (cursor.getString(cursor.getColumnIndex("ch_hangflag")).equals("Y")) {
					newValues.put("ch_hangflag", "N");
					newValues.put("ch_printflag", "N");
					newValues.put("ch_outflag1", "N");
					newValues.put("ch_outflag2", "N");
				} else {
					newValues.put("ch_hangflag", "Y");
					newValues.put("ch_printflag", "G");
					newValues.put("ch_outflag1", "G");
					newValues.put("ch_outflag2", "G");
				}
				db.update("pos_u_orderdish", newValues, "ch_billno is null and int_flowid=?", whereArgs);
			}
			refreshOrderList(listOrder.getContext(), listOrder);
			return "成功";
	}

	/**
	 * Re-prices order row flowid. A special price valid now for the dish and barcode wins over the
	 * given price and sets ch_specialflag Y; otherwise the given price is used and the flag is N.
	 * Both num_price and num_price_org get the chosen value.
	 */
	public String setDishPrice(ListView listOrder, int flowid, String barcode, double price) {
		double specprice;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
			Cursor cursor = rawQuery("select int_flowid,ch_dishno,ch_billno from pos_u_orderdish where int_flowid=" + flowid);
			if (cursor.moveToFirst()) {
				String[] whereArgs = { String.valueOf(cursor.getInt(cursor.getColumnIndex("int_flowid"))) };
				specprice = getSpecialPrice(cursor.getString(cursor.getColumnIndex("ch_dishno")), barcode);
				if (specprice != -1) {
					newValues.put("ch_specialflag", "Y");
					newValues.put("num_price", specprice);
					newValues.put("num_price_org", specprice);
				}
				else {
					newValues.put("ch_specialflag", "N");
					newValues.put("num_price", price);
					newValues.put("num_price_org", price);
				}
				// The sent check comes after the values are built, so a sent row returns before
				// anything is written.
				if (cursor.getString(cursor.getColumnIndex("ch_billno")) != null) {
					cursor.close();
					return "菜式已发送，不支持修改";
				}
				newValues.put("ch_dish_barcode", barcode);
				db.update("pos_u_orderdish", newValues, "ch_billno is null and  int_flowid=?", whereArgs);
				refreshOrderList(listOrder.getContext(), listOrder);
			} else {
				cursor.close();
				return "没有要操作的数据";
			}
			cursor.close();
			return "成功";
	}

	/**
	 * Stores the memo quantity of the selected unsent row. Values of 0 or less are stored as 0,
	 * and values above 10000 are refused. Non-numeric text makes Double.parseDouble throw
	 * NumberFormatException to the caller.
	 */
	public String setMemoQty(ListView listOrder, String memoqty) {
		int position;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
			position = getSelectedPosition(listOrder);
			if (position < 0) return "没有选择要操作的数据";
			Cursor cursor = (Cursor) listOrder.getItemAtPosition(position);
			if (cursor != null && cursor.getCount() > 0) {
				String[] whereArgs = { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) };
				if (cursor.getString(cursor.getColumnIndex("ch_billno")) != null) return "菜式已发送，不能改只数";
				double qty = Double.parseDouble(memoqty);
				if (qty <= 0) {
					newValues.put("m_dish_memonums", 0.0);
				} else {
					if (qty > 10000) return "数量限制最大为10000";
					newValues.put("m_dish_memonums", qty);
				}
				db.update("pos_u_orderdish", newValues, "ch_billno is null and  int_flowid=?", whereArgs);
			}
			refreshOrderList(listOrder.getContext(), listOrder);
			return "成功";
	}
    
	/**
	 * Changes the quantity of the selected unsent row: "+" adds 1, "-" subtracts 1, and "=" takes
	 * newqty. A result of 0 or less deletes the row; for example quantity 1 with "-" gives 0 and
	 * removes it. Linked gift and suit rows are then recalculated from the new quantity.
	 */
	public String changeQty(ListView listOrder, String opt, String newqty) {
		int position;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
			position = getSelectedPosition(listOrder);
			if (position < 0) return "没有选择要操作的数据";
			Cursor cursor = (Cursor) listOrder.getItemAtPosition(position);
			if (cursor != null && cursor.getCount() > 0) {
				double num;
				int currid = cursor.getInt(cursor.getColumnIndex("_id"));
				String[] whereArgs = { String.valueOf(currid) };
				String billno = cursor.getString(cursor.getColumnIndex("ch_billno"));
				String dishno = cursor.getString(cursor.getColumnIndex("ch_dishno"));
				// Sent rows get different messages depending on whether a decrease or another
				// change was asked for.
				if (billno != null)
					if (opt.equals("-"))
						return "菜式已发送，请使用退菜功能";
					else
						return "菜式已发送，不能改数量";
				num = cursor.getDouble(cursor.getColumnIndex("num_num"));
				if (opt.equals("+"))
					num += 1;
				else if (opt.equals("-"))
					num -= 1;
				else if (opt.equals("=")) num = Double.parseDouble(newqty);
				else
					return "操作符不能识别";
				if (num <= 0) {
					// Deleting the row invalidates the adapter's selection, so it is cleared with
					// position -1.
					db.delete("pos_u_orderdish", "int_flowid=?", whereArgs);
					getOrderAdapter(listOrder).selectView(null, -1);	
					// The list's context must be StartActivity or this cast throws. The dish grid
					// is reloaded only in screen state 61.
					StartActivity mainActivity = (StartActivity)listOrder.getContext();
					if(mainActivity.screenState == 61) {
				        this.loadDishesByType(listOrder.getContext(), mainActivity.custMenuGrid, "");
					}

				} else {
				// The 10000 limit is checked only when the row is kept. A deletion skips it.
				if (num > 10000) return "数量限制最大为10000";
				  newValues.put("num_num", num);
				  db.update("pos_u_orderdish", newValues, "ch_billno is null and  int_flowid=?", whereArgs);
				}
				// Runs after the main row is written, so gift quantities follow the new count;
				// passing 0 removes the gift rows.
				if (hasPresent(dishno)) updatePresentQty(dishno, num, currid);
				if (isSuit(dishno)) updateSuitQty(dishno, num, currid);                                                                                     
				}
			refreshOrderList(listOrder.getContext(), listOrder);
			return "成功";
	}

	/**
	 * cmdtype "memo" adds a taste note and its surcharge to the selected unsent row; "unmemo"
	 * clears all notes and both surcharges. isaddamount "Y" adds to num_addprice, which
	 * getTotalAmount multiplies by quantity; otherwise it adds to num_addprice2, which is charged
	 * once per row.
	 */
	public String updateMemo(ListView orderList, String cmdtype, String memono, String memo, String addprice,
			String isaddamount) {
		int position;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
			position = getSelectedPosition(orderList);
			if (position < 0) return "没有选择要操作的数据";
			Cursor cursor = (Cursor) orderList.getItemAtPosition(position);
			if (cursor != null && cursor.getCount() > 0) {
				String[] whereArgs = { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) };
				if (cursor.getString(cursor.getColumnIndex("ch_billno")) != null) return "菜式已发送，不支持修改";
				if (cmdtype.equals("memo")) {
					double amt;
					if (isaddamount.equals("Y"))
						amt = cursor.getDouble(cursor.getColumnIndex("num_addprice"));
					else
						amt = cursor.getDouble(cursor.getColumnIndex("num_addprice2"));
					String oldmemo = cursor.getString(cursor.getColumnIndex("vch_print_memo"));
					String oldmemono = cursor.getString(cursor.getColumnIndex("vch_print_memono"));
					if (oldmemo == null) oldmemo = "";
					if (oldmemono == null) oldmemono = "";
					amt += Double.parseDouble(addprice);
					// New notes are joined to existing ones with ";". Old codes "01" plus new "03"
					// become "01;03", and the text is joined the same way.
					if (oldmemono.length() != 0) {
						memono = oldmemono + ";" + memono;
						memo = oldmemo + ";" + memo;
					}
					// The limits are checked on the joined text, so a note can be refused only
					// because earlier notes already fill the field.
					if (memono.length() > 50) return "口味说明内容过多";
					if (memo.length() > 100) return "口味说明内容过多";
					
					if (isaddamount.equals("Y"))
						newValues.put("num_addprice", amt);
					else
						newValues.put("num_addprice2", amt);
					newValues.put("vch_print_memo", memo);
					newValues.put("vch_print_memono", memono);
					db.update("pos_u_orderdish", newValues, "ch_billno is null and  int_flowid=?", whereArgs);
				}
				if (cmdtype.equals("unmemo")) {
					newValues.put("num_addprice", 0);
					newValues.put("num_addprice2", 0);
					newValues.put("vch_print_memo", "");
					newValues.put("vch_print_memono", "");
					db.update("pos_u_orderdish", newValues, "ch_billno is null and  int_flowid=?", whereArgs);
				}
			}
			refreshOrderList(orderList.getContext(), orderList);
			return "成功";
	}
	
	/**
	 * Runs sql without arguments and returns the rows as XML: one <row> per record and one <col
	 * name=…> per column, inside a <table> named tableName. The text is returned as a Java String,
	 * so a caller that writes it out must encode it as gb2312 to match the header.
	 */
	public String exportTableXml(String tableName, String sql) {
		StringBuffer sb = new StringBuffer();
		SQLiteDatabase db = getReadableDatabase();
		sb.append(xmlHeader());
		sb.append(tableStartTag(tableName));
		Cursor c = db.rawQuery(sql, new String[0]);
		int colcnt = c.getColumnCount();
		c.moveToFirst();
		StringBuffer colName = new StringBuffer();
		StringBuffer colValue = new StringBuffer();
		while (c.getPosition() < c.getCount()) {
			sb.append(rowStartTag());
			for (int i = 0; i < colcnt; i++) {
				colName.delete(0, colName.length());
				colValue.delete(0, colValue.length());
				colName.append(c.getColumnName(i));
				// StringBuffer.append of a null String appends the text "null", which is why
				// colXml treats the value "null" as an empty column.
				colValue.append(c.getString(i));
				sb.append(colXml(colName.toString(), colValue.toString()));
			}
			sb.append(rowEndTag());
			c.moveToNext();
		}
		c.close();
		sb.append(tableEndTag());
		return sb.toString();

	}

	private String colXml(String colName, String value) {
		// Null or "null" values give an empty element. Other values have &, < and > escaped, with
		// & replaced first so the entities added afterwards are not escaped again.
		return value == null ? "<col name='" + colName + "'></col>" : value.equals("null") ? "<col name='"
				+ colName + "'></col>" : "<col name='" + colName + "'>"
				+ value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</col>";
	}

	private String xmlHeader() {
		return "<?xml version=\"1.0\" encoding=\"gb2312\" standalone=\"no\"?>\n";
	}

	private String tableEndTag() {
		return "</table>";
	}

	private String rowStartTag() {
		return "<row>";
	}

	private String rowEndTag() {
		return "</row>";
	}

	private String tableStartTag(String tableName) {
		return "<table name='" + tableName + "'>";
	}
	
	/**
	 * getReadableDatabase opens the database if needed, so this call can open it only to close it.
	 */
	public void closeDatabase() {
		SQLiteDatabase db;
		db = getReadableDatabase();
		if (db != null)
			db.close();
	}

	/**
	 * Sets the same undimmed background as showDialog, for dialogs shown elsewhere.
	 */
	public void adjustDialog(Dialog dialog) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = 0.0f;
			window.setAttributes(params);
	}
                
	/**
	 * Lists the table types with a synthetic first choice whose _id is 'ALL'; loadTables treats
	 * that id as "every type".
	 */
	public void loadTableTypes(Context context, GridView gridView) {
		closeAdapterCursor(gridView, null);       
		Cursor c = rawQuery("select 'ALL' as _id,'全部桌台' as vch_table_typename from pos_bt_table_type union "
				+ " select ch_table_typeno ,vch_table_typename from pos_bt_table_type order by ch_table_typeno");
		if (c != null) {
			gridView.setAdapter(new ListSelectAdapter(context, R.layout.list_table_type, c,
					new String[] { "vch_table_typename" }, new int[] { R.id.list_table_type_name }));
		}
	}

	/**
	 * Fills the table grid with open tables from pos_u_table (with their amount, opensort 1) plus
	 * tables from pos_bt_table that are not open (amount 0, opensort 0). dishcount counts each
	 * table's unsent order rows. It also clears tableNo and pickedTableNo, so a table must be
	 * picked again after every reload.
	 */
	public void loadTables(Context context, GridView gridView, String tblType) {
		tableNo = "";
		pickedTableNo = "";
		StringBuffer sql = new StringBuffer(500);
		String[] tableArgs = null;
		closeAdapterCursor(gridView, null);
       
		if (tblType.equals("")) tblType = currentTableType;

		if (tblType.equals("ALL")) {
			sql.append("Select ch_tableno as _id,tableno,vch_tablename,ch_table_typeno,");
			sql.append("(select ch_icoid from pos_bt_table_type where ch_table_typeno = pos_u_table.ch_table_typeno) as icoid, ");
			sql.append("ch_floorno,ch_billno ,ldec_costamount,vch_memo,int_person,dt_operdate,1 as opensort,");
			sql.append("(select count(*) from pos_u_orderdish where pos_u_orderdish.ch_tableno = pos_u_table.ch_tableno and ");
			sql.append("pos_u_orderdish.ch_billno is null) as dishcount ");
			sql.append("from pos_u_table where length(ch_billno) > 0 union ");
			sql.append("Select ch_tableno,ch_tableno,vch_tablename,ch_table_typeno, ");
			sql.append("(select ch_icoid from pos_bt_table_type where ch_table_typeno = pos_bt_table.ch_table_typeno)  as icoid, ");
			sql.append("ch_floorno,ch_billno ,0, vch_memo,int_person,'',0,");
			sql.append("(select count(*) from pos_u_orderdish where pos_u_orderdish.ch_tableno = pos_bt_table.ch_tableno and ");
			sql.append("pos_u_orderdish.ch_billno is null) ");
			sql.append("from pos_bt_table where not exists(select ch_tableno from pos_u_table where pos_u_table.ch_tableno = pos_bt_table.ch_tableno and  ");
			sql.append("length(ch_billno) > 0)");
			sql.append(" order by ch_tableno");
		} else {
			sql.append("Select ch_tableno as _id,tableno,vch_tablename,ch_table_typeno,");
			sql.append("(select ch_icoid from pos_bt_table_type where ch_table_typeno = pos_u_table.ch_table_typeno)  as icoid, ");
			sql.append("ch_floorno,ch_billno ,ldec_costamount,vch_memo,int_person,dt_operdate,1 as opensort,");
			sql.append("(select count(*) from pos_u_orderdish where pos_u_orderdish.ch_tableno = pos_u_table.ch_tableno and ");
			sql.append("pos_u_orderdish.ch_billno is null) as dishcount ");
			sql.append("from pos_u_table where ch_table_typeno = ?");
			sql.append(" and length(ch_billno) > 0");
			sql.append(" union Select ch_tableno,ch_tableno,vch_tablename,ch_table_typeno, ");
			sql.append("(select ch_icoid from pos_bt_table_type where ch_table_typeno = pos_bt_table.ch_table_typeno)  as icoid, ");
			sql.append("ch_floorno,ch_billno ,0, vch_memo,int_person,'',0,");
			sql.append("(select count(*) from pos_u_orderdish where pos_u_orderdish.ch_tableno = pos_bt_table.ch_tableno and ");
			sql.append("pos_u_orderdish.ch_billno is null) ");
			sql.append("from pos_bt_table where not exists(select ch_tableno from pos_u_table where pos_u_table.ch_tableno = pos_bt_table.ch_tableno and  ");
			// Both halves of the union filter on the type, so the type is bound twice.
			sql.append("length(ch_billno) > 0) and ch_table_typeno = ?");
			sql.append(" order by ch_tableno");
			tableArgs = args(tblType, tblType);
		}
		this.currentTableType = tblType;
		
		Cursor c = rawQuery(sql.toString(), tableArgs);
		if (c != null) {
			TableAdapter adapter = new TableAdapter(context, this, R.layout.list_table, c, new String[] {
					"vch_tablename", "ldec_costamount" }, new int[] { R.id.list_table_tblname, R.id.list_table_amt });
			gridView.setAdapter(adapter);
		}
	}

	
	/**
	 * Redraws the current table's order list and the total shown in its footer. When the table is
	 * unchanged and the adapter still has rows, the cursor is requeried in place. Otherwise a new
	 * cursor and adapter are built, and lastTableNo is updated to the table now shown.
	 */
	public void refreshOrderList(Context context, ListView listOrder) {

		// Subtracts 1 for the footer view, which the ListView counts as an item, so oldCount
		// compares with the cursor's row count.
		int oldCount = listOrder.getCount() - 1;

		StringBuffer sql = new StringBuffer(1024);
		sql.append("select int_flowid as _id,int_id,ch_tableno,vch_print_memono,ch_suitdishno,ch_numchanged,vch_pre_operid,ch_dishno_org,num_price_org,ch_billno,ch_hangflag,ch_dishno,");
		sql.append("vch_dishname,(select vch_dish_unitname from pos_bt_dish_unit where pos_bt_dish_unit.ch_dish_unitno = ");
		sql.append("pos_u_orderdish.pos_bt_dish_ch_dish_unitno limit 1) as unit,ch_dish_barcode,");
		sql.append("(select vch_specname from pos_bt_dish_spec where pos_bt_dish_spec.ch_specid = pos_u_orderdish.ch_dish_barcode limit 1) as spec,");
		sql.append("num_num,num_price,num_addprice,int_discount,int_discount2,num_addprice2,");
		sql.append("ch_suitflag,ch_printflag,ch_presentflag,ch_specialflag,ch_favourable,vch_saleid,");
		sql.append("(select vch_waitername from pos_bt_waiter where pos_bt_waiter.vch_waiterno=pos_u_orderdish.vch_saleid) as saleid,");
		sql.append("(select vch_operator from pos_sys_operator where pos_sys_operator.vch_operid=pos_u_orderdish.vch_operid) as operid,");
		sql.append("vch_print_memo,vch_operid,vch_saleid,num_tcnum,m_dish_memonums ");
		sql.append("from pos_u_orderdish where ch_tableno = ?");
		// Sorting by ifnull(parentid,int_flowid) places child rows right after their parent.
		// Parent 10, its gift 12 (parentid 10) and dish 11 sort by keys 10, 10, 11: parent, gift,
		// then dish, with ties broken by int_id.
		sql.append(" order by ifnull(parentid,int_flowid),int_id");
		
		// Same table as last time: requery the existing cursor instead of rebuilding the adapter
		if (tableNo.equals(lastTableNo)) {
			DishOrderAdapter adapter = getOrderAdapter(listOrder);
			if (adapter != null) {
				if (adapter != null) {
					Cursor c = adapter.getCursor();
					// An empty cursor skips the requery path and falls through to a full rebuild.
					if (c != null && c.getCount() > 0) {
						c.requery();
						adapter.notifyDataSetChanged();
						int newCount = c.getCount();
						// The list scrolls to the last row only when the row count changed, which
						// usually means a dish was added or removed.
						if (newCount != oldCount) {
							listOrder.requestFocusFromTouch();
							listOrder.setSelection(newCount - 1);
						}
						TextView alltext = (TextView) listOrder.findViewById(R.id.dish_lv_allamt);
						double val = getTotalAmount();
						if (val != -1) {
							alltext.setText("菜品金额:" + new DecimalFormat("0.00").format(val) + "(非结帐金额，不含服务费等)");
						} else
							alltext.setText("菜品金额:" + "0.00");
						return;
					}
				}
			}
		}
		lastTableNo = tableNo;
		Cursor c = rawQuery(sql.toString(), args(tableNo));
		if (c != null) {
			DishOrderAdapter adapter;
			if (model == 1) {
				adapter = new DishOrderAdapter(listOrder.getContext(), R.layout.list_num_dish, c, new String[] { "ch_dishno",
						"num_num", "num_price", "unit", "spec" }, new int[] { R.id.dish_lv_dishno, R.id.dish_lv_num, R.id.dish_lv_price, R.id.dish_lv_unitno, R.id.dish_lv_barcode});
			} else {
				adapter = new DishOrderAdapter(listOrder.getContext(), R.layout.list_menu_dish, c, new String[] { "ch_dishno",
						"num_num", "num_price", "int_discount", "unit", "spec", "operid", "num_addprice" }, new int[] {
						R.id.dish_lv_dishno, R.id.dish_lv_num, R.id.dish_lv_price, R.id.dish_lv_discount,
						R.id.dish_lv_unitno, R.id.dish_lv_barcode, R.id.dish_lv_operid, R.id.dish_lv_addprice });
			}
			listOrder.requestFocusFromTouch();
			TextView footer = (TextView)listOrder.findViewById(R.id.dish_lv_allamt);
			// The footer is added once, before setAdapter. This makes the ListView wrap the
			// adapter in a HeaderViewListAdapter, which getOrderAdapter relies on.
			if (footer == null) listOrder.addFooterView((LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.list_menu_dish_sum, null));
			listOrder.setAdapter(adapter);
			listOrder.setSelection(c.getCount() - 1);
		}
		
		TextView alltext = (TextView) listOrder.findViewById(R.id.dish_lv_allamt);
		if (alltext != null) {
			double val = getTotalAmount();
			if (val != -1) {
				alltext.setText("菜品金额:" + new DecimalFormat("0.00").format(val) + "(非结帐金额，不含服务费等)");
			} else
				alltext.setText("菜品金额:" + "0.00");
		}
	}

	/**
	 * Overwrites the descriptive fields of unsent row id. num_num, ch_tableno, parentid and
	 * ch_dishno_org are left alone, so quantity and suit linkage survive a dish substitution.
	 */
	public void updateOrder(Context context, ListView listOrder, int id, DishOrder order) {
		
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
		String[] whereArgs = { String.valueOf(id) };
		newValues.put("ch_dishno", order.dishNo);
		newValues.put("vch_dishname", order.dishName);
		newValues.put("ch_favourable", order.favourable);  
		newValues.put("ch_hangflag",order.hangFlag); 	                                                            
		newValues.put("vch_operid", order.operId);
		newValues.put("ch_presentflag", order.presentFlag);                                                                                             	
		newValues.put("vch_print_memo", order.printMemo);  
		newValues.put("ch_printflag", order.printFlag );
		newValues.put("vch_saleid", order.saleId);       
		newValues.put("ch_dish_barcode", order.barcode );
		newValues.put("ch_specialflag", order.specialFlag);
		newValues.put("ch_suitflag", order.suitFlag );
		newValues.put("pos_bt_dish_ch_dish_unitno", order.unitNo ); 
		newValues.put("int_discount", order.discount);
		newValues.put("int_discount2", order.discount2);
		newValues.put("num_price", order.price);
		newValues.put("num_price_org", order.priceOrg);
		db.update("pos_u_orderdish", newValues, "ch_billno is null and int_flowid=?", whereArgs);
		refreshOrderList(listOrder.getContext(), listOrder);
	
	}

	// Closes the cursor of the adapter currently attached to the grid.
	public void closeAdapterCursor(GridView gridView, SimpleCursorAdapter adapter) {
        // Reads whichever adapter the grid currently holds; the adapter argument is not used.
        // Callers must set a new adapter right away, because the old one is left holding a closed
        // cursor.
        SimpleCursorAdapter madapter = (SimpleCursorAdapter) gridView.getAdapter();
		if (madapter != null) {
			Cursor cursor = madapter.getCursor();
			if (cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
		}
	}

	// Replaces the rows of a table; order dishes are replaced only for the current table.
	public void replaceTable(String table, String command, ArrayList rows) {
		SQLiteDatabase db = getReadableDatabase();
		int i = 0;
		ContentValues values;
		String[] keys = null;

		if (table.equals("pos_u_orderdish") && (tableNo.length() > 0)) {
			
			// For order rows, only the current table is cleared, and not at all for the "MYDISH"
			// and "CUSTKT" commands, which append to the existing rows.
			if (!command.equals("MYDISH") && !command.equals("CUSTKT")) db.execSQL("delete from " + table + " where ch_tableno = ?", new Object[] { tableNo });
			
			db.beginTransaction();
			boolean hasException = false;
			Iterator rows_it = rows.iterator();
			while (rows_it.hasNext()) {
				values = new ContentValues();
				HashMap<String, String> map = new HashMap<String, String>(
						(Map<? extends String, ? extends String>) rows_it.next());
				keys = map.keySet().toArray(new String[0]);
				i = 0;
				while (i < keys.length) {
					// Incoming int_flowid values are skipped so SQLite assigns new local ids.
					if (keys[i].toString().equals("int_flowid")) {
						i++;
						continue;
					}
					// The key int_parent is stored in the parentid column. The index is advanced
					// inside map.get(keys[i++]), so each pass consumes one key.
					if (keys[i].toString().equals("int_parent")){
						values.put("parentid", map.get(keys[i++]));
					} else {
					values.put(keys[i].toString(), map.get(keys[i++]));
					}
				}
				
				if (db.insert(table, null, values) == -1)
					hasException = true;
			}
			if (!hasException)
				db.setTransactionSuccessful();
			db.endTransaction();

		} else {
			db.execSQL("delete from " + table);
			db.beginTransaction();
			boolean hasException = false;

			Iterator rows_it = rows.iterator();
			while (rows_it.hasNext()) {
				values = new ContentValues();

				HashMap<String, String> map = new HashMap<String, String>(
						(Map<? extends String, ? extends String>) rows_it.next());
				keys = map.keySet().toArray(new String[0]);

				i = 0;
				while (i < keys.length) {
					values.put(keys[i].toString(), map.get(keys[i++]));
				}

				if (db.insert(table, null, values) == -1)
					hasException = true;
			}
			if (!hasException)
				db.setTransactionSuccessful();
			db.endTransaction();

		}

	}
	
	/**
	 * Stores a dish's full image and a thumbnail. queryInt maps a count of 0 to -1, so -1 means no
	 * row yet and a new row is inserted; for example, the first save of a dish finds count 0, gets
	 * -1 and inserts.
	 */
	public void saveDishImage(String dishNo, String updateTime, byte[] image) {
		SQLiteDatabase db = getReadableDatabase();
		byte[] imagesmall;
		// Payloads of 10 bytes or fewer are stored as both images without decoding.
		if(image.length>10){
			imagesmall= this.scaleImage(image, 4);
		}else{
			imagesmall = image;
		}
		int num = this.queryInt("select count(*) from pos_bt_dish_img where ch_dishno=?", args(dishNo));
		ContentValues cv = new ContentValues();
		if(num==-1){
			cv.put("ch_dishno",dishNo);
			cv.put("image",image);
			cv.put("smallimage",imagesmall);
			cv.put("updatetime",updateTime);
			db.insert("pos_bt_dish_img", null, cv);
		}else{
			cv.put("image",image);
			cv.put("smallimage",imagesmall);
			cv.put("updatetime",updateTime);
			db.update("pos_bt_dish_img", cv, "ch_dishno=?", new String[]{dishNo});
		}
		

	}	
	/**
	 * Re-encodes as JPEG at quality 100, so even small thumbnails are stored as JPEG.
	 */
	public byte[] bitmapToBytes(Bitmap bm){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG,100, baos);
		return baos.toByteArray();
	}
	/**
	 * The first decode only reads the image size (inJustDecodeBounds). The second decodes at
	 * 1/sample per side, so 800x600 with sample 4 becomes 200x150. Undecodable bytes make
	 * decodeByteArray return null, and compress then throws NullPointerException.
	 */
	public byte[] scaleImage(byte[] buf, int sample){		
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		Bitmap image = BitmapFactory.decodeByteArray(buf, 0, buf.length,options);
		options.inSampleSize=sample;
		options.inJustDecodeBounds=false;
		image = BitmapFactory.decodeByteArray(buf, 0,buf.length,options);
		byte[] scaledBytes=bitmapToBytes(image);
		image.recycle();
		return scaledBytes;
	}

	// Special price valid for today's weekday and time window, or -1 if none.
	public double getSpecialPrice(String dishno, String barcode) {
		// The special price applies only if the row's date range covers today by calendar day, its
		// start and end times cover the current local time, the barcode and dish match, and
		// today's weekday column is 'Y'. The price column follows priceKind.
		String[] weekdays = { "ch_sun", "ch_mon", "ch_tues", "ch_wed", "ch_thurs", "ch_friday", "ch_sat" };
		Date current = new Date();
		String weekdayColumn = weekdays[getWeekday(current)-1];
		StringBuffer sql = new StringBuffer(300);
		sql.append("select num_price").append(priceKind).append(" from pos_bt_dish_special where ");
		sql.append(" strftime('%Y%m%d','now','localtime') >= strftime('%Y%m%d',dt_begin) ");
		sql.append("and strftime('%Y%m%d','now','localtime') <= strftime('%Y%m%d',dt_end)");
		sql.append(" and strftime('%H:%M:%S','now','localtime') >= strftime('%H:%M:%S',dt_starttime) ");
		sql.append("and strftime('%H:%M:%S','now','localtime') <= strftime('%H:%M:%S',dt_endtime)");
		sql.append(" and ch_dish_barcode=?").append(" and ch_dishno=?");
		sql.append(" and ").append(weekdayColumn).append("='Y'");
		// queryDouble also returns -1 when two rows match or the price is 0, so overlapping
		// specials count as "no special".
		return queryDouble(sql.toString(), args(barcode, dishno));
	}

	/**
	 * Fills the grid with print memo categories. The constant type column 'PrintMemo' lets the
	 * adapter tell these rows from others. It returns -1 when there are none, and 1 otherwise,
	 * including when the cursor is null.
	 */
	public int loadPrintTypes(Context context, GridView gridView) {
		closeAdapterCursor(gridView, null);
		StringBuffer sql = new StringBuffer(500);
		sql.append("select 'PrintMemo' as type,ch_printtypeno as _id,vch_printtype_name from pos_bt_print_type");
		sql.append(" order by ch_printtypeno");
		Cursor c = rawQuery(sql.toString());
		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
				return -1;
			}
			MenuSeriesAdapter adapter = new MenuSeriesAdapter(context, R.layout.list_menu_series, c, new String[] {
					"_id", "vch_printtype_name" }, new int[] { R.id.list_menu_series_no, R.id.list_menu_series_name });
			gridView.setAdapter(adapter);
		}
		return 1;
	}
	
	/**
	 * Returns a correlated subquery that refers to pos_bt_dish.ch_dishno, so it works only inside
	 * a query over pos_bt_dish, for example in exists(...). Its conditions match those of
	 * getSpecialPrice.
	 */
	public String buildSpecialQuery() {
		String[] weekdays = { "ch_sun", "ch_mon", "ch_tues", "ch_wed", "ch_thurs", "ch_friday", "ch_sat" };
		Date current = new Date();
		String weekdayColumn = weekdays[getWeekday(current)-1];
		StringBuffer sql = new StringBuffer(300);
		sql.append("select ch_dishno from pos_bt_dish_special where ");
		sql.append(" strftime('%Y%m%d','now','localtime') >= strftime('%Y%m%d',dt_begin) ");
		sql.append("and strftime('%Y%m%d','now','localtime') <= strftime('%Y%m%d',dt_end) ");
		sql.append(" and strftime('%H:%M:%S','now','localtime') >= strftime('%H:%M:%S',dt_starttime) ");
		sql.append("and strftime('%H:%M:%S','now','localtime') <= strftime('%H:%M:%S',dt_endtime) " );
		sql.append(" and ch_dishno = pos_bt_dish.ch_dishno and ").append(weekdayColumn).append("= 'Y'");
		return sql.toString();
	}

	/**
	 * Toggles the gift flag of the selected unsent row. Granting records userCode and the current
	 * time. Removing it is allowed only when a granting operator is stored; gift rows created
	 * without an operator are refused.
	 */
	public String togglePresent(ListView listOrder) {
		int position;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
			position = getSelectedPosition(listOrder);
			if (position < 0) 
				return "没有选择要操作的数据";
			Cursor cursor = (Cursor) listOrder.getItemAtPosition(position);
			if (cursor != null && cursor.getCount() > 0) {
				String[] whereArgs = { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) };
				if (cursor.getString(cursor.getColumnIndex("ch_billno")) != null) return "菜式已发送，不支持修改";
				if (cursor.getString(cursor.getColumnIndex("ch_presentflag")).equals("Y")) {
					String chpreopid = cursor.getString(cursor.getColumnIndex("vch_pre_operid"));
					if (chpreopid == null) chpreopid = "";
					if (chpreopid.length() == 0) return "主菜附送菜品不能改为非赠送菜式";
					newValues.put("ch_presentflag", "N");
					newValues.put("vch_pre_operid", "");
					newValues.put("dt_pre_operdate", "");
				} else {
					newValues.put("ch_presentflag", "Y");
					newValues.put("vch_pre_operid", userCode);
					Date now = new Date();
					// The Timestamp round trip turns the formatted time into Timestamp's text
					// form, which adds a trailing ".0" fraction.
					newValues.put("dt_pre_operdate", Timestamp.valueOf(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(now)).toString());
				}
				db.update("pos_u_orderdish", newValues, "ch_billno is null and int_flowid=?", whereArgs);
			}
			refreshOrderList(listOrder.getContext(), listOrder);
			return "成功";
	}

	/**
	 * Fills the grid with the memos of one print type and tags it "MENO". Each row's constant
	 * flowid -2 marks it as a memo row for the adapter and for loadPrintMemosCached.
	 */
	public void loadPrintMemos(Context context, GridView gridView, String printtypeno) {
		gridView.setTag("MENO");
		StringBuffer sql = new StringBuffer(300);
		sql.append("SELECT 'PrintMemomx' as type,ch_no as _id,-2 as flowid,vch_print_memo,num_addprice,ch_qtyflag from pos_bt_print_memo ");
		sql.append(" where ch_printtypeno = ?");
		sql.append(" Order by _id");
		closeAdapterCursor(gridView, null);
		Cursor c = rawQuery(sql.toString(), args(printtypeno));
		if (c != null) {
			MenuDishAdapter adapter = new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] {
					"_id", "vch_print_memo", "num_addprice" }, new int[] { R.id.list_menu_dishno,
					R.id.list_menu_dishname, R.id.list_menu_price });
			gridView.setAdapter(adapter);
		}
	}


	/**
	 * Runs the SQL text as given, with no argument binding.
	 */
	public void execute(String sql) {
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL(sql);
	}

	/**
	 * Each row adds num*price*discount*discount2/10000, plus num_addprice per unit, plus
	 * num_addprice2 once (negative for negative quantities). Gift rows are excluded. Example: 2 x
	 * 30 at discounts 100 and 90 gives 54, num_addprice 1 adds 2, num_addprice2 5 adds 5, total
	 * 61.
	 */
	public double getTotalAmount() {
		double val = queryDouble("select sum(num_num * num_price *  int_discount *  int_discount2  * 0.01 * 0.01 + ifnull(num_addprice,0)*num_num + ifnull((num_num/abs(num_num))*num_addprice2,0))"
				+ " from pos_u_orderdish where num_num <> 0 and ch_tableno=? and ch_presentflag <> 'Y'", args(tableNo));
		// queryDouble gives -1 for no rows or a zero sum, and Math.round keeps it -1, so callers
		// show 0.00 in both cases.
		return Math.round(val);
	}

	/**
	 * Switches the selected unsent row between its coupon price and num_price_org. The coupon
	 * price comes from pos_bt_dish_favourable in the priceKind column, and when that lookup gives
	 * -1 the row is refused as having no coupon.
	 */
	public String toggleFavourable(ListView listOrder) {
		double newprice;
		int position;
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
			position = getSelectedPosition(listOrder);
			if (position < 0) 
				return "没有选择要操作的数据";
			Cursor cursor = (Cursor) listOrder.getItemAtPosition(position);
			if (cursor != null && cursor.getCount() > 0) {
				String[] whereArgs = { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) };
				if (cursor.getString(cursor.getColumnIndex("ch_billno")) != null) 
					return "菜式已发送，不支持修改";
				String chfavourable = cursor.getString(cursor.getColumnIndex("ch_favourable"));
				String dishno = cursor.getString(cursor.getColumnIndex("ch_dishno"));
				newprice = queryDoubleSafe("select num_price" + priceKind + " from pos_bt_dish_favourable where ch_dishno = ?",
						args(dishno));
				if (newprice == -1)
					return "菜式没有优惠券";
				if (chfavourable.equals("Y")) {
					newValues.put("num_price", cursor.getDouble(cursor.getColumnIndex("num_price_org")));
					newValues.put("ch_favourable", "N");
				} else {
					newValues.put("num_price", newprice);
					newValues.put("ch_favourable", "Y");
				}
				db.update("pos_u_orderdish", newValues, "ch_billno is null and  int_flowid=?", whereArgs);
			}
			refreshOrderList(listOrder.getContext(), listOrder);
			return "成功";
	}


	public String queryString(String sql) {
		return queryString(sql, null);
	}

	/**
	 * Returns "" when the query yields other than exactly one row or a null or empty value; it
	 * never returns null.
	 */
	private String queryString(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, selectionArgs);
		if (c.getCount() != 1) {
			c.close();
			return "";
		}
		c.moveToFirst();
		String val = c.getString(0);
		if (val == null) {
			c.close();
			return "";
		} else {
			if (val.equals("")) {
				c.close();
				return "";
			}
		}
		c.close();
		return val;
	}

	/**
	 * Lists every dish series. The constant type column 'Series' lets MenuSeriesAdapter tell these
	 * rows apart.
	 */
	public void loadSeries(Context context, GridView gridView) {
		closeAdapterCursor(gridView, null);
		Cursor c = rawQuery("select 'Series' as type,ch_seriesno as _id,vch_seriesname,ch_printflag,ch_outflag,ch_deptno,int_id from pos_bt_dish_series order by ch_seriesno");
		if (c != null) {
			MenuSeriesAdapter adapter = new MenuSeriesAdapter(context, R.layout.list_menu_series, c, new String[] {
					"_id", "vch_seriesname" }, new int[] { R.id.list_menu_series_no, R.id.list_menu_series_name });
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * Like loadPrintMemos, but when the grid's first item already carries flowid -2 (memo rows)
	 * and still has a cursor, only the cursor is swapped instead of building a new adapter.
	 */
	public void loadPrintMemosCached(Context context, GridView gridView, String printtypeno) {
		gridView.setTag("MENO");
		int flowid;
		StringBuffer sql = new StringBuffer(300);
		MenuDishAdapter madapter = (MenuDishAdapter) gridView.getAdapter();
		sql.append("SELECT 'PrintMemomx' as type,ch_no as _id,-2 as flowid,vch_print_memo,num_addprice,ch_qtyflag from pos_bt_print_memo ");
		sql.append(" where ch_printtypeno = ?");
		sql.append(" Order by _id");
		String[] memoArgs = args(printtypeno);
		if(gridView.getCount()>0){
			Cursor c = (Cursor)gridView.getItemAtPosition(0);
			flowid = c.getInt(c.getColumnIndex("flowid"));
			if (flowid == -2 && madapter != null) {
				Cursor newCursor = rawQuery(sql.toString(), memoArgs);
				if (StartActivity.getFirstItemCursor(gridView) != null) {
					madapter.changeCursor(newCursor);
					return;
				}
			}
		}
		closeAdapterCursor(gridView, madapter);
		Cursor c = rawQuery(sql.toString(), memoArgs);
		if (c != null) {
			MenuDishAdapter adapter = new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] {
					"_id", "vch_print_memo", "num_addprice" }, new int[] { R.id.list_menu_dishno,
					R.id.list_menu_dishname, R.id.list_menu_price });
			gridView.setAdapter(adapter);
		}		
	}

	/**
	 * Lists the reasons with the constant flowid -4 as their row marker. It returns -1 when there
	 * are none; that empty cursor is then neither closed nor bound.
	 */
	public int loadReasons(Context context, GridView gridView) {
		closeAdapterCursor(gridView, (MenuDishAdapter) gridView.getAdapter());
		Cursor c = rawQuery("select -4 as flowid,ch_no as _id,vch_reason from pos_bt_reason order by ch_no");
		MenuDishAdapter adapter;
		if (c != null) {
			if (c.getCount() == 0) {
				return -1;
			} else {
				adapter = new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] { "_id",
						"vch_reason" }, new int[] { R.id.list_menu_dishno, R.id.list_menu_dishname });
				gridView.setAdapter(adapter);
			}
		} else {
			return -1;
		}
		return 1;
	}

	/**
	 * Lists the barcode/spec variants of a dish with prices from the priceKind column, tags the
	 * grid "BARCODE" and marks rows with flowid -3. dishno is bound twice: once as the constant
	 * ch_dishno output column and once as the filter. It returns -1 when the dish has no variants.
	 */
	public int loadBarcodeSpecs(Context context, GridView gridView, String dishno) {
		StringBuffer sql = new StringBuffer(300);
		gridView.setTag("BARCODE");
		int flowid;
		MenuDishAdapter madapter = (MenuDishAdapter) gridView.getAdapter();
		sql.append("SELECT b.ch_specid as _id,-3 as flowid,b.vch_specname ,num_price");
		sql.append(priceKind);
		sql.append(" as num_price,");
		sql.append("?");
		sql.append(" as ch_dishno FROM pos_bt_dish_barcode a,pos_bt_dish_spec  b WHERE ( a.ch_specid = b.ch_specid )  ");
		sql.append(" and a.ch_dishno =?");
		sql.append(" Order by _id");
		String[] barcodeArgs = args(dishno, dishno);
		if(gridView.getCount()>0){
			Cursor c = (Cursor)gridView.getItemAtPosition(0);
			flowid = c.getInt(c.getColumnIndex("flowid"));
			// An existing barcode grid only swaps its cursor; if the grid has no first item
			// cursor, the probe is closed and a new adapter is built.
			if (flowid == -3 && madapter != null) {
				Cursor newCursor = rawQuery(sql.toString(), barcodeArgs);
				if (StartActivity.getFirstItemCursor(gridView) != null) {
					if (newCursor.getCount() == 0) {
						newCursor.close();
						return -1;
					}
					madapter.changeCursor(newCursor);
					
					return 1;
				}
				newCursor.close();
			}
		}
		closeAdapterCursor(gridView, madapter);
		Cursor c = rawQuery(sql.toString(), barcodeArgs);
		if (c != null) {
			MenuDishAdapter adapter = new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] {
					"_id", "vch_specname", "num_price" }, new int[] { R.id.list_menu_dishno, R.id.list_menu_dishname,
					R.id.list_menu_price });
			gridView.setAdapter(adapter);
		}		
		if (c.getCount() == 0) {
			return -1;
		} else {
			return 1;
		}
	
	}

	public int queryInt(String sql) {
		return queryInt(sql, null);
	}

	/**
	 * Returns -1 for other than exactly one row and also for a value of 0. A count(*) of zero
	 * therefore comes back as -1, and callers testing > 0 treat both alike.
	 */
	private int queryInt(String sql, String[] selectionArgs) {
		SQLiteDatabase db;
		Cursor c;
		db = getReadableDatabase();
		c = db.rawQuery(sql, selectionArgs);
		if (c.getCount() != 1) {
			c.close();
			return -1;
		}
		c.moveToFirst();
		int val = c.getInt(0);
		if (val == 0) {
			c.close();
			return -1;
		}
		c.close();
		return val;
	}

	/**
	 * Only works after refreshOrderList has added its footer; a ListView without a header or
	 * footer returns the plain adapter and this cast throws ClassCastException.
	 */
	public DishOrderAdapter getOrderAdapter(ListView listOrder) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) (listOrder.getAdapter());
		return (DishOrderAdapter) adapter.getWrappedAdapter();
	}

	/**
	 * Writes every setting field to the "SystemSet" preferences. commit writes synchronously.
	 * loadSettings reads the same keys, so renaming a key here must be matched there.
	 */
	public void saveSettings() {
		SharedPreferences.Editor editor = context.getSharedPreferences("SystemSet", Context.MODE_PRIVATE).edit();
		editor.putString("userCode", userCode);
		editor.putString("userName", userName);
		editor.putString("userPass", userPass);
		editor.putString("socketIp", socketIp);
		editor.putString("socketPort", socketPort);
		editor.putBoolean("singleClickMenu", singleClickMenu);
		editor.putInt("Model", model);
		editor.putBoolean("custNoService", custNoService);
		editor.putBoolean("wifiAutoConnect", wifiAutoConnect);
		editor.putBoolean("DoubleQty", doubleQty);
		editor.putBoolean("askInputQty", askInputQty);
		editor.putInt("displayMsgWay", displayMsgWay);
		editor.putString("priceKind", priceKind);
		editor.putString("CompanyName", companyName);
		editor.putString("wifiPassword", wifiPassword);
		editor.putInt("PAGE_COUNT", pageCount);
		editor.putInt("LINE_COUNT", lineCount);
		editor.putInt("IMAGE_HEIGHT", imageHeight);
		editor.putInt("MENU_BACKCOLOR", menuBackColor);
		editor.putInt("MENU_TEXTCOLOR", menuTextColor);
		editor.putBoolean("fileMenuImage", fileMenuImage);
		if(custNoService){
			System.out.println("no service true");
		}else{
			System.out.println("no service false");
		}
		editor.commit();
	}

	public double queryDouble(String sql) {
		return queryDouble(sql, null);
	}

	/**
	 * Like queryInt, a stored 0 is reported as -1, so a zero price or sum cannot be told from a
	 * missing row.
	 */
	private double queryDouble(String sql, String[] selectionArgs) {
		SQLiteDatabase db;
		Cursor c;
		db = getReadableDatabase();
		c = db.rawQuery(sql, selectionArgs);
		if (c.getCount() != 1) {
			c.close();
			return -1;
		}
		c.moveToFirst();
		double val = c.getDouble(0);
		if (val == 0) {
			c.close();
			return -1;
		}
		c.close();
		return val;
	}

	/**
	 * The selection lives in DishOrderAdapter, not in the ListView. A value below 0 means none,
	 * and the edit methods return a message for it.
	 */
	public int getSelectedPosition(ListView listOrder) {
		return getOrderAdapter(listOrder).getSelectedPosition();
	}

	/**
	 * Remembers the chosen table and price kind; loadTableSettings reads the same three keys back.
	 */
	public void saveTableSettings() {
		SharedPreferences.Editor editor = context.getSharedPreferences("SystemSet", Context.MODE_PRIVATE).edit();
		editor.putString("tblNo", tableNo);
		editor.putString("priceKind", priceKind);
		editor.putString("tblName", tableName);
		editor.commit();
	}

	/**
	 * Fills the type grid for a series with a synthetic '0000' row first, which loadDishesByType
	 * reads as "every type in currentSeriesNo". ORDER BY and LIMIT 10 apply to the whole union, so
	 * at most nine real types are shown. An empty seriesNo reuses currentSeriesNo.
	 */
	public void loadDishTypes(Context context, GridView gridView, String seriesNo) {
		if (seriesNo.equals("")) seriesNo = currentSeriesNo;
		currentSeriesNo = seriesNo;
		StringBuffer sql = new StringBuffer(500);
		MenuTypeAdapter adapter = (MenuTypeAdapter) gridView.getAdapter();
		sql.append("select '0000' as _id,'所有小类' as vch_dish_typename,");
		sql.append("? as ch_dish_seriesno,'N' as ch_giftflag,'N' as num_giftunit,0 as num_giftamount,' ' as vch_cookprint,0 as num_change ");
		sql.append(" union all select ch_dish_typeno as _id,vch_dish_typename,ch_dish_seriesno,ch_giftflag,num_giftunit,num_giftamount,vch_cookprint,num_change from pos_bt_dish_type ");
		sql.append(" where ch_dish_seriesno = ?").append(" order by _id limit 10");
		String[] seriesArgs = args(seriesNo, seriesNo);
		if (adapter != null) {
			adapter.clearSelection();
			Cursor c = rawQuery(sql.toString(), seriesArgs);
			// An existing adapter keeps its view and only swaps the cursor while the grid still
			// has a first item cursor; otherwise a new adapter is built below.
			if (StartActivity.getFirstItemCursor(gridView) != null) {
				adapter.changeCursor(c);
				return;
			}
		}
		closeAdapterCursor(gridView, adapter);
		Cursor c = rawQuery(sql.toString(), seriesArgs);
		if (c != null) {
			MenuTypeAdapter adapter2 = new MenuTypeAdapter(context, R.layout.list_menu_type, c, new String[] { "_id",
					"vch_dish_typename" }, new int[] { R.id.list_menu_type_no, R.id.list_menu_type_name });
			gridView.setAdapter(adapter2);
		}
	}

	public double queryDoubleSafe(String sql) {
		return queryDoubleSafe(sql, null);
	}

	/**
	 * Unlike queryDouble, a real 0 is returned as 0, and any exception, such as a missing price
	 * column for an unexpected priceKind, gives -1.
	 */
	private double queryDoubleSafe(String sql, String[] selectionArgs) {
		SQLiteDatabase db;
		Cursor c;
		try {
			db = getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
			if (c.getCount() != 1) {
				c.close();
				return -1;
			}
			c.moveToFirst();
			double val = c.getDouble(0);
			c.close();
			return val;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Reads every setting, using a default for each missing key. The defaults differ from the
	 * field initialisers in places, so values after loading can change even on a fresh install.
	 */
	public void loadSettings() {
		SharedPreferences settings = context.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
		socketIp = settings.getString("socketIp", "192.168.1.100");
		socketPort = settings.getString("socketPort", "6000");
		userCode = settings.getString("userCode", "");
		userPass = settings.getString("userPass", "");
		userName = settings.getString("userName", "");
		singleClickMenu = settings.getBoolean("singleClickMenu", true);
		model = settings.getInt("Model", 3);
		custNoService = settings.getBoolean("custNoService", false);
		doubleQty = settings.getBoolean("DoubleQty", false);
		displayMsgWay = settings.getInt("displayMsgWay", 1);
		priceKind = settings.getString("priceKind", "1");
		companyName = settings.getString("CompanyName", context.getString(R.string.app_name));
		wifiPassword = settings.getString("wifiPassword", "123456789");
		wifiAutoConnect = settings.getBoolean("wifiAutoConnect", false);
		pageCount = settings.getInt("PAGE_COUNT", 6);
		lineCount = settings.getInt("LINE_COUNT", 3);
		imageHeight = settings.getInt("IMAGE_HEIGHT", 178);
		menuBackColor = settings.getInt("MENU_BACKCOLOR", Color.GREEN);
		menuTextColor= settings.getInt("MENU_TEXTCOLOR", Color.BLACK);
		askInputQty = settings.getBoolean("askInputQty", false);
		fileMenuImage= settings.getBoolean("fileMenuImage", false);
	}

	/**
	 * Shows the active dishes of one type, or of the whole currentSeriesNo when the type is
	 * "0000". An empty type falls back to currentTypeNo, then to "0000". Prices come from the
	 * priceKind column, so priceKind "2" shows num_price2.
	 */
	public void loadDishesByType(Context context, GridView gridView, String dishType) {
		gridView.setTag("MENU");
		StringBuffer sql = new StringBuffer(300);
		MenuDishAdapter adapter = (MenuDishAdapter) gridView.getAdapter();
		sql.append("SELECT ch_dishno as _id,-1 as flowid,vch_dishname,ch_suitflag,num_price");
		sql.append(priceKind);
		sql.append(" as price,ch_dish_unitno,ch_saleflag,ch_curflag,ch_dish_seriesno,ch_dish_typeno FROM pos_bt_dish WHERE ch_stopflag = 'N' ");
		if (dishType.length() == 0)
			dishType = currentTypeNo;
		if (dishType.length() == 0)
			dishType = "0000";
		String[] dishArgs;
		if (dishType.equals("0000")) {
			sql.append(" and ch_dish_seriesno = ?");
			dishArgs = args(currentSeriesNo);
		} else {
			sql.append(" and ch_dish_typeno = ?");
			dishArgs = args(dishType);
		}
		sql.append(" Order by _id");
		currentTypeNo = dishType;
		// The cursor is swapped in place only if the price kind is unchanged and the grid already
		// shows dish rows (flowid -1); otherwise a new adapter is built and lastPriceKind is
		// updated.
		if (priceKind.equals(lastPriceKind)) {
			if(gridView.getCount()>0){
				Cursor c = (Cursor)gridView.getItemAtPosition(0);
				int flowid = c.getInt(c.getColumnIndex("flowid"));
				if (flowid == -1 && adapter != null) {
					Cursor newCursor = rawQuery(sql.toString(), dishArgs);
					if (StartActivity.getFirstItemCursor(gridView) != null) {
						adapter.changeCursor(newCursor);
						return;
					}
				}
			}
		}
		lastPriceKind = priceKind;
		closeAdapterCursor(gridView, adapter);
		Cursor c = rawQuery(sql.toString(), dishArgs);
		if (c != null) {
			MenuDishAdapter adapter2 = new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] {
					"_id", "vch_dishname", "price" }, new int[] { R.id.list_menu_dishno, R.id.list_menu_dishname,
					R.id.list_menu_price });
			gridView.setAdapter(adapter2);
		}
	}

	public void loadTableSettings() {
        SharedPreferences settings = context.getSharedPreferences("SystemSet", Context.MODE_PRIVATE);
        tableNo = settings.getString("tblNo", "");
        priceKind = settings.getString("priceKind", "1");
        tableName = settings.getString("tblName", "");
	}

	/**
	 * Substring search on dish names, reusing the dish grid in the same way as loadDishesByType.
	 * Because of LIKE, a % or _ typed in the key acts as a wildcard.
	 */
	public void searchDishByName(Context context, GridView gridView, String key) {
		gridView.setTag("MENU");
		StringBuffer sql = new StringBuffer(300);
		MenuDishAdapter adapter = (MenuDishAdapter) gridView.getAdapter();
		sql.append("SELECT ch_dishno as _id,-1 as flowid,vch_dishname,ch_suitflag,num_price");
		sql.append(priceKind);
		sql.append(" as price,ch_dish_unitno,ch_saleflag,ch_curflag,ch_dish_seriesno,ch_dish_typeno FROM pos_bt_dish WHERE ch_stopflag = 'N' ");
		sql.append(" and vch_dishname LIKE ?");
		sql.append(" Order by _id");
		String[] likeArgs = { "%" + key + "%" };
		if (priceKind.equals(lastPriceKind)) {
			if(gridView.getCount()>0){
				Cursor c = (Cursor)gridView.getItemAtPosition(0);
				int flowid = c.getInt(c.getColumnIndex("flowid"));
				if (flowid == -1 && adapter != null) {
					Cursor newCursor = getReadableDatabase().rawQuery(sql.toString(), likeArgs);
					if (StartActivity.getFirstItemCursor(gridView) != null) {
						adapter.changeCursor(newCursor);
						return;
					}
				}
			}
		}
		lastPriceKind = priceKind;
		closeAdapterCursor(gridView, adapter);
		Cursor c = getReadableDatabase().rawQuery(sql.toString(), likeArgs);
		if (c != null) {
			MenuDishAdapter adapter2 = new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] {
					"_id", "vch_dishname", "price" }, new int[] { R.id.list_menu_dishno, R.id.list_menu_dishname,
					R.id.list_menu_price });
			gridView.setAdapter(adapter2);
		}
	}

	/**
	 * Appends a line to pos_sys_log with the current time in Timestamp text form; _id is assigned
	 * by SQLite.
	 */
	public void writeLog(String txt) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues newValues = new ContentValues();
		Date now = new Date();
		newValues.put("oppdate", Timestamp.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).toString());
		newValues.put("opplog", txt);
		db.insert("pos_sys_log", null, newValues);
	}
	
    /**
     * Returns -1 for null or non-numeric text, so a real -1 cannot be told from bad input.
     */
    public double parseDoubleOrDefault(String val) {
    	try {
    		return Double.parseDouble(val);
    	} catch (Exception e) {
    		return -1;
    	}
    }
    

	/**
	 * Lists the last scan results except networks whose SSID is "CMCC". lineno counts only the
	 * kept entries, so results A, CMCC, B give A as 1 and B as 2. rssi holds the signal level as
	 * an int.
	 */
	public ArrayList scanWifi() {
		List<ScanResult> results = wifiManager.getScanResults();
		ArrayList array = new ArrayList();
		if (results != null) {
			ScanResult result;
			HashMap map;
			int cnt = 0;
			for (int i = 0; i < results.size(); i++) {
				result = results.get(i);
				map = new HashMap();

				if (result.SSID.equals("CMCC")) continue;

				map.put("lineno", String.valueOf(cnt + 1));
				map.put("ssid", result.SSID);
				map.put("rssi", result.level);
				cnt++;
				array.add(map);
			}
		}
		return array;
	}
	
	/**
	 * Same as searchDishByName but matches vch_spell instead of the dish name.
	 */
	public void searchDishBySpell(Context context, GridView gridView, String key) {
		gridView.setTag("MENU");
		StringBuffer sql = new StringBuffer(300);
		MenuDishAdapter adapter = (MenuDishAdapter) gridView.getAdapter();
		sql.append("SELECT ch_dishno as _id,-1 as flowid,vch_dishname,ch_suitflag,num_price");
		sql.append(priceKind);
		sql.append(" as price,ch_dish_unitno,ch_saleflag,ch_curflag,ch_dish_seriesno,ch_dish_typeno FROM pos_bt_dish WHERE ch_stopflag = 'N' ");
		sql.append(" and vch_spell LIKE ?");
		sql.append(" Order by _id");
		String[] likeArgs = { "%" + key + "%" };
		if (priceKind.equals(lastPriceKind)) {
			if(gridView.getCount()>0){
				Cursor c = (Cursor)gridView.getItemAtPosition(0);
				int flowid = c.getInt(c.getColumnIndex("flowid"));
				if (flowid == -1 && adapter != null) {
					Cursor newCursor = getReadableDatabase().rawQuery(sql.toString(), likeArgs);
					if (StartActivity.getFirstItemCursor(gridView) != null) {
						adapter.changeCursor(newCursor);
						return;
					}
				}
			}
		}
		closeAdapterCursor(gridView, adapter);
		Cursor c = getReadableDatabase().rawQuery(sql.toString(), likeArgs);
		if (c != null) {
			MenuDishAdapter adapter2 = new MenuDishAdapter(context, this, R.layout.list_menu, c, new String[] {
					"_id", "vch_dishname", "price" }, new int[] { R.id.list_menu_dishno, R.id.list_menu_dishname,
					R.id.list_menu_price });
			gridView.setAdapter(adapter2);
		}
	}
	
	/**
	 * Lists saved networks in platform order with a 1-based lineno and a fixed rssi text. The
	 * networkId is stored under the key "networdid".
	 */
	public ArrayList getSavedWifi() {
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		WifiConfiguration conf;
		HashMap map;
		ArrayList array = new ArrayList();
		if (configuredNetworks != null) {
			for (int i = 0; i < configuredNetworks.size(); i++) {
				conf = configuredNetworks.get(i);
				map = new HashMap();
				map.put("lineno", String.valueOf(i + 1));
				map.put("ssid", conf.SSID);
				map.put("rssi", "未测");
				map.put("networdid", conf.networkId);
				array.add(map);
			}
		}
		return array;
	}

	/**
	 * queryInt turns a zero count into -1, which also fails the > 0 test.
	 */
	public boolean hasPresent(String dishno) {
		if (queryInt("select count(*) from pos_bt_dish_present where ch_dishno = ?", args(dishno)) > 0)
			return true;
		return false;
	}

	/**
	 * Returns the networkId of the first saved network, or -1 when there is none or the list is
	 * unavailable.
	 */
	public int getFirstNetworkId() {
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks != null) {
			if (configuredNetworks.size() > 0) {
				return configuredNetworks.get(0).networkId;
			}
		}
		return -1;
	}

	public boolean hasBarcode(String dishno) {
		if (queryInt("select count(ch_specid) from pos_bt_dish_barcode where ch_dishno =?", args(dishno)) > 0)
			return true;
		return false;
	}

	/**
	 * queryString returns "" for a missing dish, so unknown dishes count as not changeable.
	 */
	public boolean isNumChangeable(String dishno) {
		String numChange = queryString("select num_change from pos_bt_dish where ch_dishno = ?", args(dishno));
		if(numChange==null) numChange ="N";
		if (numChange.equals("Y"))
			return true;
		return false;
	}

	/**
	 * Only a ch_suitflag of exactly "Y" counts; unknown dishes give "" and so false.
	 */
	public boolean isSuit(String dishno) {
		String suitflag = queryString("select ch_suitflag from pos_bt_dish where ch_dishno = ?", args(dishno));
		if(suitflag==null) suitflag ="N";
		if (suitflag.equals("Y"))
			return true;
		return false;
	}	
	
	
	/**
	 * Returns the full image bytes, or null when the dish has no image row. If reading the blob
	 * throws, a toast is shown and null is returned.
	 */
	public byte[] getDishImage(String dishNo) {
		
		byte[] image=null;
		Cursor cursor =null;
		cursor = this.rawQuery("select image from pos_bt_dish_img where ch_dishno=?", args(dishNo));
		if(cursor.getCount()>0){
			if(cursor.moveToFirst()){
				try{
					image=cursor.getBlob(cursor.getColumnIndex("image"));
				}catch(Exception e){
					Toast.makeText(this.context, "图片超过范围，不能读取", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		cursor.close();
		
		return image;
	}
	
	/**
	 * Same as getDishImage but reads the smallimage thumbnail.
	 */
	public byte[] getDishSmallImage(String dishNo) {
		byte[] image=null;
		Cursor cursor =null;
		
		cursor = this.rawQuery("select smallimage from pos_bt_dish_img where ch_dishno=?", args(dishNo));
		if(cursor.getCount()>0){
			if(cursor.moveToFirst()){
				try{
					image=cursor.getBlob(cursor.getColumnIndex("smallimage"));
				}catch(Exception e){
					Toast.makeText(this.context, "图片超过范围，不能读取", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		cursor.close();
		
		return image;
	}
	
			
	
	/**
	 * Reads imageDir/MenuImage/<dishno>_sm.jpg. BitmapFactory.decodeFile returns null for a
	 * missing or unreadable file.
	 */
	public Bitmap loadSmallBitmap(String dishno) {
		Bitmap bitmap = null;

			
		String file = imageDir+"/MenuImage/" + dishno +"_sm"+".jpg";
		try {
			bitmap = BitmapFactory.decodeFile(file);
			} catch (Exception e) {
			}
		
		return bitmap;
	}		
	
	/**
	 * Reads imageDir/MenuImage/<dishno>.jpg and returns null when the file cannot be decoded.
	 */
	public Bitmap loadBitmap(String dishno) {
		Bitmap bitmap = null;
		
		String file = imageDir+"/MenuImage/" + dishno +".jpg";

		try {
			bitmap = BitmapFactory.decodeFile(file);
		} catch (Exception e) {
		}
		
		return bitmap;
	}	
}
