/*
 * Adds the same IndexScroller overlay to a ListView as the grid version: created on enable, drawn
 * over the list, given size changes and the adapter, first to handle touches, and told about
 * flings. It also records the last onSizeChanged arguments, so a scroller created later can be
 * sized at once. The platform fast scroller is kept off on both enable and disable, and any
 * failure during child layout is logged instead of thrown.
 */
package com.zalvira.music.ui.widgets.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvira.music.ui.widgets.indexable.IndexScroller;
import com.zalvira.music.ui.widgets.indexable.ListRefreshListener;

public class IndexableListView extends ListView {
    private final static String TAG = IndexableListView.class.getSimpleName();

    //标识onSizeChanged
    public int viewLeft;
    public int viewTop;
    public int viewRight;
    public int viewBottom;


    /**
     * Reported by isFastScrollEnabled; the platform flag itself is always forced off.
     */
    private boolean fastScrollEnabled = false;
    private IndexScroller indexScroller = null;
    private GestureDetector gestureDetector = null;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 更新刷新 GridView，ListView
     */
    private void notifyAdapter() {

        if (getAdapter() == null) {
            return;
        }

        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * 通知 adapter 数据已改变.
     */
    public void refreshAdapter() {
        notifyAdapter();
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;

        if (enabled) {
            if (indexScroller == null) {
                indexScroller = new IndexScroller(getContext(), this);
            }
            // A fresh refresh listener is set on every enable.
            indexScroller.setOnCallBackRefreshListener(new ListRefreshListener(this));
            // Replays the cached size only once a size change with nonzero width has been seen.
            if (viewLeft != 0) {
                indexScroller.onSizeChanged(viewLeft, viewTop, viewRight, viewBottom);
            }
            //不显示默认的右侧滑动IndexFast按钮.
            super.setFastScrollEnabled(false);
        } else {
            if (indexScroller != null) {
                // Hidden before being dropped; a later enable builds a new one.
                indexScroller.hide();
                indexScroller = null;
            }
            //不显示默认的右侧滑动IndexFast按钮.
            super.setFastScrollEnabled(false);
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
        // Cached for setFastScrollEnabled, which may create the scroller after layout has run.
        viewLeft = w;
        viewTop = h;
        viewRight = oldw;
        viewBottom = oldh;
        if (indexScroller != null)
            indexScroller.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void layoutChildren() {
        // Any Throwable from layout is printed and logged instead of reaching the caller.
        try {
            super.layoutChildren();
        } catch (Throwable tr) {
            tr.printStackTrace();
            Log.e(TAG, "ERR, msg->" + tr.getMessage());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts only while the scroller shows and the touch falls inside it.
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
            // A consumed event skips both the gesture detector and the list.
            if (indexScroller.onTouchEvent(ev))
                return true;
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(
                    getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Looked up on each fling since the scroller may have been dropped after the
                    // detector was built.
                    if (indexScrollerOf(IndexableListView.this) != null) {
                        indexScrollerOf(IndexableListView.this).notifyFling();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            }
            );
        }

        gestureDetector.onTouchEvent(ev);
        // The detector only observes; the list still scrolls.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // Only an existing scroller gets the adapter; enabling later does not pass the current
        // one.
        if (indexScroller != null)
            indexScroller.setListAdapter(adapter);
    }

    /**
     * set listener when scrolling is on
     */
    public void setOnIndexScrollerTouchUpListener(IndexScroller.OnIndexScrollerTouchUpListener l) {
        // Ignored until fast scroll has created the scroller.
        if (l != null && indexScroller != null)
            indexScroller.setOnIndexScrollerTouchUpListener(l);
    }

    /**
     * 获取右侧的滚动条（点击）.及字母显示.
     */
    public static IndexScroller indexScrollerOf(IndexableListView v) {
        return v.indexScroller;
    }
}
