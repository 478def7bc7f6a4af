/*
 * Turns a library item into the cover request that Glide and CoverFetchManager identify by path.
 */
package com.zalvira.music.musicinfofetchermaster;

import com.zalvira.music.musicinfofetchermaster.model.MusicInfo;
import com.zalvira.music.smartplayer.model.ItemModel;

public class MusicInfoConverter {
    public static MusicInfo toMusicInfo(ItemModel item) {
        return new MusicInfo(item.mPath, item.mName, item.mArtist, item.mAlbum);
    }
}
