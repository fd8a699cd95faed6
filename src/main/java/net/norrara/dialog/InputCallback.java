/*
 * Receives a dialog's result tagged with its mode, or a cancellation notice.
 */
package net.norrara.dialog;

public interface InputCallback {
	public void onConfirm(int mode, String value);
	public void onCancel();
}
