/*
 * Provides a settings dialog for menu images: page count, line count and image height fields, a
 * double-quantity checkbox, two color pickers and a live preview of the menu colors. Digits are
 * typed through keypad ImageViews handled by KeypadClickListener. That listener writes into the
 * focused field and, on OK, copies the values into settings and saves them. The color buttons set
 * pickTarget and open a ColorPickerDialog, which calls back onColorSelected on this dialog.
 */
package net.norrara.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.norrara.bycy.ColorSelectListener;
import net.norrara.bycy.PosDatabase;
import net.norrara.bycy.R;
import net.norrara.bycyMain.StartActivity;

public class ImageSettingsDialog extends Dialog implements ColorSelectListener {

	StartActivity activity;
	/**
	 * Chooses which color the next onColorSelected writes: 1 means the background, and any other
	 * value (TextColorClickListener sets 2) means the text.
	 */
	int pickTarget;
	PosDatabase settings;

	// 2097152000 (0x7D000000) is added to the background color of the preview
	@Override
	public void onColorSelected(int color) {
		// Both colors are repainted after either one changes, so the preview shows the current
		// pair from settings.
		if (pickTarget == 1)
			settings.menuBackColor = color;
		else
			settings.menuTextColor = color;
		TextView preview = (TextView) findViewById(R.id.btn_imageset_preview);
		preview.setTextColor(settings.menuTextColor);
		preview.setBackgroundColor(2097152000+settings.menuBackColor);
	}
	/**
	 * These fields are set in onCreate and read by AutoFitClickListener and KeypadClickListener.
	 * They are null until onCreate runs.
	 */
	EditText pageCountEdit, lineCountEdit, imageHeightEdit;
	CheckBox doubleQtyCheck;

	public ImageSettingsDialog(StartActivity activity, PosDatabase settings) {
		super(activity);
		this.settings = settings;
		this.activity = activity;
		TextView titleView = (TextView) findViewById(android.R.id.title);
		titleView.setTextSize(25);
	}

	/**
	 * Keys are ImageViews, and ids absent from the layout are skipped.
	 */
	public void bindClick(int id, View.OnClickListener listener) {
		ImageView key = (ImageView) findViewById(id);
		if (key != null) {
			key.setOnClickListener(listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_imageset);
		settings.adjustDialog(this);
		doubleQtyCheck = (CheckBox) findViewById(R.id.chb_DoubleQty);
		// Copies the stored flag into the checkbox; OK in KeypadClickListener copies it back.
		if (settings.doubleQty)
			doubleQtyCheck.setChecked(true);
		else
			doubleQtyCheck.setChecked(false);
		imageHeightEdit = (EditText) findViewById(R.id.ed_imageset_imageheight);
		// With input type TYPE_NULL, digits reach these three fields through the keypad buttons
		// bound at the end of onCreate.
		imageHeightEdit.setInputType(InputType.TYPE_NULL);
		imageHeightEdit.setText(String.valueOf(settings.imageHeight));
		lineCountEdit = (EditText) findViewById(R.id.ed_imageset_linecount);
		lineCountEdit.setInputType(InputType.TYPE_NULL);
		lineCountEdit.setText(String.valueOf(settings.lineCount));
		pageCountEdit = (EditText) findViewById(R.id.ed_imageset_pagecount);
		pageCountEdit.setInputType(InputType.TYPE_NULL);
		pageCountEdit.setText((String.valueOf(settings.pageCount)));
		Button buttonTmp = (Button) findViewById(R.id.btn_imageset_account);
		buttonTmp.setOnClickListener(new AutoFitClickListener(this));

		buttonTmp = (Button) findViewById(R.id.btn_imageset_namebackcolor);
		buttonTmp.setOnClickListener(new BackColorClickListener(this));

		buttonTmp = (Button) findViewById(R.id.btn_imageset_nametextcolor);
		buttonTmp.setOnClickListener(new TextColorClickListener(this));

		buttonTmp = (Button) findViewById(R.id.btn_imageset_namedefcolor);
		buttonTmp.setOnClickListener(new DefaultColorClickListener(this));

		TextView preview = (TextView) findViewById(R.id.btn_imageset_preview);
		preview.setTextColor(settings.menuTextColor);
		preview.setBackgroundColor(2097152000+settings.menuBackColor);
		setTitle("图片设置(重启系统才生效)");
		// One listener takes all 16 keys and tells them apart by view id.
		KeypadClickListener listener = new KeypadClickListener(this);
		setCancelable(true);
		bindClick(R.id.num_0, listener);
		bindClick(R.id.num_1, listener);
		bindClick(R.id.num_2, listener);
		bindClick(R.id.num_3, listener);
		bindClick(R.id.num_4, listener);
		bindClick(R.id.num_5, listener);
		bindClick(R.id.num_6, listener);
		bindClick(R.id.num_7, listener);
		bindClick(R.id.num_8, listener);
		bindClick(R.id.num_9, listener);
		bindClick(R.id.num_c, listener);
		bindClick(R.id.num_ac, listener);
		bindClick(R.id.num_exit, listener);
		bindClick(R.id.num_minus, listener);
		bindClick(R.id.num_ok, listener);
		bindClick(R.id.num_dot, listener);
	}

}
