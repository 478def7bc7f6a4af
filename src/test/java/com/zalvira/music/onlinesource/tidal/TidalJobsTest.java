/*
 * Drives the TIDAL screens end to end against a local SonyCatalogueServer: genres, favourites,
 * artists, search, playlist and album details, and paged track lists. Each test starts from
 * Main3Activity through tapEntry and follows each started intent with next, which checks the
 * target class and builds that activity from the intent. Opened screens go into a shared list,
 * newest first, and are torn down after every test, along with the server and any sticky EventBus
 * events. Server results arrive asynchronously, so checks poll with await, which runs main-looper
 * tasks between sleeps.
 */
package com.zalvira.music.onlinesource.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.smartinterview.my.R;
import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.ui.widgets.MenuItemView;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.sony.SonyCatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class TidalJobsTest {
    /**
     * A fresh catalogue server is started for each test; tests switch its TIDAL HiFi subscription
     * flag to move between the refusal path and the playback path.
     */
    private SonyCatalogueServer server;

    @Before
    public void startServer() throws Exception {
        server = new SonyCatalogueServer().start();
    }

    /** The screens opened, closed after each test so that none of them takes the next test's messages. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void stopServer() {
        // Because open inserts at index 0, screens are destroyed newest first, so each screen goes
        // before the one that started it.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        server.stop();
        // Sticky events are removed so that one posted by a test, such as the empty playlist in
        // playOnAnEmptyAlbumWithHiFiShowsNoSubscriptionTip, is not delivered to a screen in a
        // later test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running pending main-looper tasks each time, so it
     * waits about 5 s at most. It returns at once if the condition already holds, and the final
     * assertTrue fails the test if the condition never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Takes the intent that the from screen started, asserts that it targets type, and builds that
     * class with the same intent so its extras reach the new screen. If nothing was started, the
     * intent is null and getComponent throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, intent));
    }

    /**
     * Records the controller for teardown, then runs it through create, start, resume and visible
     * with setup.
     */
    static <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(0, screen);
        return screen.setup().get();
    }

    /**
     * Opens the main screen and clicks the view with the given entry id; callers then read the
     * intent that click started.
     */
    static Main3Activity tapEntry(int entry) {
        Main3Activity main = open(Robolectric.buildActivity(Main3Activity.class));
        main.findViewById(entry).performClick();
        return main;
    }

    /**
     * Casts the pager's adapter to ContentPagerAdapter and returns its fragment at index. Callers
     * then read getView, so the page must already have been built.
     */
    static Fragment page(Activity screen, int pagerId, int index) {
        return ((ContentPagerAdapter) ((ViewPager) screen.findViewById(pagerId)).getAdapter()).getItem(index);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Shows the last row and lets the list's scroll listener see the list come to rest there. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        // Idling first lays out the new selection before the listener runs. The listener is read
        // by reflection from mOnScrollListener, and calling it with SCROLL_STATE_IDLE is the step
        // after which these tests expect the next page to load.
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void genresOpenAGenrePageWhoseAlbumsOpenAPagedGroupAndAnAlbum() throws Exception {
        TidalGenresActivity genre = popGenre();
        assertEquals("Pop", text(genre.getWindow().getDecorView(), R.id.title));
        // The genre screen has three pages: albums at index 0 and songs at index 2.
        assertEquals(3, ((ViewPager) genre.findViewById(R.id.view_pager)).getAdapter().getCount());
        View albums = page(genre, R.id.view_pager, 0).getView();
        await(() -> text(albums, R.id.online_list_header).equals("32 albums found"));
        albums.findViewById(R.id.online_list_header).performClick();

        TidalAlbumGroupActivity group = next(genre, TidalAlbumGroupActivity.class);
        ListView list = group.findViewById(R.id.album_listview);
        // The group shows 30 albums as its first page; scrolling to the end loads the remaining 2
        // of the 32 reported in the genre header.
        await(() -> list.getCount() == 30);
        assertEquals("Albums", text(group.getWindow().getDecorView(), R.id.album_list_title));
        scrollToEnd(list);
        await(() -> list.getCount() == 32);
        // Returning to the top makes rows 0 and 1 the first laid-out children: the first album
        // carries the hi-res label and the second does not.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.hires_label).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.hires_label).getVisibility());

        // Opens the second album, whose detail lists two tracks.
        list.performItemClick(list.getChildAt(1), 1, 1);
        TidalPlaylistInfoActivity album = next(group, TidalPlaylistInfoActivity.class);
        ListView tracks = album.findViewById(R.id.track_list);
        await(() -> tracks.getCount() == 2);
        assertEquals("Lanterns Lights", text(album.getWindow().getDecorView(), R.id.playlist_title));
        assertEquals("Marlow Vance", text(album.getWindow().getDecorView(), R.id.playlist_subtitle));
    }

    /** Favourites, then the list on one of its pages, ready. */
    static View favouritesPage(TidalFavInfoActivity favourites, int index, String header) throws InterruptedException {
        View page = page(favourites, R.id.viewPager, index).getView();
        await(() -> text(page, R.id.online_list_header).equals(header));
        return page;
    }

    private TidalFavInfoActivity favourites() {
        return next(tapEntry(com.zalvira.music.R.id.main_tidal_favourites), TidalFavInfoActivity.class);
    }

    private TidalPlaylistInfoActivity jazzPlaylist() throws InterruptedException {
        TidalFavInfoActivity favourites = favourites();
        // Page 2 of favourites holds the playlists; its header reads 1 results found once loaded.
        ListView playlists = favouritesPage(favourites, 2, "1 results found").findViewById(R.id.online_list);
        // performItemClick with a null view still calls the list's item click listener for
        // position 0.
        playlists.performItemClick(null, 0, 0);
        return next(favourites, TidalPlaylistInfoActivity.class);
    }

    @Test
    public void favouritesShowFourTabsAndThePlaylistsGroupOpensADetail() throws Exception {
        TidalFavInfoActivity favourites = favourites();
        assertEquals("My favourites", text(favourites.getWindow().getDecorView(), R.id.top_title));
        assertEquals(4, ((ViewPager) favourites.findViewById(R.id.viewPager)).getAdapter().getCount());
        favouritesPage(favourites, 0, "3 results found");
        // Clicking the playlists header opens the grouped list of all favourite playlists instead
        // of a single detail.
        favouritesPage(favourites, 2, "1 results found").findViewById(R.id.online_list_header).performClick();

        com.zalvira.music.onlinesource.OnlineSourceAlbumGroupActivity group = next(favourites, com.zalvira.music.onlinesource.OnlineSourceAlbumGroupActivity.class);
        ListView list = group.findViewById(R.id.list);
        await(() -> list.getCount() == 1);
        // The row's top menu opens a dialog titled with the playlist's name.
        list.getChildAt(0).findViewById(R.id.top_menu).performClick();
        assertEquals("Jazz at Night", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        list.performItemClick(null, 0, 0);
        TidalPlaylistInfoActivity detail = next(group, TidalPlaylistInfoActivity.class);
        // The detail first shows 50 tracks while its subtitle starts with the total of 55, so the
        // other 5 must come from paging.
        await(() -> ((ListView) detail.findViewById(R.id.track_list)).getCount() == 50);
        assertTrue(text(detail.getWindow().getDecorView(), R.id.playlist_subtitle).startsWith("55 "));
    }

    @Test
    public void playlistDetailPagesDescribesAndPlaysOnlyWithHiFi() throws Exception {
        TidalPlaylistInfoActivity detail = jazzPlaylist();
        ListView tracks = detail.findViewById(R.id.track_list);
        await(() -> tracks.getCount() == 50);
        scrollToEnd(tracks);
        // Scrolling to the end fetches the last 5 of the 55 tracks.
        await(() -> tracks.getCount() == 55);
        AppBarLayout header = detail.findViewById(R.id.app_bar_layout);
        // Collapsing the app bar without animation makes the toolbar title visible; expanding it
        // sets the title back to INVISIBLE.
        header.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_title).getVisibility());
        header.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.toolbar_title).getVisibility());
        TextView description = detail.findViewById(R.id.playlist_description);
        assertEquals("Slow tunes for late hours, picked by the editors.", description.getText().toString());
        // The description starts clipped to two lines, and a click lifts the limit to
        // Integer.MAX_VALUE.
        assertEquals(2, description.getMaxLines());
        description.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());

        // The current audio is kept so the refusal can be checked by identity: without HiFi, play
        // shows the toast and the player keeps the very same AudioInfo object.
        AudioInfo before = SmartPlayer.getInstance().getCurrentPlayingAudioInfo();
        detail.findViewById(R.id.play_button).performClick();
        await(() -> "Playing needs a TIDAL HiFi subscription".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertSame(before, SmartPlayer.getInstance().getCurrentPlayingAudioInfo());

        // With HiFi on, play starts the first track, uuid [tidal]3000, and clicking row 3 then
        // plays [tidal]3003.
        server.tidal.setHiFiSubscription(true);
        detail.findViewById(R.id.play_button).performClick();
        await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != before);
        assertEquals("[tidal]3000", SmartPlayer.getInstance().getCurrentPlayingAudioInfo().uuid());
        // Scrolling back to the top makes child 3 the list's row 3.
        tracks.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        tracks.performItemClick(tracks.getChildAt(3), 3, 3);
        await(() -> "[tidal]3003".equals(SmartPlayer.getInstance().getCurrentPlayingAudioInfo().uuid()));

    }

    @Test
    public void playOnAnEmptyAlbumWithHiFiShowsNoSubscriptionTip() throws Exception {
        server.tidal.setHiFiSubscription(true);
        // The sticky message carries an empty ALBUMS playlist and is posted before the screen is
        // built, so the detail can pick it up when it is created.
        EventBus.getDefault().postSticky(new EventMessage(40, 39, new PlaylistInfo("ALBUMS", 0, "none", "", "", "", "", 0)));
        TidalPlaylistInfoActivity detail = open(Robolectric.buildActivity(TidalPlaylistInfoActivity.class));
        await(() -> ((ListView) detail.findViewById(R.id.track_list)).getAdapter() != null);
        detail.findViewById(R.id.play_button).performClick();
        // The test waits for the loading position to reach 0, then asserts that no toast appeared,
        // so an empty album with HiFi shows no subscription tip.
        await(() -> TidalPlaylistInfoActivity.getLoadingPosition(detail) == 0);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    private TidalGenresActivity popGenre() throws InterruptedException {
        TidalGenresClassify genres = next(tapEntry(com.zalvira.music.R.id.main_tidal_genres), TidalGenresClassify.class);
        ListView genreList = genres.findViewById(R.id.main_list);
        // The genre list loads two entries, and position 1 opens the Pop genre checked in the
        // genres test.
        await(() -> genreList.getCount() == 2);
        genreList.performItemClick(null, 1, 1);
        return next(genres, TidalGenresActivity.class);
    }

    @Test
    public void trackListPagesMarksMqaAndPlaysOnlyWithHiFi() throws Exception {
        TidalGenresActivity genre = popGenre();
        View songs = page(genre, R.id.view_pager, 2).getView();
        // The songs page reports 64 tracks. The track list shows 30 at first, and one scroll to
        // the end brings the count to 60.
        await(() -> text(songs, R.id.online_list_header).equals("64 results found"));
        songs.findViewById(R.id.online_list_header).performClick();
        TidalTrackListActivity trackList = next(genre, TidalTrackListActivity.class);
        ListView list = trackList.findViewById(com.zalvira.music.R.id.listView);
        await(() -> list.getCount() == 30);
        assertEquals("Tracks", text(trackList.getWindow().getDecorView(), com.zalvira.music.R.id.tv_activity_title));
        scrollToEnd(list);
        await(() -> list.getCount() == 60);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 shows the treble mark used for MQA, and row 1 hides it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(com.zalvira.music.R.id.local_treble).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(com.zalvira.music.R.id.local_treble).getVisibility());

        AudioInfo before = SmartPlayer.getInstance().getCurrentPlayingAudioInfo();
        // Row 1's click is refused without HiFi and plays [tidal]3001 once HiFi is on.
        list.performItemClick(list.getChildAt(1), 1, 1);
        await(() -> "Playing needs a TIDAL HiFi subscription".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertSame(before, SmartPlayer.getInstance().getCurrentPlayingAudioInfo());
        server.tidal.setHiFiSubscription(true);
        list.performItemClick(list.getChildAt(1), 1, 1);
        await(() -> SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != before);
        assertEquals("[tidal]3001", SmartPlayer.getInstance().getCurrentPlayingAudioInfo().uuid());
    }

    @Test
    public void anArtistOpensWithItsHeaderAndTabs() throws Exception {
        TidalFavInfoActivity favourites = favourites();
        // Favourites page 1 holds two artists; position 1 opens the artist screen.
        View artists = favouritesPage(favourites, 1, "2 results found");
        ((ListView) artists.findViewById(R.id.online_list)).performItemClick(null, 1, 1);
        TidalArtistInfoActivity artist = next(favourites, TidalArtistInfoActivity.class);
        await(() -> text(artist.getWindow().getDecorView(), R.id.top_name).equals("Marlow Vance"));
        assertEquals(4, ((ViewPager) artist.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Of the four artist tabs, index 3 lists the artist's albums and index 1 holds a list
        // whose single item is an AlbumItem.
        View albums = page(artist, R.id.viewPager, 3).getView();
        await(() -> text(albums, R.id.online_list_header).equals("16 albums found"));
        ListView related = page(artist, R.id.viewPager, 1).getView().findViewById(R.id.online_list);
        await(() -> related.getCount() == 1);
        assertEquals("Kite Season", ((AlbumItem) related.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void searchFiltersWarnsAndFillsFourTabs() throws Exception {
        TidalSearchActivity search = next(tapEntry(com.zalvira.music.R.id.main_tidal_search), TidalSearchActivity.class);
        EditText box = search.findViewById(R.id.toolbar_search_edit_text);
        assertEquals(4, ((ViewPager) search.findViewById(R.id.vp_the_content)).getAdapter().getCount());
        // The box strips the slash as text is set. A 40-character text, four runs of ten digits,
        // triggers the too-long toast.
        box.setText("lan/terns");
        assertEquals("lanterns", box.getText().toString());
        box.setText("0123456789012345678901234567890123456789");
        assertEquals("The search text is too long", ShadowToast.getTextOfLatestToast());

        box.setText("lanterns");
        // The IME search action runs the query and fills all four tabs: albums is tab 3, and tab 0
        // reports 6 results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View albums = page(search, R.id.vp_the_content, 3).getView();
        await(() -> text(albums, R.id.online_list_header).equals("3 albums found"));
        await(() -> text(page(search, R.id.vp_the_content, 0).getView(), R.id.online_list_header).equals("6 results found"));

        box.setText("nora");
        // The search button starts a new query just as the IME action does.
        search.findViewById(R.id.toolbar_search_button).performClick();
        await(() -> text(page(search, R.id.vp_the_content, 1).getView(), R.id.online_list_header).equals("1 results found"));
        // The tab views are read from the private menuItemViews map, keyed by label; clicking
        // Albums moves the pager to index 3.
        HashMap<String, MenuItemView> tabs = ReflectionHelpers.getField(search, "menuItemViews");
        tabs.get("Albums").performClick();
        assertEquals(3, ((ViewPager) search.findViewById(R.id.vp_the_content)).getCurrentItem());
        // The keyboard button clears the search box.
        search.findViewById(R.id.toolbar_keyboard_button).performClick();
        assertEquals("", box.getText().toString());
    }
}
