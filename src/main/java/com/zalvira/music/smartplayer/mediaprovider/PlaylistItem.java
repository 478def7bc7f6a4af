package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** A track in a named playlist (favourites, recently played). */
public class PlaylistItem extends MediaInfoBase implements PlayableMedia {
    private final AudioInfo mAudioInfo;

    public PlaylistItem(String ownerName, AudioInfo audioInfo) {
        super(ownerName);
        mAudioInfo = audioInfo;
    }

    public AudioInfo audioInfo() {
        return mAudioInfo;
    }

    @Override
    public void play() {
        mAudioInfo.play();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PlaylistItem && mAudioInfo.equals(((PlaylistItem) other).mAudioInfo);
    }

    @Override
    public int hashCode() {
        return mAudioInfo.hashCode();
    }
}
