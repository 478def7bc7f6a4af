/*
 * Keeps one shared AudioTrack in a volatile static so any thread can publish or clear it. resume
 * and pause act on it only when it is set and initialized, and otherwise do nothing.
 */
package com.zalvira.music.sdk.util;

import android.media.AudioTrack;

/** The AudioTrack the SDK's Java renderer plays through, while it has one. */
public class AudioUtils {
    private static volatile AudioTrack sAudioTrack;

    public static void setAudioTrack(AudioTrack track) {
        sAudioTrack = track;
    }

    public static AudioTrack getAudioTrack() {
        return sAudioTrack;
    }

    public static void resume() {
        // Reads the field once into a local, so a concurrent setAudioTrack cannot null it between
        // the check and play().
        AudioTrack track = sAudioTrack;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
    }

    public static void pause() {
        AudioTrack track = sAudioTrack;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.pause();
        }
    }
}
