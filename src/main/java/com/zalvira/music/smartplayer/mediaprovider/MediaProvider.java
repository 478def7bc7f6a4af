package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.mediaprovider.query.Query;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A library of tracks, grouped on demand into albums, artists and genres, with named features
 * (e.g. "media_explorer") that some providers offer.
 */
public class MediaProvider implements IMediaProvider {
    protected final List<AudioInfo> mAudios = new CopyOnWriteArrayList<>();
    private final Map<String, Feature> mFeatures = new HashMap<>();

    public interface Feature {
        Object func();
    }

    protected void addFeature(String name, Feature feature) {
        mFeatures.put(name, feature);
    }

    public Feature feature(String name) {
        return mFeatures.get(name);
    }

    public boolean hasFeature(String name) {
        return mFeatures.containsKey(name);
    }

    public List<AudioInfo> audios() {
        return mAudios;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Query<T> query(Class<T> type) {
        List<?> items;
        if (type == AlbumInfo.class) {
            items = group(AlbumInfo::new, AudioInfo::album);
        } else if (type == ArtistInfo.class) {
            items = group(ArtistInfo::new, AudioInfo::artist);
        } else if (type == StyleInfo.class) {
            items = group(StyleInfo::new, AudioInfo::style);
        } else if (type == AudioInfo.class) {
            items = new ArrayList<>(mAudios);
        } else {
            items = Collections.emptyList();
        }
        return new Query<>((List<T>) items, MediaProvider::columnValues);
    }

    /** The tracks grouped by a name; tracks without one are left out. */
    public <C extends MediaCollection> List<C> group(Function<String, C> create, Function<AudioInfo, String> key) {
        Map<String, C> groups = new LinkedHashMap<>();
        for (AudioInfo audio : mAudios) {
            String name = key.apply(audio);
            if (name != null && !name.isEmpty()) {
                groups.computeIfAbsent(name, create).audios().add(audio);
            }
        }
        return new ArrayList<>(groups.values());
    }

    /** The values of a column: a track's own, or those of all the tracks of a collection. */
    private static List<String> columnValues(Object item, String column) {
        if (item instanceof MediaCollection) {
            Set<String> values = new LinkedHashSet<>();
            for (AudioInfo audio : ((MediaCollection) item).audios()) {
                values.addAll(columnValues(audio, column));
            }
            return new ArrayList<>(values);
        }
        AudioInfo audio = (AudioInfo) item;
        AudioItem track = audio instanceof AudioInfoBase ? ((AudioInfoBase) audio).audioItem() : null;
        switch (column) {
            case "Album":
                return Collections.singletonList(audio.album());
            case "Artist":
                return Collections.singletonList(audio.artist());
            case "Style":
                return Collections.singletonList(audio.style());
            case "disk_no":
                return track == null ? Collections.emptyList() : Collections.singletonList(String.valueOf(track.diskNo));
            case "track_no":
                return track == null ? Collections.emptyList() : Collections.singletonList(String.valueOf(track.trackNo));
            default:
                return Collections.emptyList();
        }
    }
}
