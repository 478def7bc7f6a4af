/*
 * Builds the four search tabs once on attach and, on each search, gives every page a new
 * catalog/search request for the text and its kind.
 */
package com.zalvira.music.online.qobuz;

import androidx.fragment.app.Fragment;

import com.zalvira.music.online.SearchActivityPresenter;
import com.zalvira.music.ui.fragment.OnlineListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Qobuz search: songs, artists, playlists and albums whose names hold the text, one tab each. */
public class QobuzSearchPresenter extends SearchActivityPresenter {
    /**
     * Kept so search can reach the pages; index i matches QobuzPages.KINDS[i].
     */
    private final List<OnlineListFragment> pages = new ArrayList<>();

    @Override
    protected void showResultPages() {
        List<Integer> labels = new ArrayList<>();
        // Cleared so a second attach doesn't add a second set of pages.
        pages.clear();
        for (String kind : QobuzPages.KINDS) {
            pages.add(QobuzPages.page(kind));
            labels.add(QobuzPages.label(kind));
        }
        showTabs(new ArrayList<Fragment>(pages), labels);
    }

    @Override
    protected void search(String text) {
        try {
            // For "a b" the query is "a+b", giving e.g. "catalog/search?query=a+b&type=tracks";
            // the raw text stays the title. Java always supports UTF-8, so the catch does not fire
            // in practice.
            String query = URLEncoder.encode(text, "UTF-8");
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).setRequest(QobuzPages.request(QobuzPages.KINDS[i], "catalog/search?query=" + query + "&type=" + QobuzPages.KINDS[i], text));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
