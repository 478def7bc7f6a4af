/*
 * Watches a top-to-bottom swipe over this layout and reports it through SlidingFinishListener.
 * onInterceptTouchEvent records the raw screen position where the finger went down. Once the
 * finger has moved more than 50 px down with less than 50 px sideways, it takes the gesture from
 * the children. onTouchEvent follows the moves and, on release, calls onFinish when the drop
 * exceeds 130 px with less than 130 px sideways. Touches that start in a pass view are left alone,
 * and a swipe that starts in the ViewPager stays with the pager while the pager shows page 1.
 * onEvent keeps eventFlag in step with sticky EventBus messages.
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

import com.zalvira.music.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 滑动finish 的自定义view
 */


public class SlidingFinishFrameLayout extends FrameLayout {
    private ViewGroup parentView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used for all distances and hit tests in the
     * gesture.
     */
    private int downX, downY;
    /**
     * Latest raw position seen, reset to the down point on each ACTION_DOWN so a release without
     * moves gives zero distance.
     */
    private int moveX, moveY;
    private int parentWidth, parentHeight;
    private int touchSlop = 0;
    /**
     * Views whose screen area exempts a gesture; the same view may appear more than once, and each
     * removePassView call removes one occurrence.
     */
    private List<View> passViews = new ArrayList<>();
    private SlidingFinishListener onSlidingFinishListener;
    private ViewPager viewPager;

    private boolean debugEnabled = false ;
    private boolean eventFlag = false;
    public SlidingFinishFrameLayout(Context context) {
        this(context, null);
    }

    public SlidingFinishFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingFinishFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The sticky subscription delivers the last posted event during registration. The default
        // EventBus keeps a reference to this view until it leaves its window.
        registerEventBus();
    }

    private void registerEventBus() {
        // The check is needed because the constructor and onAttachedToWindow both register, and
        // EventBus throws on a second registration of the same subscriber.
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Public, so callers can unregister before detachment; the isRegistered check makes repeated
     * calls, including the one from onDetachedFromWindow, do nothing.
     */
    public void unregisterEventBus(){
        if(EventBus.getDefault().isRegistered(this) == true){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    /**
     * Hit test of a raw screen point against the view's on-screen location and measured size, with
     * inclusive edges. For a view at (0,200) measured 1080×600, y=800 is inside and y=801 is not.
     * A null view gives false.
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
        if (debugEnabled == true) {
            System.out.println("tag-n debug Sliding    downX   ---  " + downX);
            System.out.println("tag-n debug Sliding    downY   ---  " + downY);

            System.out.println("tag-n debug Sliding    vRect.top   ---  " + top);
            System.out.println("tag-n debug Sliding    vRect.bottom    ---  " + bottom);
            System.out.println("tag-n debug Sliding    vRect.left    ---  " + left);
            System.out.println("tag-n debug Sliding    vRect.right    ---  " + right);
            System.out.println("tag-n debug Sliding    isTouch     --   " + isTouch);
        }

        return isTouch;
    }

    /**
     * Tests the stored down point, stops at the first containing view and gives false when the
     * list is empty.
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
        this.viewPager = viewPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // getAction is compared whole, so multi-touch actions that carry a pointer index go
        // straight to the superclass.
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
                // For example, down at y=300 and a move to y=370 with 15 px sideways drift gives
                // 70 > 50, so the gesture is intercepted.
                if (moveY - downY > 50 && Math.abs(moveX - downX) < 50) {
                    if (isTouchInView(viewPager, downX, downY)) {
                        // Only a swipe that began in the pager while it shows page 1 is left to
                        // the pager. In every other case the layout intercepts, and the child
                        // receives ACTION_CANCEL.
                        if (viewPager != null && viewPager.getCurrentItem() == 1) {
                            return super.onInterceptTouchEvent(ev);
                        }
                    }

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
                // Returning true for ACTION_DOWN makes this layout receive the later moves and the
                // release when no child took the down event.
                return true;

            case MotionEvent.ACTION_UP:
                // Uses the last ACTION_MOVE position, not the release point. Down at y=300 and a
                // last move at y=440 gives 140 and fires; a last move at y=400 gives 100 and does
                // not fire.
                if (moveY - downY > 130 && Math.abs(moveX - downX) < 130) {
                    if (isTouchPassView()) {
                        return false;
                    }
                    // 从上往下划滑动完成
                    if (onSlidingFinishListener != null) {
                        // Tells the listener whether the swipe began inside the ViewPager's screen
                        // area.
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

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage event) {
        // Every EventMessage reaches here. Type 31 sets eventFlag from its data, which must unbox
        // to a boolean or the cast throws. Any other type resets the flag to false.
        eventFlag = (event.getType() == 31 ? (boolean) event.getData() : false);

    }

    public interface SlidingFinishListener {
        void onFinish(boolean isViewPager);
    }
}
