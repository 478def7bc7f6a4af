package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.ArrayList;
import java.util.List;

/** The tracks of the library that share one name: an album, artist, genre or album artist. */
public abstract class MediaCollection implements IMediaInfo {
    private final String mName;
    private final List<AudioInfo> mAudios = new ArrayList<>();

    protected MediaCollection(String name) {
        mName = name;
    }

    public String name() {
        return mName;
    }

    public int audioCount() {
        return mAudios.size();
    }

    public List<AudioInfo> audios() {
        return mAudios;
    }

    public boolean contains(AudioInfo audio) {
        return audio != null && mAudios.contains(audio);
    }
}
