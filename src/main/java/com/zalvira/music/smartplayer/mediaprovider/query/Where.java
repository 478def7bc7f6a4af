package com.zalvira.music.smartplayer.mediaprovider.query;

import android.text.TextUtils;

import com.zalvira.music.smartplayer.mediaprovider.AlbumInfo;
import com.zalvira.music.smartplayer.mediaprovider.ArtistInfo;
import com.zalvira.music.smartplayer.mediaprovider.MediaCollection;
import com.zalvira.music.smartplayer.mediaprovider.StyleInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The conditions of a query on the tag columns "Album", "Artist" and "Style" (a missing tag reads
 * as sDefaultsAlbumsName, sDefaultsArtistsName, sDefaultsStylesName). Tracks keep the library's
 * order (files by path, tracks by their number in the file); collections come sorted by name.
 */
public class Where<T> {
    private final Class<T> mType;
    private final List<AudioInfo> mTracks;
    private final List<Predicate<AudioInfo>> mConditions = new ArrayList<>();

    Where(Class<T> type, List<AudioInfo> tracks) {
        mType = type;
        mTracks = tracks;
    }

    public static String value(AudioInfo audio, String column) {
        String tag = column.equals("Album") ? audio.album() : column.equals("Artist") ? audio.artist() : audio.style();
        return TextUtils.isEmpty(tag) ? "sDefaults" + column + "sName" : tag;
    }

    public Where<T> equalTo(String column, String value) {
        mConditions.add(audio -> value(audio, column).equals(value));
        return this;
    }

    /** Ignores case. */
    public Where<T> contains(String column, String value) {
        mConditions.add(audio -> value(audio, column).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT)));
        return this;
    }

    public Where<T> and() {
        return this;
    }

    public Where<T> orderBy(String columns) {
        return this;
    }

    @SuppressWarnings("unchecked")
    public QueryResult<T> done() {
        List<AudioInfo> hits = new ArrayList<>();
        for (AudioInfo audio : mTracks) {
            if (mConditions.stream().allMatch(condition -> condition.test(audio))) {
                hits.add(audio);
            }
        }
        if (!MediaCollection.class.isAssignableFrom(mType)) {
            return new QueryResult<>((List<T>) hits);
        }
        String column = mType == AlbumInfo.class ? "Album" : mType == ArtistInfo.class ? "Artist" : "Style";
        TreeMap<String, List<AudioInfo>> groups = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (AudioInfo audio : hits) {
            groups.computeIfAbsent(value(audio, column), key -> new ArrayList<>()).add(audio);
        }
        QueryResult<T> result = new QueryResult<>();
        for (List<AudioInfo> group : groups.values()) {
            AudioInfo first = group.get(0);
            result.add((T) (mType == AlbumInfo.class ? new AlbumInfo(first.album(), group)
                    : mType == ArtistInfo.class ? new ArtistInfo(first.artist(), group) : new StyleInfo(first.style(), group)));
        }
        return result;
    }
}
