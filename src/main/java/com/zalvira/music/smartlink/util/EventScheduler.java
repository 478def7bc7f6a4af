package com.zalvira.music.smartlink.util;

import com.zalvira.music.smartlink.server.JNIManager;

/**
 * Waits for link events.
 */
public class EventScheduler {

	/** Blocks until the client has gone, or for at most the given seconds. */
	public static void waiteClientDisconnect(int seconds) {
		for (int i = 0; i < seconds * 10 && JNIManager.getInstance().haveClien(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
