package com.zalvira.music.smartplayer.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** File order of the lists: by name, ignoring case (the order of a folder playlist). */
public class SortUtils {
    private static final SortUtils INSTANCE = new SortUtils();

    public static SortUtils getInstance() {
        return INSTANCE;
    }

    public List<File> getFilesort(List<File> files) {
        List<File> sorted = new ArrayList<>(files);
        sorted.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return sorted;
    }
}
