/*
 * A ViewPager meant to sit inside another touch-handling parent. It keeps the parent from taking a
 * horizontal drag while a page can still be turned in that direction, and releases the parent once
 * an end is reached. dispatchTouchEvent records the down x in p and, on each move, asks canScroll
 * whether the drag can still be handled here. The touch entry points return false instead of
 * throwing when the superclass fails, and an empty pager at item 0 takes no touches.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class ChildViewPager extends ViewPager {
    public boolean interceptEnabled = false;
    /**
     * Only x is used: the touch-down position that later moves are measured from.
     */
    public Point p = new Point();

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Whether the pager can still scroll in the direction of the drag from start.
    private boolean canScroll(int start, MotionEvent event) {
        int childSize = getAdapter() == null ? 0 : getAdapter().getCount();
        int current = ((ViewPager) this).getCurrentItem();
        float dx = event.getX() - ((float) start);
        if (dx < 0.0f) {
            if (childSize - current > 1) {
                return true;
            }
            return false;
        } else if (dx <= 0.0f) {
            return false;
        } else {
            if (current != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no child views at item 0 there is nothing to page, so the event is reported as
        // unhandled and left to the parent.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        int childSize = getAdapter() == null ? 0 : getAdapter().getCount();
        int current = getCurrentItem();
        // On down, the x is recorded and the parent is barred from intercepting. On move, the
        // parent may intercept once this pager cannot scroll further. On up, the parent may
        // intercept again when current is at or past the last child.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            p.x = (int) ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (canScroll(p.x, ev)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && childSize - current <= 1) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        switch (ev.getAction()) {
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
