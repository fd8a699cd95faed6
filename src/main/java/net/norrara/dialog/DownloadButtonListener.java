/*
 * Routes each DownloadDialog button by its view id to a download method and then closes the
 * dialog. The company button queues only the company entry and starts the sync itself.
 */
package net.norrara.dialog;

import android.view.View;

import net.norrara.bycy.R;

class DownloadButtonListener implements View.OnClickListener {

	final DownloadDialog dialog;

	DownloadButtonListener(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.down_btn_alldown:
			dialog.downloadAllBaseData();
			dialog.dismiss();
			break;
		case R.id.down_btn_exit:
			// Exit closes through cancel rather than dismiss, so a cancel listener set on the
			// dialog is notified.
			dialog.cancel();
			break;
		case R.id.down_btn_down:
			dialog.downloadSelectedBaseData();
			dialog.dismiss();
			break;
		case R.id.down_btn_down_imgupdate:
			dialog.downloadImageUpdate();
			dialog.dismiss();
			break;
		case R.id.down_btn_downcompany:
			dialog.activity.selectedDishes.clear();
			dialog.activity.selectedDishes.add("-2#%COMPANYNAME#%BASEDATA#%");
			dialog.activity.syncHelper.startDataSync(dialog.activity, 1, false);
			dialog.dismiss();
			break;
		case R.id.down_btn_down_img:
			dialog.downloadAllImages();
			dialog.dismiss();
			break;
		}
	}

}
