/*
 * Callback that receives the color picked on the color wheel, as an int.
 */
package net.norrara.bycy;

public interface ColorSelectListener {
	public void onColorSelected(int color);
}
