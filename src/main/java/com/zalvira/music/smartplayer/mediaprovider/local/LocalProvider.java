package com.zalvira.music.smartplayer.mediaprovider.local;

import com.zalvira.music.smartplayer.contentprovider.LocalContentProvider;
import com.zalvira.music.smartplayer.mediaprovider.MediaExplorer;
import com.zalvira.music.smartplayer.mediaprovider.MediaProvider;
import com.zalvira.music.smartplayer.mediaprovider.query.Query;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;

import java.util.List;

/**
 * The library of this device's storage: the "all music" list of the files the last scan found.
 * Its queries run over that list; "media_explorer" browses folders.
 */
public class LocalProvider extends MediaProvider {
    public static final String MY_ID = "local_provider";
    private volatile Playlist mLibrary = Playlist.create(LocalContentProvider.getDefaultPlaylistName(4), "", null, false);

    public LocalProvider() {
        addFeature("media_explorer", new MediaExplorer(this));
    }

    public Playlist library() {
        return mLibrary;
    }

    /** Makes the library the tracks of these files (a scan's result). */
    public void setLibrary(List<String> paths) {
        mLibrary = Playlist.create(LocalContentProvider.getDefaultPlaylistName(4), "", paths, true);
    }

    @Override
    public <T> Query<T> query(Class<T> type) {
        return new Query<>(type, mLibrary.myResult());
    }
}
