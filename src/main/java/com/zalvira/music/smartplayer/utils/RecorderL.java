package com.zalvira.music.smartplayer.utils;

/** The file types the player lists: audio files, and the cue sheets, images and playlists that hold them. */
public class RecorderL {
    public static String[] supportTypeArray_AudioFile = {"wav", "flac", "ape", "mp3", "m4a", "aac", "ogg", "opus",
            "wma", "aiff", "aif", "alac", "dsf", "dff", "wv", "mqa", "cue", "iso", "m3u", "m3u8"};
}
