/*
 * Runs ServerDiscoverUtil's combined scan against shadowed Wi-Fi, Bluetooth and BLE, and records
 * every callback as a short string in events. The first test sends a UDP beacon over loopback,
 * relies on a bonded device for classic Bluetooth, and hands a BLE advertisement to the registered
 * LE scan callback. It then checks the order of reports and that stopScan cancels a new scan. The
 * second test starts with Bluetooth off and answers the enable request through
 * onBluetoothActivityResult. The scan periods are static, so each test sets the values it needs.
 */
package com.zalvira.music.smartlink.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvira.music.smartlink.client.ble.UuidList;
import com.zalvira.music.smartlink.source.Address;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ServerDiscoverUtilTest {
    /**
     * A copy-on-write list, so callbacks can add while the polling loops read.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void scanAllReportsWifiBluetoothAndBleServersThenStops() throws Exception {
        // Short periods keep each step quick: 1000 ms for Wi-Fi and 300 ms for Bluetooth. The
        // multicast address set to loopback lets the test's own datagrams reach the listener.
        ServerDiscoverUtil.SCAN_PERIOD = 1000;
        ServerDiscoverUtil.SCAN_PERIOD_BT = 300;
        ServerDiscoverUtil.MulticastIp = "127.0.0.1";
        Application app = RuntimeEnvironment.getApplication();
        // The scan sees a connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ServerDiscoverUtil util = ServerDiscoverUtil.getInstance().setActivity(bondedPlayerNearby(true));

        util.startScanAll(recorder());
        byte[] beacon = new Address(2, "127.0.0.1", "Wi-Fi player").toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // The beacon is resent every 50 ms, up to 40 times (2 s), because the listener may not
            // be bound yet when the first packets go out.
            for (int i = 0; i < 40 && !events.contains("discover 2@127.0.0.1 Wi-Fi player"); i++) {
                socket.send(new DatagramPacket(beacon, beacon.length, InetAddress.getLoopbackAddress(), ServerDiscoverUtil.ApPort));
                Thread.sleep(50);
            }
        }
        // Waits up to 5 s (100 × 50 ms) for the BLE step to register its LE scan callback.
        for (int i = 0; i < 100 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // An advertisement holds [length, type, data] fields; 0x07 lists 128-bit service UUIDs, little-endian.
        ByteBuffer record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 0x07)
                .putLong(UuidList.BLE_SERVICE.getLeastSignificantBits()).putLong(UuidList.BLE_SERVICE.getMostSignificantBits());
        // The device that advertises the service, named so the report can be checked.
        BluetoothDevice server = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(server).setName("BLE player");
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // This device advertises only a flags field and no service UUID; the expected events hold
        // no entry for it.
        scan.onLeScan(adapter.getRemoteDevice("12:34:56:78:9A:BC"), -60, new byte[]{2, 0x01, 0x06});
        // In the advertised record, length 17 covers the type byte and the 16 UUID bytes, so the
        // buffer is 18 bytes.
        scan.onLeScan(server, -50, record.array());
        // finish 0 closes the scan after all three steps.
        waitFor("finish 0");

        // The Wi-Fi step keeps listening for its whole period, so the beacon may be reported more than once.
        assertEquals(Arrays.asList("start", "discover 2@127.0.0.1 Wi-Fi player", "discover 1@00:11:22:33:44:55 Bonded player",
                "discover 8@66:77:88:99:AA:BB BLE player", "finish 0"), new ArrayList<>(new LinkedHashSet<>(events)));

        // Events are cleared so only the second scan's callbacks are compared.
        events.clear();
        util.startScanAll(recorder());
        // Stopping right after starting gives cancel and no finish, even after waiting a full
        // Wi-Fi period plus 500 ms for late callbacks.
        util.stopScan();
        Thread.sleep(ServerDiscoverUtil.SCAN_PERIOD + 500);
        assertEquals(Arrays.asList("start", "cancel"), events);
        assertFalse(util.checkIsScanning());
    }

    @Test
    public void bluetoothTurnedOnWhenAskedIsScannedBeforeBle() throws Exception {
        ServerDiscoverUtil.SCAN_PERIOD = 300;
        ServerDiscoverUtil.SCAN_PERIOD_BT = 300;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the scan has to ask the activity to turn it on.
        Activity activity = bondedPlayerNearby(false);
        ServerDiscoverUtil util = ServerDiscoverUtil.getInstance().setActivity(activity);

        util.startScanAll(recorder());
        // Waits up to 5 s for the scan to start the enable request through the activity.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // the user accepts the system's request to turn Bluetooth on
        shadowOf(adapter).setEnabled(true);
        // The request code is recognised, so the result is handled and true is returned.
        assertTrue(util.onBluetoothActivityResult(ServerDiscoverUtil.REQUEST_CODE_BLUETOOTH_ON, 250, null));
        waitFor("finish 0");
        // Once Bluetooth is on, the bonded device is reported by the classic step.
        assertTrue(events.toString(), events.contains("discover 1@00:11:22:33:44:55 Bonded player"));
    }

    /** Grants the scan's permissions, pairs "Bonded player" and returns the activity the scan asks from. */
    private static Activity bondedPlayerNearby(boolean bluetoothOn) {
        Application app = RuntimeEnvironment.getApplication();
        // Location and both Bluetooth permissions are granted up front so no permission check
        // halts the scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // bluetoothOn decides whether the scan must first ask for Bluetooth.
        shadowOf(adapter).setEnabled(bluetoothOn);
        BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bonded).setName("Bonded player");
        // The bonded set holds only this device, which the classic step reports as type 1.
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        // The activity is fully set up because the scan launches the enable request from it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void waitFor(String event) throws InterruptedException {
        // Polls up to 10 s (200 × 50 ms); the failure message lists every event seen.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    private ServerDiscoverUtil.ScanServerCallback recorder() {
        // Each callback becomes one string in events so tests can compare whole sequences; a
        // discovery carries the address's uuid and name.
        return new ServerDiscoverUtil.ScanServerCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onFail(int type) { events.add("fail " + type); }
            @Override public void onDiscover(Address address) { events.add("discover " + address.uuid() + " " + address.getName()); }
            @Override public void onFinish(int type) { events.add("finish " + type); }
            @Override public void onCancel() { events.add("cancel"); }
        };
    }
}
