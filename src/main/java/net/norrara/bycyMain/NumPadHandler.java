/*
 * Turns keypad presses into edits of the dish code held in numInput. Each press reads the current
 * text and changes it by key: it appends a tag or dot, deletes the last character, clears the text
 * or submits it. If text remains, it looks up pos_bt_dish for an exact code match to fill the
 * preview labels and image in numLayout. It then writes the text back and focuses the field. The
 * ok key adds the matching dish to the order and clears the code, while the exit key returns
 * before the write-back.
 */
package net.norrara.bycyMain;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.norrara.bycy.R;

public class NumPadHandler {

    /**
     * The id of v selects the case. Any id not listed is taken as a digit or letter key whose tag
     * holds the text to append.
     */
    public static void handleNumPad(StartActivity activity, View v) {
	// Get current input
	String inputCode = activity.numInput.getText().toString();
	// switch pressed number or symbol or letter
	switch (v.getId()) {
	case R.id.num_ok:
	    // if length==0, exit
	    if (inputCode.length() == 0)
		return;
	    // if number is invalid, exit
	    int numberCount = activity.posData.queryInt(
		    "select count(*) from pos_bt_dish where ch_dishno = '" + escapeSql(inputCode) + "'");
	    // Requires a dish with exactly this code; a part of a code is rejected.
	    if (numberCount != 1) {
		activity.showMessage("菜式编码不存在或存在多条菜式，不能操作");
		return;
	    }
	    // Add to order
	    String dishNumber = inputCode;
	    activity.posData.getOrderAdapter(activity.dishList).selectView(null, -1);
	    // The price is looked up with the spec key 默认, not a unit the user picked.
	    double dishPrice = activity.posData.getSpecialPrice(dishNumber, "默认");
	    String dishName = activity.posData
		    .queryString("select vch_dishname from pos_bt_dish where ch_dishno='" + escapeSql(dishNumber) + "'");
	    activity.menuHandler.addDishByName(dishNumber, dishName, dishPrice);
	    // Reset
	    inputCode = "";
	    // inputCode is now empty, so the preview lookup below is skipped and numInput is cleared.
	    break;

	case R.id.num_minus:
	    // The minus key changes nothing, but it still reruns the preview and the write-back.
	    break;

	case R.id.num_ac:
	    inputCode = "";
	    break;

	case R.id.num_c:
	    // Backspace. On empty text nothing happens, which avoids substring(0, -1).
	    if (inputCode.length() > 0)
		inputCode = inputCode.substring(0, inputCode.length() - 1);
	    break;

	case R.id.num_dot:
	    // A dot is added even if one is already there. Such a code then finds no match and blanks
	    // the preview.
	    inputCode += ".";
	    break;

	case R.id.num_exit:
	    // Every path of the exit key returns, so the preview refresh and the write-back below
	    // never run for it.
	    int unsentCount = activity.menuHandler.countUnsentDishes();
	    AlertDialog.Builder confirmExit = new AlertDialog.Builder(activity);
	    confirmExit.setCancelable(false);
	    activity.setDialogIcon(confirmExit);
	    // nothing unsent: switch page directly
	    if (unsentCount <= 0) {
		activity.showPage(64);
		return;
	    }
	    // With unsent dishes but no table selected, only a message is shown.
	    if (activity.posData.tableNo.length() < 1) {
		activity.showMessage("请选择要操作的台");
		return;
	    }
	    confirmExit.setTitle("您的菜式未落单，不能确认结帐或退出。");
	    confirmExit.setPositiveButton("确定", new NoOpDialogListener());
	    // Otherwise a non-cancelable notice is shown whose one button does nothing, and the page
	    // does not change.
	    activity.posData.showDialog(confirmExit);
	    return;

	default:
	    // Digit and letter keys carry their text in the view tag. For example, with 12 typed, a
	    // key tagged 3 gives 123.
	    ImageView selectedNumber = (ImageView) v;
	    if (selectedNumber != null)
		inputCode += selectedNumber.getTag().toString();
	    break;
	}
	// refresh current dish details
	if (inputCode.length() > 0) {
	    int numberCount = activity.posData.queryInt(
		    "select count(*) from pos_bt_dish where ch_dishno = '" + escapeSql(inputCode) + "'");
	    // Anything but an existing code blanks every preview field and clears the image tag.
	    if (numberCount != 1) {
		View vi = activity.numLayout.findViewById(R.id.num_txt_code);
		((TextView) vi).setText("编码：" + "");
		vi = activity.numLayout.findViewById(R.id.num_txt_name);
		((TextView) vi).setText("名称：" + "");
		vi = activity.numLayout.findViewById(R.id.num_txt_price);
		((TextView) vi).setText("价格：" + "");
		vi = activity.numLayout.findViewById(R.id.num_txt_meno);
		((TextView) vi).setText("说明：" + "");
		ImageView im = (ImageView) activity.numLayout.findViewById(R.id.num_img_dish);
		im.setImageBitmap(null);
		// The tag is emptied here and set to the code on a match, so the image tag follows the
		// previewed dish.
		im.setTag("");
	    } else {
		// Exact-code lookup. priceKind is appended to num_price to pick the price column.
		String sqlStr = "select ch_dishno,vch_dishname,num_price" + (activity.posData).priceKind
			+ " as price from pos_bt_dish where ch_dishno='"
			+ escapeSql(inputCode)
			+ "'";
		// The count check above means one row is expected. The cursor is closed whether or not
		// moveToFirst succeeds.
		Cursor cur = (activity.posData).rawQuery(sqlStr);
		if (cur.moveToFirst()) {
		    String changed = cur.getString(cur.getColumnIndex("ch_dishno"));
		    View vi = activity.numLayout.findViewById(R.id.num_txt_code);
		    ((TextView) vi).setText("编码：" + changed);
		    changed = cur.getString(cur.getColumnIndex("vch_dishname"));
		    vi = activity.numLayout.findViewById(R.id.num_txt_name);
		    ((TextView) vi).setText("名称：" + changed);
		    // The price shows as Java double text, for example 12.0 rather than 12.
		    changed = "" + cur.getDouble(cur.getColumnIndex("price"));
		    vi = activity.numLayout.findViewById(R.id.num_txt_price);
		    ((TextView) vi).setText("价格：" + changed);

		    changed = activity.posData
			    .queryString("select vch_memo from pos_bt_dish_img_update where ch_dishno='" + escapeSql(inputCode) + "'");
		    vi = activity.numLayout.findViewById(R.id.num_txt_meno);
		    // An empty memo still shows the hint to tap the image to enlarge it.
		    if (changed.length() > 0)
			((TextView) vi).setText("说明：" + changed + "(单击图片放大)");
		    else
			((TextView) vi).setText("说明：" + "单击图片放大");

		    ImageView im = (ImageView) activity.numLayout.findViewById(R.id.num_img_dish);
		    im.setTag(inputCode);
		    // Any exception while loading or decoding is caught and ignored, and the tag stays set
		    // to the code.
		    try {
			byte[] resPic;
			// fileMenuImage picks the source: a bitmap from loadBitmap, or raw bytes from
			// getDishImage. A null result from either shows defaultdish.
			if ((activity.posData).fileMenuImage) {
			    Bitmap bitmap = (activity.posData).loadBitmap(inputCode);
			    if (bitmap != null)
				im.setImageBitmap(bitmap);
			    else
				im.setImageResource(R.drawable.defaultdish);
			} else {
			    resPic = (activity.posData).getDishImage(inputCode);
			    if (resPic != null) {
				// Byte arrays of 10 bytes or fewer are not decoded and show defaultdish.
				if (resPic.length > 10)
				    im.setImageBitmap(
					    BitmapFactory.decodeByteArray(resPic, 0, resPic.length));
				else
				    im.setImageResource(R.drawable.defaultdish);
			    } else
				im.setImageResource(R.drawable.defaultdish);
			}
		    } catch (Exception e) {
		    }
		}
		cur.close();
	    }
	}
	// Reached by every key except exit and the early returns of ok, including a successful ok,
	// which writes back the cleared text.
	activity.numInput.setText(inputCode);
	activity.numInput.requestFocus();
    }

    // Doubles single quotes so typed input stays inside the SQL literal
    private static String escapeSql(String value) {
	// For example, a'b becomes a''b in the query.
	return value.replace("'", "''");
    }

}
