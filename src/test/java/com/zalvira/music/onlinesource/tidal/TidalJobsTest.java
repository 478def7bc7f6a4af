package com.zalvira.music.onlinesource.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubs.sony.SonyCatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class TidalJobsTest {
    private SonyCatalogueServer server;

    @Before
    public void startServer() throws Exception {
        server = new SonyCatalogueServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Main3Activity tapEntry(int entry) {
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        main.findViewById(entry).performClick();
        return main;
    }

    static Fragment page(Activity screen, int pagerId, int index) {
        return ((ContentPagerAdapter) ((ViewPager) screen.findViewById(pagerId)).getAdapter()).getItem(index);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Shows the last row and lets the list's scroll listener see the list come to rest there. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void genresOpenAGenrePageWhoseAlbumsOpenAPagedGroupAndAnAlbum() throws Exception {
        TidalGenresClassify genres = next(tapEntry(com.zalvira.music.R.id.main_tidal_genres), TidalGenresClassify.class);
        ListView genreList = genres.findViewById(R.id.main_list);
        await(() -> genreList.getCount() == 2);
        genreList.performItemClick(null, 1, 1);

        TidalGenresActivity genre = next(genres, TidalGenresActivity.class);
        assertEquals("Pop", text(genre.getWindow().getDecorView(), R.id.title));
        assertEquals(3, ((ViewPager) genre.findViewById(R.id.view_pager)).getAdapter().getCount());
        View albums = page(genre, R.id.view_pager, 0).getView();
        await(() -> text(albums, R.id.online_list_header).equals("32 albums found"));
        albums.findViewById(R.id.online_list_header).performClick();

        TidalAlbumGroupActivity group = next(genre, TidalAlbumGroupActivity.class);
        ListView list = group.findViewById(R.id.album_listview);
        await(() -> list.getCount() == 30);
        assertEquals("Albums", text(group.getWindow().getDecorView(), R.id.album_list_title));
        scrollToEnd(list);
        await(() -> list.getCount() == 32);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.hires_label).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.hires_label).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1);
        TidalPlaylistInfoActivity album = next(group, TidalPlaylistInfoActivity.class);
        ListView tracks = album.findViewById(R.id.track_list);
        await(() -> tracks.getCount() == 2);
        assertEquals("Lanterns Lights", text(album.getWindow().getDecorView(), R.id.playlist_title));
        assertEquals("Marlow Vance", text(album.getWindow().getDecorView(), R.id.playlist_subtitle));
    }
}
