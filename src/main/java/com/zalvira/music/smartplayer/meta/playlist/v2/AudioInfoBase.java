/*
 * Implements the tag getters of AudioInfo by reading the wrapped AudioItem, and keeps a per-key
 * meta map seeded with the item's path. Subclasses supply uuid(), which drives equals and
 * hashCode. Tracks with the same uuid therefore count as one in lookups such as
 * MediaCollection.contains.
 */
package com.zalvira.music.smartplayer.meta.playlist.v2;

import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;

import java.util.EnumMap;
import java.util.Map;

/** An AudioInfo built from an AudioItem, with its extra meta values. */
public abstract class AudioInfoBase implements AudioInfo {
    protected final AudioItem mItem;
    /**
     * Never assigned here, so getCookedAudioInfo returns null until a subclass sets it.
     */
    protected CookedAudioInfo mCooked;
    /**
     * An EnumMap keyed by MetaKey. setMeta can overwrite the seeded AUDIO_PATH.
     */
    private final Map<IPlaylist.PlaylistItemInfo.MetaKey, Object> mMeta = new EnumMap<>(IPlaylist.PlaylistItemInfo.MetaKey.class);

    protected AudioInfoBase(AudioItem item) {
        mItem = item;
        // Seeds AUDIO_PATH at construction, so getMeta can return the path before any setMeta
        // call.
        mMeta.put(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH, item.path);
    }

    public AudioItem audioItem() {
        return mItem;
    }

    @Override
    public String displayName() {
        return mItem.name;
    }

    @Override
    public String artist() {
        return mItem.artist;
    }

    @Override
    public String album() {
        return mItem.album;
    }

    @Override
    public String style() {
        return mItem.style;
    }

    @Override
    public int quality() {
        return mItem.quality;
    }

    @Override
    public int isMmqEncoding() {
        return mItem.isMmqEncoding;
    }

    @Override
    public long sampleRate() {
        return mItem.sampleRate;
    }

    @Override
    public int sampleSize() {
        return mItem.sampleSize;
    }

    @Override
    public CookedAudioInfo getCookedAudioInfo() {
        return mCooked;
    }

    @Override
    public Object getMeta(IPlaylist.PlaylistItemInfo.MetaKey key) {
        return mMeta.get(key);
    }

    public void setMeta(IPlaylist.PlaylistItemInfo.MetaKey key, Object value) {
        mMeta.put(key, value);
    }

    @Override
    public boolean equals(Object other) {
        // Any AudioInfo with the same uuid is equal, even one of another class. uuid() must not
        // return null here.
        return other instanceof AudioInfo && uuid().equals(((AudioInfo) other).uuid());
    }

    @Override
    public int hashCode() {
        // Hashes the uuid so hashCode agrees with equals in hash-based collections.
        return uuid().hashCode();
    }
}
