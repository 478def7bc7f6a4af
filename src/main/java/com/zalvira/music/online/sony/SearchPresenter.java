/*
 * Runs Sony searches and spreads the results over four tabs. showResultPages puts the four pages
 * in tabs. search sends one SonyManager request per page, carrying the page's kind, the text, "S"
 * or "D" for catalogue or mall, and the screen's four filter values. Each reply fills its own page
 * or shows a toast. onResume starts a search handed over in the intent, once. The same page
 * objects are shown as tabs and receive the results, so results land in the fragments on screen.
 */
package com.zalvira.music.online.sony;

import androidx.fragment.app.Fragment;

import com.smartinterview.my.R;
import com.zalvira.music.online.SearchActivityPresenter;
import com.zalvira.music.onlinesource.sonyhires.SonySearchActivity;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.ui.fragment.ArtistFragment;
import com.zalvira.music.ui.fragment.SearchResultFragment;
import com.zalvira.music.ui.fragment.SongFragment;
import com.zalvira.music.ui.fragment.TrackFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Sony search: albums, artists and tracks (two track pages) matching the text, in the streaming
 * catalogue or the download mall, with the screen's filters.
 */
public class SearchPresenter extends SearchActivityPresenter {
    /**
     * Chooses the mode code sent with every request: true sends "S", false sends "D".
     */
    private final boolean isStream;
    /**
     * The order of these pages must match the order of the tab titles in showResultPages.
     */
    private final List<SearchResultFragment> pages = Arrays.asList(new SearchResultFragment(), new ArtistFragment(),
            new SongFragment(), new TrackFragment());

    public SearchPresenter(boolean isStream) {
        this.isStream = isStream;
    }

    @Override
    protected void showResultPages() {
        // The list is copied into a List of Fragment because a list of SearchResultFragment is not
        // one. Titles pair by index, so the fourth page, TrackFragment, is titled by
        // sony_search_live.
        showTabs(Arrays.<Fragment>asList(pages.toArray(new Fragment[0])), Arrays.asList(R.string.sony_search_albums,
                R.string.sony_search_artists, R.string.sony_search_tracks, R.string.sony_search_live));
    }

    /** A search started from the search history (extra "search_text") runs once the screen shows. */
    @Override
    public void onResume() {
        String text = activity.getIntent().getStringExtra("search_text");
        if (text != null) {
            // Removing the extra before searching keeps a later resume of the same screen from
            // running the search again.
            activity.getIntent().removeExtra("search_text");
            view.updateSearchEditTextString(text);
            search(text);
        }
    }

    @Override
    protected void search(String text) {
        // The cast requires the hosting activity to be a SonySearchActivity, which supplies the
        // four filter values.
        SonySearchActivity screen = (SonySearchActivity) activity;
        // The four requests are independent, so their replies may arrive in any order.
        for (SearchResultFragment page : pages) {
            SonyManager.getInstance().search(page.getKind(), text, isStream ? "S" : "D", screen.getCategoryValue(),
                    screen.getStyleValue(), screen.getTabValue(), screen.getFormatValue(), new SonyManager.RequestListListener() {
                        @Override
                        public void onLoad() {
                        }

                        @Override
                        public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                            // Each success replaces that page's results with the reply, cast to a
                            // list; pagination and isLastPage are ignored.
                            page.setResults((List<?>) data);
                        }

                        @Override
                        public void onFail(String message) {
                            // Failures are reported per page, so one failed search can show up to
                            // four toasts.
                            ToastTool.showToast(activity, message);
                        }
                    });
        }
    }
}
