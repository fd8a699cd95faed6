/*
 * A horizontal pager that measures each child to the full exact size and lays the children out
 * side by side. The view then scrolls so one child fills it at a time. Touches drag the content,
 * and on release either a fling or the nearest-half rule picks a screen, which Scroller animates
 * to through computeScroll. Interception and touch handling share mCurScreen, the touch state and
 * mLastMotionX. scrollToScreen reports each change to the screen listener without a null check, so
 * the listener must be set first.
 */
package net.norrara.bycy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollImageMenu extends ViewGroup{   
    private Scroller mScroller;   
    private static final int TOUCH_STATE_REST = 0;   
    private static final int TOUCH_STATE_SCROLLING = 1;
    public int textColor;
    /**  
     * last x  
     */  
    private float mLastMotionX;
    /**  
     * current screen  
     */  
    private int mCurScreen;   
    private int mDefaultScreen;   
    /**  
     * touch state  
     */  
    private int mTouchState;   
    private ScreenChangeListener screenListener; 
    /**  
     * 拖动的阈值
     */  
    private int mTouchSlop;
    /**  
     * VelocityTracker  
     */  
    private VelocityTracker mVelocityTracker;   
    public ScrollImageMenu(Context context, AttributeSet attrs) {   
        this(context, attrs, 0);   
    }   
    public ScrollImageMenu(Context context, AttributeSet attrs, int defStyle) {   
        super(context, attrs, defStyle);   
        mScroller = new Scroller(context);  
        mDefaultScreen = 0;   
        mCurScreen = mDefaultScreen;   
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }  
    public int getCurrentScreen() {   
        return mCurScreen;   
    }   
    /**
     * Clamps to a valid child index and animates only when the scroll offset differs. The duration
     * is twice the distance, so 500 pixels take 1000 ms.
     */
    public void scrollToScreen(int which) {   
        which = Math.max(0, Math.min(which, getChildCount() - 1));   
        if (getScrollX() != (which * getWidth())) {   
            final int delta = which * getWidth() - getScrollX();   
            mScroller.startScroll(getScrollX(), 0, delta, 0,   
                    Math.abs(delta) * 2);   
            mCurScreen = which;
            screenListener.onScreenChanged(mCurScreen);
            invalidate();
        }   
    }   
    public void snapToDestination() {   
        final int screenWidth = getWidth();   
        // Adding half a width before dividing makes the nearer screen win: a width of 800 and a
        // scrollX of 1300 give 1700 / 800 = 2.
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;   
        scrollToScreen(destScreen);   
    }   
    @Override    
    public void computeScroll() { 
        // Called during drawing. While the Scroller runs, it moves to the next offset and requests
        // another frame.
        if (mScroller.computeScrollOffset()) {   
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());   
            postInvalidate();   
        }   
    }   
    @Override   
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();   
        boolean intercept=true; 
        // Once a drag or fling is under way, later moves are intercepted straight away and go to
        // onTouchEvent.
        if ((action == MotionEvent.ACTION_MOVE)&& (mTouchState != TOUCH_STATE_REST)) {   
            return intercept;   
        }   
        final float x = ev.getX();   
        switch (action) {   
        case MotionEvent.ACTION_DOWN:   
            mLastMotionX = x;   
            // A down during an unfinished scroll is intercepted at once so onTouchEvent can stop
            // the animation; otherwise the children get the tap.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST  : TOUCH_STATE_SCROLLING;   
            break;   
        case MotionEvent.ACTION_CANCEL:   
        case MotionEvent.ACTION_UP:   
            mTouchState = TOUCH_STATE_REST;   
            break;   
        case MotionEvent.ACTION_MOVE:   
            // mLastMotionX is not updated here, so the first drag step in onTouchEvent covers the
            // whole distance moved before interception, e.g. 20 pixels past a 16-pixel slop.
            final int xDiff = (int) Math.abs(mLastMotionX - x);   
            if (xDiff > mTouchSlop ) {   
                mTouchState = TOUCH_STATE_SCROLLING;   
            }   
            break;   
        default:  
            break;   
        }   
        intercept=mTouchState != TOUCH_STATE_REST;
        return intercept;   
    }   
    @Override   
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;   
        final int childCount = getChildCount();   
        for (int i=0; i<childCount; i++) {   
            final View childView = getChildAt(i);   
            // Gone children take no slot, so each later child shifts left by one width.
            if (childView.getVisibility() != View.GONE) {   
                final int childWidth = childView.getMeasuredWidth();   
                childView.layout(childLeft, 0, childLeft+childWidth, childView.getMeasuredHeight());   
                childLeft += childWidth;   
            }   
        }   
    }   
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);   
        final int width = MeasureSpec.getSize(widthMeasureSpec);   
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);   
        // Both dimensions must be exact, because each child takes the parent's full size as its
        // own.
        if (widthMode != MeasureSpec.EXACTLY) {   
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");   
        }   
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);   
        if (heightMode != MeasureSpec.EXACTLY) {   
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");   
        }   
        final int count = getChildCount();   
        for (int i = 0; i < count; i++) {   
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);   
        }   
        // Keeps the current screen aligned after a size change, such as a new width.
        scrollTo(mCurScreen * width, 0);   
    }   
    @Override   
    public boolean onTouchEvent(MotionEvent event) {   
        if (mVelocityTracker == null) {   
            mVelocityTracker = VelocityTracker.obtain();   
        }   
        mVelocityTracker.addMovement(event); 
        final int action = event.getAction();   
        final float x = event.getX();   
        switch (action) {   
        case MotionEvent.ACTION_DOWN:   
            if (!mScroller.isFinished()){   
                mScroller.abortAnimation();   
            }   
            mLastMotionX = x;   
            break;   
        case MotionEvent.ACTION_MOVE:   
            // deltaX is positive when the finger moves left, which scrolls toward later screens.
            int deltaX = (int) (mLastMotionX - x);   
            mLastMotionX = x;   
            // Blocks dragging before the first screen or past the last one. This is judged by
            // mCurScreen, which changes only when a screen is chosen.
            if(!( deltaX < 0 && mCurScreen == 0) && !( deltaX > 0 && mCurScreen == getChildCount() - 1)){
                scrollBy(deltaX, 0);
            }
            break;   
        case MotionEvent.ACTION_UP:   
            final VelocityTracker velocityTracker = mVelocityTracker;   
            // Velocity is in pixels per second. Above 600 to the right goes back one screen, above
            // 600 to the left goes forward one, and anything slower snaps to the nearest screen.
            velocityTracker.computeCurrentVelocity(1000);   
            int velocityX = (int) velocityTracker.getXVelocity();   
            if (velocityX > 600  && mCurScreen > 0) {   
                scrollToScreen(mCurScreen - 1);   
            } else if (velocityX < -600 && mCurScreen < getChildCount() - 1) {  
                scrollToScreen(mCurScreen + 1);   
            } else {   
                snapToDestination();   
            }
            // The tracker is recycled after each gesture and obtained again on the next event.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();   
                mVelocityTracker = null;   
            }
            mTouchState = TOUCH_STATE_REST;   
            break;   
        case MotionEvent.ACTION_CANCEL:   
            // A drag cut off by the parent settles on the nearest screen, as a slow release does.
            snapToDestination();
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            mTouchState = TOUCH_STATE_REST;
            break;
        default:
            break;
        }  
        // On every touch event, any TextViews stored as tags under these ids get textColor again.
        TextView tvCName=(TextView)getTag(R.id.custmenuname);
        if (tvCName!=null)tvCName.setTextColor(textColor);
        TextView tvCPrice=(TextView)getTag(R.id.custmenuprice);
        if (tvCPrice!=null)tvCPrice.setTextColor(textColor);
        return true;   
    }  
    /**
     * Enables and builds the drawing cache of each child present now; children added later are not
     * covered.
     */
    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled){   
        final int count = getChildCount();   
        for (int i = 0; i < count; i++) {   
            final View layout = getChildAt(i);   
            layout.setDrawingCacheEnabled(true);
            layout.buildDrawingCache(true);   
        }   
    }
    /**
     * Changes the index without scrolling or notifying the listener; onMeasure applies it on the
     * next measure pass.
     */
    public void setCurrentScreenIndex(int screen){
        this.mCurScreen=screen;
    }
    public void setOnScreenChangeListenerDataLoad(ScreenChangeListener listener){   
          this.screenListener = listener;  
    }
	/**
	 * Jumps to a clamped screen at once, with no animation and no listener call.
	 */
	public void setToScreen(int i) {
		i=Math.max(0, Math.min(i, getChildCount() - 1));
		mCurScreen=i;
		scrollTo(mCurScreen * getWidth(), 0);
		
	}
}
