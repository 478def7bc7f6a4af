package com.zalvira.music.smartplayer.model;

import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoBase;

/** What a now-playing view shows of a track: names, file, length (ms) and cover address. */
public class ItemModel {
    public String mName;
    public String mArtist;
    public String mAlbum;
    public String mPath;
    public String mImageUrl;
    public int mLength;

    public ItemModel(AudioInfo audio) {
        this(audio, false);
    }

    /** withImageUrl also takes the track's cover address (online tracks have one). */
    public ItemModel(AudioInfo audio, boolean withImageUrl) {
        mName = audio.displayName();
        mArtist = audio.artist();
        mAlbum = audio.album();
        mPath = (String) audio.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH);
        if (audio instanceof AudioInfoBase) {
            mLength = ((AudioInfoBase) audio).audioItem().length;
        }
        if (withImageUrl) {
            mImageUrl = (String) audio.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.COVER_URI);
        }
    }
}
