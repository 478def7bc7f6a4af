package com.zalvira.music.ui.base;

/** A fragment that loads its data the first time it shows (resumed and not hidden). */
public class LazyBaseFragment extends BaseFragment {
    private boolean dataFetched;

    /** Loads the data; called once, on first visibility. */
    public void lazyFetchData() {
        dataFetched = true;
    }

    private void fetchIfVisible() {
        if (!dataFetched && isResumed() && !isHidden()) {
            lazyFetchData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchIfVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fetchIfVisible();
    }
}
