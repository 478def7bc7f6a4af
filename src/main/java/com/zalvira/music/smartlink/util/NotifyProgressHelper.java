/*
 * Drives a self-repeating runnable on the main-thread handler that sends MediaInfoService's
 * progress to native code every second, from startNotifyLoop until stopNotifyLoop removes it.
 */
package com.zalvira.music.smartlink.util;

import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.smartlink.service.MediaInfoService;

/**
 * Pushes the playing position to the client once a second while the loop runs.
 */
public class NotifyProgressHelper {
	private static final long PERIOD_MS = 1000;
	private static final NotifyProgressHelper instance = new NotifyProgressHelper();

	private final Runnable notifyProgress = new Runnable() {
		@Override
		public void run() {
			JNIManager.native_notify_media_progress(MediaInfoService.getProgress());
			// Reposting itself is what keeps the loop alive; once removeCallbacks takes out the
			// pending post, the chain ends.
			NotifyProgressHandler.getInstance().postDelayed(this, PERIOD_MS);
		}
	};

	public static NotifyProgressHelper getInstance() {
		return instance;
	}

	public void startNotifyLoop() {
		// Clearing any pending post first keeps a single chain running; without it each start
		// would add one more once-a-second loop.
		stopNotifyLoop();
		NotifyProgressHandler.getInstance().post(notifyProgress);
	}

	public void stopNotifyLoop() {
		NotifyProgressHandler.getInstance().removeCallbacks(notifyProgress);
	}
}
