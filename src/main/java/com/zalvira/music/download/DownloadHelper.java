package com.zalvira.music.download;

/** Type of an unused public field of the downloaded-album screen. */
public class DownloadHelper {
}
