/*
 * Confirms with the stored user code and password joined by a dot, e.g. "7.999", then dismisses.
 */
package net.norrara.dialog;

class SubmitRunnable implements Runnable {
	final InputDialog dialog;
	SubmitRunnable(InputDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void run(){
		dialog.callback.onConfirm(dialog.mode, dialog.data.userCode + "." + dialog.data.userPass);
		dialog.dismiss();
	}
}
