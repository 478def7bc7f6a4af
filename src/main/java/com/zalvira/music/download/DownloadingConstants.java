package com.zalvira.music.download;

/** The broadcast sent as a running download moves on. */
public class DownloadingConstants {
    public static final String ACTION_DOWNLOADING_UPDATE = "com.zalvira.music.download.UPDATE";
}
