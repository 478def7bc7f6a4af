package com.zalvira.music.smartplayer.meta.playlist.v2;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaMetaProvider;

import java.util.List;

/** Reads a track's full tags and stream format from its file, and keeps them on the track. */
public class AudioInfoCooker {

    /** What was read before, or null. */
    public static CookedAudioInfo cookSync(AudioInfo audio) {
        return audio.getCookedAudioInfo();
    }

    /** Reads the file now and tells the callback (opId -1 when the file can't be read). */
    public static void cook(AudioInfo audio, HibyCookCallback callback) {
        MediaInfo info = null;
        if (audio instanceof AudioInfoBase) {
            AudioInfoBase base = (AudioInfoBase) audio;
            String path = base.audioItem().path;
            List<MediaInfo> tracks = base.audioItem().index > 0 ? MediaMetaProvider.getIsoMetaInfo(path) : null;
            info = tracks == null ? MediaMetaProvider.getMetaInfo(path) : base.audioItem().index <= tracks.size() ? tracks.get(base.audioItem().index - 1) : null;
            if (info != null) {
                AudioDetail detail = new AudioDetail();
                detail.name = info.name;
                detail.artist = info.artist;
                detail.album = info.album;
                detail.year = info.year;
                detail.style = info.style;
                detail.path = path;
                detail.length = info.length;
                detail.size = info.size;
                detail.bitRate = info.bitRate;
                detail.sampleRate = info.sampleRate;
                detail.sampleSize = info.sampleSize;
                detail.channel = info.channel;
                detail.saformat = info.saFormat;
                detail.quality = info.quality;
                base.mCooked = new CookedAudioInfo(detail);
            }
        }
        callback.onResult(info != null ? 0 : -1, audio, audio.getCookedAudioInfo());
    }
}
