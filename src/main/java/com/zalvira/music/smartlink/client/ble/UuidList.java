package com.zalvira.music.smartlink.client.ble;

import java.util.UUID;

/**
 * The link's BLE GATT service: the server advertises it and the client looks for it.
 */
public class UuidList {
	public static final UUID BLE_SERVICE = UUID.fromString("134b8fad-781f-4a0c-8118-b594d9d38045");
}
