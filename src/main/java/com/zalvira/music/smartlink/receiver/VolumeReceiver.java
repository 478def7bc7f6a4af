/*
 * On every broadcast it reads the current music-stream volume through AudioTools and hands it to
 * the native engine. The intent's contents are not read.
 */
package com.zalvira.music.smartlink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.smartlink.tools.AudioTools;

/**
 * Tells the client the music volume when it changes (JNIManager.VOLUME_CHANGEW).
 */
public class VolumeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		JNIManager.native_notify_media_vol(AudioTools.getCurMusicVolume(context));
	}
}
