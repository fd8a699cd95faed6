/*
 * Drives page turns on the flip widget. On a finger-down it cancels any running flip, draws the
 * shown page on the front canvas and picks a direction. It draws the neighbour in that direction
 * on the back canvas, moves the previous, shown and next bitmaps along by one, loads the new
 * neighbour, wraps the index and rebinds the dish details. Each event on the widget then goes to
 * pageWidget.handleTouch, whose result is returned, unless a down event found no page in that
 * direction.
 */
package net.norrara.bycyMain;

import android.view.MotionEvent;
import android.view.View;

class PageFlipTouchListener implements View.OnTouchListener {
    
    final PageFlipController owner;
    
    PageFlipTouchListener(PageFlipController owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        // Events from any other view are not consumed.
        if (v == owner.pageWidget) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                owner.pageWidget.abortFlip();
                // The touch point is set before flipsBackward is called, so that call sees this
                // press.
                owner.pageWidget.setTouchPoint(event.getX(), event.getY());
                int nextPosi, prevPosi;
                // draw current bitmap
                owner.frontCanvas.drawBitmap(owner.shownBitmap, 0, 0, null);
                if (owner.pageWidget.flipsBackward()) {
                    // if previous bitmap is null,return
                    if (owner.prevBitmap == null) {
                        // A missing neighbour stops the flip. The event is not consumed, and
                        // handleTouch is skipped for it.
                        return false;
                    }
                    // shown previous bitmap
                    owner.backCanvas.drawBitmap(owner.prevBitmap, 0, 0, null);
                    // set viewer counter -1
                    owner.pageWidget.index--;
                    if (owner.pageWidget.index < 0) {
                        // Wraps to the last dish. With 5 dishes, index 0 becomes 4.
                        owner.pageWidget.index = owner.pageWidget.cursor.getCount() - 1;
                    }
                    // replace three bitmaps
                    owner.recycleBitmap(owner.nextBitmap);
                    owner.nextBitmap = null;
                    owner.nextBitmap = owner.shownBitmap;
                    owner.shownBitmap = null;
                    owner.shownBitmap = owner.prevBitmap;
                    prevPosi = owner.pageWidget.index - 1;
                    prevPosi = prevPosi < 0 ? owner.pageWidget.cursor.getCount() - 1
                            : prevPosi;
                    owner.prevBitmap = null;
                    owner.prevBitmap = owner.loadPageBitmap(owner.pageWidget.cursor, prevPosi);
                } else {
                    if (owner.nextBitmap == null) {
                        return false;
                    }
                    owner.backCanvas.drawBitmap(owner.nextBitmap, 0, 0, null);
                    owner.pageWidget.index++;
                    // Wraps to the first dish. With 5 dishes, index 4 becomes 0.
                    if (owner.pageWidget.index > owner.pageWidget.cursor.getCount() - 1) {
                        owner.pageWidget.index = 0;
                    }
                    owner.recycleBitmap(owner.prevBitmap);
                    owner.prevBitmap = null;
                    owner.prevBitmap = owner.shownBitmap;
                    owner.shownBitmap = null;
                    owner.shownBitmap = owner.nextBitmap;
                    nextPosi = owner.pageWidget.index + 1;
                    nextPosi = nextPosi > owner.pageWidget.cursor.getCount() - 1 ? 0
                            : nextPosi;
                    owner.nextBitmap = null;
                    owner.nextBitmap = owner.loadPageBitmap(owner.pageWidget.cursor, nextPosi);
                }
                owner.bindDishDetails(owner.pageWidget.cursor, owner.pageWidget.index,
                        owner.nameView, owner.priceView, owner.memoView);
                // The canvases are given to the widget as front and back only after both have been
                // drawn.
                owner.pageWidget.setBitmaps(owner.frontBitmap, owner.backBitmap);
            }
            // Reached for each widget event except a down event that found no page in its
            // direction.
            ret = owner.pageWidget.handleTouch(event);
            System.gc();
        } else {
            System.gc();
        }
        return ret;
    }
}
