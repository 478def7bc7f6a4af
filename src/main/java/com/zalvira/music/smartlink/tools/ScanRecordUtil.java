package com.zalvira.music.smartlink.tools;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The service UUIDs of a BLE advertisement record: a run of [length][type][data] structures
 * where types 0x02-0x07 list 16-, 32- and 128-bit UUIDs, each little-endian.
 */
public class ScanRecordUtil {
	private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");
	private final List<ParcelUuid> serviceUuids;

	private ScanRecordUtil(List<ParcelUuid> serviceUuids) {
		this.serviceUuids = serviceUuids;
	}

	/** null when the record lists no service UUID. */
	public List<ParcelUuid> getServiceUuids() {
		return serviceUuids;
	}

	public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
		List<ParcelUuid> uuids = new ArrayList<>();
		int position = 0;
		while (scanRecord != null && position < scanRecord.length) {
			int length = scanRecord[position++] & 0xFF;
			if (length == 0 || position + length > scanRecord.length) {
				break;
			}
			int type = scanRecord[position] & 0xFF;
			int size = type == 0x02 || type == 0x03 ? 2 : type == 0x04 || type == 0x05 ? 4 : type == 0x06 || type == 0x07 ? 16 : 0;
			for (int start = position + 1; size > 0 && start + size <= position + length; start += size) {
				uuids.add(new ParcelUuid(toUuid(scanRecord, start, size)));
			}
			position += length;
		}
		return new ScanRecordUtil(uuids.isEmpty() ? null : uuids);
	}

	private static UUID toUuid(byte[] bytes, int start, int size) {
		if (size < 16) {
			long shortUuid = 0;
			for (int i = size - 1; i >= 0; i--) {
				shortUuid = (shortUuid << 8) | (bytes[start + i] & 0xFF);
			}
			return new UUID(BASE_UUID.getMostSignificantBits() + (shortUuid << 32), BASE_UUID.getLeastSignificantBits());
		}
		long most = 0, least = 0;
		for (int i = 15; i >= 8; i--) {
			most = (most << 8) | (bytes[start + i] & 0xFF);
		}
		for (int i = 7; i >= 0; i--) {
			least = (least << 8) | (bytes[start + i] & 0xFF);
		}
		return new UUID(most, least);
	}
}
