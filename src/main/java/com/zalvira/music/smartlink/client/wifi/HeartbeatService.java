package com.zalvira.music.smartlink.client.wifi;

/**
 * The heartbeat of a link connection.
 */
public class HeartbeatService {

	public interface HeartbeatListener {
		void onDisconnect();
	}
}
