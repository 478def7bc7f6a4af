package com.zalvira.music.smartplayer.meta.playlist;

import android.content.Context;
import android.os.Environment;

import com.zalvira.music.smartplayer.InitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The storage roots: the device's own storage, then removable cards. */
public class StorageUtils {

    public static List<File> initSDcardList(Context context) {
        List<File> roots = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && primary.isDirectory()) {
            roots.add(primary);
        }
        for (String card : getAllPathFromSd(context)) {
            roots.add(new File(card));
        }
        return roots;
    }

    /** The roots of removable cards. */
    public static List<String> getAllPathFromSd() {
        return getAllPathFromSd(InitUtil.getApplicationContext());
    }

    private static List<String> getAllPathFromSd(Context context) {
        List<String> cards = new ArrayList<>();
        File[] appDirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < appDirs.length; i++) {
            String path = appDirs[i] == null ? null : appDirs[i].getPath();
            int android = path == null ? -1 : path.indexOf("/Android/");
            if (android > 0) {
                cards.add(path.substring(0, android));
            }
        }
        return cards;
    }
}
