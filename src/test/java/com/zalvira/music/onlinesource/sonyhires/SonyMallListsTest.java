/*
 * Robolectric tests for the download mall's four album lists, each opened with openFromMain(class,
 * 7, n) where n is 0 to 3. Each test narrows its list with a dialog or drawer pick, waits for the
 * new row count and checks the "id" extra of the mall album page it opens. tap clears
 * Util.lastClickTime before each click, so the app's double-tap guard does not drop clicks made in
 * quick succession. pick chooses a dialog entry by its text, so the tests do not depend on entry
 * order.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.await;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.awaitRows;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.follow;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.smartinterview.my.R;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyAreaAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyChannelAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyRankAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyTrackListForAlbumMallActivity;
import com.zalvira.music.smartplayer.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The download mall's album lists, opened from the main window's Sony entries: by category, area, channel and rank,
 * each with its pickers, opening the mall album page.
 */
@RunWith(RobolectricTestRunner.class)
public class SonyMallListsTest extends SonyScreens {
    @Test
    public void categoryListFiltersBySubCategoryAndGenreAndOpensTheAlbum() {
        SonyAlbumListMallActivity list = openFromMain(SonyAlbumListMallActivity.class, 7, 0);
        ListView rows = list.findViewById(R.id.listview);
        awaitRows(rows, 2);
        tap(list.findViewById(R.id.activity_artist_category_txt));
        // Sub-category "浪漫" leaves one of the two rows, and that row opens album "103".
        pick("浪漫");
        await(() -> rows.getAdapter().getCount() == 1);
        // tap(null) only clears the click guard, so tapRow's row click is not dropped as a repeat
        // of the previous tap.
        tap(null);
        tapRow(rows, 0);
        assertEquals("103", follow(list, SonyTrackListForAlbumMallActivity.class).getIntent().getStringExtra("id"));

        tap(list.findViewById(R.id.activity_artist_sort_txt));
        // pick reads the latest dialog's list, so the dialog is awaited until it shows.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pick("爵士");
        await(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void areaListPicksAGenreAndOpensTheAlbum() {
        SonyAreaAlbumListMallActivity area = openFromMain(SonyAreaAlbumListMallActivity.class, 7, 1);
        ListView rows = area.findViewById(R.id.track_list);
        awaitRows(rows, 2);
        tap(null);
        tapRow(rows, 1);
        assertEquals("103", follow(area, SonyTrackListForAlbumMallActivity.class).getIntent().getStringExtra("id"));
        tap(area.findViewById(R.id.area_filter_layout));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pick("爵士");
        await(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void channelListShowsLabelsPicksAGenreAndOpensTheAlbum() {
        SonyChannelAlbumListMallActivity channel = openFromMain(SonyChannelAlbumListMallActivity.class, 7, 2);
        ListView rows = channel.findViewById(R.id.listView);
        awaitRows(rows, 4);
        // The first row's label container must hold exactly one label view.
        await(() -> ((LinearLayout) rows.getAdapter().getView(0, null, rows).findViewById(R.id.labelContainer)).getChildCount() == 1);
        tap(channel.findViewById(R.id.filterLayout));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pick("爵士");
        await(() -> rows.getAdapter().getCount() == 1);
        tap(null);
        tapRow(rows, 0);
        Intent album = follow(channel, SonyTrackListForAlbumMallActivity.class).getIntent();
        assertEquals("102", album.getStringExtra("id"));
        // The channel list also tells the album page that the resource is an "album".
        assertEquals("album", album.getStringExtra("resourceType"));
    }

    @Test
    public void rankListFiltersByDrawerGenreAndOpensTheMallAlbum() {
        SonyRankAlbumListMallActivity rank = openFromMain(SonyRankAlbumListMallActivity.class, 7, 3);
        ListView rows = rank.findViewById(R.id.sony_album_listview);
        awaitRows(rows, 4);
        tap(rank.findViewById(R.id.filter));
        DrawerLayout drawer = rank.findViewById(R.id.drawerLayout);
        // The drawer slides open over time: the main looper is advanced 50 ms at a time, 30 times
        // for 1.5 s in all. computeScroll is called after each step so DrawerLayout moves its
        // settling drawer.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerVisible(rank.findViewById(R.id.drawerContent)));
        GridView genres = rank.findViewById(R.id.genre);
        awaitRows(genres, 4);
        tap(null);
        // With a null view, only the grid's item listener runs, at position and id 2; tap(null)
        // just before clears the guard for it.
        genres.performItemClick(null, 2, 2);
        tap(rank.findViewById(R.id.submit));
        await(() -> rows.getAdapter().getCount() == 1);
        tap(null);
        tapRow(rows, 0);
        assertEquals("102", follow(rank, SonyTrackListForAlbumMallActivity.class).getIntent().getStringExtra("id"));
    }

    /** A tap past the double-tap guard of the previous one. */
    static void tap(View view) {
        // With lastClickTime at 0, the next click looks far apart from any previous one. The field
        // is static and private, so it is set by reflection.
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
        if (view != null) {
            view.performClick();
        }
    }

    /** Picks the entry of the picker dialog that reads {@code name}. */
    static void pick(String name) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every entry is checked; each one whose item's string form equals name is clicked, and if
        // none matches nothing is clicked.
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(items.getAdapter().getItem(i).toString())) {
                // With a null view, only the list's item listener runs, with position and id both
                // i.
                items.performItemClick(null, i, i);
            }
        }
    }
}
