package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalMediaPath;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;

import java.io.File;
import java.util.Collections;

/** A folder or audio file on the storage. */
public class MediaFile implements IMediaInfo {
    private final File mFile;

    public MediaFile(LocalMediaPath path, MediaProvider provider) {
        mFile = new File(path.path());
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public String path() {
        return mFile.getPath();
    }

    public String name() {
        return mFile.getName();
    }

    /** The tracks of the file: one, or those of a cue sheet or ISO image; none for a folder. */
    public MediaList audioList() {
        return Playlist.create(Playlist.TYPE_FOLDER + Playlist.sign + path(), name(),
                isDirectory() ? Collections.emptyList() : Collections.singletonList(path()), false);
    }
}
