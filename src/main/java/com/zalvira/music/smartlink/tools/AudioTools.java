/*
 * Both helpers ask the system AudioManager about STREAM_MUSIC and return raw volume index steps,
 * so the current value is read against the maximum rather than as a percentage.
 */
package com.zalvira.music.smartlink.tools;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume, reported to the remote client.
 */
public class AudioTools {

	public static int getCurMusicVolume(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getMaxMusicVolume(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
}
