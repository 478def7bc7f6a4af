package com.zalvira.music.online.sony;

/** Type of the purchased-album screen's public field {@code helper}, which nothing sets or reads. */
public class SonyDownloadHelper {
}
