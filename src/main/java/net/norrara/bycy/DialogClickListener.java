/*
 * Positive-button listener for the dialog DataSyncTask shows, holding a reference to that task.
 */
package net.norrara.bycy;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final DataSyncTask syncTask ;
	
	DialogClickListener(DataSyncTask task) {
		syncTask = task ;
	}

	@Override
	public void onClick(DialogInterface dialog , int which) {
		
	}

}
