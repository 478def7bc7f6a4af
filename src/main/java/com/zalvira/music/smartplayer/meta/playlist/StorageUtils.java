package com.zalvira.music.smartplayer.meta.playlist;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zalvira.music.tools.SmartPlayerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's storage volumes. */
public class StorageUtils {

    /** The roots of the removable (SD card, USB) volumes that are mounted. */
    public static List<String> getAllPathFromSd() {
        List<String> paths = new ArrayList<>();
        StorageManager manager = (StorageManager) SmartPlayerApplication.getAppContext().getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            File directory = volume.getDirectory();
            if (volume.isRemovable() && directory != null) {
                paths.add(directory.getPath());
            }
        }
        return paths;
    }
}
