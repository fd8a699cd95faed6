/*
 * List view that can take keyboard focus and supplies an InputListConnection bound to itself as
 * its input connection. focusAndClear takes focus, empties the collected text and schedules a
 * runnable.
 */
package net.norrara.bycy;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;

public class InputListView extends ListView {
	Context context;
	public String text = "";
	
	public InputListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without touch-mode focusability, requestFocus fails while the device is in touch mode.
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.context = context;
	}
	
	public void focusAndClear() {
		requestFocus();
		text = "";
		Handler handler = new Handler();
		Runnable r = new ShowKeyboardRunnable(this);
		// ShowKeyboardRunnable runs 50 ms later on this thread's looper, after the focus request
		// above.
		handler.postDelayed(r, 50);
	}
	
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttr) {
        return new InputListConnection(this, context, this, true);
    }
}
