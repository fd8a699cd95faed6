/*
 * Runs the ordering screens of the app as one activity, which switches between welcome, table
 * selection, staff ordering, customer ordering and numeric ordering layouts by toggling their
 * visibility in showPage. Dish data comes from SQL built here and run through the shared posData
 * object. The results fill paged GridViews inside a ScrollImageMenu: the first page is built at
 * once and the rest by DishPageLoadTask. screenState records the current page so the back key can
 * step back through the screens. A full-screen dish image can be dragged and pinch-zoomed through
 * onTouch, while other controllers created in onCreate handle tables, orders, page flipping and
 * sync.
 */
package net.norrara.bycyMain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.norrara.adapter.CustMenuAdapter;
import net.norrara.adapter.ZebraListAdapter;
import net.norrara.bycy.BYCYApp;
import net.norrara.bycy.DishLoadTask;
import net.norrara.bycy.DishPageLoadTask;
import net.norrara.bycy.InputListView;
import net.norrara.bycy.PosDatabase;
import net.norrara.bycy.R;
import net.norrara.bycy.ScrollImageMenu;
import net.norrara.dialog.DownloadDialog;
import net.norrara.dialog.InputDialog;
import net.norrara.dialog.MenuSelectDialog;

/**
 * Serves as the touch listener of the full-size dish image: onTouch casts the view it receives to
 * ImageView and keeps the pan and zoom state in the matrix and point fields below.
 */
public class StartActivity extends Activity implements View.OnTouchListener {
	public PosDatabase posData;
	public ProgressDialog progressDialog;
	
	public Button queryButton;
	TextView messageText;
	public EditText numInput;
	public EditText searchEdit;
	public GridView seriesGrid;
	public GridView listGrid;
	public GridView tableGrid; //主页面上选择台
	public GridView custMenuGrid;
	public GridView tableTypeGrid;
	public ListView dishList;
	public InputListView typeList;//用于显示菜品分类
	public LinearLayout extraLayout;
	/**
	 * Number of menu pages for the current listing, set by loadMenu from countPages and shown as
	 * "1/N"; it is not the page size, which lives in posData.pageCount.
	 */
	public int pageCount = 0;	
	
	public Date lastUpdate = null;
	public int pageSize = 0;
	public int connectAttempts = 0;
	public String deviceId = "";
	/**
	 * Last code passed to showPage; onKeyDown switches on it, and showPage reads the previous
	 * value before it overwrites it.
	 */
	public int screenState = 0; //当前显示的屏幕页面

	String selectedItemId;
	int pendingTableOp = 0;

	LinearLayout tableLayout = null;
	LinearLayout menuLayout = null;
	LinearLayout numLayout = null;
	LinearLayout custLayout = null;
	LinearLayout custDishLayout = null;
	LinearLayout custMainLayout = null;
	RelativeLayout bigImageLayout = null;	//大图显示的layout
	RelativeLayout bigImagePageLayout = null;	//大图第一页
	public View topView;
	RelativeLayout bigMenuMemoLayout = null;	//大图点菜时的备注等信息输入界面
	LinearLayout welcomeLayout = null;			//欢迎界面的layout

	public ArrayList selectedDishes = new ArrayList();
	public GestureDetector menuGestures;
	public GestureDetector imageGestures;
	public GestureDetector pageGestures;
	public GestureDetector scrollGestures;
	
	String pendingCancel = "";
	String pendingQtyChange = "";
	public ScrollImageMenu scrollMenu;
	
	/**
	 * Holds the kind and code of the listing on screen, which loadMenu compares to skip a redraw
	 * of the same listing.
	 */
	public MenuPager menuState;
	TableActions tableActions;
	DishOrderController menuHandler;
	public WifiSyncHelper syncHelper;
	PageFlipController pageFlipController;
	ScreenInitializer dataLoader;	
	
	/**
	 * imageMatrix is what the big image shows; savedMatrix is the state captured when a drag or
	 * pinch begins, and each move rebuilds from it.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * One of NONE, DRAG or ZOOM; onTouch sets it on pointer down and up and reads it on each move.
	 */
	int touchMode = NONE;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing captured when the second pointer goes down; it is the divisor for the pinch
	 * scale.
	 */
	float startDistance = 1f;	
    
    /**
     * Chooses one of three welcome drawables by comparing the app_name string against two fixed
     * names; any other name falls through to the third drawable.
     */
    private void setWelcomeBackground() {   	
    	//根据不同的用途，显示不同的欢迎界面
    	String appName = this.getString(R.string.app_name);
    	if (appName.equals("示例点单系统"))
    		welcomeLayout.setBackgroundResource(R.drawable.welcome);
    	else if (appName.equals("范例点单系统"))
    		welcomeLayout.setBackgroundResource(R.drawable.welcomegjl);	
    	else
    		welcomeLayout.setBackgroundResource(R.drawable.welcomeo);	
    }

    /**
     * Short messages (under 20 characters) are also written to the status text while the table
     * layout is visible; an empty message goes no further, so no dialog appears.
     */
    public void showMessage(String message) {
    	if ((tableLayout.getVisibility() == View.VISIBLE) && (message.length() < 20))
    		messageText.setText(message);
        if (message.length() > 0) {
    	    if ((tableLayout.getVisibility() == View.VISIBLE) && (message.length() < 20))
        		messageText.setText(message);
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setCancelable(false);
        	builder.setTitle(message);
            // Every display mode except 1 shows the icon.
            if (posData.displayMsgWay != 1)
               setDialogIcon(builder);
            // Mode 3 adds an auto-close button and mode 2 an acknowledge button; mode 1 and any
            // other value get no button.
            if (posData.displayMsgWay == 3)
               builder.setPositiveButton("三秒自动关闭", new CloseDialogListener(this));
            else if (posData.displayMsgWay == 2)
               builder.setPositiveButton("我知道了", new CancelDialogListener(this));
        	Dialog dialog = posData.showDialog(builder);
        	// Every mode except 2 is closed on a timer: mode 1 after 1500 ms and all others after
        	// 3000 ms. Mode 2 stays until the user presses its button.
        	if (posData.displayMsgWay != 2) {
	        	Handler progressHandler = new Handler();
	        	DismissDialogRunnable dismissTask = new DismissDialogRunnable(this, dialog);
	        	if (posData.displayMsgWay == 1)
	               progressHandler.postDelayed(dismissTask, 1500);  //显示之后自动关闭
	        	else
	               progressHandler.postDelayed(dismissTask, 3000);  //显示之后自动关闭
        	}
        }
    }
    
    /**
     * Averages the first two pointers, so it needs an event with at least two pointers, as with
     * ACTION_POINTER_DOWN and later ZOOM moves.
     */
    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /**
     * Euclidean distance between the first two pointers; for example, pointers at (0,0) and
     * (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return FloatMath.sqrt(x * x + y * y);
	}
    
    /**
     * Splits at the first occurrence, so ("a=b=c", "=") gives "b=c"; without the separator the
     * whole string comes back.
     */
    public static String substringAfter(String str, String separator) {
    	int index = str.indexOf(separator);
    	if (index >= 0)
    		return str.substring(index + separator.length());
    	else
    		return str;
    }

    /**
     * ("a=b=c", "=") gives "a"; without the separator the whole string comes back.
     */
    public static String substringBefore(String str, String separator) {
    	int index = str.indexOf(separator);
    	if (index >= 0)
    		return str.substring(0, index);
    	else
    		return str;
    }

	/**
	 * Counts active dishes with the same filter queryDishes uses and turns the count into a number
	 * of pages. PY matches the spelling column and CH the dish name. DISHED keeps dishes already
	 * ordered on the current table with no bill number and no parent row. SPECIAL uses posData's
	 * subquery, and any other type filters by posData.currentTypeNo, ignoring condition.
	 */
	public int countPages(String menuType, String condition) {
		// Doubling single quotes lets the text sit inside the quoted SQL LIKE literals below.
		String pattern = condition == null ? null : condition.replace("'", "''");
		String sql = "SELECT count(*) FROM pos_bt_dish WHERE ch_stopflag = 'N' ";
		if (menuType.equals("PY"))
			sql = sql + " and vch_spell LIKE '%" + pattern + "%'";
		else if (menuType.equals("CH"))
			sql = sql + " and vch_dishname LIKE '%" + pattern + "%'";
		else if (menuType.equals("DISHED"))
			sql = sql + " and exists (select ch_dishno from pos_u_orderdish where ch_billno is null and parentid is null and pos_u_orderdish.ch_tableno='" + posData.tableNo + "' and pos_u_orderdish.ch_dishno = pos_bt_dish.ch_dishno)";
		else if (menuType.equals("SPECIAL"))
			sql = sql + " and exists (" + posData.buildSpecialQuery() + ")";
		else
			sql = sql + " and ch_dish_typeno='" + posData.currentTypeNo + "'";
		int count = posData.queryInt(sql);
		// Ceiling division by the page size: 25 dishes with 12 per page gives ceil(2.083) = 3
		// pages, and 0 dishes gives 0.
		return new Double(Math.ceil(count / (posData.pageCount * 1.0))).intValue();
	}

	public Cursor queryDishes(int pageIndex, String menuType, String condition) {
		String pattern = condition == null ? null : condition.replace("'", "''");
		// flowid is -2 for rows of the DISHED listing and -1 otherwise. The price column is chosen
		// by appending posData.priceKind to num_price and aliasing it as price.
		String sql = "SELECT ch_dishno as _id," + ((menuType.equals("DISHED")? "-2" : "-1")) + " as flowid," +
			         "vch_dishname,ch_suitflag,num_price" + posData.priceKind + " as price," +
			         "ch_dish_unitno,ch_saleflag,ch_curflag,ch_dish_seriesno,ch_dish_typeno FROM pos_bt_dish WHERE ch_stopflag = 'N' ";
		if (menuType.equals("PY"))
			sql = sql + " and vch_spell LIKE '%" + pattern + "%'";
		else if (menuType.equals("CH"))
			sql = sql + " and vch_dishname LIKE '%" + pattern + "%'";
		else if (menuType.equals("DISHED"))
			sql = sql + " and exists (select ch_dishno from pos_u_orderdish where ch_billno is null and parentid is null and pos_u_orderdish.ch_tableno='" + posData.tableNo + "' and pos_u_orderdish.ch_dishno = pos_bt_dish.ch_dishno)";
	    else if (menuType.equals("SPECIAL")) 
	    	sql = sql + " and exists (" + posData.buildSpecialQuery() + ")";
		else {
			sql += " and ch_dish_typeno='" + posData.currentTypeNo + "'";
		}
		// A pageIndex of -1 returns every matching row; otherwise the limit takes offset,count, so
		// page 2 at 12 per page reads "limit 24,12".
		if (pageIndex == -1)
			sql += " order by _id";
		else
			sql += " order by _id limit " + pageIndex * posData.pageCount + "," + posData.pageCount;
		return posData.rawQuery(sql);
    }
    
    /**
     * These two listener instances are shared by every dish grid page that loadMenu adds.
     */
    public View.OnTouchListener pageTouchListener = new GridTouchListener(this);
    
    public AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(this);
    
    /**
     * Returns null when the page has no rows, after closing its cursor; otherwise the cursor stays
     * open as the adapter's data and the column count comes from posData.lineCount.
     */
    public GridView createDishGrid(int pageIndex, String menuType, String condition) {
		GridView gridView = new GridView(this);
		Cursor menuCursor = queryDishes(pageIndex, menuType, condition);
		if (menuCursor.getCount() == 0) {
			menuCursor.close();
			gridView = null;
		} else {
		    CustMenuAdapter menuAdapter = new CustMenuAdapter(this, posData, R.layout.list_cust_menu, menuCursor,
		    			new String[] {"vch_dishname"},
		                new int[] {R.id.list_cust_meno});
		    menuAdapter.setImageHeight(posData.imageHeight);
		    gridView.setAdapter(menuAdapter);
			gridView.setNumColumns(posData.lineCount);
			gridView.setBackgroundColor(Color.rgb(236, 236, 236));
		}
		return gridView;
	}
    
    //在菜单按指定分类显示出来
	public void loadMenu(String menuType, String condition) {
		// The scroll menu is bound before the early return, so it is bound even when the listing
		// is unchanged.
		menuState.bindScrollMenu(scrollMenu);
		// Both the kind and the condition are compared. clearMenuGrid resets the stored code to
		// "", which forces the next call to redraw.
		if (condition.equals(menuState.getMenuCode()) && menuType.equals(menuState.getMenuKind()))			//如果菜单已显示了，不重新显示
			return;
		// The old pages are removed before the new listing's kind and code are stored.
		clearMenuGrid();
		menuState.setMenuCode(condition);
		menuState.setMenuKind(menuType);
		pageCount = countPages(menuType, condition);
		// Only page 0 is built here; when there is more than one page, DishPageLoadTask fills in
		// the rest in the background.
		GridView menuGrid = createDishGrid(0, menuType, condition);
		if (menuGrid != null) {
			scrollMenu.addView(menuGrid);
			menuGrid.setOnTouchListener(pageTouchListener);
			menuGrid.setOnItemClickListener(itemClickListener);
			// Bound again after the first grid is added, so menuState sees the new child.
			menuState.bindScrollMenu(scrollMenu);
		}
		// Every new listing starts on the first screen, matching the "1/N" label below.
		scrollMenu.setCurrentScreenIndex(0);
		((TextView) findViewById(R.id.cust_menu_page)).setText("1/" + pageCount + "  ");
		if (pageCount > 1) {
			DishPageLoadTask pageLoader = new DishPageLoadTask(this, menuType, condition);
			pageLoader.execute();
		}
	}
	
	public void showBigImage(String dishNo) {
		// Does nothing while the big image is already showing, and returns silently when the dish
		// has no image file or blob.
		if (bigImageLayout.getVisibility() == View.GONE) {
			Bitmap bitmap;
			// posData.fileMenuImage chooses between a bitmap loaded by dish number and image bytes
			// from the database decoded here.
			if (posData.fileMenuImage) {
				bitmap = posData.loadBitmap(dishNo);
				if (bitmap == null)
					return;
			}
			else {
				byte[] imageData = posData.getDishImage(dishNo);
				if (imageData == null)
					return;
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}
			ImageView bigImageView = (ImageView) findViewById(R.id.cust_img_menu);
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();	
			int screenHeight = display.getHeight();
			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();
			// The two axes scale separately to fill the screen: an 800x480 screen and a 400x300
			// image give scaleX 2.0 and scaleY 1.6, so the aspect ratio can change.
			float scaleX = (float) (screenWidth) / imageWidth;
			float scaleY = (float) (screenHeight) / imageHeight;
			imageMatrix = new Matrix();
			// Both matrices restart from the fitted scale, so a later drag in onTouch begins from
			// the fitted image and not a previous pan.
			savedMatrix = new Matrix();
			imageMatrix.postScale(scaleX, scaleY);
			savedMatrix.postScale(scaleX, scaleY);
			bigImageView.setImageMatrix(imageMatrix);
			startPoint.set(0, 0);
			bigImageView.setImageBitmap(bitmap);
			custLayout.setVisibility(View.VISIBLE);
			bigImageLayout.setVisibility(View.VISIBLE);
			// Model 3 hides the page layout over the image, and model 1 hides the numeric layout
			// beneath it.
			if (posData.model == 3) //顾客点菜模式下，不显示小图
				bigImagePageLayout.setVisibility(View.GONE);
			else if (posData.model == 1)
				numLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Guard that keeps showInputDialog and showCodeDialog from stacking dialogs; while it is true,
	 * both ignore further calls. onKeyDown clears it when leaving the page view.
	 */
	public boolean dialogShowing = false;

    public void showInputDialog(String title, int inputMode) {
    	if (dialogShowing == false) {
        	dialogShowing = true;
        	InputDialog inputDialog = new InputDialog(this, posData, title, inputMode,
        			                new CommandInputListener(this));
        	inputDialog.setOnKeyListener(new BackKeyListener(this));
        	inputDialog.show();
    	}
    }
    
    public void showCodeDialog(String inputCode, int optionMode) {
    	if (dialogShowing == false) {
    		dialogShowing = true;
    		MenuSelectDialog codeDialog = new MenuSelectDialog(this, posData, inputCode, optionMode,
                        new CancelReasonListener(this));
    		codeDialog.setOnKeyListener(new BackKeyDismissListener(this));
    		codeDialog.show();
    	}
    }
    
    //61：点菜页面，62：选台页面，63：顾客点菜页面，65：数字点菜页面，其它：欢迎页面
    public void showPage(int pageCode) {
    	// Every page layout is hidden first, so exactly the one chosen below becomes visible; the
    	// welcome drawable is dropped while hidden and set again only when the welcome page is
    	// shown.
    	custLayout.setVisibility(View.GONE);
    	menuLayout.setVisibility(View.GONE);
    	tableLayout.setVisibility(View.GONE);
    	welcomeLayout.setVisibility(View.GONE);
        welcomeLayout.setBackgroundDrawable(null);
    	numLayout.setVisibility(View.GONE);
    	bigImageLayout.setVisibility(View.GONE);
		bigImagePageLayout.setVisibility(View.GONE);
		if (posData.userName.length() <= 0) {
			((TextView) findViewById(R.id.main_txt_oppname)).setText("登录后才能通讯");	
		}
		// In model 3, any request made while the table page (62) is current is turned into the
		// customer page (63).
		if (posData.model == 3) {
		   if (screenState == 62)
		        pageCode = 63;
		}
		if (pageCode == 61) {
			// Order rows that already have a bill number are deleted before the order list is
			// refreshed.
			posData.execute("delete from pos_u_orderdish where ch_billno is not null");
			posData.refreshOrderList(this, dishList);
			((Button) findViewById(R.id.dish_btn_printmemo)).setText("口味");
			// The first visit loads series through a background task; later visits reload the grid
			// from posData.
			if (seriesGrid.getCount() == 0) {
			   DishLoadTask loadTask = new DishLoadTask(this, posData);
			   loadTask.execute();			
			}
			else
			   posData.loadSeries(this, seriesGrid);
			Button tableBtn = (Button) findViewById(R.id.dish_btn_exit);
			// The table name is read from the current row of the table actions and shown on the
			// exit button.
			posData.tableName = tableActions.getColumnValue("vch_tablename");
			tableBtn.setText(posData.tableName);
			posData.loadDishesByType(this, custMenuGrid, "");
			menuLayout.setVisibility(View.VISIBLE);
			tableLayout.setVisibility(View.GONE);
			menuLayout.setVisibility(View.VISIBLE);
		} else if (pageCode == 62) {
			((TextView) findViewById(R.id.main_txt_custltd)).setText(posData.companyName);			
			posData.loadTables(this, tableGrid, "");
			tableLayout.setVisibility(View.VISIBLE);	
		} else if (pageCode == 65) {
			((TextView) findViewById(R.id.num_txt_custname)).setText(posData.companyName);
			// Table settings and labels are refreshed before the order list is redrawn for the
			// numeric page.
			posData.loadTableSettings();
			tableActions.refreshTableLabels();
			posData.execute("delete from pos_u_orderdish where ch_billno is not null");
			posData.refreshOrderList(this, dishList);
			numInput.requestFocus();
			numLayout.setVisibility(View.VISIBLE);
			ImageView dishImage = (ImageView) numLayout.findViewById(R.id.num_img_dish);
			dishImage.setOnClickListener(new TagClickListener(this));
		} else if (pageCode == 63) {
			posData.loadTableSettings();
			scrollMenu.textColor = posData.menuTextColor;
			// custNoService decides whether the login button or the open-table button is shown,
			// and whether the present and favourable buttons are available.
			if (posData.custNoService) {
				findViewById(R.id.cust_btn_login).setVisibility(View.GONE);
				findViewById(R.id.cust_btn_opentbl).setVisibility(View.VISIBLE);
				custDishLayout.findViewById(R.id.dish_btn_present).setVisibility(View.GONE);
				custDishLayout.findViewById(R.id.dish_btn_favourable).setVisibility(View.GONE);
			}
			else {
			   View aButton = findViewById(R.id.cust_btn_login);
			   aButton.setVisibility(View.VISIBLE);
			   if (posData.userName.length() > 0)
			      ((Button) aButton).setText(posData.userName);
			   else
			      ((Button) aButton).setText("登录系统");
			   findViewById(R.id.cust_btn_opentbl).setVisibility(View.GONE);
			   custDishLayout.findViewById(R.id.dish_btn_present).setVisibility(View.VISIBLE);
			   custDishLayout.findViewById(R.id.dish_btn_favourable).setVisibility(View.VISIBLE);
			}
			((TextView) findViewById(R.id.cust_txt_custname)).setText(posData.companyName);
			TextView tableNoText = (TextView) findViewById(R.id.cust_txt_tblno);
			if (posData.tableNo.length() > 0)
			   tableNoText.setText(posData.tableNo);
			else
			   tableNoText.setText("未选");
			((TextView) findViewById(R.id.cust_txt_tblname)).setText(posData.tableName);
			if (posData.singleClickMenu)
				searchEdit.setHint("单击图片加菜");
			else
				searchEdit.setHint("双击图片加菜");
			((TextView) findViewById(R.id.cust_txt_person)).setText(String.valueOf(posData.guestCount));
			custLayout.setVisibility(View.VISIBLE);
			// Arriving from the welcome page (64) shows the scroll menu and hides the dish panel.
			if (screenState == 64) {
			   scrollMenu.setVisibility(View.VISIBLE);	
			   custDishLayout.setVisibility(View.GONE);
			}
		} else {
	        setWelcomeBackground();
	    	welcomeLayout.setVisibility(View.VISIBLE);
		}
		// Stored last, so the checks above still see the page being left.
		screenState = pageCode;	
	}
	
	public void initDishList() {
		// The order list view depends on the mode. posData.listView is given the same view so both
		// refer to one list.
		if (posData.model == 3)
			dishList = (ListView) findViewById(R.id.cust_lv_dish);
		else if (posData.model == 2)
			dishList = (ListView) findViewById(R.id.dish_lv_dish);
		else
			dishList = (ListView) findViewById(R.id.num_lv_dish);
		posData.listView = dishList;
		dishList.setOnItemClickListener(menuHandler.dishItemClickListener);
		dishList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// menuGestures is created here, together with the list's touch listener that uses it.
		menuGestures = new GestureDetector(new MenuGestureListener(this));
		dishList.setOnTouchListener(new OrderListTouchListener(this));
	}
	
	/**
	 * The first type in series-then-type order becomes posData.currentTypeNo; with no types,
	 * currentTypeNo and the adapter are left as they were.
	 */
	public void loadDishTypes() {
		Cursor cursor = posData.rawQuery
	        ("select ch_dish_typeno as _id,vch_dish_typename from pos_bt_dish_type order by ch_dish_seriesno,ch_dish_typeno");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			posData.currentTypeNo = cursor.getString(0);
		    ZebraListAdapter typeListAdapter = new ZebraListAdapter(this, R.layout.list_cust_menutype, cursor,
		             new String[] {"vch_dish_typename"},	new int[] {R.id.list_cust_menu_typename});
		    typeList.setAdapter(typeListAdapter);
		}
		// Model 3 shows the menu for that type at once; other models load dishes through
		// DishLoadTask.
		if (posData.model == 3) //顾客点菜模式下直接显示菜单
			loadMenu("ALL", posData.currentTypeNo);
		else {
			DishLoadTask loadTask = new DishLoadTask(this, posData);
			loadTask.execute();			
		}
	}
		
	//删除所有显示在scrollMenu中的菜单，释放所有资源
	public void clearMenuGrid() {
		// Removes index 0 until empty, which works whatever the number of pages.
		while (scrollMenu.getChildCount() > 0) {
			scrollMenu.removeViewAt(0);
		}
		menuState.setMenuCode(""); //设置为没显示
		// Asks the runtime to collect the removed pages and their views.
		System.gc();
	}
	
	public void showCheckoutDialog() {
		// Hides the keyboard first, which also resets the search text or query label.
		hideKeyboard();
		int unsentCount = menuHandler.countUnsentDishes();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
	    setDialogIcon(builder);
		//有未落单的菜时，不能结账或退出
		if ((unsentCount > 0) && (posData.custNoService)) { 
			if (posData.tableNo.length() < 1) {
			    showMessage("请选择要操作的台");
			    return;	
			}
			builder.setTitle("您的菜式未落单，不能确认结帐或退出。");
			builder.setPositiveButton("确定", new NoOpClickListener(this));
		}
		else {
		   // Model 3 gets a generic prompt and an extra exit-ordering button; other models get a
		   // pre-print prompt naming the table number and name.
		   if (posData.model == 3)
		      builder.setTitle("   请您选择要进行的操作。    ");
		   else
		      builder.setTitle("   请确定要预打" + posData.tableNo + "-" + posData.tableName + "结帐单？");
		   builder.setPositiveButton("确认结帐", new CheckoutClickListener(this));
		   if (posData.model == 3)
		      builder.setNeutralButton("退出点餐", new ExitOrderingListener(this));
		   builder.setNegativeButton("返回", new DismissClickListener(this));
		}
		posData.showDialog(builder);
	}

	public void showLoginDialog() {
		// A logged-in user gets logout, exit and cancel choices; otherwise the credentials dialog
		// opens in input mode 1.
		if (posData.userName.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
            setDialogIcon(builder);
			builder.setTitle("当前的操作用户是：" + posData.userName + "，请选择你的操作？");
			builder.setPositiveButton("注销用户", new LoginResetDialogListener(this));
			builder.setNeutralButton("退出系统", new ExitDialogListener(this));
			builder.setNegativeButton("取消", new EmptyDialogListener(this));
			posData.showDialog(builder);
		}
		else
		   showInputDialog("请输入用户名及密码", 1);
	}
	
    public void hideKeyboard() {
		// Uses dishList's window token, so it needs initDishList to have run.
		InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(dishList.getWindowToken(), 
	            InputMethodManager.HIDE_NOT_ALWAYS);
		if (posData.model == 3)
		   searchEdit.setText("");
		else
		   queryButton.setText("查询");		
    }
    
    public void onClick(View view) {
    	switch (view.getId()) {
    	   case R.id.welcome_vege:
    		   // The start page depends on the model: 3 opens customer ordering, 2 table
    		   // selection, and others the numeric page.
    		   if (posData.model == 3)
    			   showPage(63);
    		   else if (posData.model == 2)
    			   showPage(62);
    		   else
    			   showPage(65);
    		   break;
    	   case R.id.welcome_downdata:
    		   new DownloadDialog(this, posData).show();
    		   break;
    	   case R.id.welcome_systemset:
    		   showInputDialog("输入设置密码", 17);
    		   break;
    	   case R.id.welcome_exit:
    		   // Ends the whole process at once rather than only finishing the activity.
    		   android.os.Process.killProcess(android.os.Process.myPid());
    		   break;
    	   default:
    		   break;
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//禁止屏幕竖着使用
		Display display = getWindowManager().getDefaultDisplay();  
        int width = display.getWidth();  
        int height = display.getHeight();  
        // Runs only when the display is taller than wide; it requests landscape if the
        // configuration says portrait and portrait otherwise, and any exception is swallowed.
        if (width < height) {
            try {
                if (this.getResources().getConfiguration().orientation 
                         == Configuration.ORIENTATION_PORTRAIT) { 
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
                }
                else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
                } 
            } catch (Exception e) { }
        }  
        TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
    	// posData is the state held by the application object; it is given this activity as its
    	// context before any screen is built.
    	posData = ((BYCYApp) this.getApplication()).getState();
    	posData.activityContext = this;
        // The no-title feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);         
        setContentView(R.layout.main); 
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int density = dm.densityDpi;  
        int screenWidth = dm.widthPixels;  
        int screenHeight = dm.heightPixels; 
        TextView textVersion = (TextView) findViewById(R.id.welcome_version);
        // Appends the screen size to the version label, for example "(1280X800X160)" for width,
        // height and density dpi.
        textVersion.setText(textVersion.getText() + "(" + screenWidth + "X" + screenHeight + "X" + density + ")");
        seriesGrid = (GridView) findViewById(R.id.dish_gv_series);
        tableLayout = (LinearLayout) findViewById(R.id.layout_table);
        menuLayout = (LinearLayout) findViewById(R.id.layout_menu);
        custLayout = (LinearLayout) findViewById(R.id.layout_cust);
        numLayout = (LinearLayout) findViewById(R.id.layout_num);
        numInput = (EditText) findViewById(R.id.num_ed_input);
        numInput.setInputType(InputType.TYPE_NULL);
        custDishLayout = (LinearLayout) findViewById(R.id.layout_cust_dish);
        bigImageLayout = (RelativeLayout) findViewById(R.id.layout_cust_bigimg);
        bigImagePageLayout = (RelativeLayout) findViewById(R.id.layout_cust_bigimg_page);
        custMainLayout = (LinearLayout) findViewById(R.id.layout_cust_main);
        welcomeLayout = (LinearLayout) findViewById(R.id.layout_welcome);
        bigMenuMemoLayout = (RelativeLayout) findViewById(R.id.layout_bigmenu_menumemo);
        // The controllers must exist before initDishList, which reads
        // menuHandler.dishItemClickListener.
        pageFlipController = new PageFlipController(this);
        tableActions = new TableActions(this);
        menuHandler = new DishOrderController(this);
        
        // The data loader, sync helper, menu pager and three gesture detectors are also ready
        // before any binding or page is shown.
        dataLoader = new ScreenInitializer(this);
        syncHelper = new WifiSyncHelper(this);
        menuState = new MenuPager(this);
        imageGestures = new GestureDetector(new GridDoubleTapListener(this));
        pageGestures = new GestureDetector(new AdapterDoubleTapListener(this));
        scrollGestures = new GestureDetector(new ListDoubleTapListener(this));
        // initDishList runs before the screens are bound, and showPage(64) runs last, taking the
        // welcome branch of showPage.
        setWelcomeBackground();
        initDishList();
        dataLoader.bindCustomerScreen();
        dataLoader.bindMainScreen();
        dataLoader.bindDishScreen();
        showPage(64);
        ImageView pageBtn = (ImageView) findViewById(R.id.cust_page_leftpage); 
        // The page buttons are looked up with null checks, so a layout without them is tolerated.
        if (pageBtn != null)
        	pageBtn.setOnClickListener(new PrevPageClickListener(this));
        pageBtn = (ImageView) findViewById(R.id.cust_page_rightpage);
        if (pageBtn != null)
           pageBtn.setOnClickListener(new NextPageClickListener(this));
    	// Listens for connectivity and Wi-Fi state, scan, network and signal broadcasts; the
    	// receiver is unregistered in onDestroy.
    	IntentFilter aFilter = new IntentFilter();
    	aFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    	aFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    	aFilter.addAction("android.net.wifi.SCAN_RESULTS");
    	aFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
    	aFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
    	aFilter.addAction("android.net.wifi.STATE_CHANGE");
    	aFilter.addAction("android.net.wifi.RSSI_CHANGED");
        registerReceiver(connectivityReceiver, aFilter);
    }
    
    /**
     * Created with the activity, before onCreate registers it.
     */
    BroadcastReceiver connectivityReceiver = new ActionBroadcastReceiver(this);
    
    public void onCustBtnClick(View view) {
    	menuHandler.onCustBtnClick(view);
    }
   
    public void onImageViewClick(View view) {
    	tableActions.onTableButtonClick(view);
    }

	/**
	 * Uses the same app-name check as setWelcomeBackground, but there are only two icons.
	 */
	public void setDialogIcon(AlertDialog.Builder builder) {
        if (this.getString(R.string.app_name).equals("示例点单系统"))
           builder.setIcon(R.drawable.boyou);
        else
           builder.setIcon(R.drawable.boyouo);
    }
	
	public void selectDishAt(MotionEvent event) {
		// Acts only while the page view is hidden; the touch point is mapped to a position in the
		// grid of the current scroll screen.
		if (bigImagePageLayout.getVisibility() == View.GONE) {
			int offsetX = (int) event.getX();
			int offsetY = (int) event.getY();
			GridView menuGrid = (GridView) scrollMenu.getChildAt(scrollMenu.getCurrentScreen());
			if (menuGrid != null) {
				int selPosition = menuGrid.pointToPosition(offsetX, offsetY);
				if (selPosition > -1) {
					// The shown menu pages are removed before the page view opens, and the
					// selected row is still read from the grid afterwards.
					clearMenuGrid();					//在显示菜按钮页面之前，把已显示的菜单页关闭释放
					Cursor cursor = (Cursor)menuGrid.getItemAtPosition(selPosition);
					// _id is the dish number alias set in queryDishes.
					selectedItemId = cursor.getString(cursor.getColumnIndex("_id"));
					bigImagePageLayout.setVisibility(View.VISIBLE);
					custMainLayout.setVisibility(View.GONE);	
					pageFlipController.openPage(selectedItemId);
				}
			}
		}
	}
	
	//获取某个grid的第一个Cursor
	public static Cursor getFirstItemCursor(GridView listView) {
		// Returns null for an empty grid, so callers must check.
		if (listView.getCount() != 0)
		   return (Cursor) listView.getItemAtPosition(0);
	    return null;
	}

	@Override
	public void onDestroy() {
		// The database is closed and the receiver unregistered before the process is killed, so
		// nothing outlives the activity.
		super.onDestroy();
	    posData.closeDatabase();
	    this.unregisterReceiver(connectivityReceiver);
		//把本应用程序杀掉
		android.os.Process.killProcess(android.os.Process.myPid());	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME and BACK are always reported as handled, even when BACK meets an unknown
		// screenState; other keys go to the default handling.
		boolean processed = true;
	    switch(keyCode) { 
	       case KeyEvent.KEYCODE_HOME:
	    	   break;
	       case KeyEvent.KEYCODE_BACK:
	    	   switch (screenState) {
			     // BACK from the ordering page returns to table selection.
			     case 61: {
		    	  showPage(62);
			      break;	    		
		       }
		       case 62: {
		    	  // From table selection, model 3 goes to the customer page and others go to the
		    	  // welcome page.
		    	  if (posData.model == 3)
		    	     showPage(63);
		    	  else
		    	     showPage(64);
			      break;	    		
		       }
			       case 63: {
			    	   // The customer page unwinds one layer per press: page view back to the menu
			    	   // (reloaded for the current type), then big image back to the page view,
			    	   // then the main button action.
			    	   if (bigImagePageLayout.getVisibility() == View.VISIBLE) {
			    		   dialogShowing = false;
						   loadMenu("ALL", posData.currentTypeNo);
						   pageFlipController.releasePage();
			    	   }
			    	   else if (bigImageLayout.getVisibility() == View.VISIBLE) {
			    		   bigImageLayout.setVisibility(View.GONE);
			    		   bigImagePageLayout.setVisibility(View.VISIBLE);
			    	   }
			    	   else
			    	      onCustBtnClick(findViewById(R.id.cust_btn_maingui));
		    	   }
		    	   break;
			     case 64: 
		    	   finish();
			       break;
			     case 65: {
		    	   // The numeric page closes a big image first; otherwise it returns to the
		    	   // welcome page.
		    	   if (bigImageLayout.getVisibility() == View.VISIBLE) {
		    		   custLayout.setVisibility(View.GONE);
		    		   bigImageLayout.setVisibility(View.GONE);
		    		   numLayout.setVisibility(View.VISIBLE);
		    	   }
		    	   else
		    	      showPage(64);
		    	   break;
		       }
			     default:
			       break;
	    	   }
	    	   break;
	       default:
				processed = super.onKeyDown(keyCode, event);
	    	   break;
	    }
	    return processed;
	}
	
	public void onNumModelClick(View view) {
		NumPadHandler.handleNumPad(this, view);
	}
	
    @Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageView imageView = (ImageView) view;   
		switch (event.getAction() & MotionEvent.ACTION_MASK) {   
		    case MotionEvent.ACTION_DOWN:   
		    	savedMatrix.set(imageMatrix);
		    	startPoint.set(event.getX(), event.getY());
		        touchMode = DRAG;   
		        break;   
		    case MotionEvent.ACTION_POINTER_DOWN:   
	            startDistance = spacing(event);   
	            // Zoom starts only when the fingers are more than 10 px apart, keeping the divisor
	            // away from zero.
	            if (startDistance > 10f) {   
	               savedMatrix.set(imageMatrix);   
	               midpoint(midPoint, event);   
	               touchMode = ZOOM;
	            }   
		    	break;
		    case MotionEvent.ACTION_UP:
		    // Lifting any finger ends the gesture, so one finger left down does not resume a drag.
		    case MotionEvent.ACTION_POINTER_UP:
		        touchMode = NONE;   
		        break;   
		    case MotionEvent.ACTION_MOVE:  
	            if (touchMode == DRAG) {   
	               imageMatrix.set(savedMatrix);  
	               float offsetX = event.getX() - startPoint.x;
	               float offsetY = event.getY() - startPoint.y;
	               imageMatrix.postTranslate(offsetX, offsetY);   
	            }   
	            else if (touchMode == ZOOM) {   
	               float newDist = spacing(event);   
	               // Moves at 10 px or closer are skipped and keep the last scale.
	               if (newDist > 10f) {   
	                  imageMatrix.set(savedMatrix);   
	                  float scale = newDist / startDistance;   
	                  imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);   
	               }   
	            }   
	            break;
		    default:
		        break;
		}
	    // The matrix is applied on every event and the event is passed to the double-tap detector;
	    // returning true keeps the rest of the gesture coming to this view.
	    imageView.setImageMatrix(imageMatrix);
	    imageGestures.onTouchEvent(event);
		return true;
	}	

    public void onbtnClick(View view) {
    	menuHandler.onbtnClick(view);
    }
}
