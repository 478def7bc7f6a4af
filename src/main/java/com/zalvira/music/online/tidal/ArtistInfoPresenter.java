/*
 * Shows a Tidal artist. attach connects the activity and view, reads the artist id from the intent
 * and at once sets up tabs for the artist's tracks, artists, playlists and albums, all under
 * "artists/{id}". It then fetches the artist to fill the header, so the tabs may appear before the
 * header does.
 */
package com.zalvira.music.online.tidal;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;
import com.zalvira.music.smartplayer.user.Callback;

/** The artist screen: the artist (intent extra EXTRA_ARTIST_ID) in the header, its songs, related artists, playlists and albums in tabs. */
public class ArtistInfoPresenter extends TidalTabPresenter {
    public static final String EXTRA_ARTIST_ID = "artist_id";

    public void attach(Activity activity, PlaylistContract.PlaylistCallback view) {
        attachTo(activity, view);
        String artistId = activity.getIntent().getStringExtra(EXTRA_ARTIST_ID);
        // The tabs don't wait for the artist request; a missing extra makes the base path
        // "artists/null".
        showPages("artists/" + artistId, "tracks", "artists", "playlists", "albums");
        TidalManager.getInstance().getArtist(artistId, new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Only a response code of 0 fills the header. Other codes, like errors, leave it
                // unchanged. The artist name is passed both as the title and as the third header
                // value.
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
