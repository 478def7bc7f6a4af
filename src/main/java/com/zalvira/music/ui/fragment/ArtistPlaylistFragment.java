package com.zalvira.music.ui.fragment;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.tidal.ArtistInfoPresenter;
import com.zalvira.music.onlinesource.tidal.TidalArtistInfoActivity;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The artists page ({id, name, picture} items): an artist opens the artist screen. */
public class ArtistPlaylistFragment extends OnlineListFragment {

    /** Local mode: the library's songs by their artist. */
    @Override
    protected String groupOf(AudioInfo audio) {
        return orUnknown(audio.artist());
    }

    @Override
    public String getType() {
        return "artists";
    }

    @Override
    protected AlbumItem toItem(Object pageItem) {
        JSONObject artist = (JSONObject) pageItem;
        String id = artist.getString("id");
        return new AlbumItem(id, id, artist.getString("name"), artist.getString("picture"), null, null, null);
    }

    /** There is no screen with all artists: the header stays a label. */
    @Override
    protected void openAll(OnlineListRequest request) {
    }

    @Override
    protected void openItem(OnlineListRequest request, AlbumItem item) {
        startActivity(new Intent(getActivity(), TidalArtistInfoActivity.class).putExtra(ArtistInfoPresenter.EXTRA_ARTIST_ID, item.getId()));
    }
}
