package com.zalvira.music.smartplayer.meta.playlist;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaMetaProvider;
import com.zalvira.music.sdk.Util;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.LocalAudioInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A named list of tracks. Its name is a source type, sign, and the source's key; type "5" is a
 * folder, keyed by the path of one of its files. Each file of the source is an "original" entry;
 * a cue sheet or ISO image gives several "real" tracks, one file gives one.
 */
public class Playlist extends MediaList<AudioInfo> implements IMediaInfo, IPlaylist {
    public static String sign = "@@";
    public static final String TYPE_FOLDER = "5";
    private final String mName;
    private final String mDisplayName;
    /** For each original entry, its tracks; their real indexes follow one another. */
    private final List<List<AudioItem>> mOriginals = new ArrayList<>();

    protected Playlist(String name, String displayName) {
        super(new QueryResult<>());
        mName = name;
        mDisplayName = displayName;
    }

    /**
     * Builds the list of the given files, or when paths is null of the source its name stands for.
     * The last argument is kept for callers; lists made here live in memory only.
     */
    public static Playlist create(String name, String displayName, List<String> paths, boolean save) {
        Playlist playlist = new Playlist(name, displayName);
        if (paths != null) {
            for (String path : paths) {
                playlist.addFile(path);
            }
        } else if (name.startsWith(TYPE_FOLDER + sign)) {
            for (String path : filesOf(new File(name.substring(TYPE_FOLDER.length() + sign.length())).getParentFile())) {
                playlist.addFile(path);
            }
        }
        return playlist;
    }

    /** The files of a folder, by name. */
    private static List<String> filesOf(File folder) {
        List<String> paths = new ArrayList<>();
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    /**
     * Adds the tracks the decoder finds in a file, or in the files an m3u / m3u8 playlist names;
     * a file it can't read is left out.
     */
    private void addFile(String path) {
        String extension = Util.getExtension(path);
        List<AudioItem> items = new ArrayList<>();
        if (extension.equalsIgnoreCase("m3u") || extension.equalsIgnoreCase("m3u8")) {
            for (String entry : m3uEntries(path)) {
                addTracks(entry, Collections.singletonList(MediaMetaProvider.getMetaInfo(entry)), items);
            }
        } else {
            addTracks(path, extension.equalsIgnoreCase("iso") || extension.equalsIgnoreCase("cue")
                    ? MediaMetaProvider.getIsoMetaInfo(path) : Collections.singletonList(MediaMetaProvider.getMetaInfo(path)), items);
        }
        if (!items.isEmpty()) {
            mOriginals.add(items);
        }
    }

    private void addTracks(String path, List<MediaInfo> infos, List<AudioItem> items) {
        for (MediaInfo info : infos) {
            if (info != null) {
                AudioItem item = AudioItem.from(info, path);
                items.add(item);
                mResult.add(new LocalAudioInfo(item, this));
            }
        }
    }

    /** The paths an m3u playlist names (comment lines skipped), relative ones taken from its folder. */
    private static List<String> m3uEntries(String path) {
        List<String> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path),
                com.zalvira.music.smartplayer.utils.Util.converfile(path)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    entries.add(line.startsWith("/") ? line : new File(new File(path).getParentFile(), line).getPath());
                }
            }
        } catch (IOException e) {
            return entries;
        }
        return entries;
    }

    /** Adds a track that is not read from a file here, e.g. an online track whose path is its stream URL. */
    public void addAudio(AudioItem item) {
        mResult.add(new LocalAudioInfo(item, this));
        mOriginals.add(Collections.singletonList(item));
    }

    @Override
    public String name() {
        return mName;
    }

    public String displayName() {
        return mDisplayName;
    }

    public List<AudioItem> getAudioListByOriginalIndex(int originalIndex) {
        return originalIndex < mOriginals.size() ? mOriginals.get(originalIndex) : null;
    }

    /** The real index of an original entry's first track. */
    public int originalIndex2RealIndex(int originalIndex) {
        int realIndex = 0;
        for (int i = 0; i < originalIndex && i < mOriginals.size(); i++) {
            realIndex += mOriginals.get(i).size();
        }
        return realIndex;
    }

    public void playRealIndex(int realIndex) {
        SmartPlayer.getInstance().playRealIndex(this, realIndex, 0);
    }

    /** Set by the player as it moves through the list. */
    public void setPosition(int position) {
        mPosition = position;
    }
}
