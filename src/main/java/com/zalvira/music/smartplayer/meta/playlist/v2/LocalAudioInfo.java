package com.zalvira.music.smartplayer.meta.playlist.v2;

import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;

/** A track of a local file (or of a cue sheet / ISO image), held by the playlist it plays from. */
public class LocalAudioInfo extends AudioInfoBase {
    private final Playlist mOwner;
    private final String mUuid;

    public LocalAudioInfo(AudioItem item, Playlist owner) {
        super(item);
        mOwner = owner;
        mUuid = "[pathbase]" + item.path + (item.index > 0 ? "[index=" + item.index + "]" : "");
    }

    @Override
    public String uuid() {
        return mUuid;
    }

    @Override
    public boolean isCloudAudio() {
        return false;
    }

    @Override
    public void play() {
        mOwner.playRealIndex(mOwner.indexOf(this));
    }
}
