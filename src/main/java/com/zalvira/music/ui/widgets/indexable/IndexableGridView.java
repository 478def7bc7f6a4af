/*
 * Wraps a GridView with an optional IndexScroller overlay that is created when fast scroll is
 * turned on and dropped when it is turned off. The grid draws the scroller after its own content,
 * passes it size changes and the adapter, and lets it take touches first. It also tells the
 * scroller about flings through a gesture detector built on the first touch the scroller does not
 * consume.
 */
package com.zalvira.music.ui.widgets.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zalvira.music.ui.widgets.indexable.GridRefreshListener;
import com.zalvira.music.ui.widgets.indexable.IndexScroller;

public class IndexableGridView extends GridView {
    /**
     * Only reported by isFastScrollEnabled; the GridView's own fast scroll flag is not passed to
     * the superclass here.
     */
    private boolean         fastScrollEnabled  = false;
    private IndexScroller indexScroller     = null;
    private GestureDetector gestureDetector    = null;
    public IndexableGridView(Context context) {
        super(context);
    }

    public IndexableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;

        if (enabled) {
            // A new scroller is given the current size at once, since onSizeChanged may already
            // have run.
            if (indexScroller == null) {
                indexScroller = new IndexScroller(getContext(), this);
                indexScroller.onSizeChanged(getWidth(), getHeight(), 0, 0);
            }
            // A fresh refresh listener is set on every enable, including when the scroller already
            // exists.
            indexScroller.setOnCallBackRefreshListener(new GridRefreshListener(this));
        }
        else {
            if (indexScroller != null) {
                // Hidden before being dropped, so a later enable starts a new scroller.
                indexScroller.hide();
                indexScroller = null;
            }
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // On top of everything else
        if (indexScroller != null)
            indexScroller.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (indexScroller != null)
            indexScroller.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts only while the scroller is showing and the touch lies inside it, taking the
        // gesture from the grid's children.
        if (indexScroller != null && indexScroller.isShowing()) {

            // Handles the drawing and interaction of the index scroller
            if (indexScroller.contains(event.getX(), event.getY()))
                return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexScroller != null) {
            // When the scroller consumes the event, neither the gesture detector nor the grid sees
            // it.
            if (indexScroller.onTouchEvent(ev))
                return true;
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(
                    getContext(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            // Looks the scroller up on each fling, as it may have been dropped or
                            // replaced since the detector was built.
                            if (indexScrollerOf(IndexableGridView.this) != null) {
                                indexScrollerOf(IndexableGridView.this).notifyFling();
                            }
                            return super.onFling(e1, e2, velocityX, velocityY);
                        }
                    }
            );
        }

        gestureDetector.onTouchEvent(ev);
        // The detector only observes; the grid still scrolls on the same event.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // Only an existing scroller is told; enabling fast scroll later does not pass it the
        // current adapter.
        if (indexScroller != null)
            indexScroller.setListAdapter(adapter);
    }
    /**
     * 更新刷新 GridView，ListView
     */
    private void notifyAdapter() {

        if (getAdapter() == null) {
            return;
        }

        // Adapters that are not a BaseAdapter are left unnotified.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter)getAdapter()).notifyDataSetChanged();
        }
    }
    /**
     * 通知 adapter 数据已改变.
     */
    public void refreshAdapter() {
        notifyAdapter();
    }
    /**
     * set listener when scrolling is on
     */
    public void setOnIndexScrollerTouchUpListener(IndexScroller.OnIndexScrollerTouchUpListener l) {
        // Has no effect before fast scroll is enabled, because there is no scroller yet.
        if (l != null && indexScroller != null)
            indexScroller.setOnIndexScrollerTouchUpListener(l);
    }

    /**
     * 获取右侧的滚动条（点击）.及字母显示.
     */
    public static IndexScroller indexScrollerOf(IndexableGridView v) {
        return v.indexScroller;
    }
}
