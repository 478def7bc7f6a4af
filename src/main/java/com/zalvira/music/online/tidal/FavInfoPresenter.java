package com.zalvira.music.online.tidal;

import android.app.Activity;

import com.smartinterview.my.R;
import com.zalvira.music.online.PlaylistContract;

/** The favourites screen: the user's favourite songs, artists, playlists and albums in tabs. */
public class FavInfoPresenter extends TidalTabPresenter {

    public void attach(Activity activity, PlaylistContract.PlaylistCallback view) {
        attachTo(activity, view);
        String title = activity.getString(R.string.tidal_favourites_title);
        view.updateHeader(title, null, title);
        showPages("favorites", "tracks", "artists", "playlists", "albums");
    }
}
