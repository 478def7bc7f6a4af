/*
 * A ListView with pull-down refresh and optional load-more at the bottom. Touch events drive a
 * state machine (NORMAL, PULL, RELEASE, REFRESHING) that moves a header in and out of view through
 * its top padding. Scroll callbacks from the list itself track the visible rows. The owner
 * receives onRefresh(0) after a release in RELEASE state, or onRefresh(1) when footer loading
 * triggers. The owner must call onLoadComplete to return to normal.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvira.music.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private RefreshListener refreshListener;
    //第一项可见的position
    private int firstVisibleItem;
    //当前scroll state
    private int scrollState;
    //是否正在加载更多
    private boolean footerLoading;
    //总项数
    private int totalItemCount;
    //最后一个可见项
    private int lastVisibleItem;
    //是否可以加载更多
    private boolean footerEnabled = false;

    //文件拉动状态
    public final int STATE_NORMAL = 0;
    public final int STATE_PULL = 1;
    public final int STATE_RELEASE = 2;
    public final int STATE_REFRESHING = 3;
    public int state;

    /**
     * Extra drag in px beyond the header height needed before release will refresh.
     */
    private static final int spaceheight = 30;
    /**
     * Upper limit for the header's top padding, in px.
     */
    private static final int headheight = 200;
    //整个header view
    private View headerView;
    //header view 高度
    private int headerHeight;
    // 开始按下的y坐标
    private int touchStartY;
    // 性是否正在拉动
    private boolean pulling;
    // footer view
    private View footerView;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The header is measured before it is attached so that its height is known. A top padding of
     * minus that height hides it above the first row. The footer reuses the same layout with its
     * progress bar hidden.
     */
    private void init(Context context) {
        // 初始状态为正常状态
        state = STATE_NORMAL;

        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.pull_refresh_update_view, null);

        measureView(headerView);

        headerHeight = headerView.getMeasuredHeight();
        setHeaderTopPadding(-headerHeight);

        addHeaderView(headerView);

        footerView = inflater.inflate(R.layout.pull_refresh_update_view, null);
        footerView.findViewById(R.id.footer_progressBar).setVisibility(GONE);
        addFooterView(footerView);

        // The list is its own scroll listener. An outside setOnScrollListener call would replace
        // it and stop row tracking and footer loading.
        setOnScrollListener(this);
    }

    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width is measured unspecified and height exactly when a positive height is set,
        // otherwise unspecified. This gives the header's natural height without a parent.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only start when row 0 (the header) is the first visible row.
                if (firstVisibleItem == 0) {
                    pulling = true;
                    touchStartY = (int) event.getY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;

            case MotionEvent.ACTION_UP:
                // Only a release while in RELEASE starts a refresh. The header stays shown in
                // REFRESHING until onLoadComplete, and moves are ignored in that state.
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    updateHeaderState();
                    if (refreshListener != null) {
                        refreshListener.onRefresh(0);
                    }
                } else if (state == STATE_PULL) {
                    //不足以刷新则转到正常状态
                    state = STATE_NORMAL;
                    pulling = false;
                    updateHeaderState();
                } else if (state == STATE_NORMAL) {
                    pulling = false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void handleMove(MotionEvent event) {
        if (!pulling) {
            return;
        }

        int y = (int) event.getY();
        // Drag distance from the touch-down point. The header's top padding is that distance minus
        // its height: with a header height of 120, a 60 px drag gives -60, so half the header
        // shows.
        int paddingTop = y - touchStartY;
        int topPadding = paddingTop - headerHeight;

        switch (state) {
            case STATE_NORMAL:
                // The first downward move only switches state; the padding starts to follow on the
                // next move.
                if (paddingTop > 0) {
                    state = STATE_PULL;
                    updateHeaderState();
                }
                break;

            case STATE_PULL:
                setHeaderTopPadding(topPadding);
                // With header height 120, a drag beyond 150 px (120 + 30) arms the refresh.
                if (paddingTop > headerHeight + spaceheight) {
                    //形变达到准备刷新
                    state = STATE_RELEASE;
                    updateHeaderState();
                }
                break;

            case STATE_RELEASE:
                setHeaderTopPadding(topPadding);
                // Falling back below the threshold returns to PULL, so letting go there will not
                // refresh.
                if (paddingTop < headerHeight + spaceheight) {
                    state = STATE_PULL;
                    updateHeaderState();
                } else if (paddingTop <= 0) {
                    state = STATE_NORMAL;
                    pulling = false;
                    updateHeaderState();
                }
                break;

            default:
                break;
        }
    }

    //根据state更改样式
    private void updateHeaderState() {
        // Only NORMAL and REFRESHING change the padding: fully hidden, or fully shown at 0. PULL
        // and RELEASE change only the text.
        TextView headTextView = (TextView) headerView.findViewById(R.id.head_textview);
        switch (state) {
            case STATE_NORMAL:
                setHeaderTopPadding(-headerHeight);
                break;

            case STATE_PULL:
                headTextView.setText(R.string.pull_to_refresh);
                break;

            case STATE_RELEASE:
                headTextView.setText(R.string.release_to_refresh);
                break;

            case STATE_REFRESHING:
                setHeaderTopPadding(0);
                headTextView.setText(R.string.refreshing);
                break;
            default:
                break;
        }
    }

    private void setHeaderTopPadding(int padding) {
        // Caps the padding at 200 px so that over-dragging cannot push the header down without
        // limit.
        if (padding > headheight) {
            padding = headheight;
        }
        headerView.setPadding(headerView.getPaddingLeft(), padding,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();
    }

    //刷新/加载更多完成
    public void onLoadComplete() {
        // Resets the header and the footer together, whichever onRefresh type was requested.
        state = STATE_NORMAL;
        pulling = false;
        footerLoading = false;
        footerView.findViewById(R.id.footer_progressBar).setVisibility(GONE);
        updateHeaderState();
    }

    //开始刷新
    public void startRefresh() {
        // Shows the refreshing header from code without calling the listener.
        state = STATE_REFRESHING;
        pulling = true;
        updateHeaderState();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        PullToRefreshListView.this.firstVisibleItem = firstVisibleItem;
        // One past the last visible row; it equals totalItemCount when the last row (the footer)
        // is on screen.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        PullToRefreshListView.this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (footerEnabled) {
            // Load-more fires only after scrolling stops with the last row visible. The
            // footerLoading flag allows one request until onLoadComplete clears it.
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                if (!footerLoading) {
                    footerLoading = true;
                    footerView.findViewById(R.id.footer_progressBar).setVisibility(VISIBLE);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(1);
                    }
                }
            }
        }
    }

    /**
     * Load-more is off by default.
     */
    public void setFooterEnable(boolean enable) {
        footerEnabled = enable;
    }

    public interface RefreshListener {
        //type =0,刷新；type=1，加载更多
        void onRefresh(int type);
    }

    public void setPullToRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }
}
