package com.zalvira.music.smartplayer.mediaprovider.local;

import com.zalvira.music.sdk.MediaMetaProvider;
import com.zalvira.music.smartplayer.mediaprovider.MediaExplorer;
import com.zalvira.music.smartplayer.mediaprovider.MediaProvider;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The tracks in the device's storage, found by a scan; it can also list folders. */
public class LocalProvider extends MediaProvider {
    public static final String MY_ID = "local_provider";
    /** The name of the list of all scanned tracks. */
    public static final String ALL_MUSIC = "|.AllMusic.|";
    private volatile boolean mCancelled;

    public LocalProvider() {
        MediaExplorer explorer = new MediaExplorer(this);
        addFeature("media_explorer", () -> explorer);
    }

    /** Replaces the library with the tracks found under the roots; progress(path, count) on each file. */
    public void scan(List<File> roots, ScanProgress progress) {
        mCancelled = false;
        List<String> paths = new ArrayList<>();
        for (File root : roots) {
            collect(root, paths, progress);
        }
        Playlist all = Playlist.create(ALL_MUSIC, ALL_MUSIC, paths, false);
        mAudios.clear();
        mAudios.addAll(all.myResult());
    }

    public void cancel() {
        mCancelled = true;
    }

    private void collect(File dir, List<String> paths, ScanProgress progress) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (mCancelled) {
                return;
            }
            if (file.isDirectory()) {
                collect(file, paths, progress);
            } else if (MediaMetaProvider.getMetaInfo(file.getPath()) != null) {
                paths.add(file.getPath());
                progress.onFile(file.getPath(), paths.size());
            }
        }
    }

    public interface ScanProgress {
        void onFile(String path, int count);
    }
}
