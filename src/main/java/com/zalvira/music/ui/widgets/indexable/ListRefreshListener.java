package com.zalvira.music.ui.widgets.indexable;

/**
 * Lets the index scroller refresh an IndexableListView's adapter after a jump.
 */
public class ListRefreshListener implements IndexScroller.OnCallBackRefreshListener {
    private final IndexableListView view;

    public ListRefreshListener(IndexableListView view) {
        this.view = view;
    }

    @Override
    public void onRefresh() {
        view.refreshAdapter();
    }
}
