package com.zalvira.uatlib;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the UAT Bluetooth codec library (not served by any registry): a machine with no
 * UAT headset. Sessions and streams never open, so no event is ever sent; it keeps
 * the configuration of the stream it is asked for.
 */
public class UATlib {
    public enum Events {StatusChanged, RequestData, RequestDataTimeout}

    public enum Keys {BTDevice, StreamState, DataSize}

    public enum UATlibStatus {Disconnected, Connected, SessionOpened, SessionClosed, StreamStarted, StreamStop}

    public interface UATlibEventNotify {
        void StreamEventNotify(Events event, Bundle msg);
    }

    private static UATlib sLib;
    /** The configuration of the last stream asked for. */
    private UATlibConf mConf;

    public static void init(Context context) {
        sLib = new UATlib();
    }

    public static UATlib getInstance() {
        return sLib;
    }

    public void setEventCallback(UATlibEventNotify callback) {
    }

    public void removeEventCallback(UATlibEventNotify callback) {
    }

    public void openSession(String name) {
    }

    public void closeSession() {
    }

    public void startStream(UATlibConf conf) {
        mConf = conf;
    }

    public void stopStream() {
    }

    public void setVolume(int volume) {
    }

    public int getMaxVolume() {
        return 0;
    }

    public int queryDeviceSampleRate() {
        return 0;
    }

    public void writeStream(byte[] data, int length) {
    }
}
