/*
 * A LinearLayoutManager that logs exceptions thrown while laying out children instead of letting
 * them propagate. Its smooth scrolls use a LinearSmoothScroller whose timing input is capped,
 * which bounds how long a long smooth scroll takes.
 */
package com.zalvira.music.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CommonLinearLayoutManager extends LinearLayoutManager {
    public CommonLinearLayoutManager(Context context) {
        super(context);
    }

    public CommonLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CommonLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    /**
     * Lays out children, logging exceptions instead of letting them propagate.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only Exception is caught, so an Error thrown during layout still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // scroller whose scrolling time is capped
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(((ViewGroup) recyclerView).getContext()) {

            @Override
            public int calculateTimeForScrolling(int dx) {
                final int maxTime = 3000;
                // dx is a distance in pixels, not a time. Clamping it to 3000 means a 10000px
                // scroll is timed like a 3000px one, so it moves faster instead of taking longer.
                dx = (dx > maxTime) ? maxTime : dx;
                return super.calculateTimeForScrolling(dx);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from the layout manager, which accounts for orientation and
                // reverse layout.
                return CommonLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
