/*
 * Watches a left-to-right swipe over this layout and reports it through SlidingFinishListener.
 * onInterceptTouchEvent records the raw screen position where the finger went down. Once the
 * finger has moved more than 50 px right with less than 50 px vertical drift, it takes the gesture
 * from the children. onTouchEvent follows the moves and, on release, calls onFinish when the
 * finger has travelled more than 130 px right with less than 130 px vertical drift. Touches that
 * start in a registered pass view are refused. A swipe that starts in the ViewPager stays with the
 * pager unless the pager is on its first page.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动finish 的自定义view
 */


public class SlidingFinishFrameForLToRLayout extends FrameLayout {
    private ViewGroup parentView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN; every distance and hit test is measured from
     * this point.
     */
    private int downX, downY;
    /**
     * Latest raw position seen, reset to the down point on ACTION_DOWN, so a release without moves
     * measures zero distance.
     */
    private int moveX, moveY;
    private int parentWidth, parentHeight;
    private int touchSlop = 0;
    /**
     * Views whose screen area exempts a gesture; duplicates are allowed, and removePassView
     * removes one occurrence per call.
     */
    private List<View> passViews = new ArrayList<>();
    private SlidingFinishListener onSlidingFinishListener;
    private ViewPager viewPager;

    private boolean debugEnabled = false;

    public SlidingFinishFrameForLToRLayout(Context context) {
        this(context, null);
    }

    public SlidingFinishFrameForLToRLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingFinishFrameForLToRLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * Hit test of a raw screen point against the view's on-screen position and measured size, with
     * every edge counted as inside. A view at (0,300) measured 1080×500 contains y=800 but not
     * y=801. A null view always gives false.
     */
    private boolean isTouchInView(View view, int downX, int downY) {
        if (view == null)
            return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        int left = location[0];
        int top = location[1];
        int right = left + viewWidth;
        int bottom = top + viewHeight;

        boolean isTouch = (downY >= top && downY <= bottom && downX >= left && downX <= right);
        if (debugEnabled) {
            System.out.println("tag-n debug Sliding    downX        ---  " + downX);
            System.out.println("tag-n debug Sliding    downY        ---  " + downY);

            System.out.println("tag-n debug Sliding    vRect.top    ---  " + top);
            System.out.println("tag-n debug Sliding    vRect.bottom ---  " + bottom);
            System.out.println("tag-n debug Sliding    vRect.left   ---  " + left);
            System.out.println("tag-n debug Sliding    vRect.right  ---  " + right);
            System.out.println("tag-n debug Sliding    isTouch      ---  " + isTouch);
        }

        return isTouch;
    }

    /**
     * Checks only the stored down point, returns at the first match and gives false for an empty
     * list.
     */
    private boolean isTouchPassView() {
        for (int i = 0; i < passViews.size(); i++) {
            if (isTouchInView(passViews.get(i), downX, downY)) {
                return true;
            }
        }

        return false;
    }

    public void setOnSlidingFinish(SlidingFinishListener listener) {
        onSlidingFinishListener = listener;
    }

    public void setPassView(View view) {
        if (view != null) {
            passViews.add(view);
        }
    }

    public void removePassView(View view) {
        if (view != null) {
            passViews.remove(view);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // A null argument leaves the previous pager in place, so once set, the pager cannot be
        // cleared through this method.
        if (viewPager != null) {
            this.viewPager = viewPager;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // getAction is compared whole, so multi-touch actions that carry a pointer index fall
        // through to the superclass.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                moveX = downX;
                moveY = downY;
                if (isTouchPassView()) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:

                break;

            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getRawX();
                moveY = (int) ev.getRawY();
                // 右滑
                if (moveX - downX > 50 && Math.abs(moveY - downY) < 50) {
                    if (isTouchInView(viewPager, downX, downY)) {
                        // On any page other than the first, a swipe that began in the pager is
                        // left to the pager, so it can scroll back. On page 0 the layout
                        // intercepts, and the pager receives ACTION_CANCEL.
                        if (viewPager != null && viewPager.getCurrentItem() != 0) {
                            return super.onInterceptTouchEvent(ev);
                        }
                    }
                    // 返回 true  ===== > onTouchEvent(MotionEvent event) 能监听到  MotionEvent.ACTION_UP
                    return true;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            // Caches the parent and this layout's size only when the layout bounds change.
            parentView = (ViewGroup) getParent();
            parentWidth = getWidth();
            parentHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Refusing the down event inside a pass view means this layout gets no further
                // events from that gesture; otherwise returning true claims the moves and the
                // release.
                boolean isTouchPassView = isTouchPassView();
                if (debugEnabled) {
                    System.out.println("tag-n debug 6-23 onTouchEvent isTouchPassView " + isTouchPassView);
                }
                // 在specView的范围内，不处理
                if (isTouchPassView) {
                    return false;
                }

                return true;

            case MotionEvent.ACTION_UP:
                // 右滑
                if (moveX - downX > 130 && Math.abs(moveY - downY) < 130) {
                    boolean isTouchPassView1 = isTouchPassView();
                    if (debugEnabled) {
                        System.out.println("tag-n debug 6-23 onTouchEvent isTouchPassView " + isTouchPassView1);
                    }
                    // 在specView的范围内，不处理
                    if (isTouchPassView1) {
                        return false;
                    }
                    // 从左往右滑动完成
                    if (onSlidingFinishListener != null) {
                        // Reports whether the swipe began inside the ViewPager's screen area.
                        onSlidingFinishListener.onFinish(isTouchInView(viewPager, downX, downY));
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                moveY = (int) event.getRawY();

                break;
        }

        return super.onTouchEvent(event);
    }

    public interface SlidingFinishListener {
        void onFinish(boolean isViewPager);
    }
}
