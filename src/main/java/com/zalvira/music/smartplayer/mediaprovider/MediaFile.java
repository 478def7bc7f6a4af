package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalMediaPath;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.io.File;

/** A folder or audio file of the device's storage. */
public class MediaFile implements IMediaInfo {
    private final File mFile;
    private final MediaProvider mProvider;

    public MediaFile(LocalMediaPath path, MediaProvider provider) {
        mFile = new File(path.path());
        mProvider = provider;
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

    /** The tracks of the folder (of the file's folder, for a file), as a playlist. */
    public MediaList<AudioInfo> audioList() {
        File folder = isDirectory() ? mFile : mFile.getParentFile();
        return Playlist.create(Playlist.TYPE_FOLDER + Playlist.sign + folder.getPath(), folder.getName(), Playlist.filesOf(folder), false);
    }

    /** Equal to a track of this file, or to an entry of the same path. */
    @Override
    public boolean equals(Object other) {
        if (other instanceof AudioInfo) {
            return path().equals(((AudioInfo) other).getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH));
        }
        return other instanceof MediaFile && path().equals(((MediaFile) other).path());
    }

    @Override
    public int hashCode() {
        return path().hashCode();
    }
}
