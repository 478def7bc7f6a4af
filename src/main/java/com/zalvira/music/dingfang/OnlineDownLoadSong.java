package com.zalvira.music.dingfang;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where online songs are downloaded to. */
public class OnlineDownLoadSong {

    /** The app's music folder on shared storage (made when missing), or "" when there is no shared storage. */
    public static String getDownloadPath(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return folder == null ? "" : folder.getPath();
    }
}
