package com.zalvira.music.smartplayer.meta.playlist.v2;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaMetaProvider;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Reads a local track's full tags and stream format from its file, and keeps them with the track. */
public class AudioInfoCooker {
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static final AtomicInteger sOpId = new AtomicInteger();

    /** What is known already, or null when the track has not been read yet. */
    public static CookedAudioInfo cookSync(AudioInfo audio) {
        return audio.getCookedAudioInfo();
    }

    public static void cook(AudioInfo audio, HibyCookCallback callback) {
        int opId = sOpId.getAndIncrement();
        sWorker.execute(() -> {
            CookedAudioInfo cooked = audio instanceof AudioInfoBase ? read((AudioInfoBase) audio) : null;
            callback.onResult(cooked == null ? -1 : opId, audio, cooked);
        });
    }

    private static CookedAudioInfo read(AudioInfoBase audio) {
        String path = (String) audio.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH);
        MediaInfo info = path == null ? null : MediaMetaProvider.getMetaInfo(path);
        if (info == null) {
            return null;
        }
        AudioDetail detail = new AudioDetail();
        detail.name = audio.displayName();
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
        audio.mCooked = new CookedAudioInfo(detail);
        return audio.mCooked;
    }
}
