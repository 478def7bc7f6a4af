/*
 * Builds the artist screen from the artist id in the intent: one tab per QobuzPages.KINDS entry,
 * each page with its own artist/list request, then asks the Qobuz service for the artist. The tabs
 * show at once; the header fills in only when that answer arrives.
 */
package com.zalvira.music.online.qobuz;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.Presenter.TabPresenter;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.smartplayer.online.qobuz.QobuzManager;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.ui.fragment.OnlineListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Qobuz artist page: the artist (intent extra EXTRA_ARTIST_ID) in the header; its songs,
 * similar artists, playlists with its songs and its albums in tabs.
 */
public class QobuzArtistInfoPresenter extends TabPresenter {
    public static final String EXTRA_ARTIST_ID = "artist_id";

    public void attachView(Activity activity, PlaylistContract.PlaylistCallback view) {
        // Bound first so the view is set before tabs or header are sent to it.
        bind(activity, view);
        String artistId = activity.getIntent().getStringExtra(EXTRA_ARTIST_ID);
        List<Fragment> pages = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        for (String kind : QobuzPages.KINDS) {
            OnlineListFragment page = QobuzPages.page(kind);
            // For artist id a1 and kind tracks the path is "artist/list?artist_id=a1&type=tracks";
            // "albums" gets an album request, the other kinds a plain list request.
            page.setRequest(QobuzPages.request(kind, "artist/list?artist_id=" + artistId + "&type=" + kind, activity.getString(QobuzPages.label(kind))));
            pages.add(page);
            labels.add(QobuzPages.label(kind));
        }
        showTabs(pages, labels);
        QobuzManager.getInstance().getArtist(artistId, new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Only code 0 fills the header; on another code or an error it keeps what it had.
                // The name serves as both caption and title bar text.
                if (response.getCode() == 0) {
                    JSONObject artist = JSON.parseObject(response.getBody());
                    view.updateHeader(artist.getString("name"), artist.getString("picture"), artist.getString("name"));
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }
}
