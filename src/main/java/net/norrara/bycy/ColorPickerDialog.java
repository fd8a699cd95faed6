/*
 * Shows a ColorWheelView as the dialog's content, starting from the given color. A pick goes
 * through DialogColorListener, which passes it to the caller's listener and then closes the
 * dialog.
 */
package net.norrara.bycy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class ColorPickerDialog extends Dialog{
	private int initialColor;
	ColorSelectListener listener;
	public ColorPickerDialog(Context context, ColorSelectListener listener,int initialColor) {
		super(context);
		this.listener=listener;
        this.initialColor = initialColor;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ColorSelectListener cl=new DialogColorListener(this);
		setContentView(new ColorWheelView(getContext(),cl,initialColor));
        this.setTitle("选择颜色后点击中间点返回");
	}

}
