/*
 * Shows a dialog of checkboxes and buttons that fills activity.selectedDishes with download
 * entries and starts a sync. Each download method first clears the list, so only the entries of
 * the latest request are sent. It then adds its entries in a fixed order and calls startDataSync.
 * onCreate must set the content view before the checkboxes and buttons can be found.
 * DownloadButtonListener calls these methods and closes the dialog afterwards.
 */
package net.norrara.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import net.norrara.bycy.PosDatabase;
import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;

/**
 * Queues download requests in activity.selectedDishes and sends them with
 * syncHelper.startDataSync(activity, 1, false).
 */
public class DownloadDialog extends Dialog {

	/**
	 * This object supplies selectedDishes, syncHelper and deviceId, which the download methods
	 * use.
	 */
	StartActivity activity;
	/**
	 * Only adjustDialog is called on this settings object here.
	 */
	PosDatabase settings;

	public DownloadDialog(StartActivity activity, PosDatabase posData) {
		super(activity);
		this.activity = activity;
		this.settings = posData;
	}

	/**
	 * Queues the single IMGUPDATE entry in place of whatever was queued before.
	 */
	public void downloadImageUpdate() {
		activity.selectedDishes.clear();
		activity.selectedDishes.add("-2#%IMGUPDATE#%");
		activity.syncHelper.startDataSync(activity, 1, false);
	}

	/**
	 * Works the same as downloadImageUpdate but queues the IMGUPDATEALL entry.
	 */
	public void downloadAllImages() {
		activity.selectedDishes.clear();
		activity.selectedDishes.add("-2#%IMGUPDATEALL#%");
		activity.syncHelper.startDataSync(activity, 1, false);
	}

	/**
	 * Always queues the company entry, then adds one entry for each checked box, in the order the
	 * boxes are read below. With no box checked, only the company entry is sent. Each checkbox is
	 * looked up in the dialog's content view, so this method must run after onCreate.
	 */
	public void downloadSelectedBaseData() {
		activity.selectedDishes.clear();
		activity.selectedDishes.add("-2#%COMPANYNAME#%BASEDATA#%");
		CheckBox view = (CheckBox) findViewById(R.id.down_check_tabletype);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%TABLETYPE#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_table);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%TABLE#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_menu);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%MENU#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_menu_series);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%SERIES#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_menu_type);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%TYPE#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_menu_suit);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%SUIT#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_menu_suit_change);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%SUITCHANGE#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_print_memo);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%PRINTMEMO#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_print_type);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%PRINTTYPE#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_dish_unit);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%DISHUNIT#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_dish_spec);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%DISHSPEC#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_operator);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%OPERATOR#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_waiter);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%WAITER#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_present);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%PRESENT#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_special);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%SPECIAL#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_favourable);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%FAVOURABLE#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_dish_barcode);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%DISHBARCODE#%BASEDATA#%");
		view = (CheckBox) findViewById(R.id.down_check_reason);
		if (view.isChecked())
			activity.selectedDishes.add("-2#%REASON#%BASEDATA#%");
		if (activity.selectedDishes.size() > 0) {
			activity.syncHelper.startDataSync(activity, 1, false);
		}
	}

	/**
	 * Queues all 19 table entries with the company entry first and reads no checkboxes. It ends
	 * with an UPDATETIME entry that carries activity.deviceId, giving 20 entries in all.
	 */
	public void downloadAllBaseData() {
		activity.selectedDishes.clear();
		activity.selectedDishes.add("-2#%COMPANYNAME#%BASEDATA#%");
		activity.selectedDishes.add("-2#%TABLETYPE#%BASEDATA#%");
		activity.selectedDishes.add("-2#%TABLE#%BASEDATA#%");
		activity.selectedDishes.add("-2#%MENU#%BASEDATA#%");
		activity.selectedDishes.add("-2#%SERIES#%BASEDATA#%");
		activity.selectedDishes.add("-2#%TYPE#%BASEDATA#%");
		activity.selectedDishes.add("-2#%SUIT#%BASEDATA#%");
		activity.selectedDishes.add("-2#%SUITCHANGE#%BASEDATA#%");
		activity.selectedDishes.add("-2#%PRINTMEMO#%BASEDATA#%");
		activity.selectedDishes.add("-2#%PRINTTYPE#%BASEDATA#%");
		activity.selectedDishes.add("-2#%DISHUNIT#%BASEDATA#%");
		activity.selectedDishes.add("-2#%DISHSPEC#%BASEDATA#%");
		activity.selectedDishes.add("-2#%OPERATOR#%BASEDATA#%");
		activity.selectedDishes.add("-2#%WAITER#%BASEDATA#%");
		activity.selectedDishes.add("-2#%PRESENT#%BASEDATA#%");
		activity.selectedDishes.add("-2#%SPECIAL#%BASEDATA#%");
		activity.selectedDishes.add("-2#%FAVOURABLE#%BASEDATA#%");
		activity.selectedDishes.add("-2#%DISHBARCODE#%BASEDATA#%");
		activity.selectedDishes.add("-2#%REASON#%BASEDATA#%");
		// Example: a deviceId of "A1" yields "-2#%UPDATETIME#%BASEDATA#%A1#%".
		activity.selectedDishes.add("-2#%UPDATETIME#%BASEDATA#%"
				+ activity.deviceId + "#%");
		activity.syncHelper.startDataSync(activity, 1, false);
	}

	/**
	 * A button missing from the layout is skipped, so the layout may leave out any of the bound
	 * buttons.
	 */
	public void bindButton(int id, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because bindButton looks the buttons up in it.
		setContentView(R.layout.downbasedata);
		settings.adjustDialog(this);
		setTitle("基础数据下载");
		// One listener serves all six buttons and tells them apart by view id.
		DownloadButtonListener listener = new DownloadButtonListener(this);
		setCancelable(true);
		bindButton(R.id.down_btn_down, listener);
		bindButton(R.id.down_btn_alldown, listener);
		bindButton(R.id.down_btn_exit, listener);
		bindButton(R.id.down_btn_down_img, listener);
		bindButton(R.id.down_btn_down_imgupdate, listener);
		bindButton(R.id.down_btn_downcompany, listener);
	}

}
