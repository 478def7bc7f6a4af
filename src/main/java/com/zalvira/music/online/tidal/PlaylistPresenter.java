package com.zalvira.music.online.tidal;

import android.app.Activity;

import com.zalvira.music.online.PlaylistContract;

import org.greenrobot.eventbus.EventBus;

/** The genre screen: the genre chosen in the genre list (a sticky EditorialClassify), its albums, playlists and songs in tabs. */
public class PlaylistPresenter extends TidalTabPresenter {

    public void attachView(Activity activity, PlaylistContract.PlaylistCallback view) {
        attachTo(activity, view);
        EditorialClassify genre = EventBus.getDefault().getStickyEvent(EditorialClassify.class);
        if (genre != null) {
            view.updateHeader(genre.getName(), null, genre.getName());
            showPages("genres/" + genre.getPath(), "albums", "playlists", "tracks");
        }
    }
}
