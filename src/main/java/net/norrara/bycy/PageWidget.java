package net.norrara.bycy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Page-flip view of the picture menu. It shows the front page bitmap and, while the finger drags,
 * turns a corner of it over along a straight fold line to reveal the back bitmap underneath.
 * A touch on the right half pulls the right corner to the left (forward), a touch on the left
 * half pulls the left corner to the right (backward). On release the turn is completed by a short
 * Scroller animation, after which the back page is shown fully.
 */
public class PageWidget extends View {
	/** Size of the page bitmaps, set by the controller. */
	public int pageWidth, pageHeight;
	/** Current row in cursor. */
	public int index;
	public Cursor cursor;

	private static final int STATE_IDLE = 0; // front page shown
	private static final int STATE_TURNING = 1; // turn in progress (finger or animation)
	private static final int STATE_TURNED = 2; // turn completed, back page shown
	private static final int FLIP_DURATION = 400;

	private Bitmap frontBitmap, backBitmap;
	private int state = STATE_IDLE;
	private boolean backward;
	private final PointF down = new PointF(); // touch-down point
	private final PointF corner = new PointF(); // page corner being turned
	private final PointF finger = new PointF(); // where that corner is dragged to
	private final Scroller scroller;
	private final Path frontPath = new Path();
	private final Path backPath = new Path();
	private final Matrix mirror = new Matrix();
	private final float[] mirrorValues = new float[9];
	private final GradientDrawable backShadow, flapShadow;
	private final float shadowWidth;

	public PageWidget(Context context) {
		super(context);
		scroller = new Scroller(context);
		shadowWidth = 30 * context.getResources().getDisplayMetrics().density;
		backShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x00000000, 0x66000000 });
		flapShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x44000000, 0x00000000 });
	}

	public void setBitmaps(Bitmap front, Bitmap back) {
		frontBitmap = front;
		backBitmap = back;
		invalidate();
	}

	/** Stops a running turn animation; the turn it was playing counts as completed. */
	public void abortFlip() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			state = STATE_TURNED;
			invalidate();
		}
	}

	public void setTouchPoint(float x, float y) {
		down.set(x, y);
	}

	/** True when the touch-down point lies on the left half of the view. */
	public boolean flipsBackward() {
		int w = getWidth() > 0 ? getWidth() : pageWidth;
		return down.x < w / 2f;
	}

	public boolean handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Turn the top or bottom corner on the touched side, whichever is nearer.
			backward = flipsBackward();
			corner.set(backward ? 0 : pageWidth, down.y < pageHeight / 2f ? 0 : pageHeight);
			finger.set(corner);
			state = STATE_TURNING;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state != STATE_TURNING || !scroller.isFinished())
				return false;
			// The corner follows the finger's offset from the touch-down point, so the page
			// does not jump; it may only move towards the opposite side.
			float x = corner.x + event.getX() - down.x;
			finger.set(backward ? Math.max(x, corner.x) : Math.min(x, corner.x),
					corner.y + event.getY() - down.y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state != STATE_TURNING || !scroller.isFinished())
				return false;
			// Move the corner to the mirror of its start, so the fold ends on the far edge.
			float endX = backward ? 2 * pageWidth : -pageWidth;
			scroller.startScroll((int) finger.x, (int) finger.y, (int) (endX - finger.x),
					(int) (corner.y - finger.y), FLIP_DURATION);
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			finger.set(scroller.getCurrX(), scroller.getCurrY());
			if (scroller.isFinished())
				state = STATE_TURNED;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == STATE_TURNED && backBitmap != null) {
			canvas.drawBitmap(backBitmap, 0, 0, null);
			return;
		}
		if (frontBitmap == null)
			return;
		float dx = finger.x - corner.x, dy = finger.y - corner.y;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		if (state == STATE_IDLE || backBitmap == null || dist < 1) {
			canvas.drawBitmap(frontBitmap, 0, 0, null);
			return;
		}
		drawTurn(canvas, dx / dist, dy / dist, dist);
	}

	/**
	 * The fold line is the perpendicular bisector of corner-finger, through its midpoint m with
	 * unit normal (nx, ny) pointing from the corner to the finger. The corner's side of it shows
	 * the back page, the other side the front page, and the turned flap is the corner's side of
	 * the front page mirrored across the fold, drawn as paper seen from behind.
	 */
	private void drawTurn(Canvas canvas, float nx, float ny, float dist) {
		float mx = (corner.x + finger.x) / 2, my = (corner.y + finger.y) / 2;
		float len = 2 * (pageWidth + pageHeight); // long enough to cover the page
		halfPlane(frontPath, mx, my, nx, ny, len);
		halfPlane(backPath, mx, my, -nx, -ny, len);

		// Front page, on the finger's side of the fold.
		canvas.save();
		canvas.clipPath(frontPath);
		canvas.drawBitmap(frontBitmap, 0, 0, null);
		canvas.restore();

		// Back page, revealed on the corner's side.
		canvas.save();
		canvas.clipPath(backPath);
		canvas.drawBitmap(backBitmap, 0, 0, null);
		canvas.restore();

		// Flap: reflection p' = p - 2((p - m).n)n, clipped to the mirrored page.
		float d = 2 * (mx * nx + my * ny);
		mirrorValues[0] = 1 - 2 * nx * nx;
		mirrorValues[1] = -2 * nx * ny;
		mirrorValues[2] = d * nx;
		mirrorValues[3] = -2 * nx * ny;
		mirrorValues[4] = 1 - 2 * ny * ny;
		mirrorValues[5] = d * ny;
		mirrorValues[6] = 0;
		mirrorValues[7] = 0;
		mirrorValues[8] = 1;
		mirror.setValues(mirrorValues);
		canvas.save();
		canvas.clipPath(frontPath);
		canvas.concat(mirror);
		canvas.clipRect(0, 0, pageWidth, pageHeight);
		canvas.drawBitmap(frontBitmap, 0, 0, null);
		canvas.drawColor(0xC8F4F0E8); // pale paper, the print showing through faintly
		canvas.restore();

		// Shadows along the fold: cast on the back page, and shading the flap's crease.
		float s = Math.min(shadowWidth, dist / 2);
		canvas.save();
		canvas.clipRect(0, 0, pageWidth, pageHeight);
		canvas.translate(mx, my);
		canvas.rotate((float) Math.toDegrees(Math.atan2(ny, nx))); // local +x is the normal
		backShadow.setBounds((int) -s, (int) -len, 0, (int) len);
		backShadow.draw(canvas);
		flapShadow.setBounds(0, (int) -len, (int) (s / 2), (int) len);
		flapShadow.draw(canvas);
		canvas.restore();
	}

	/** Sets path to the half-plane on the (nx, ny) side of the line through (mx, my). */
	private static void halfPlane(Path path, float mx, float my, float nx, float ny, float len) {
		// (tx, ty) runs along the line.
		float tx = -ny * len, ty = nx * len;
		path.reset();
		path.moveTo(mx + tx, my + ty);
		path.lineTo(mx + tx + nx * len, my + ty + ny * len);
		path.lineTo(mx - tx + nx * len, my - ty + ny * len);
		path.lineTo(mx - tx, my - ty);
		path.close();
	}
}
