/*
 * Computes an image height from the menu area height and the page and line counts typed in the
 * dialog. It writes the height to imageHeightEdit and shows the resulting small image size.
 */
package net.norrara.dialog;

import android.view.View;
import android.widget.TextView;

import net.norrara.bycy.R;

class AutoFitClickListener implements View.OnClickListener {
	final ImageSettingsDialog dialog;
	
	AutoFitClickListener(ImageSettingsDialog dialog)
	{
		this.dialog=dialog;
	}

	@Override
	public void onClick(View view) {
		int menuViewHeight = dialog.activity.scrollMenu.getHeight();
		// scrollMenu reports a height of 0 until it has been laid out, so there is nothing to
		// compute from yet.
		if (menuViewHeight == 0)  
			dialog.activity.showMessage("请先进入一次客户界面后再进行设置！");
		else {
			int pageCount, lineCount;
			// Both fields need digits: with an empty one there is nothing to compute from.
			try {
				pageCount = Integer.valueOf(dialog.pageCountEdit
						.getText().toString());
				lineCount = Integer.valueOf(dialog.lineCountEdit
						.getText().toString());
			} catch (NumberFormatException e) {
				dialog.activity.showMessage("数据转换失败，不进行操作");
				return;
			}
			// Runs only when lineCount and pageCount are both nonzero. Example: with height 600,
			// lineCount 4 and pageCount 12, ceil(12/4) = 3 and imageHeight = floor((600 - 4) / 3)
			// = 198. A menu width of 800 then gives 800/4 = 200, shown as 200X198.
			if (lineCount != 0 && (double) pageCount / lineCount != 0){
				int imageHeight = (int) Math.floor((menuViewHeight - lineCount) / (Math
						.ceil((double) pageCount / (double) lineCount)));
				dialog.imageHeightEdit.setText(String
						.valueOf(imageHeight));
				TextView label = (TextView) dialog
						.findViewById(R.id.txt_smallimage_size);
				int width = (int) (Math.ceil(dialog.activity.scrollMenu
						.getWidth() / lineCount));
				int height = imageHeight;
				label.setText("小图大小(需进一次界面才能计算):" + String.valueOf(width)
						+ 'X' + String.valueOf(height));
			}
		}
	}

}
