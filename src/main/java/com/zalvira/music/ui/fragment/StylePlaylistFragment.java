package com.zalvira.music.ui.fragment;

import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.onlinesource.OnlineSourceAlbumGroupActivity;
import com.zalvira.music.onlinesource.tidal.TidalPlaylistInfoActivity;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The playlists page: a playlist opens its detail, the header the online album group with all of them. */
public class StylePlaylistFragment extends OnlineListFragment {

    /** Local mode: the library's songs by their style. */
    @Override
    protected String groupOf(AudioInfo audio) {
        return orUnknown(audio.style());
    }

    @Override
    public String getType() {
        return "playlists";
    }

    @Override
    protected void openAll(OnlineListRequest request) {
        open(OnlineSourceAlbumGroupActivity.class, 40, request);
    }

    @Override
    protected void openItem(OnlineListRequest request, AlbumItem item) {
        open(TidalPlaylistInfoActivity.class, 39, new PlaylistInfo("PLAYLISTS", 0, item.getId(), item.getTitle(), item.getCoverUrl(), item.getDetail(), "", 0));
    }
}
