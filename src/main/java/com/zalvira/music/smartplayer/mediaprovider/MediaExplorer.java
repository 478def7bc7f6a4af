/*
 * Builds a browsable MediaList from the direct entries of one storage folder. It keeps only
 * sub-folders and the files that StorageUtils.isAudioFile accepts. Each entry becomes a MediaFile
 * given the owning provider.
 */
package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalMediaPath;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.playlist.StorageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** Lists a folder: its sub-folders, then its audio files, each by name. */
public class MediaExplorer {
    private final MediaProvider mProvider;

    public MediaExplorer(MediaProvider provider) {
        mProvider = provider;
    }

    public MediaList<MediaFile> fileList(LocalMediaPath folder) {
        QueryResult<MediaFile> entries = new QueryResult<>();
        // listFiles returns null when the path is not a readable folder, and that case yields an
        // empty list, not an error.
        File[] files = new File(folder.path()).listFiles(file -> file.isDirectory() || StorageUtils.isAudioFile(file.getName()));
        if (files != null) {
            // Sorting on !isDirectory puts false (folders) before true (files). Ties break by name
            // ignoring case, so a folder "b" still comes before a file "A.mp3".
            Arrays.sort(files, Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
            for (File file : files) {
                entries.add(new MediaFile(new LocalMediaPath(file.getPath()), mProvider));
            }
        }
        return new MediaList<>(entries);
    }
}
