package com.zalvira.music.smartplayer.mediaprovider.local;

import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.contentprovider.LocalContentProvider;
import com.zalvira.music.smartplayer.mediaprovider.MediaExplorer;
import com.zalvira.music.smartplayer.mediaprovider.MediaProvider;
import com.zalvira.music.smartplayer.mediaprovider.query.Query;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The library of this device's storage: the "all music" list of the files the last scan found
 * (their paths kept in a file, so the library lasts). Its queries run over that list;
 * "media_explorer" browses folders.
 */
public class LocalProvider extends MediaProvider {
    public static final String MY_ID = "local_provider";
    private static final String LIBRARY_FILE = "library_files.txt";
    private volatile Playlist mLibrary = Playlist.create(LocalContentProvider.getDefaultPlaylistName(4), "", savedPaths(), true);

    public LocalProvider() {
        addFeature("media_explorer", new MediaExplorer(this));
    }

    public Playlist library() {
        return mLibrary;
    }

    /** Makes the library the tracks of these files (a scan's result). */
    public void setLibrary(List<String> paths) {
        mLibrary = Playlist.create(LocalContentProvider.getDefaultPlaylistName(4), "", paths, true);
        try (PrintWriter writer = new PrintWriter(new File(InitUtil.getApplicationContext().getFilesDir(), LIBRARY_FILE), "UTF-8")) {
            for (String path : paths) {
                writer.println(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<String> savedPaths() {
        List<String> paths = new ArrayList<>();
        File saved = new File(InitUtil.getApplicationContext().getFilesDir(), LIBRARY_FILE);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(saved), StandardCharsets.UTF_8))) {
            for (String path; (path = reader.readLine()) != null; ) {
                paths.add(path);
            }
        } catch (IOException e) {
            // not scanned yet
        }
        return paths;
    }

    @Override
    public <T> Query<T> query(Class<T> type) {
        return new Query<>(type, mLibrary.myResult());
    }
}
