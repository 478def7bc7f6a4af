package com.zalvira.music.ui.fragment;

import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.onlinesource.tidal.TidalAlbumGroupActivity;
import com.zalvira.music.onlinesource.tidal.TidalPlaylistInfoActivity;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The albums page: an album opens its detail, the header the album group. */
public class AlbumPlaylistFragment extends OnlineListFragment {

    /** Local mode: the library's songs by their album. */
    @Override
    protected String groupOf(AudioInfo audio) {
        return orUnknown(audio.album());
    }

    @Override
    public String getType() {
        return "albums";
    }

    @Override
    protected void openAll(OnlineListRequest request) {
        open(TidalAlbumGroupActivity.class, 40, request);
    }

    @Override
    protected void openItem(OnlineListRequest request, AlbumItem item) {
        open(TidalPlaylistInfoActivity.class, 39, new PlaylistInfo("ALBUMS", 0, item.getId(), item.getTitle(), item.getCoverUrl(), "", item.getSubtitle(), 0));
    }
}
