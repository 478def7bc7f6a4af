package com.zalvira.music.smartlink.server;

import android.content.Context;

import com.zalvira.music.smartlink.client.wifi.HeartbeatService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Server side of the link heartbeat: answers each UDP ping on port HEARTBEAT_PORT with the same
 * bytes, and tells the listener the client is gone when no ping comes for TIMEOUT_MS.
 */
public class HeartbeatServer {
    public static final int HEARTBEAT_PORT = 4004;
    private static final int TIMEOUT_MS = 10000;
    private static final HeartbeatServer instance = new HeartbeatServer();

    private Context mContext;
    private HeartbeatService.HeartbeatListener mListener;
    private DatagramSocket mSocket;

    public static HeartbeatServer getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void setHeartbeatListener(HeartbeatService.HeartbeatListener listener) {
        mListener = listener;
    }

    public synchronized void openHeartbeatListener() {
        closeHeartbeatConnection();
        try {
            final DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(HEARTBEAT_PORT));
            socket.setSoTimeout(TIMEOUT_MS);
            mSocket = socket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[64];
                    try {
                        while (true) {
                            DatagramPacket ping = new DatagramPacket(buffer, buffer.length);
                            socket.receive(ping);
                            socket.send(new DatagramPacket(ping.getData(), ping.getLength(), ping.getSocketAddress()));
                        }
                    } catch (SocketTimeoutException e) {
                        socket.close();
                        if (mListener != null) {
                            mListener.onDisconnect();
                        }
                    } catch (IOException e) {
                        // closed by closeHeartbeatConnection
                    }
                }
            }, "HeartbeatServer").start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void closeHeartbeatConnection() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
