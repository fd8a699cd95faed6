/*
 * Toggles the soft keyboard through the input view's context. InputListConnection posts this 50 ms
 * after Enter clears the typed text.
 */
package net.norrara.bycy;

import android.view.inputmethod.InputMethodManager;

class DelayedKeyboardShow implements Runnable {
	 
	final InputListConnection connection;

   DelayedKeyboardShow(InputListConnection inputlistconnection)
   {
       connection = inputlistconnection;
   }

   public void run()
   {
       ((InputMethodManager)connection.inputView.context.getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
   }
}
