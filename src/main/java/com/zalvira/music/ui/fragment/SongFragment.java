/*
 * Lists Sony track results (SonyAudioInfoBean) as "name - artist" rows; a tap opens the track list
 * of the album the track belongs to, under the same "id" extra that album results use.
 */
package com.zalvira.music.ui.fragment;

import android.content.Intent;

import com.zalvira.music.onlinesource.sonyhires.SonyTrackListForAlbumActivity;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;

/** The Sony search's tracks: a row opens the track's album. */
public class SongFragment extends SearchResultFragment {
    @Override
    public String getKind() {
        return "tracks";
    }

    @Override
    protected String label(Object result) {
        return ((SonyAudioInfoBean) result).getName() + " - " + ((SonyAudioInfoBean) result).getArtist();
    }

    @Override
    protected void open(Object result) {
        // String.valueOf turns the album id into the string stored under the "id" extra.
        startActivity(new Intent(getActivity(), SonyTrackListForAlbumActivity.class)
                .putExtra("id", String.valueOf(((SonyAudioInfoBean) result).getAlbumId())));
    }
}
