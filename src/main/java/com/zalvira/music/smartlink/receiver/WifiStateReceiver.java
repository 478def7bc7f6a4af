package com.zalvira.music.smartlink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.smartlink.server.WifiServer;

/**
 * Follows the Wi-Fi state: the server takes its new address (state 3 with one, 0 without) and the
 * engine announces it.
 */
public class WifiStateReceiver extends BroadcastReceiver {
	private final WifiServer wifiServer;

	public WifiStateReceiver(WifiServer server) {
		wifiServer = server;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String ip = wifiServer.getAllWifiIp();
		JNIManager.getInstance().setServerIP(ip);
		JNIManager.getInstance().setWifiState(TextUtils.isEmpty(ip) ? 0 : 3);
		JNIManager.native_get_new_ip();
	}
}
