/*
 * Watches a bottom-to-top swipe made anywhere over this layout and reports it through
 * SlidingFinishListener. onInterceptTouchEvent records where the finger went down in raw screen
 * coordinates. Once the finger has moved more than 50 px up with less than 50 px sideways, it
 * takes the gesture away from the children. onTouchEvent then tracks the moves and, on release,
 * calls onFinish when the rise exceeds 130 px with less than 130 px sideways. Touches that start
 * in a registered pass view are left alone. A gesture that starts in the ViewPager stays with the
 * pager while it shows page 1 and eventFlag is set. eventFlag comes from sticky EventBus messages,
 * and the layout is registered while it is alive in a window.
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


public class SlidingFinishFrameForBToTLayout extends FrameLayout {
    private ViewGroup parentView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, kept for the whole gesture; every distance
     * and hit test is measured from them.
     */
    private int downX,downY;
    /**
     * Latest raw position seen. It is reset to the down point on each ACTION_DOWN, so a release
     * with no moves measures zero distance.
     */
    private int moveX, moveY;
    private int parentWidth, parentHeight;
    private int touchSlop = 0;
    /**
     * Views whose on-screen area exempts a gesture. The same view can be added more than once, and
     * removePassView takes out one occurrence per call.
     */
    private List<View> passViews = new ArrayList<>();
    private SlidingFinishListener onSlidingFinishListener;
    private ViewPager viewPager;

    private boolean debugEnabled = true ;
    /**
     * Written only by onEvent; it lets the ViewPager keep upward swipes while the pager is on page
     * 1.
     */
    private boolean eventFlag = false;
    public SlidingFinishFrameForBToTLayout(Context context) {
        this(context,null);
    }

    public SlidingFinishFrameForBToTLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SlidingFinishFrameForBToTLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Because the subscription is sticky, the last posted EventMessage is delivered during
        // registration, so eventFlag is current from construction on.
        registerEventBus();
    }

    private void registerEventBus(){
        // The check is needed because both the constructor and onAttachedToWindow register, and
        // EventBus throws when the same subscriber registers twice.
        if(EventBus.getDefault().isRegistered(this) == false){
            EventBus.getDefault().register(this);
        }
    }
    private void unregisterEventBus(){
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
        // Unregistering on detach lets the default EventBus drop this view. A later reattach
        // registers again and receives the sticky event again.
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    /**
     * Compares a raw screen point with the view's screen rectangle, built from getLocationOnScreen
     * plus its measured size; all four edges count as inside. For example, a view at (0,200)
     * measured 1080×600 contains y=800 but not y=801. A null view never matches, so an unset
     * ViewPager is never hit.
     */
    private boolean isTouchInView(View view, int downX, int downY) {
        if(view == null)
            return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        int left = location[0];
        int top = location[1];
        int right = left + viewWidth;
        int bottom = top + viewHeight;

        boolean isTouch =  (downY >= top && downY <= bottom && downX >= left && downX <= right);
        if (debugEnabled == true){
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
     * Tests the stored down point, not the current finger position, and stops at the first pass
     * view that contains it; an empty list gives false.
     */
    private boolean isTouchPassView() {
        for(int i=0; i<passViews.size(); i++) {
            if(isTouchInView(passViews.get(i), downX, downY)) {
                return true;
            }
        }

        return false;
    }

    public void setOnSlidingFinish(SlidingFinishListener listener) {
        onSlidingFinishListener = listener;
    }

    public void setPassView(View view) {
        if(view != null) {
            passViews.add(view);
        }
    }

    public void removePassView(View view) {
        if(view != null) {
            passViews.remove(view);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is compared whole, so multi-touch actions that carry a pointer index match no
        // case and go straight to the superclass.
        int action = ev.getAction();

        switch(action) {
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
                System.out.println("tag-n onInterceptTouchEvent   MotionEvent.ACTION_MOVE-------" +  ((-(moveY - downY) > 50 && Math.abs(moveX - downX) < 50) ? true : false));
                // 上滑
                if (-(moveY - downY) > 50 && Math.abs(moveX - downX) < 50) {
                    if (isTouchInView(viewPager, downX, downY)) {
                        // All three conditions must hold for the pager to keep the gesture;
                        // otherwise the layout intercepts and the child receives ACTION_CANCEL.
                        if (viewPager != null && viewPager.getCurrentItem() == 1 && eventFlag) {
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

        if(changed) {
            // Caches the parent and this layout's size only when the layout bounds actually
            // change.
            parentView = (ViewGroup) getParent();
            parentWidth = getWidth();
            parentHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN makes this layout receive the later moves and the release
                // when no child took the down event.
                return true;

            case MotionEvent.ACTION_UP:
                System.out.println("tag-n debug onTouchEvent     MotionEvent.ACTION_UP-------" + ((-(moveY - downY) > 130 && Math.abs(moveX - downX) < 130)? true : false));
                // Uses the last ACTION_MOVE position, because the release coordinates are not
                // read. Down at y=900 and a last move at y=760 gives 140 and fires. A last move at
                // y=800 gives 100 and fires nothing, even though the 50 px interception already
                // took the gesture.
                if (-(moveY - downY) > 130 && Math.abs(moveX - downX) < 130) {
                    if (isTouchPassView()) {
                        return false;
                    }
                    // 从下往上划滑动完成
                    if (onSlidingFinishListener != null) {
                        // The flag passed on tells the listener whether the swipe began inside the
                        // ViewPager's screen area.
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

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true )
    public void onEvent(EventMessage event){
        // Every EventMessage reaches this subscriber. Type 31 sets eventFlag from its data, which
        // must unbox to a boolean or the cast throws. Any other type clears the flag.
        eventFlag = (event.getType() == 31 ?  (boolean) event.getData() : false );

    }

    public interface SlidingFinishListener {
        void onFinish(boolean isViewPager);
    }
}
