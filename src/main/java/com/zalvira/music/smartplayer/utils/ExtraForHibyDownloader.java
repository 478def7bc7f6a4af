package com.zalvira.music.smartplayer.utils;

/**
 * Extra handed to Universal Image Loader (DisplayImageOptions.extraForDownloader) for the app's
 * image downloader: the drawable to use when the image itself can't be had.
 */
public class ExtraForHibyDownloader {

    public final int resId;

    public ExtraForHibyDownloader(int resId) {
        this.resId = resId;
    }
}
