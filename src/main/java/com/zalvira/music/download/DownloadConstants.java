package com.zalvira.music.download;

/** The local broadcast a finished download sends; its int extra {@link #EXTRA_STATE} is 0 when the file is written. */
public class DownloadConstants {
    public static final String ACTION_DOWNLOAD_FINISH = "com.zalvira.music.download.FINISH";
    public static final String EXTRA_STATE = "DOWN_FINISH";
}
