package com.zalvira.music.onlinesource.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.R;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.event.OnlineListChangedEvent;
import com.zalvira.music.online.qobuz.QobuzListRequest;
import com.zalvira.music.online.adapter.OnlineTrackAdapter;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.online.qobuz.QobuzManager;
import com.zalvira.music.tools.Util;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.sony.SonyCatalogueServer;

/** The Qobuz screens from the main window's online entries, against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QobuzScreensTest {
    /**
     * Static because the static helpers add to it; stop empties it after each test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private SonyCatalogueServer server;
    private Main3Activity main;

    @Before
    public void start() throws Exception {
        server = new SonyCatalogueServer().start();
        // The main window is rebuilt for each test and is not put in screens, so stop does not
        // destroy it.
        main = Robolectric.buildActivity(Main3Activity.class).setup().get();
    }

    @After
    public void stop() {
        screens.forEach(ActivityController::destroy);
        screens.clear();
        server.stop();
        // Screens read their request from a sticky EventMessage, as the type-46 posts below show,
        // so leftovers would leak into the next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void genreAlbumsLeadToAnAlbumWhoseTracksPlay() {
        main.findViewById(R.id.main_online_qobuz).performClick();
        QobuzGenresClassify genres = next(main, QobuzGenresClassify.class);
        ListView genreList = genres.findViewById(R.id.id_listview);
        await(() -> genreList.getCount() == 2);
        genreList.performItemClick(null, 0, 0);

        QobuzGenresActivity genre = next(genres, QobuzGenresActivity.class);
        assertEquals("Classical", text(genre, R.id.title_text));
        assertEquals(2, ((LinearLayout) genre.findViewById(R.id.menu_layout)).getChildCount());
        // The first page's header counts "2" once it is loaded, and clicking it opens that page's
        // album group.
        header(genre, R.id.view_pager, 0, "2").performClick();

        QobuzAlbumGroupActivity group = next(genre, QobuzAlbumGroupActivity.class);
        ListView albums = group.findViewById(R.id.list);
        await(() -> albums.getCount() == 2);
        albums.performItemClick(null, 0, 0);

        QobuzAlbumInfoActivity album = next(group, QobuzAlbumInfoActivity.class);
        ListView tracks = album.findViewById(R.id.list_tracks);
        await(() -> tracks.getCount() == 3);
        assertEquals("Four Seasons", text(album, R.id.title));
        assertEquals("Aria Ensemble", text(album, R.id.subtitle));
        // Tapping row 1 plays that track. The play button afterwards starts the album from its
        // first track.
        tracks.performItemClick(null, 1, 1);
        assertEquals("Summer", SmartPlayer.getInstance().getCurrentPlayingAudioInfo().displayName());
        album.findViewById(R.id.play).performClick();
        assertEquals("Spring", SmartPlayer.getInstance().getCurrentPlayingAudioInfo().displayName());

        // A changed track list reloads the album through the album request.
        ((OnlineTrackAdapter) tracks.getAdapter()).setData(new ArrayList<>());
        // The adapter was emptied first, so the count of 3 can only come from the reload this
        // event sets off.
        EventBus.getDefault().post(new OnlineListChangedEvent("tracks"));
        await(() -> tracks.getAdapter().getCount() == 3);
        // The reload marks the playing row again: a tap on it opens the player.
        tracks.performItemClick(null, 0, 0);
        assertEquals(Util.getAudioPlayIntent(album).getComponent(), shadowOf(album).getNextStartedActivity().getComponent());
    }

    @Test
    public void favouritePlaylistsOpenInTheGridAndTheUsersOwnIsKnown() {
        main.findViewById(R.id.main_online_qobuz_favourites).performClick();
        QobuzFavouriteActivity favourites = next(main, QobuzFavouriteActivity.class);
        assertEquals(4, ((LinearLayout) favourites.findViewById(R.id.menu_layout)).getChildCount());
        header(favourites, R.id.view_pager, 2, "2").performClick();

        QobuzPlaylistGroupActivity grid = next(favourites, QobuzPlaylistGroupActivity.class);
        RecyclerView cells = grid.findViewById(R.id.id_listview);
        // Waits for the laid-out children as well as the item count, because the steps below click
        // child views directly.
        await(() -> cells.getAdapter().getItemCount() == 2 && cells.getChildCount() == 2);
        assertEquals("Playlist by listener", ((TextView) cells.getChildAt(1).findViewById(R.id.tv_playlist_artist)).getText().toString());
        cells.getChildAt(0).performClick();
        QobuzAlbumInfoActivity editors = next(grid, QobuzAlbumInfoActivity.class);
        await(() -> ((ListView) editors.findViewById(R.id.list_tracks)).getCount() == 2);
        // The editors' playlist in cell 0 is not the user's own; the listener's playlist in cell 1
        // is.
        assertFalse(QobuzManager.getInstance().isUserPlaylist(editors.albumInfo));

        cells.getChildAt(1).performClick();
        QobuzAlbumInfoActivity mine = next(grid, QobuzAlbumInfoActivity.class);
        await(() -> ((ListView) mine.findViewById(R.id.list_tracks)).getCount() == 3);
        assertEquals("3 tracks", text(mine, R.id.subtitle));
        assertTrue(QobuzManager.getInstance().isUserPlaylist(mine.albumInfo));
        ListView mineTracks = mine.findViewById(R.id.list_tracks);
        // Builds the row with getView outside the list so that its option button can be clicked;
        // the click must show a dialog.
        mineTracks.getAdapter().getView(0, null, mineTracks).findViewById(R.id.online_track_option).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchFillsItsFourTabsAndAnArtistOpensItsPage() {
        main.findViewById(R.id.main_online_qobuz_search).performClick();
        QobuzSearchActivity search = next(main, QobuzSearchActivity.class);
        assertEquals(4, ((LinearLayout) search.findViewById(R.id.menu_layout)).getChildCount());
        ((EditText) search.findViewById(R.id.txt_search_edittext)).setText("night");
        // With the text set, this click must fill all four tabs: songs and the last tab find one
        // result each, and tab 2 shows "No results".
        search.findViewById(R.id.search_clear_btn).performClick();
        header(search, R.id.view_pager, 0, "1");
        header(search, R.id.view_pager, 2, "No results");
        header(search, R.id.view_pager, 3, "1");
        ListView songs = page(search, R.id.view_pager, 0).findViewById(R.id.online_list);
        songs.performItemClick(null, 0, 0);
        assertEquals("Midnight Express", SmartPlayer.getInstance().getCurrentPlayingAudioInfo().displayName());

        header(search, R.id.view_pager, 1, "1");
        ListView artists = page(search, R.id.view_pager, 1).findViewById(R.id.online_list);
        artists.performItemClick(null, 0, 0);
        QobuzArtistInfoActivity artist = next(search, QobuzArtistInfoActivity.class);
        await(() -> "Cello Nights".equals(text(artist, R.id.artist_name)));
        assertEquals(4, ((LinearLayout) artist.findViewById(R.id.menu_item_container)).getChildCount());
        header(artist, R.id.artist_content_viewpager, 3, "1");
    }

    @Test
    public void aPlaylistPageThatCannotBeFetchedStopsTheSpinner() {
        // Stopping the server first makes the playlist fetch fail; the spinner must still end up
        // GONE.
        server.stop();
        // The grid takes its request from this sticky type-46 message instead of from an intent,
        // so it is built directly and added to screens by hand.
        EventBus.getDefault().postSticky(new EventMessage(46, 46, new QobuzListRequest("favorite/getUserFavorites?type=playlists", "playlists", "")));
        ActivityController<QobuzPlaylistGroupActivity> grid = Robolectric.buildActivity(QobuzPlaylistGroupActivity.class).setup();
        screens.add(grid);
        await(() -> grid.get().findViewById(R.id.pb_activity_play_list).getVisibility() == View.GONE);
    }

    @Test
    @Config(qualifiers = "+land")
    public void theLandscapeGridHasTwoColumnsAndScrollingLoadsTheNextPage() {
        EventBus.getDefault().postSticky(new EventMessage(46, 46, new QobuzListRequest("playlist/getFeatured?genre_id=g2", "playlists", "")));
        ActivityController<QobuzPlaylistGroupActivity> grid = Robolectric.buildActivity(QobuzPlaylistGroupActivity.class).setup();
        screens.add(grid);
        RecyclerView cells = grid.get().findViewById(R.id.id_listview);
        // The +land qualifier selects landscape resources, where the grid has two columns.
        assertEquals(2, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        await(() -> cells.getAdapter().getItemCount() == 20);
        cells.smoothScrollToPosition(19);
        // Advances the looper clock two seconds so that the smooth scroll reaches position 19. The
        // first page holds 20 items and the next page brings the total to 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> cells.getAdapter().getItemCount() == 21);
    }

    /** Builds the screen the last one started, checking it is the expected one. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so two screens started in turn
        // from one activity come back in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static View page(Activity screen, int pagerId, int index) {
        ViewPager pager = screen.findViewById(pagerId);
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // Waits until that pager fragment has created its view before the caller searches it.
        await(() -> page.getView() != null);
        return page.getView();
    }

    /** The page's header once it tells its count (a text holding the given one). */
    private static TextView header(Activity screen, int pagerId, int index, String count) {
        TextView header = page(screen, pagerId, index).findViewById(R.id.online_list_header);
        // Matches with contains, so a count of "2" is found inside longer header texts.
        await(() -> header.getText().toString().contains(count));
        return header;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) {
        // The deadline uses the wall clock, not the looper's clock, because server replies arrive
        // on real threads; the 10 ms sleeps give them time between looper idles.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
