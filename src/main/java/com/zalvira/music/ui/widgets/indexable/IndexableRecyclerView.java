/*
 * Gives a RecyclerView the same IndexScroller overlay as the list and grid versions: drawn over
 * the content, fed size changes and the adapter, offered touches first, and told about flings. The
 * refresh listener is attached only when the scroller is created, a touch the scroller consumes
 * also triggers a redraw, and setSelection maps to scrollToPosition. A separate flag can make the
 * view report that it can always scroll horizontally.
 */
package com.zalvira.music.ui.widgets.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.zalvira.music.ui.widgets.indexable.IndexScroller;
import com.zalvira.music.ui.widgets.indexable.RecyclerRefreshListener;

public class IndexableRecyclerView extends RecyclerView {

    /**
     * Last onSizeChanged arguments, in order new width, new height, old width and old height,
     * replayed to a scroller created later.
     */
    public int viewLeft;
    public int viewTop;
    public int viewRight;
    public int viewBottom;

    private IndexScroller indexScroller = null;
    private boolean fastScrollEnabled = false;
    private GestureDetector gestureDetector;
    /**
     * When true, canScrollHorizontally answers true for every direction.
     */
    private boolean forceHorizontalScroll = false;
    /**
     * Kept from the constructor to build the scroller and the gesture detector.
     */
    private Context context;

    public IndexableRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public IndexableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IndexableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    @Override
    public boolean canScrollHorizontally(int direction) {
        // Direction is ignored while forced; otherwise RecyclerView decides.
        if(forceHorizontalScroll){
            return true;
        }else{
            return super.canScrollHorizontally(direction);
        }
    }

    public void setForceHorizontalScroll(boolean forceHorizontalScroll){
        this.forceHorizontalScroll = forceHorizontalScroll;
    }

    /**
     * 更新刷新 RecyclerView
     */
    private void notifyAdapter() {

        if (getAdapter() == null) {
            return;
        }

        // Any adapter type is notified here, unlike the list and grid versions, which require a
        // BaseAdapter.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 通知 adapter 数据已改变.
     */
    public void refreshAdapter() {
        notifyAdapter();
    }
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;

        if (enabled) {
            if (indexScroller == null) {
                indexScroller = new IndexScroller(context, this);
                // The refresh listener is set only when the scroller is created, not on each
                // enable.
                indexScroller.setOnCallBackRefreshListener(new RecyclerRefreshListener(this));
            }
            // Sizes a new or reused scroller from the cached values once a nonzero width has been
            // seen.
            if (viewLeft != 0) {
                indexScroller.onSizeChanged(viewLeft, viewTop, viewRight, viewBottom);
            }
        } else {
            if (indexScroller != null) {
                // Hidden before being dropped; a later enable builds a new scroller and listener.
                indexScroller.hide();
                indexScroller = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // On top of everything else
        if (indexScroller != null) {
            indexScroller.draw(canvas);
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for setFastScrollEnabled, which may run after layout.
        viewLeft = w;
        viewTop = h;
        viewRight = oldw;
        viewBottom = oldh;

        if (indexScroller != null) {
            indexScroller.onSizeChanged(w, h, oldw, oldh);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts only while the scroller shows and the touch lies inside it.
        if (indexScroller != null && indexScroller.isShowing()) {

            // Handles the drawing and interaction of the index scroller
            if (indexScroller.contains(event.getX(), event.getY())) {
                return true;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexScroller != null) {
            if (indexScroller.onTouchEvent(ev)) {
                // Requests a redraw so the overlay, painted in draw, is repainted after the
                // scroller handles the touch.
                invalidate();
                return true;
            }
        }
        //处理GestureEventListener.
        if (gestureDetector == null) {
            GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Looked up on each fling because the scroller may have been dropped since the
                    // detector was built.
                    if (indexScrollerOf(IndexableRecyclerView.this) != null) {
                        indexScrollerOf(IndexableRecyclerView.this).notifyFling();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            };
            gestureDetector = new GestureDetector(context, onGestureListener);
        }

        gestureDetector.onTouchEvent(ev);

        // The detector only observes; RecyclerView still handles the event.
        return super.onTouchEvent(ev);
    }


    public void setSelection(int position) {
        // RecyclerView has no selection, so this only asks it to scroll the position into view.
        super.scrollToPosition(position);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        if (indexScroller != null) {
            // Only an existing scroller gets the adapter; enabling later does not pass the current
            // one.
            indexScroller.setRecyclerAdapter(adapter);
        }
    }

    /**
     * 获取右侧的滚动条.
     */
    public IndexScroller getIndexScroller() {
        // Null until fast scroll is enabled, and again after it is disabled.
        return indexScroller;
    }

    /**
     * set listener when scrolling is on
     */
    public void setOnIndexScrollTouchUpListener(IndexScroller.OnIndexScrollerTouchUpListener l) {
        // Ignored until fast scroll has created the scroller.
        if (l != null && indexScroller != null) {
            indexScroller.setOnIndexScrollerTouchUpListener(l);
        }
    }

    /**
     * 获取右侧的滚动条（点击）.及字母显示.
     */
    public static IndexScroller indexScrollerOf(IndexableRecyclerView v) {
        return v.indexScroller;
    }
}
