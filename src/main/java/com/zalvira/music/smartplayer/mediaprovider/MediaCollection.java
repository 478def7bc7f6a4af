package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.List;

/** The tracks that share a tag value; the name is the tag (null when the tracks have none). */
public abstract class MediaCollection implements IMediaInfo {
    private final String mName;
    private final List<AudioInfo> mAudios;

    protected MediaCollection(String name, List<AudioInfo> audios) {
        mName = name;
        mAudios = audios;
    }

    public String name() {
        return mName;
    }

    public int audioCount() {
        return mAudios.size();
    }

    public boolean contains(AudioInfo audio) {
        return audio != null && mAudios.contains(audio);
    }
}
