package com.zalvira.music.ui.widgets.indexable;

/**
 * Lets the index scroller refresh an IndexableRecyclerView's adapter after a jump.
 */
public class RecyclerRefreshListener implements IndexScroller.OnCallBackRefreshListener {
    private final IndexableRecyclerView view;

    public RecyclerRefreshListener(IndexableRecyclerView view) {
        this.view = view;
    }

    @Override
    public void onRefresh() {
        view.refreshAdapter();
    }
}
