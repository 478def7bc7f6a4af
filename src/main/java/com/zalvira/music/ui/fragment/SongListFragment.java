/*
 * Builds each row from an OnlineTrack: its title, the album name as subtitle and, if the track has
 * one, a cover URL from TidalManager. Header taps and row taps both open the track list screen,
 * which gets the whole request as a sticky message of type 41.
 */
package com.zalvira.music.ui.fragment;

import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.OnlineTrack;
import com.zalvira.music.onlinesource.tidal.TidalTrackListActivity;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;

/** The songs page: the header or a song opens the whole track list. */
public class SongListFragment extends OnlineListFragment {

    @Override
    public String getType() {
        return "tracks";
    }

    @Override
    protected AlbumItem toItem(Object pageItem) {
        OnlineTrack track = (OnlineTrack) pageItem;
        // A track without a cover keeps a null URL instead of a built one.
        String cover = track.getCover() == null ? null : TidalManager.getPlaylistImageUrl(track.getCover());
        return new AlbumItem(track.getId(), track.getId(), track.getTitle(), cover, track.getAlbumName(), null, null);
    }

    @Override
    protected void openAll(OnlineListRequest request) {
        open(TidalTrackListActivity.class, 41, request);
    }

    @Override
    protected void openItem(OnlineListRequest request, AlbumItem item) {
        openAll(request);
    }
}
