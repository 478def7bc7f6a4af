package com.zalvira.music.smartplayer.mediaprovider.local;

import android.os.Environment;

import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.StorageUtils;
import com.zalvira.music.smartplayer.utils.RecorderL;
import com.zalvira.music.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The local library: every audio file (and cue sheet, ISO image) on the device's storage, found
 * by a scan and held as one playlist, whose real indexes follow the scan's order.
 */
public class LocalLibrary {
    public static final String NAME = "local" + Playlist.sign + "all";
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_DATE = 1;
    private static volatile Playlist library;

    /** The library of the last scan, or null before the first. */
    public static Playlist get() {
        return library;
    }

    /** Scans the shared storage and the removable volumes; sorted by file name, or newest first. */
    public static Playlist scan(int sort) {
        List<File> files = new ArrayList<>();
        List<String> roots = new ArrayList<>(StorageUtils.getAllPathFromSd());
        roots.add(0, Environment.getExternalStorageDirectory().getPath());
        for (String root : roots) {
            collect(new File(root), files);
        }
        files.sort(sort == SORT_BY_DATE ? Comparator.comparingLong(File::lastModified).reversed()
                : (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        library = Playlist.create(NAME, NAME, paths, false);
        return library;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    collect(child, files);
                }
            } else if (isLibraryFile(child.getName())) {
                files.add(child);
            }
        }
    }

    /** Audio files, cue sheets and images; playlists (m3u) only name files the scan finds anyway. */
    private static boolean isLibraryFile(String name) {
        String extension = Util.getExtension(name);
        if (extension.equalsIgnoreCase("m3u") || extension.equalsIgnoreCase("m3u8")) {
            return false;
        }
        for (String type : RecorderL.supportTypeArray_AudioFile) {
            if (type.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
}
