/*
 * Robolectric tests of the Sony search screen: a search fills the result tabs, the last tab
 * searches again as the text changes, the history screen stores its text and opens a search with
 * it, and the drawer's format and genre grids narrow the album results. Result rows are read
 * straight from the pager adapter's fragments.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Activity3.SearchHistoryActivity;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SonySearchTest extends SonyScreens {
    /** The rows of a result page. */
    private static ListView results(ViewPager pager, int page) {
        // Takes the page's fragment from the pager adapter; the list is the second child of the
        // fragment's root view.
        Fragment fragment = ((ContentPagerAdapter) pager.getAdapter()).getItem(page);
        return (ListView) ((ViewGroup) fragment.getView()).getChildAt(1);
    }

    private static int count(ViewPager pager, int page) {
        return results(pager, page).getAdapter().getCount();
    }

    @Test
    public void searchFillsTheResultTabsAndTheLastTabSearchesAsOneTypes() {
        // Picks entry 6 of the Sony dialog, which opens the search screen.
        SonySearchActivity search = SonyScreens.openFromMain(SonySearchActivity.class, 6);
        ViewPager pager = search.findViewById(R.id.childViewPager);
        EditText text = search.findViewById(R.id.editTextSearch);
        text.setText("ni");
        search.findViewById(R.id.buttonSearch).performClick();
        // Searching "ni" gives one row on page 0, and page 3 is filled by the same search.
        SonyScreens.await(() -> count(pager, 0) == 1);
        assertEquals("Night Trains - Blue Quartet", results(pager, 0).getAdapter().getItem(0));
        SonyScreens.await(() -> count(pager, 3) > 0);

        // On page 3, changing the text starts a new search after a delay.
        pager.setCurrentItem(3);
        text.setText("sky");
        // 400 ms after the change, page 3 still shows the result for "ni".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Platform Nine - Blue Quartet", results(pager, 3).getAdapter().getItem(0));
        // After 200 ms more, plus polling, the result for "sky" replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SonyScreens.await(() -> "Skyline - Mira Sol".equals(results(pager, 3).getAdapter().getItem(0)));
    }

    @Test
    public void searchHistoryRemembersTheTextAndOpensTheSearchWithIt() {
        // Searching from the history screen opens the search screen with the same text and runs
        // the search.
        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        ((EditText) history.findViewById(R.id.search_history_input)).setText("night");
        history.findViewById(R.id.search_history_search).performClick();
        SonySearchActivity search = SonyScreens.follow(history, SonySearchActivity.class);
        assertEquals("night", ((EditText) search.findViewById(R.id.editTextSearch)).getText().toString());
        SonyScreens.await(() -> count(search.findViewById(R.id.childViewPager), 0) == 1);

        // A newly built history screen lists the earlier text first, so the history outlives the
        // screen that saved it.
        SearchHistoryActivity again = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        assertEquals("night", ((ListView) again.findViewById(R.id.search_history_list)).getAdapter().getItem(0));
    }

    @Test
    public void theDrawersFormatAndGenreFiltersKeepOnlyTheirAlbums() {
        // The search "s" returns three albums on page 0 before any filter is applied.
        SonySearchActivity search = SonyScreens.openFromMain(SonySearchActivity.class, 6);
        ViewPager pager = search.findViewById(R.id.childViewPager);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("s");
        search.findViewById(R.id.buttonSearch).performClick();
        SonyScreens.await(() -> count(pager, 0) == 3);

        search.openDrawer();
        DrawerLayout drawer = search.findViewById(R.id.drawerLayout);
        SonyScreens.await(() -> { // the drawer slides in frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
            return drawer.isDrawerOpen(search.findViewById(R.id.drawer_content));
        });
        GridView formats = search.findViewById(R.id.gridview_format);
        // Picking format cell 1 and confirming leaves two albums, in the order checked.
        formats.performItemClick(formats.getAdapter().getView(1, null, formats), 1, 1);
        search.findViewById(R.id.button_ok).performClick();
        SonyScreens.await(() -> count(pager, 0) == 2);
        assertEquals("Four Seasons", results(pager, 0).getAdapter().getItem(0).toString().split(" - ")[0]);
        assertEquals("City Lights", results(pager, 0).getAdapter().getItem(1).toString().split(" - ")[0]);

        // A genre from the server's list (the style grid) narrows it to that genre.
        GridView styles = search.findViewById(R.id.gridview_style);
        // Picking style cell 3 and confirming narrows page 0 to one album.
        styles.performItemClick(styles.getAdapter().getView(3, null, styles), 3, 3);
        search.findViewById(R.id.button_ok).performClick();
        SonyScreens.await(() -> count(pager, 0) == 1);
        assertEquals("City Lights", results(pager, 0).getAdapter().getItem(0).toString().split(" - ")[0]);
    }
}
