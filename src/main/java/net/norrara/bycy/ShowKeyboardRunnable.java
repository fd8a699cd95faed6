/*
 * Toggles the soft keyboard through the input method service of the InputListView's context,
 * hiding with HIDE_NOT_ALWAYS when the keyboard is shown.
 */
package net.norrara.bycy;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable
    implements Runnable
{

	final InputListView view;

    ShowKeyboardRunnable(InputListView inputlistview)
    {
        view = inputlistview;
    }

    public void run()
    {
        ((InputMethodManager)view.context.getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
