package com.zalvira.music.onlinesource.sonyhires;

import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.await;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.awaitRows;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.follow;
import static com.zalvira.music.onlinesource.sonyhires.SonyScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.smartinterview.my.R;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyAreaAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyChannelAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyRankAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyTrackListForAlbumMallActivity;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumCategoryBean;
import com.zalvira.music.smartplayer.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.sony.SonyCatalogueServer;

/** The download mall's album lists: by category, area, channel and rank, each with its pickers, opening the mall album page. */
@RunWith(RobolectricTestRunner.class)
public class SonyMallListsTest {
    private SonyCatalogueServer server;

    @Before
    public void startServer() throws Exception {
        server = new SonyCatalogueServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void categoryListFiltersBySubCategoryAndGenreAndOpensTheAlbum() {
        EventBus.getDefault().postSticky(JSON.parseObject("{groupList:[{subList:[{id:'12',name:'巴洛克'},{id:'13',name:'浪漫'}]}]}",
                SonyAlbumCategoryBean.class));
        SonyAlbumListMallActivity list = start(SonyAlbumListMallActivity.class, "categoryId", "10");
        ListView rows = list.findViewById(R.id.listview);
        awaitRows(rows, 2);
        tap(list.findViewById(R.id.activity_artist_category_txt));
        pick("浪漫");
        await(() -> rows.getAdapter().getCount() == 1);
        tap(null);
        tapRow(rows, 0);
        assertEquals("103", follow(list, SonyTrackListForAlbumMallActivity.class).getIntent().getStringExtra("id"));

        tap(list.findViewById(R.id.activity_artist_sort_txt));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pick("爵士");
        await(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void areaListPicksAGenreAndOpensTheAlbum() {
        SonyAreaAlbumListMallActivity area = start(SonyAreaAlbumListMallActivity.class, "id", "5");
        ListView rows = area.findViewById(R.id.track_list);
        awaitRows(rows, 2);
        tap(null);
        tapRow(rows, 1);
        assertEquals("103", follow(area, SonyTrackListForAlbumMallActivity.class).getIntent().getStringExtra("id"));
        tap(area.findViewById(R.id.area_filter_layout));
        await(() -> ShadowDialog.getLatestDialog() != null);
        pick("爵士");
        await(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void channelListShowsLabelsPicksAGenreAndOpensTheAlbum() {
        SonyChannelAlbumListMallActivity channel = start(SonyChannelAlbumListMallActivity.class, "channelId", "7");
        ListView rows = channel.findViewById(R.id.listView);
        awaitRows(rows, 4);
        await(() -> ((LinearLayout) rows.getAdapter().getView(0, null, rows).findViewById(R.id.labelContainer)).getChildCount() == 1);
        tap(channel.findViewById(R.id.filterLayout));
        await(() -> ShadowDialog.getLatestDialog() != null);
        pick("爵士");
        await(() -> rows.getAdapter().getCount() == 1);
        tap(null);
        tapRow(rows, 0);
        Intent album = follow(channel, SonyTrackListForAlbumMallActivity.class).getIntent();
        assertEquals("102", album.getStringExtra("id"));
        assertEquals("album", album.getStringExtra("resourceType"));
    }

    @Test
    public void rankListFiltersByDrawerGenreAndOpensTheMallAlbum() {
        SonyRankAlbumListMallActivity rank = start(SonyRankAlbumListMallActivity.class, "channelId", "7");
        ListView rows = rank.findViewById(R.id.sony_album_listview);
        awaitRows(rows, 4);
        tap(rank.findViewById(R.id.filter));
        DrawerLayout drawer = rank.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerVisible(rank.findViewById(R.id.drawerContent)));
        GridView genres = rank.findViewById(R.id.genre);
        awaitRows(genres, 4);
        tap(null);
        genres.performItemClick(null, 2, 2);
        tap(rank.findViewById(R.id.submit));
        await(() -> rows.getAdapter().getCount() == 1);
        tap(null);
        tapRow(rows, 0);
        assertEquals("102", follow(rank, SonyTrackListForAlbumMallActivity.class).getIntent().getStringExtra("id"));
    }

    private static <T extends Activity> T start(Class<T> type, String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, id).putExtra("name", "古典");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap past the double-tap guard of the previous one. */
    static void tap(View view) {
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
        if (view != null) {
            view.performClick();
        }
    }

    /** Picks the entry of the picker dialog that reads {@code name}. */
    static void pick(String name) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
    }
}
