/*
 * Robolectric tests for the Sony channel album list and the artist album list. They cover sorting
 * from the channel's right-hand drawer, filtering by a genre picked in a dialog or a drawer grid,
 * and opening an album. They also check that an artist list loads its next page when scrolled to
 * its last row while idle. albumName asks the adapter for a freshly inflated row, so it reads a
 * title whether or not the list has laid out its children.
 */
package com.zalvira.music.onlinesource.sonyhires;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.smartinterview.my.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SonyChannelTest extends SonyScreens {
    private static String albumName(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row for that position instead
        // of reusing one.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void channelAlbumsSortFromTheDrawerAndFilterByPickedGenre() {
        SonyChannelAlbumListActivity channel = SonyScreens.openFromMain(SonyChannelAlbumListActivity.class, 3);
        ListView albums = channel.findViewById(R.id.lv_albums);
        SonyScreens.awaitRows(albums, 4);
        assertEquals("Four Seasons", albumName(albums, 0));

        channel.findViewById(R.id.ll_right).performClick();
        // Sort option 1, once confirmed, reorders the four albums to put "City Lights" first and
        // "Romances" fourth.
        SonyScreens.tapRow((GridView) channel.findViewById(R.id.sort_grid_view), 1);
        channel.findViewById(R.id.confirm_button).performClick();
        SonyScreens.await(() -> "City Lights".equals(albumName(albums, 0)));
        assertEquals("Romances", albumName(albums, 3));

        // Row 0 of the sort grid is tapped again without confirming before the genre dialog is
        // opened.
        SonyScreens.tapRow((GridView) channel.findViewById(R.id.sort_grid_view), 0);
        channel.findViewById(R.id.ll_music_category).performClick();
        // Genre entry 2 leaves only "Night Trains", and its row passes album id "102" on.
        SonyScreens.pickInDialog(2);
        SonyScreens.await(() -> albums.getAdapter().getCount() == 1);
        assertEquals("Night Trains", albumName(albums, 0));
        SonyScreens.tapRow(albums, 0);
        assertEquals("102", shadowOf(channel).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void artistAlbumsFilterByTheDrawersGenre() {
        SonyArtistAlbumListActivity artist = Robolectric.buildActivity(SonyArtistAlbumListActivity.class,
                new android.content.Intent().putExtra("ARTISTS", "Aria Ensemble")).setup().get();
        ListView albums = artist.findViewById(R.id.sony_album_list);
        SonyScreens.awaitRows(albums, 1);
        assertEquals("Aria Ensemble", ((TextView) artist.findViewById(R.id.artists_title)).getText().toString());
        assertEquals(1, albums.getAdapter().getCount());

        artist.findViewById(R.id.detail_filter).performClick();
        // Genre 2 in the artist drawer, submitted, leaves none of "Aria Ensemble"'s one album.
        SonyScreens.tapRow((GridView) artist.findViewById(R.id.genre_grid), 2);
        artist.findViewById(R.id.filter_submit).performClick();
        SonyScreens.await(() -> albums.getAdapter().getCount() == 0);

        ListView paged = Robolectric.buildActivity(SonyArtistAlbumListActivity.class,
                new android.content.Intent().putExtra("ARTISTS", "Luca Verde")).setup().get().findViewById(R.id.sony_album_list);
        // "Luca Verde" has more albums than one page holds; the first load gives 30 rows.
        SonyScreens.awaitRows(paged, 30);
        paged.setSelection(29);
        SonyScreens.layout(paged);
        // The list's scroll listener is read from AbsListView's private mOnScrollListener field
        // and called by hand. With the last row, 29, selected, an idle scroll state must load the
        // next page, which adds one row for 31.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(paged, "mOnScrollListener");
        scroll.onScrollStateChanged(paged, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        SonyScreens.await(() -> paged.getAdapter().getCount() == 31);
    }
}
