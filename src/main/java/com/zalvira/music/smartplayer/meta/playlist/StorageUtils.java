/*
 * Answers two storage questions: which roots exist, and whether a file name is a type the player
 * reads. The roots come from Environment and StorageManager. Before Android 11 only the shared
 * storage is listed, because StorageVolume.getDirectory needs API 30. isAudioFile judges by
 * extension alone.
 */
package com.zalvira.music.smartplayer.meta.playlist;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zalvira.music.tools.SmartPlayerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The storage roots of the device and the file types the player reads. */
public class StorageUtils {
    /**
     * Extensions are lower-case and have no dot. isAudioFile lowers a name's extension before the
     * lookup, so "SONG.FLAC" matches.
     */
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("wav", "flac", "ape", "mp3", "m4a", "aac", "ogg",
            "wma", "aif", "aiff", "dsf", "dff", "iso", "cue", "alac", "opus");

    /** The shared storage, then (from Android 11, which names their folders) each other mounted volume. */
    public static List<File> initSDcardList(Context context) {
        List<File> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory());
        // StorageVolume.getDirectory exists from API 30 (R) on, so earlier versions stop at the
        // shared root.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return roots;
        }
        for (StorageVolume volume : ((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes()) {
            File directory = volume.getDirectory();
            // File.equals compares paths, so a volume whose directory is already in the list is
            // skipped.
            if (directory != null && !roots.contains(directory)) {
                roots.add(directory);
            }
        }
        return roots;
    }

    /** The roots of the removable (SD card, USB) volumes that are mounted. */
    public static List<String> getAllPathFromSd() {
        List<String> paths = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return paths;
        }
        StorageManager manager = (StorageManager) SmartPlayerApplication.getAppContext().getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            File directory = volume.getDirectory();
            // getDirectory returns null for a volume that is not mounted, so such volumes are left
            // out.
            if (volume.isRemovable() && directory != null) {
                paths.add(directory.getPath());
            }
        }
        return paths;
    }

    public static boolean isAudioFile(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names with no dot and names like ".mp3". "a.b.flac" is judged by "flac"
        // alone.
        return dot > 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
