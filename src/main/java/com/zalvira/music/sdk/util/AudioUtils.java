package com.zalvira.music.sdk.util;

import android.media.AudioTrack;

/**
 * The AudioTrack the SDK's Java renderer plays on (null while it plays on none): the renderer
 * sets it as it opens and releases its track, and the app pauses and resumes it with audio focus.
 */
public class AudioUtils {
    private static volatile AudioTrack audioTrack;

    public static AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public static void setAudioTrack(AudioTrack track) {
        audioTrack = track;
    }

    public static void resume() {
        AudioTrack track = audioTrack;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
    }

    public static void pause() {
        AudioTrack track = audioTrack;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.pause();
        }
    }
}
