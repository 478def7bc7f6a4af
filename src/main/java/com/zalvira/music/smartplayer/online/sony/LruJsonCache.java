package com.zalvira.music.smartplayer.online.sony;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A disk cache of JSON texts under the app's cache folder, one file per key. Reading a key marks it
 * as used; beyond {@value #MAX_ENTRIES} entries the least recently used ones are deleted.
 */
public class LruJsonCache {

    private static final int MAX_ENTRIES = 64;
    private static LruJsonCache instance;
    private final File folder;

    private LruJsonCache(File folder) {
        this.folder = folder;
    }

    public static synchronized LruJsonCache get(Context context) {
        if (instance == null) {
            instance = new LruJsonCache(new File(context.getCacheDir(), "LruJsonCache"));
        }
        return instance;
    }

    /** The text stored under the key, or null. */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            file.setLastModified(System.currentTimeMillis());
            return json;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, String json) {
        folder.mkdirs();
        try {
            Files.write(fileOf(key).toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > MAX_ENTRIES) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length - MAX_ENTRIES; i++) {
                files[i].delete();
            }
        }
    }

    private File fileOf(String key) {
        return new File(folder, Uri.encode(key) + ".json");
    }
}
