/*
 * Maps each kind of Qobuz list to its tab label, page fragment and request, so presenters build
 * their tabs with the same three calls. Songs collects tracks as page items convert and plays from
 * them; Artists starts the artist screen; Playlists and Albums open a detail screen with a
 * PlaylistInfo and the group screen with the whole request.
 */
package com.zalvira.music.online.qobuz;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.smartinterview.my.R;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.OnlineTrack;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.onlinesource.qobuz.QobuzAlbumGroupActivity;
import com.zalvira.music.onlinesource.qobuz.QobuzAlbumInfoActivity;
import com.zalvira.music.onlinesource.qobuz.QobuzArtistInfoActivity;
import com.zalvira.music.onlinesource.qobuz.QobuzPlaylistGroupActivity;
import com.zalvira.music.smartplayer.online.qobuz.QobuzManager;
import com.zalvira.music.smartplayer.online.qobuz.bean.OnlineListBean;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzPlaylistListBean;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.AllSongPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.OnlineListFragment;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the Qobuz tabbed screens, one per kind of list: songs play from the tapped one,
 * an artist opens the artist screen, a playlist or album its detail, and the header of the
 * playlists or albums page the whole list.
 */
public class QobuzPages {
    /**
     * The order sets the tab order; QobuzSearchPresenter indexes its pages by the same positions.
     */
    public static final String[] KINDS = {"tracks", "artists", "playlists", "albums"};

    public static int label(String kind) {
        // Any unmatched kind falls to the albums label, as page() falls to Albums.
        return kind.equals("tracks") ? R.string.qobuz_tab_tracks : kind.equals("artists") ? R.string.qobuz_tab_artists
                : kind.equals("playlists") ? R.string.qobuz_tab_playlists : R.string.qobuz_tab_albums;
    }

    public static OnlineListFragment page(String kind) {
        return kind.equals("tracks") ? new Songs() : kind.equals("artists") ? new Artists() : kind.equals("playlists") ? new Playlists() : new Albums();
    }

    public static OnlineListRequest request(String kind, String path, String title) {
        return kind.equals("albums") ? new QobuzAlbumListRequest(path, title) : new QobuzListRequest(path, kind, title);
    }

    public static class Songs extends AllSongPlaylistFragment {
        /**
         * Tracks of all pages converted so far, in arrival order; openItem plays from this list.
         */
        private final List<OnlineTrack> tracks = new ArrayList<>();

        @Override
        public void setRequest(OnlineListRequest request) {
            // Cleared first so tracks of a previous list or search don't mix into the new one.
            tracks.clear();
            super.setRequest(request);
        }

        @Override
        protected AlbumItem toItem(Object pageItem) {
            OnlineTrack track = ((JSONObject) pageItem).toJavaObject(OnlineTrack.class);
            tracks.add(track);
            // The track id fills both id slots so openItem can find the tapped track again.
            return new AlbumItem(track.getId(), track.getId(), track.getTitle(), track.getCover(), track.getAlbumName(), null, null);
        }

        @Override
        protected void openAll(OnlineListRequest request) {
        }

        /** Plays the page's songs from the tapped one. */
        @Override
        protected void openItem(OnlineListRequest request, AlbumItem item) {
            // Wraps the collected tracks in a bean with the request's id, the form QobuzManager
            // turns into a play list.
            OnlineListBean list = new OnlineListBean();
            list.setId(request.getId());
            list.setTracks(new OnlineListBean.TracksBean());
            list.getTracks().setItems(tracks);
            for (int i = 0; i < tracks.size(); i++) {
                // The index found here is used on the media list, so this relies on
                // createMediaList keeping the tracks' order; if no id matches, nothing plays.
                if (tracks.get(i).getId().equals(item.getId())) {
                    QobuzManager.getInstance().createMediaList(list).get(i).play();
                    return;
                }
            }
        }
    }

    public static class Artists extends ArtistPlaylistFragment {
        @Override
        protected void openItem(OnlineListRequest request, AlbumItem item) {
            // The artist id goes under the extra key QobuzArtistInfoPresenter reads.
            startActivity(new Intent(getActivity(), QobuzArtistInfoActivity.class).putExtra(QobuzArtistInfoPresenter.EXTRA_ARTIST_ID, item.getId()));
        }
    }

    public static class Playlists extends StylePlaylistFragment {
        @Override
        protected AlbumItem toItem(Object pageItem) {
            // The cast matches QobuzListRequest, which parses "playlists" pages as
            // QobuzPlaylistListBean.
            QobuzPlaylistListBean.PlaylistsBean.ItemsBean playlist = (QobuzPlaylistListBean.PlaylistsBean.ItemsBean) pageItem;
            return new AlbumItem(playlist.getContentId(), playlist.getContentId(), playlist.getName(), playlist.getCover(), playlist.getArtistName(), null, null);
        }

        @Override
        protected void openAll(OnlineListRequest request) {
            open(QobuzPlaylistGroupActivity.class, 46, request);
        }

        @Override
        protected void openItem(OnlineListRequest request, AlbumItem item) {
            // Code 45 is the Qobuz detail event; the subtitle becomes the artist name, and the
            // track count stays 0 until the detail screen loads it.
            open(QobuzAlbumInfoActivity.class, 45, new PlaylistInfo("PLAYLISTS", 0, item.getId(), item.getTitle(), item.getCoverUrl(), "", item.getSubtitle(), 0));
        }
    }

    public static class Albums extends AlbumPlaylistFragment {
        @Override
        protected void openAll(OnlineListRequest request) {
            open(QobuzAlbumGroupActivity.class, 46, request);
        }

        @Override
        protected void openItem(OnlineListRequest request, AlbumItem item) {
            open(QobuzAlbumInfoActivity.class, 45, new PlaylistInfo("ALBUMS", 0, item.getId(), item.getTitle(), item.getCoverUrl(), "", item.getSubtitle(), 0));
        }
    }
}
