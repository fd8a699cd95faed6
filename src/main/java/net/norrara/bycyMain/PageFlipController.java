/*
 * Builds and runs a full-screen page-flip view of dish images. openPage creates a PageWidget and
 * two screen-sized RGB_565 bitmaps with canvases. It then queries the current menu's dishes, finds
 * the start dish and loads scaled bitmaps for the previous, current and next pages, wrapping at
 * both ends. PageFlipTouchListener turns the pages on each touch, using loadPageBitmap for the new
 * neighbour and bindDishDetails to fill the name, price and memo labels. releasePage closes the
 * cursor, recycles the bitmaps and shows the main layout again.
 */
package net.norrara.bycyMain;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.norrara.bycy.PageWidget;
import net.norrara.bycy.R;

public class PageFlipController {

	StartActivity activity;
	public PageWidget pageWidget;
	/**
	 * prevBitmap and nextBitmap are the neighbours of the page in shownBitmap. curBitmap is set
	 * only in openPage, so after flips it can point to the same object as another field.
	 */
	Bitmap prevBitmap, curBitmap, nextBitmap, shownBitmap;
	/**
	 * Screen-sized surfaces that are given to pageWidget.setBitmaps. Page images are copied into
	 * them through the canvases below.
	 */
	Bitmap frontBitmap, backBitmap;
	Canvas frontCanvas, backCanvas;
	TextView memoView, priceView, nameView;

	public PageFlipController(Context context) {
		activity = (StartActivity) context;
	}

	/**
	 * Returns null when posi is outside the cursor. That leaves the neighbour slot empty, so the
	 * touch listener refuses to flip that way. Otherwise the image is scaled without filtering to
	 * exactly pageWidth by pageHeight, and the unscaled source is recycled.
	 */
	final Bitmap loadPageBitmap(Cursor cur, int posi) {
		if (!cur.moveToPosition(posi))
			return null;
		Bitmap mBitmap;
		System.gc();
		// The _id column holds the dish number, which is used as the image key.
		String dishNumber = cur.getString(cur.getColumnIndex("_id"));
		// Uses raw bytes from getDishImage when fileMenuImage is off, and loadBitmap
		// otherwise.
		if (!activity.posData.fileMenuImage) {
			byte[] resPic = activity.posData.getDishImage(dishNumber);
			// A missing image falls back to the bundled defaultdish drawable.
			if (resPic == null)
				mBitmap = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.defaultdish);
			else
				mBitmap = BitmapFactory.decodeByteArray(resPic, 0, resPic.length);

			System.gc();
			Bitmap tmpBitmap = Bitmap.createScaledBitmap(mBitmap, pageWidget.pageWidth,
					pageWidget.pageHeight, false);
			// A bitmap already of the page size comes back as it is and stays in use.
			if (tmpBitmap != mBitmap)
				mBitmap.recycle();
			System.gc();
			return tmpBitmap;

		}
		mBitmap = activity.posData.loadBitmap(dishNumber);
		if (mBitmap == null)
			mBitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.defaultdish);
		System.gc();
		Bitmap tmpBitmap = Bitmap.createScaledBitmap(mBitmap, pageWidget.pageWidth,
				pageWidget.pageHeight, false);
		// A bitmap already of the page size comes back as it is and stays in use.
		if (tmpBitmap != mBitmap)
			mBitmap.recycle();
		System.gc();
		return tmpBitmap;
	}

	/**
	 * Moves cur to posi, fills the three labels and returns the dish number, or null if posi is
	 * out of range. Prices come from one row per spec joined through pos_bt_dish_barcode. With no
	 * spec rows, the dish row's own price is shown.
	 */
	final String bindDishDetails(Cursor cur, int posi, TextView nameV,
			TextView priceV, TextView memoV) {
		// get current position and count
		if (!cur.moveToPosition(posi))
			return null;
		// bind current dish details
		nameV.setText(cur.getString(cur.getColumnIndex("vch_dishname")));
		String dishNumber = cur.getString(cur.getColumnIndex("_id"));
		// get current dish units
		String sqlStr = "SELECT b.ch_specid as _id,-3 as flowid,b.vch_specname ,num_price"
				+ activity.posData.priceKind
				+ " as price,'"
				+ escapeSql(dishNumber)
				+ "' as ch_dishno FROM pos_bt_dish_barcode a,pos_bt_dish_spec  b WHERE ( a.ch_specid = b.ch_specid )  and a.ch_dishno ='"
				+ escapeSql(dishNumber) + "'";
		Cursor subCur = activity.posData.rawQuery(
				sqlStr);
		// bind current price and units
		String priceString = "";
		while (subCur.moveToNext()) {
			String unitNo = subCur.getString(subCur
					.getColumnIndex("_id"));
			String unitName = subCur.getString(subCur
					.getColumnIndex("vch_specname"));
			double price = activity.posData.getSpecialPrice(dishNumber, unitNo);
			// A negative getSpecialPrice result falls back to the spec row's own price column.
			if (price < 0)
				price = subCur.getDouble(subCur.getColumnIndex("price"));
			// For example, specs small at 10.0 and large at 15.0 give "  (small)￥10.0
			// (large)￥15.0".
			if (priceString.length() == 0)
				priceString = "  (" + unitName + ")￥" + String.valueOf(price);
			else
				priceString += "  (" + unitName + ")￥" + String.valueOf(price);
		}
		subCur.close();
		if (priceString.length() == 0)
			priceString = "  ￥"
					+ String.valueOf(cur.getDouble(cur.getColumnIndex("price")));
		priceV.setText(priceString);
		// bind current dish memo
		String dishMemo = activity.posData
				.queryString("select vch_memo from pos_bt_dish_img_update where ch_dishno='"
						+ escapeSql(dishNumber) + "'");
		memoV.setText(dishMemo);

		// Also updates the add button for this dish. That call returns at once unless
		// bigImagePageLayout is visible.
		refreshAddButton(dishNumber);

		System.gc();
		return dishNumber;
	}

	/**
	 * Does nothing when no page is open, so any call after the first has no effect.
	 */
	public void releasePage() {
		if (pageWidget != null) {
			// The widget gets null bitmaps before the bitmaps are recycled below.
			pageWidget.setBitmaps(null, null);
			LinearLayout layout = (LinearLayout) activity
					.findViewById(R.id.cust_page_image);
			layout.removeAllViews();
			if (pageWidget.cursor != null)
				pageWidget.cursor.close();
			pageWidget = null;
			System.gc();
			recycleBitmap(prevBitmap);
			recycleBitmap(curBitmap);
			recycleBitmap(nextBitmap);
			// After flips two fields can hold the same bitmap, such as curBitmap and prevBitmap.
			// recycleBitmap skips a bitmap that is already recycled.
			recycleBitmap(shownBitmap);
			recycleBitmap(frontBitmap);
			recycleBitmap(backBitmap);

			prevBitmap = null;
			curBitmap = null;
			nextBitmap = null;
			shownBitmap = null;
			frontBitmap = null;
			backBitmap = null;
			System.gc();

			activity.bigImageLayout.setVisibility(View.GONE);
			activity.bigImagePageLayout.setVisibility(View.GONE);
			activity.custMainLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recycles only a non-null bitmap that is still live, so a bitmap held by two fields is
	 * recycled once.
	 */
	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * DishNumber picks the first page shown. If it is not in the query result, index stays 0 and
	 * the first dish is shown.
	 */
	public void openPage(String DishNumber) {
		System.gc();
		pageWidget = new PageWidget(activity);
		memoView = (TextView) activity.findViewById(R.id.pageImage_meno);
		priceView = (TextView) activity.findViewById(
				R.id.pageImage_price);
		nameView = (TextView) activity.findViewById(R.id.pageImage_name);
		LinearLayout layout = (LinearLayout) activity
				.findViewById(R.id.cust_page_image);
		layout.addView(pageWidget);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		int mw = (int) activity.getResources().getDimension(
				R.dimen.menu_memo_width);
		// The page takes the full display size in pixels.
		pageWidget.pageWidth = w;
		pageWidget.pageHeight = h;

		frontBitmap = null;
		backBitmap = null;

		System.gc();
		// If either bitmap cannot be allocated, a toast is shown and the method returns before the
		// cursor query and the page loading.
		try {
			frontBitmap = Bitmap.createBitmap(pageWidget.pageWidth, pageWidget.pageHeight,
					Bitmap.Config.RGB_565);
			System.gc();
			backBitmap = Bitmap.createBitmap(pageWidget.pageWidth, pageWidget.pageHeight,
					Bitmap.Config.RGB_565);
			System.gc();
		} catch (Exception | OutOfMemoryError e) {
			Toast.makeText(activity, "内存不够，不能分配图片空间", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		frontCanvas = null;
		backCanvas = null;
		frontCanvas = new Canvas(frontBitmap);
		System.gc();
		backCanvas = new Canvas(backBitmap);
		System.gc();

		pageWidget.cursor = null;
		// The dishes of the current menu kind and code form the list to page through. Their _id
		// values are compared with DishNumber.
		pageWidget.cursor = activity.queryDishes(
				-1,
				activity.menuState.getMenuKind(),
				activity.menuState.getMenuCode());
		pageWidget.index = 0;
		int csr = 0;
		// csr counts the rows read, so the zero-based position of the match is csr - 1. For
		// example, a match on the third row sets index 2.
		while (pageWidget.cursor.moveToNext()) {
			csr++;
			String val = pageWidget.cursor.getString(pageWidget.cursor
					.getColumnIndex("_id"));
			if (DishNumber.equals(val)) {
				pageWidget.index = csr - 1;
				break;
			}
		}
		System.gc();
		int prevPosi, nextPosi;
		prevPosi = nextPosi = pageWidget.index;
		prevPosi--;
		// Neighbours wrap around. With 5 dishes and index 0, prev is 4 and next is 1. With one
		// dish both are 0. With no dishes all three loads return null.
		prevPosi = (prevPosi < 0) ? pageWidget.cursor.getCount() - 1 : prevPosi;
		nextPosi++;
		nextPosi = (nextPosi > pageWidget.cursor.getCount() - 1) ? 0 : nextPosi;

		prevBitmap = null;
		nextBitmap = null;
		curBitmap = null;

		prevBitmap = loadPageBitmap(pageWidget.cursor, prevPosi);
		nextBitmap = loadPageBitmap(pageWidget.cursor, nextPosi);
		curBitmap = loadPageBitmap(pageWidget.cursor, pageWidget.index);
		// Both widget slots get frontBitmap until the first touch sets front and back separately.
		pageWidget.setBitmaps(frontBitmap, frontBitmap);
		System.gc();
		// The labels and the touch listener are set up only when the current page loaded.
		if (curBitmap != null) {
			frontCanvas.drawBitmap(curBitmap, 0, 0, null);
			bindDishDetails(pageWidget.cursor, pageWidget.index,
					nameView, priceView, memoView);
			shownBitmap = curBitmap;
			pageWidget.setOnTouchListener(new PageFlipTouchListener(this));
		}
	}

	public void refreshAddButton(String dishNumber) {
		if (activity.bigImagePageLayout.getVisibility() != View.VISIBLE)
			return;
		Button butt = (Button) activity.findViewById(R.id.cust_btn_bigimage_addmenu);
		ImageView img = (ImageView) activity.findViewById(R.id.cust_img_bitimage_ok);
		// Counts the rows for this dish on the order of the currently selected table.
		String sqlStr = "select count(*) from pos_u_orderdish where ch_dishno='"
				+ escapeSql(dishNumber) + "' and ch_tableno='"
				+ escapeSql(activity.posData.tableNo) + "'";
		int deshCount = activity.posData.queryInt(sqlStr);
		// Any order row turns the button into delete and shows cust_img_bitimage_ok. Otherwise the
		// button reads add to menu and the image is hidden.
		if (deshCount > 0) {
			butt.setText("    删除菜式    ");
			img.setVisibility(View.VISIBLE);
		} else {
			butt.setText("    加入菜单    ");
			img.setVisibility(View.GONE);
		}
	}

	// Doubles single quotes so the value stays inside the SQL literal
	private static String escapeSql(String value) {
		// null passes through as null. For example, a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
}
