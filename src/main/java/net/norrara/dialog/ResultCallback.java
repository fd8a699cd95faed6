/*
 * Receiver for dialog outcomes: onResult gets the dialog mode and a result string, and showMessage
 * takes a status text.
 */
package net.norrara.dialog;

public interface ResultCallback {
	void onResult(int dialogType, String result);
	public void showMessage(String text);
}
