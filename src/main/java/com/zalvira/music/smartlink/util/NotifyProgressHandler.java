/*
 * A single main-looper Handler, made lazily under a lock, so that runnables posted through it from
 * any thread run on the main thread.
 */
package com.zalvira.music.smartlink.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler that link notifications are posted through.
 */
public class NotifyProgressHandler extends Handler {
	private static NotifyProgressHandler instance;

	private NotifyProgressHandler() {
		super(Looper.getMainLooper());
	}

	public static synchronized NotifyProgressHandler getInstance() {
		if (instance == null) {
			instance = new NotifyProgressHandler();
		}
		return instance;
	}
}
