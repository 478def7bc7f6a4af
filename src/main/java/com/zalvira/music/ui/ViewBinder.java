package com.zalvira.music.ui;

/** Type of an unused public field of the album screen. */
public class ViewBinder {
}
