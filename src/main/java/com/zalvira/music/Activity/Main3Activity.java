/*
 * Builds the main window from four panels, each with its tab; showPanel makes one panel visible
 * and marks its tab selected. The local panel gets its fragment at first creation, and the
 * download and app panels add theirs the first time their tab is shown. The online panel holds
 * buttons that open source screens directly or through pick lists. A floating play bar lies over
 * the content while the activity is resumed, a checkbox row stores and applies the
 * "HL_SERVER_START" switch, and activity results go on to every attached fragment.
 */
package com.zalvira.music.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalvira.music.R;
import com.zalvira.music.onlinesource.qobuz.QobuzFavouriteActivity;
import com.zalvira.music.onlinesource.qobuz.QobuzGenresClassify;
import com.zalvira.music.onlinesource.qobuz.QobuzSearchActivity;
import com.zalvira.music.onlinesource.tidal.TidalFavInfoActivity;
import com.zalvira.music.onlinesource.tidal.TidalGenresClassify;
import com.zalvira.music.onlinesource.tidal.TidalSearchActivity;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.onlinesource.sonyhires.SonyAlbumCategoryActivity;
import com.zalvira.music.onlinesource.sonyhires.SonyChannelAlbumListActivity;
import com.zalvira.music.onlinesource.sonyhires.SonyPlayListCategoryActivity;
import com.zalvira.music.onlinesource.sonyhires.SonyRankingCategoryActivity;
import com.zalvira.music.onlinesource.sonyhires.SonySearchActivity;
import com.zalvira.music.onlinesource.sonyhires.SonyTrackListForDownloadedArtistActivity;
import com.zalvira.music.onlinesource.sonyhires.SonyVipInfoActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyAreaAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyChannelAlbumListMallActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyRankAlbumListMallActivity;
import com.zalvira.music.smartplayer.online.sony.SonyDownManager;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumCategoryBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.ui.fragment.AppInstalledListFragment;
import com.zalvira.music.ui.fragment.AppOlineListFragment;
import com.zalvira.music.ui.fragment.DownloadedFragment;
import com.zalvira.music.ui.fragment.DownloadingFragment;
import com.zalvira.music.ui.fragment3.LocalFragment;
import com.zalvira.music.ui.view.FloatingPlayBarView;
import com.zalvira.music.ui.widgets.SettingItem;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The main window: the local library, the online sources' entry screens and the other entries,
 * each on a tab, under the floating play bar. The "to"="SHORTCUT_ONLINE" extra opens the online tab.
 */
public class Main3Activity extends AppCompatActivity {

    /**
     * These four panels are the ones showPanel toggles; its array lists them in this same order.
     */
    private View localPanel;
    private View onlinePanel;
    private View downloadPanel;
    private View appsPanel;
    private FloatingPlayBarView floatingPlayBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        localPanel = findViewById(R.id.main_content);
        onlinePanel = findViewById(R.id.main_online);
        downloadPanel = findViewById(R.id.main_download);
        appsPanel = findViewById(R.id.main_apps);
        floatingPlayBar = new FloatingPlayBarView(this);
        floatingPlayBar.setBackgroundResource(R.color.play_bar_background);
        // The bar is added on top of the layout, 200 dp wide converted to pixels and as tall as
        // its content.
        addContentView(floatingPlayBar, new ViewGroup.LayoutParams((int) floatingPlayBar.dpToPx(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only on a fresh start: after recreation the fragment manager restores the existing local
        // fragment, and adding another would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new LocalFragment()).commit();
        }
        findViewById(R.id.main_tab_local).setOnClickListener(v -> showOnline(false));
        findViewById(R.id.main_tab_online).setOnClickListener(v -> showOnline(true));
        findViewById(R.id.main_tab_download).setOnClickListener(v -> showDownloads());
        findViewById(R.id.main_tab_apps).setOnClickListener(v -> showApps());
        findViewById(R.id.main_online_qobuz).setOnClickListener(v -> startActivity(new Intent(this, QobuzGenresClassify.class)));
        findViewById(R.id.main_online_qobuz_favourites).setOnClickListener(v -> startActivity(new Intent(this, QobuzFavouriteActivity.class)));
        findViewById(R.id.main_online_qobuz_search).setOnClickListener(v -> startActivity(new Intent(this, QobuzSearchActivity.class)));
        // Until this call the panels keep their layout state; the shortcut extra selects the
        // online panel, anything else the local one.
        showOnline(isOnlineShortcut(getIntent()));
        findViewById(R.id.main_tidal_genres).setOnClickListener(v -> startActivity(new Intent(this, TidalGenresClassify.class)));
        findViewById(R.id.main_tidal_favourites).setOnClickListener(v -> startActivity(new Intent(this, TidalFavInfoActivity.class)));
        findViewById(R.id.main_tidal_search).setOnClickListener(v -> startActivity(new Intent(this, TidalSearchActivity.class)));
        findViewById(R.id.main_online_sony).setOnClickListener(v -> showSonyEntries());
        SettingItem hlServer = findViewById(R.id.main_hl_server);
        hlServer.getCheckBox().setVisibility(View.VISIBLE);
        // The box starts from the stored flag, false when none is stored. Its listener is set only
        // afterwards, so this setChecked neither starts nor stops the server.
        hlServer.getCheckBox().setChecked(ShareprefenceTool.getInstance().getBooleanShareprefence("HL_SERVER_START", this, false));
        hlServer.getCheckBox().setOnCheckedChangeListener((button, on) -> switchHlServer(on));
        // Tapping the row toggles the box, which fires the listener above, so row taps and box
        // taps both go through switchHlServer.
        hlServer.setOnClickListener(v -> hlServer.getCheckBox().toggle());
    }

    /** The remote-control server's switch: kept for the program's next start, and started or stopped now. */
    private void switchHlServer(boolean on) {
        ShareprefenceTool.getInstance().setBooleanSharedPreference("HL_SERVER_START", on, this);
        if (on) {
            JNIManager.getInstance().init(getApplicationContext());
        } else {
            JNIManager.getInstance().deinit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The play bar follows the activity's foreground state: shown here and hidden in onPause.
        floatingPlayBar.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        floatingPlayBar.hide();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later readers; an intent without the shortcut
        // extra leaves the visible panel as it is.
        setIntent(intent);
        if (isOnlineShortcut(intent)) {
            showOnline(true);
        }
    }

    private static boolean isOnlineShortcut(Intent intent) {
        return "SHORTCUT_ONLINE".equals(intent.getStringExtra("to"));
    }

    /** The download lists, made when first shown: the running downloads above the downloaded files. */
    private void showDownloads() {
        // The downloaded list's container serves as the marker for both lists, since the two are
        // added in one transaction. commitNow makes them exist before the panel becomes visible.
        if (getSupportFragmentManager().findFragmentById(R.id.main_downloaded) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_downloading, new DownloadingFragment())
                    .add(R.id.main_downloaded, new DownloadedFragment()).commitNow();
        }
        showPanel(downloadPanel);
    }

    /** The installed apps, made when first shown; their "Add app" row brings up the online catalogue below them. */
    private void showApps() {
        // commitNow makes the fragment findable at once for the cast below. The callback is set
        // again on each show, which also covers a fragment restored after recreation without it.
        if (getSupportFragmentManager().findFragmentById(R.id.main_apps_installed) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_apps_installed, new AppInstalledListFragment()).commitNow();
        }
        ((AppInstalledListFragment) getSupportFragmentManager().findFragmentById(R.id.main_apps_installed)).setCallback(this::showAppCatalogue);
        showPanel(appsPanel);
    }

    private void showAppCatalogue() {
        if (getSupportFragmentManager().findFragmentById(R.id.main_apps_online) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_apps_online, new AppOlineListFragment()).commitNow();
        }
        // The catalogue container is shown only through the installed list's callback; nothing in
        // this class hides it again.
        findViewById(R.id.main_apps_online).setVisibility(View.VISIBLE);
    }

    /** The online app list starts its installs from this activity: their results go on to the fragments. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives every result, so each must ignore request codes it did
        // not issue.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showOnline(boolean online) {
        showPanel(online ? onlinePanel : localPanel);
    }

    private void showPanel(View shown) {
        // Parallel arrays: panel i belongs to tab i. Passing a view not in the list hides every
        // panel and deselects every tab.
        View[] panels = {localPanel, onlinePanel, downloadPanel, appsPanel};
        int[] tabs = {R.id.main_tab_local, R.id.main_tab_online, R.id.main_tab_download, R.id.main_tab_apps};
        for (int i = 0; i < panels.length; i++) {
            panels[i].setVisibility(panels[i] == shown ? View.VISIBLE : View.GONE);
            findViewById(tabs[i]).setSelected(panels[i] == shown);
        }
    }

    /** The Sony catalogue's screens: categories, playlists, rankings, the new-releases channel, downloads, membership, search, the download mall. */
    private void showSonyEntries() {
        // Row positions map to the cases below: 0 categories, 1 playlists, 2 rankings, 3 channel,
        // 4 downloaded, 5 membership, 6 search, 7 mall. A new row must keep this order.
        new AlertDialog.Builder(this).setTitle(R.string.main_online_sony).setItems(new String[]{
                getString(R.string.sony_album_category_title), getString(R.string.sony_playlist_title),
                getString(R.string.sony_ranking_title), getString(R.string.sony_channel_title),
                getString(R.string.sony_downloaded_title), getString(R.string.sony_vip_title), getString(R.string.sony_search),
                getString(R.string.sony_mall_title)}, (dialog, which) -> {
            if (which == 0) {
                startActivity(new Intent(this, SonyAlbumCategoryActivity.class));
            } else if (which == 1) {
                startActivity(new Intent(this, SonyPlayListCategoryActivity.class));
            } else if (which == 2) {
                startActivity(new Intent(this, SonyRankingCategoryActivity.class));
            } else if (which == 3) {
                // Opens channel "7" under the channel title; the mall's channel and ranking
                // entries below pass the same id.
                startActivity(new Intent(this, SonyChannelAlbumListActivity.class).putExtra("channelId", "7")
                        .putExtra("name", getString(R.string.sony_channel_title)));
            } else if (which == 5) {
                startActivity(new Intent(this, SonyVipInfoActivity.class));
            } else if (which == 6) {
                startActivity(new Intent(this, SonySearchActivity.class));
            } else if (which == 7) {
                showSonyMallEntries();
            } else {
                // Row 4 is the one that reaches this else. The downloaded tracks are refreshed
                // first and the list screen opens only on success; an error opens nothing.
                SonyDownManager.getInstance().updateDownloadedAudios(new Callback<List<SonyAudioInfoBean>>() {
                    @Override
                    public void onSuccess(List<SonyAudioInfoBean> tracks) {
                        // Posted sticky before the screen starts, so the new screen finds the list
                        // when it subscribes, though it did not exist at post time.
                        EventBus.getDefault().postSticky(new EventMessage(0, EventMessage.SUCCESS, tracks));
                        startActivity(new Intent(Main3Activity.this, SonyTrackListForDownloadedArtistActivity.class));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
            }
        }).show();
    }

    /** The download mall's album lists: the first category's, an area's, the new-releases channel's and its ranking. */
    private void showSonyMallEntries() {
        // Rows 0 to 3 map to the cases below; row 3, the ranking, is the else.
        new AlertDialog.Builder(this).setTitle(R.string.sony_mall_title).setItems(new String[]{
                getString(R.string.sony_album_category_title), getString(R.string.sony_mall_area_title),
                getString(R.string.sony_channel_title), getString(R.string.sony_ranking_title)}, (dialog, which) -> {
            if (which == 0) {
                // Requests the category list with an empty argument and opens the mall list of the
                // first category returned; a failure does nothing.
                SonyManager.getInstance().requestAlbumCategoryList("", new SonyManager.RequestListListener() {
                    @Override
                    public void onLoad() {
                    }

                    @Override
                    public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                        // The data arrives as Object and is cast to a list of category beans; only
                        // its first entry is used.
                        SonyAlbumCategoryBean category = ((List<SonyAlbumCategoryBean>) data).get(0);
                        // The category is also posted sticky, for the mall screen to read
                        // alongside its id and name extras.
                        EventBus.getDefault().postSticky(category);
                        startActivity(new Intent(Main3Activity.this, SonyAlbumListMallActivity.class)
                                .putExtra("categoryId", category.getId()).putExtra("name", category.getName()));
                    }

                    @Override
                    public void onFail(String message) {
                    }
                });
            } else if (which == 1) {
                // Area "5" is passed under the key "id", not "channelId" as the channel and
                // ranking entries use.
                startActivity(new Intent(this, SonyAreaAlbumListMallActivity.class).putExtra("id", "5")
                        .putExtra("name", getString(R.string.sony_mall_area_title)));
            } else if (which == 2) {
                startActivity(new Intent(this, SonyChannelAlbumListMallActivity.class).putExtra("channelId", "7")
                        .putExtra("name", getString(R.string.sony_channel_title)));
            } else {
                startActivity(new Intent(this, SonyRankAlbumListMallActivity.class).putExtra("channelId", "7")
                        .putExtra("name", getString(R.string.sony_ranking_title)));
            }
        }).show();
    }
}
