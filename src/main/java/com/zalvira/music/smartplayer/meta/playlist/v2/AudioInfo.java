package com.zalvira.music.smartplayer.meta.playlist.v2;

import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.PlayableMedia;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;

/** One playable track. Two AudioInfos are equal when their uuids are. */
public interface AudioInfo extends IMediaInfo, PlayableMedia {
    /** Identity; a local track's is "[pathbase]" + path (+ "[index=n]" for a cue/ISO track). */
    String uuid();

    String displayName();

    String artist();

    String album();

    String style();

    int quality();

    int isMmqEncoding();

    long sampleRate();

    int sampleSize();

    CookedAudioInfo getCookedAudioInfo();

    boolean isCloudAudio();

    Object getMeta(IPlaylist.PlaylistItemInfo.MetaKey key);
}
