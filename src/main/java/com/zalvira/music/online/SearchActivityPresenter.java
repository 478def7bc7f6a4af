package com.zalvira.music.online;

import android.app.Activity;

import com.zalvira.music.Presenter.TabPresenter;

/**
 * Common presenter of the online search screens: the result pages sit in tabs; the search button
 * (or the keyboard's search key) runs the search for the text in the box.
 */
public abstract class SearchActivityPresenter extends TabPresenter {
    protected SearchContract.SearchView view;

    public void setView(Activity activity, SearchContract.SearchView view) {
        this.view = view;
        bind(activity, view);
        showResultPages();
    }

    /** Puts the (empty) result pages and their tab labels on the screen. */
    protected abstract void showResultPages();

    /** Fills the result pages for the text. */
    protected abstract void search(String text);

    public void onClickSearchButton() {
        String text = view.getSearchString().trim();
        if (!text.isEmpty()) {
            search(text);
        }
    }

    public void onClickCleanSearchButton() {
        view.cleanSearchEditText();
    }

    /** The text without line breaks, control characters and the characters \ / : * ? " < > |. */
    public String filterString(String text) {
        return text.replaceAll("[\\p{Cntrl}\\\\/:*?\"<>|]", "");
    }
}
