/*
 * Collects audio paths into one shared list through add, then playIndex turns a snapshot of them
 * into a playlist named NAME and starts it at the given index; clear empties the list for the next
 * batch.
 */
package com.zalvira.music.smartplayer.player;

import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.ArrayList;
import java.util.List;

/** The "play now" queue: tracks picked one by one (e.g. search results), played as a list. */
public class JiShiHouBo {
    public static final String NAME = "|.JiShiHouBo.|";
    private static final JiShiHouBo sInstance = new JiShiHouBo();
    private final List<String> mPaths = new ArrayList<>();

    public static JiShiHouBo get() {
        return sInstance;
    }

    public static void add(AudioInfo audio) {
        sInstance.mPaths.add((String) audio.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH));
    }

    public void clear() {
        mPaths.clear();
    }

    public int size() {
        return mPaths.size();
    }

    public void playIndex(int index) {
        // The paths are copied first, so later add or clear calls leave the started playlist
        // unchanged.
        Playlist.create(NAME, NAME, new ArrayList<>(mPaths), false).playRealIndex(index);
    }
}
