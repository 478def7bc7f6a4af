/*
 * A horizontal scroll view that forwards every scroll-position change to an optional listener. It
 * never intercepts touches from its children, so a child always sees the whole gesture.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 自定义ScrollView
 */
public class MyHofizontalScrollView extends HorizontalScrollView {

    private float lastY;
    private float lastX;
    private float downY;
    private float downX;

    public interface ScrollViewListener {
        void onScrolled(View scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * May stay null; onScrollChanged checks for null before calling it.
     */
    public ScrollViewListener scrollListener;

    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public MyHofizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHofizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHofizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Calls the listener after the superclass has handled the change, with the new and old scroll
     * positions.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (scrollListener != null)
            scrollListener.onScrolled(this, x, y, oldx, oldy);
    }

    /**
     * Always false, so this view scrolls only from events that reach its own onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
