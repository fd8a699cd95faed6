/*
 * Posted task that passes a "no matching data to select" message to the dialog's callback and then
 * cancels the dialog.
 */
package net.norrara.dialog;

class NoSelectionRunnable implements Runnable {
	MenuSelectDialog dialog;
	
	NoSelectionRunnable(MenuSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		dialog.callback.showMessage("没有相对应的数据选择");
		dialog.cancel();
	}
}
