/*
 * Image view that dims while pressed and returns to full opacity on release or when the touch
 * moves outside its bounds. Click handling is still left to the base class.
 */
package net.norrara.bycy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewButton extends ImageView {
	Context context;

	public ImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();        
        if (action == MotionEvent.ACTION_DOWN) {
        	// ImageView.setAlpha(int) takes 0 to 255, so 100 shows the image at about 39 percent
        	// opacity.
        	this.setAlpha(100);
        }
        if (action == MotionEvent.ACTION_UP) {
       		this.setAlpha(255);
        }        
        float x = event.getX();
        float y = event.getY();
        float width = this.getWidth();
        float height = this.getHeight();                
        // Touch coordinates are relative to the view, so dragging a finger past any edge undims it
        // before ACTION_UP arrives.
        if (x < 0 || y < 0 || x > width || y > height) {
        	this.setAlpha(255);
        }
        return super.onTouchEvent(event);
	}
}
