package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.sdk.MediaMetaProvider;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalMediaPath;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;

import java.io.File;
import java.util.Arrays;

/** Lists a folder: its sub-folders, then the files the decoder reads, each by name. */
public class MediaExplorer {
    private final MediaProvider mProvider;

    public MediaExplorer(MediaProvider provider) {
        mProvider = provider;
    }

    public MediaList<MediaFile> fileList(LocalMediaPath path) {
        QueryResult<MediaFile> entries = new QueryResult<>();
        File[] files = new File(path.path()).listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isDirectory() || MediaMetaProvider.getMetaInfo(file.getPath()) != null) {
                    entries.add(new MediaFile(new LocalMediaPath(file.getPath()), mProvider));
                }
            }
        }
        return new MediaList<>(entries);
    }
}
