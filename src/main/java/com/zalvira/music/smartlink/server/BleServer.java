/*
 * init opens the GATT server with its callback, builds the service, records itself in the static
 * current and starts advertising. listen then blocks until the callback marks a connection, and
 * read and write move bytes. The callback runs on a platform thread and shares mConnected, device
 * and notificationSent with the caller threads under this instance's monitor, using
 * wait/notifyAll. Incoming writes pass through a blocking queue, where an empty array marks a
 * disconnect or close so that a blocked read returns -1. The static methods reach the live
 * instance through current.
 */
package com.zalvira.music.smartlink.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.zalvira.music.smartlink.client.ble.UuidList;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Bluetooth LE transport of the server: a GATT peripheral that advertises UuidList.BLE_SERVICE.
 * The client writes its bytes to the RX characteristic; the server's bytes go out as
 * notifications of TX, 20 bytes at a time. Advertising pauses while a client is connected.
 */
public class BleServer {
    private static final UUID RX = UUID.fromString("5543967d-c599-4998-996d-4b99a61c128b");
    private static final UUID TX = UUID.fromString("5543967e-c599-4998-996d-4b99a61c128b");
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), which a client writes
     * to turn on TX notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * With the default ATT MTU of 23, one notification carries 20 bytes of payload.
     */
    private static final int CHUNK = 20;
    /**
     * Static, so it is shared by every instance. The GATT callback writes it and close clears it.
     */
    public static boolean mConnected;
    private static boolean serverOn;
    /**
     * The instance the static methods act on. init sets it and close clears it, so before init or
     * after close those methods do nothing to a server.
     */
    private static BleServer current;

    private BluetoothGattServer gattServer;
    private BluetoothGattCharacteristic tx;
    private BluetoothDevice device;
    /**
     * Each client write is queued as its own array, in arrival order. An empty array is the
     * end-of-link marker.
     */
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    /**
     * The unread rest of the array being read, kept across read calls.
     */
    private byte[] pending = new byte[0];
    private boolean notificationSent;
    /**
     * stopAdvertising names the advertising to stop by this same callback object, so both calls
     * must pass it.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
    };

    /** Whether the app allows the BLE link; switching it off closes the server. */
    public static void setServerState(boolean on) {
        // Only init checks serverOn, so switching it on does not open a server by itself.
        serverOn = on;
        if (!on && current != null) {
            current.close();
        }
    }

    /** Advertising stops while a client (on any link) is connected, and starts again after. */
    public static void setServerConnected(boolean connected) {
        if (current != null) {
            if (connected) current.stopAdvertising();
            else current.advertise();
        }
    }

    public static boolean isEnableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Opens the GATT service and advertises it; 0 on success, -1 when BLE is off or refused. */
    public int init(Context context) {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // When the link is switched off, this returns before anything is opened.
            if (!serverOn || manager == null) {
                return -1;
            }
            gattServer = manager.openGattServer(context, new BluetoothGattServerCallback() {
                @Override
                public void onConnectionStateChange(BluetoothDevice client, int status, int newState) {
                    // Updated under the monitor so that listen and write, waiting on this object,
                    // see the new state. notifyAll wakes them both.
                    synchronized (BleServer.this) {
                        mConnected = newState == BluetoothProfile.STATE_CONNECTED;
                        device = mConnected ? client : null;
                        BleServer.this.notifyAll();
                    }
                    if (!mConnected) {
                        // Lets a read blocked in take return -1 once the client is gone.
                        received.offer(new byte[0]);
                    }
                }

                @Override
                public void onNotificationSent(BluetoothDevice client, int status) {
                    synchronized (BleServer.this) {
                        // Wakes the write that is waiting for this chunk to go out.
                        notificationSent = true;
                        BleServer.this.notifyAll();
                    }
                }

                @Override
                public void onCharacteristicWriteRequest(BluetoothDevice client, int requestId, BluetoothGattCharacteristic characteristic,
                                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                    // The bytes are queued unchanged, and a success response is sent only when the
                    // client asked for one.
                    received.offer(value);
                    if (responseNeeded) gattServer.sendResponse(client, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }

                @Override
                public void onDescriptorWriteRequest(BluetoothDevice client, int requestId, BluetoothGattDescriptor descriptor,
                                                     boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                    // Descriptor writes, such as enabling notifications, are acknowledged without
                    // keeping the value.
                    if (responseNeeded) gattServer.sendResponse(client, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }
            });
            BluetoothGattService service = new BluetoothGattService(UuidList.BLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            // TX is notify-only and carries the configuration descriptor clients need in order to
            // subscribe.
            tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(tx);
            gattServer.addService(service);
            // Set before advertising starts, so setServerConnected and setServerState can already
            // reach this instance.
            current = this;
            advertise();
            return 0;
        } catch (SecurityException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Waits for a client to connect; 0 then. */
    public synchronized int listen() {
        // A loop rather than a single wait, because a wakeup can come while mConnected is still
        // false. An interrupt returns -1.
        while (!mConnected) {
            try {
                wait();
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return 0;
    }

    /** Reads what the client wrote, at most len bytes; -1 once it has gone. */
    public int read(byte[] buffer, int len) {
        try {
            // take blocks until a write or an end marker arrives.
            if (pending.length == 0) pending = received.take();
        } catch (InterruptedException e) {
            return -1;
        }
        // An empty array here is the end marker. It is consumed, so a later read blocks again
        // until new data or another marker arrives.
        if (pending.length == 0) return -1;
        // Example: with 50 bytes pending and len 20, this call copies 20 and keeps 30. The next
        // two calls return 20 and then 10.
        int count = Math.min(len, pending.length);
        System.arraycopy(pending, 0, buffer, 0, count);
        pending = Arrays.copyOfRange(pending, count, pending.length);
        return count;
    }

    public int write(byte[] buffer, int len) {
        // A snapshot of the device, so that a disconnect mid-send shows up as device no longer
        // equal to client.
        BluetoothDevice client = device;
        if (client == null) return -1;
        try {
            // Example: len 45 sends bytes 0–20, 20–40 and 40–45 as three notifications. len 0
            // sends nothing and returns 0.
            for (int offset = 0; offset < len; offset += CHUNK) {
                tx.setValue(Arrays.copyOfRange(buffer, offset, Math.min(len, offset + CHUNK)));
                synchronized (this) {
                    notificationSent = false;
                    // false for the confirm flag sends a notification, not an indication. A
                    // refused send returns -1 at once.
                    if (!gattServer.notifyCharacteristicChanged(client, tx, false)) return -1;
                    while (!notificationSent && device == client) wait();
                    // Reached when a disconnect or close cleared device instead of
                    // onNotificationSent firing.
                    if (device != client) return -1;
                }
            }
            return len;
        } catch (SecurityException e) {
            return -1;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    public void close() {
        stopAdvertising();
        try {
            if (gattServer != null) gattServer.close();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        gattServer = null;
        mConnected = false;
        // Wakes a write waiting on a chunk, which then sees device as null and returns -1.
        synchronized (this) {
            device = null;
            notifyAll();
        }
        current = null;
        // End marker, so a read blocked in take returns -1.
        received.offer(new byte[0]);
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeAdvertiser gives null while Bluetooth is off or without LE advertising
        // support, and then nothing is advertised.
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) return;
        try {
            // Advertising is connectable and carries the service UUID that clients filter on.
            advertiser.startAdvertising(new AdvertiseSettings.Builder().setConnectable(true).build(),
                    new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(UuidList.BLE_SERVICE)).build(), advertiseCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopAdvertising() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        try {
            if (advertiser != null) advertiser.stopAdvertising(advertiseCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
