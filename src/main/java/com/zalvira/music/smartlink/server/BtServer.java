package com.zalvira.music.smartlink.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Classic Bluetooth transport of the server: an RFCOMM (serial port profile) socket whose bytes
 * the native engine reads and writes. Each call returns -1 on failure.
 */
public class BtServer {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;

    /** Opens the RFCOMM service; 0 when it listens. */
    public int initClassicBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter == null || !adapter.isEnabled()) {
                return -1;
            }
            serverSocket = adapter.listenUsingRfcommWithServiceRecord("HiByLink", SERIAL_PORT);
            return 0;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Waits for a client; 0 when one is connected. */
    public int acceptClient() {
        try {
            socket = serverSocket.accept();
            return 0;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    /** The number of bytes read into buffer (at most len). */
    public int receive(byte[] buffer, int len) {
        try {
            return socket.getInputStream().read(buffer, 0, len);
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public int send(byte[] buffer, int len) {
        try {
            socket.getOutputStream().write(buffer, 0, len);
            return len;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    /** Closes the client's socket and the service. */
    public void stopAdvertise() {
        try {
            if (socket != null) socket.close();
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        serverSocket = null;
    }
}
