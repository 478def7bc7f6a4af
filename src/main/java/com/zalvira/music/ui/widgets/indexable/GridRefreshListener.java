package com.zalvira.music.ui.widgets.indexable;

/**
 * Lets the index scroller refresh an IndexableGridView's adapter after a jump.
 */
public class GridRefreshListener implements IndexScroller.OnCallBackRefreshListener {
    private final IndexableGridView view;

    public GridRefreshListener(IndexableGridView view) {
        this.view = view;
    }

    @Override
    public void onRefresh() {
        view.refreshAdapter();
    }
}
