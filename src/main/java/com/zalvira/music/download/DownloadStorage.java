package com.zalvira.music.download;

import android.content.Context;

import com.zalvira.music.dingfang.OnlineDownLoadSong;
import com.zalvira.music.tools.SmartPlayerApplication;

import java.io.File;

/** The folder downloads are written to: the app's music folder, shared with the online stores. */
public class DownloadStorage {

    /** Makes the download folder when it is missing. */
    public static void init() {
        new File(getDownloadDir(SmartPlayerApplication.getAppContext())).mkdirs();
    }

    public static String getDownloadDir(Context context) {
        return OnlineDownLoadSong.getDownloadPath(context);
    }
}
