/*
 * Draws a fixed 200 by 200 pixel hue ring around a filled center disc and turns touches into a
 * color choice. A press outside the disc recolors the disc by the touch angle, interpolated across
 * the colors array. A press that starts and ends inside the disc reports the disc's color to the
 * listener. onTouchEvent and onDraw share startedInCenter and centerSelected to draw a highlight
 * ring while the disc is held.
 */
package net.norrara.bycy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

class ColorWheelView extends View{
	private int centerRadius = 32;
	 /**
	  * The sweep gradient and interpolateColor both space these stops evenly, so the drawn ring
	  * and the picked color agree. The first and last entries are the same value, so angle 0 and a
	  * full turn give one color.
	  */
	 private final int[] colors = new int[] {
            0xffff0000, 0xffff00ff,  0xff0000ff, 0xff00ffff, 0xff00ff00,
            0xffffff00, 0xffff0000
    };
	private Paint ringPaint;
    private Paint centerPaint;
    private boolean startedInCenter;
    private boolean centerSelected;
    private ColorSelectListener listener;
	ColorWheelView(Context context,ColorSelectListener listener,int initialColor) {
		 super(context);
		 this.listener = listener;
	     // Centered at 0,0 because onDraw translates the canvas to the view center before drawing.
	     Shader ringShader = new SweepGradient(0, 0, colors, null);
	     ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	     ringPaint.setShader(ringShader);
	     ringPaint.setStyle(Paint.Style.STROKE);
	     ringPaint.setStrokeWidth(32);
	     centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	     centerPaint.setColor(initialColor);
	     centerPaint.setStrokeWidth(5);
		
		 
	}

	 /**
	  * Maps unit in [0,1] onto the array. With seven entries, unit 0.25 gives p = 1.5, so i = 1
	  * and the result lies halfway between colors[1] and colors[2], channel by channel.
	  */
	 private int interpolateColor(int[] colors, float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = lerp(Color.alpha(c0), Color.alpha(c1), p);
        int r = lerp(Color.red(c0), Color.red(c1), p);
        int g = lerp(Color.green(c0), Color.green(c1), p);
        int b = lerp(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }
	 private int lerp(int a, int b, float t) {
	        // Rounds the scaled difference, e.g. lerp(0, 255, 0.5) = round(127.5) + 0 = 128.
	        return Math.round((b - a) * t) + a;
	    }
	 @Override
	    protected void onDraw(Canvas canvas) {
	        // A ring radius of 100 - 16 = 84 with a 32-pixel stroke puts the band between 68 and
	        // 100 from the center, inside the 200-pixel view.
	        float r = 100 - ringPaint.getStrokeWidth() * 0.5f;
	        canvas.translate(100, 100);
	        canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
	        canvas.drawCircle(0, 0, centerRadius, centerPaint);
	        if (startedInCenter) {
	            // The color is saved because setAlpha changes it. Style and color are restored
	            // after the outline so the next draw fills the disc again.
	            int c = centerPaint.getColor();
	            centerPaint.setStyle(Paint.Style.STROKE);
	            if (centerSelected) {
	                centerPaint.setAlpha(0xFF);
	            } else {
	                centerPaint.setAlpha(0x80);
	            }
	            canvas.drawCircle(0, 0,
	            		centerRadius + centerPaint.getStrokeWidth(), centerPaint);
	            centerPaint.setStyle(Paint.Style.FILL);
	            centerPaint.setColor(c);
	        }
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        setMeasuredDimension(200, 200);
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float x = event.getX() - 100;
	        float y = event.getY() - 100;
	        // The offset is 100 because the view is always 200 by 200, so 0,0 becomes its center.
	        boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                startedInCenter = inCenter;
	                if (startedInCenter) {
	                    centerSelected = true;
	                    invalidate();
	                }
	            // There is no break above, so a down outside the disc also runs this branch and
	            // recolors the disc at once.
	            case MotionEvent.ACTION_MOVE:
	                if (startedInCenter) {
	                    if (centerSelected != inCenter) {
	                        centerSelected = inCenter;
	                        invalidate();
	                    }
	                } else {
	                	float angle = (float) Math.atan2(y, x);
	    	                // need to turn angle [-PI ... PI] into unit [0....1]
	    	            float unit = angle / 6.283185f;
	    	            // atan2 gives a negative angle above the center, so adding 1 maps, e.g.,
	    	            // -0.25 to 0.75.
	    	            if (unit < 0) {
	    	                 unit += 1;
	    	            }
	    	            centerPaint.setColor(interpolateColor(colors, unit));
	                    invalidate();
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	                // The listener fires only when the press both started and ended inside the
	                // disc. A release elsewhere just clears the highlight.
	                if (startedInCenter) {
	                    if (inCenter) {
	                        listener.onColorSelected(centerPaint.getColor());
	                    }
	                    startedInCenter = false;
	                    invalidate();
	                }
	                break;
	        }
	        return true;
	    }	 
}
