/*
 * Connects a Bluetooth LHDC audio library to native playback code. The single instance registers
 * as the library's event callback, and StreamEventNotify does three jobs: it tracks the link
 * status, answers data requests by pulling samples from native code into the stream, and
 * rebroadcasts hardware button codes. Status changes drive a chain. Connected sets the device
 * sample-rate mask and opens a session; SessionOpened queries device info and starts mirroring
 * system volume to the device. Each mapped change is reported to native code and may switch the
 * player's render. Initialization must store the context before any instance is built, because the
 * constructor hands it to the library.
 */
package com.zalvira.music.sdk.lhdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.zalvira.music.sdk.MediaPlayer;
import com.zalvira.music.sdk.uat.SmartUAT;
import com.savitech_ic.lhdclib.LHDCConf;
import com.savitech_ic.lhdclib.LHDCDevice;
import com.savitech_ic.lhdclib.LHDCLib;

public class SmartLHDC implements LHDCLib.LHDCLibEventNotify {
    private static Context mContext;
    private static LHDCLib lhdcLib;
    /**
     * Last status stored from a StatusChanged event. isLHDCDevice reads it, and a StatusChanged
     * event carrying the same state is dropped before any handling.
     */
    private static LHDCLib.LHDCStatus currentSate = LHDCLib.LHDCStatus.Disconnected;
    private static LHDCDevice localDev;
    /**
     * Cached user setting: null until isOpenLhdc first reads preferences, then a Boolean.
     * setOpenLHDC overwrites only this cache, not the preferences.
     */
    private static Object isOpenLHDC;

    /**
     * Status codes sent to native_notify_status_changed and updateRender; StreamEventNotify maps
     * the library states Connected, SessionOpened, StreamStarted and Disconnected onto them.
     */
    public static final int LHDC_STREAM_STARTED = 3;
    public static final int LHDC_SESSION_OPENED = 2;
    public static final int LHDC_CONNECTED = 1;
    public static final int LHDC_DISCONNECTED = 0;

    public static final String LHDC_BUTTON_ACTION = "UPDATE_LHDC_BUTTON";
    public static final String LHDC_BUTTON_VALUE = "button_value";

    /**
     * Data rate copied into every LHDCConf built by formatConv; nothing in this class changes it.
     */
    private int encRate = 500;

    private AudioManager audioManager;
    private VolumeChange volumeChange;
    /**
     * Last volume percent reported by the device through VolumeUpdated. While it is -1 any
     * computed percent (0 to 100) differs from it, so the first volume broadcast is always
     * forwarded.
     */
    private int localVolume = -1;
    /**
     * Max index of stream type 3, read on the first volume broadcast. While it is not positive no
     * volume is forwarded, which keeps the percent division from dividing by zero.
     */
    private int max = -1;

    /**
     * Bit flags for native_lhdc_set_sample_rate that can be ORed; all four together give 1|2|4|8 =
     * 15.
     */
    private final int LHDC_SAMPLE_44100 = 1, LHDC_SAMPLE_48000 = 2, LHDC_SAMPLE_88200 = 4, LHDC_SAMPLE_96000 = 8;

    private static SmartLHDC instance;

    /**
     * Reads mContext, so a context must already be stored. If sharedLib returns null, no callback
     * is registered and every command method returns -1.
     */
    private SmartLHDC() {
        LHDCLib.init(mContext);
        lhdcLib = LHDCLib.sharedLib();
        if(lhdcLib != null) {
            lhdcLib.setEventCallback(this);
        }
    }

    /**
     * Must be called before {@link #getInstance()}.
     * @param context application context
     */
    public static void Initialization(Context context) {
        mContext = context;
        // Built here only when the stored setting is on and the product check passes; getInstance
        // still creates the instance later on demand without these checks.
        if(  null == instance && isOpenLhdc(context) && hasLhdc() ) {
            instance = new SmartLHDC();
        }
    }

    /**
     * @param samplerate sample rate
     * @param channels channel number
     * @param BitsPerSample bitsPerSample
     */
    private LHDCConf formatConv(int samplerate, int channels, int BitsPerSample) {
        // The data rate always comes from encRate, never from the caller's arguments.
        LHDCConf lhdcConf = new LHDCConf();
        lhdcConf.Channels = channels;
        lhdcConf.SampleRate = samplerate;
        lhdcConf.BitsPerSample = BitsPerSample;
        lhdcConf.DataRate = encRate;
        lhdcConf.QualityTable = null;
        return lhdcConf;
    }

    /**
     * get the object of instance
     */
    public static SmartLHDC getInstance() {
        if(null == instance) {
            synchronized (SmartLHDC.class) {
                if(null == instance) {
                    instance = new SmartLHDC();
                }
            }
        }
        return instance;
    }

    private static boolean hasLhdc() {

        // Only the exact names "app" or "APP" pass; "App" returns false.
        String ss = SmartUAT.getProductName();

        if(ss.equals("app") || ss.equals("APP")) {
            return true;
        }

        return false;
    }

    private void initLhdcSample(LHDCDevice lhdcDevice) {

        // A listed device name gets one rate flag. An unlisted name or a null name gets the full
        // mask 15, so native code may choose any of the four rates.
        String deviceName = lhdcDevice.getDeviceName();
        int sampleRate;

        if(null != deviceName) {
            switch (deviceName) {
                case "SAVI-9911-4715-53de":
                    sampleRate = LHDC_SAMPLE_96000;
                    break;
                case "TempoTec-61f3":
                    sampleRate = LHDC_SAMPLE_48000;
                    break;
                case "FiiO BTR3":
                    sampleRate = LHDC_SAMPLE_44100;
                    break;
                default:
                    Log.d("LHDC", "unKnow HWA Device: " + deviceName);
                    sampleRate = LHDC_SAMPLE_44100 | LHDC_SAMPLE_48000 | LHDC_SAMPLE_88200 | LHDC_SAMPLE_96000;
                    break;
            }
        } else {
            sampleRate = LHDC_SAMPLE_44100 | LHDC_SAMPLE_48000 | LHDC_SAMPLE_88200 | LHDC_SAMPLE_96000;
        }

        native_lhdc_set_sample_rate(sampleRate);
    }

    private void initVolume() {
        // Runs on each handled SessionOpened event; the receiver object is created once and kept
        // until unInitVolume nulls it.
        if(null == volumeChange) {
            volumeChange = new VolumeChange();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mContext.registerReceiver(volumeChange,intentFilter);
    }

    /**
     * A device that is merely Connected does not count; a session must be open or streaming.
     */
    public static boolean isLHDCDevice() {
        return currentSate == LHDCLib.LHDCStatus.SessionOpened || currentSate == LHDCLib.LHDCStatus.StreamStarted;
    }

    private static boolean isOpenLhdc(Context context) {
        // Preferences are read only on the first call; later calls and setOpenLHDC work on the
        // cached value.
        if(null == isOpenLHDC) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("OPTION", Context.MODE_PRIVATE);
            isOpenLHDC = sharedPreferences.getBoolean("LHDC_SEETTING", false);
        }
        return (boolean)isOpenLHDC;
    }

    /**
     * Turning the setting on creates the instance if needed. If a session or stream is active, it
     * then reopens the session, reports SESSION_OPENED and switches the player to render 231.
     * Turning it off changes only a current render of 231, moving it to 223 and reporting
     * DISCONNECTED.
     */
    public static void setOpenLHDC(boolean b) {
        isOpenLHDC = b;
        if(b) {

            getInstance();
            if(isLHDCDevice()) {
                getInstance().openSession();
                native_notify_status_changed(LHDC_SESSION_OPENED);
                MediaPlayer.getInstance().changeRender(231);
            }
        } else {
            if(MediaPlayer.getInstance().getCurrentRender().devices() == 231) {
                MediaPlayer.getInstance().changeRender(223);
                native_notify_status_changed(LHDC_DISCONNECTED);
            }
        }
    }

    private void unInitVolume() {
        if(null != volumeChange) {
            mContext.unregisterReceiver(volumeChange);
            // A receiver may only be unregistered once per registration
            volumeChange = null;
        }
    }

    private void updateRender(int status) {
        // SESSION_OPENED changes the render only while the setting is on, and DISCONNECTED lets
        // the player choose its render again. CONNECTED, STREAM_STARTED and -1 leave the render
        // unchanged.
        if(status == LHDC_SESSION_OPENED && isOpenLhdc(mContext)) {
            MediaPlayer.getInstance().changeRender(231);
        } else if(status == LHDC_DISCONNECTED) {
            MediaPlayer.getInstance().updateRender();
        }
    }

    /**
     * Stops the stream before closing the session, then stops event delivery and volume
     * broadcasts; the static instance and status fields keep their values.
     */
    public void Destroy() {
        if(lhdcLib != null) {
            lhdcLib.stopStream();
            lhdcLib.closeSession();
            lhdcLib.removeEventCallback(this);
        }
        unInitVolume();
    }

    @Override
    public void StreamEventNotify(LHDCLib.Events events, Bundle bundle) {

        // Locks the same monitor as the command methods, so callback state changes and library
        // calls do not interleave with them.
        synchronized (SmartLHDC.this) {

            int event = -1;

            switch (events) {
                case DeviceInfoUpdated:
                    LHDCDevice lhdcDevice = bundle.getParcelable(LHDCLib.Keys.BTDevice.toString());
                    // A bundle without a device keeps the previous localDev.
                    if(lhdcDevice != null) localDev = lhdcDevice;
                    break;
                case VolumeUpdated:
                    localVolume = bundle.getInt(LHDCLib.Keys.VolumeValue.toString());
                    Log.d("HWA", "hardVolume: " + localVolume);
                    break;
                case RequestData:
                    int dataSize = bundle.getInt(LHDCLib.Keys.DataSize.toString());
                    // Asks native code for dataSize bytes; an empty array writes nothing to the
                    // stream.
                    byte[] _samples = native_lhdc_read(dataSize);
                    if(lhdcLib != null && _samples.length > 0) {
                        lhdcLib.writeStream(_samples, _samples.length);
                    }
                    break;
                case StatusChanged:
                    LHDCDevice lhdcDevice1 = bundle.getParcelable(LHDCLib.Keys.BTDevice.toString());
                    LHDCLib.LHDCStatus state = (LHDCLib.LHDCStatus) bundle.getSerializable(LHDCLib.Keys.StreamState.toString());

                    // A missing state leaves currentSate untouched. A repeated state returns at
                    // once, so no event or render change is sent twice.
                    if(state == null) break;
                    if(currentSate == state) return;

                    switch (state) {
                        case Connected:
                            // Without a device in the bundle, Connected still updates currentSate
                            // but sends no event and opens no session.
                            if(lhdcDevice1 != null) {
                                localDev = lhdcDevice1;
                                initLhdcSample(localDev);
                                if (null != lhdcLib)
                                    lhdcLib.openSession("com.savitech-ic.bt00");

                                event = LHDC_CONNECTED;
                            }
                            break;
                        case Disconnected:
                            if(lhdcDevice1 != null) {
                                // Only the same stored device object, compared by reference,
                                // clears localDev and reports DISCONNECTED; the volume receiver is
                                // dropped for any reported device.
                                if(localDev != null && localDev == lhdcDevice1) {
                                    localDev = null;
                                    event = LHDC_DISCONNECTED;
                                }
                                unInitVolume();
                            }
                            break;
                        case SessionOpened:
                            // With the setting off, the session stays open but there is no device
                            // query, volume mirroring or event.
                            if (lhdcLib != null && isOpenLhdc(mContext)) {
                                lhdcLib.queryDeviceInfo();
                                initVolume();
                                event = LHDC_SESSION_OPENED;
                            }
                            break;
                        case StreamStarted:
                            event = LHDC_STREAM_STARTED;
                            break;
                    }

                    // Stored for every new non-null state, even when no event code was mapped.
                    currentSate = state;

                    if(event != -1) {
                        native_notify_status_changed(event);
                    }

                    // Also runs when event is -1; updateRender ignores codes it does not handle.
                    updateRender(event);
                    break;
                case ButtonNotify:
                    int code = bundle.getInt(LHDCLib.Keys.ButtonCode.toString());
                    // The button code travels in the LHDC_BUTTON_VALUE extra of an
                    // LHDC_BUTTON_ACTION broadcast.
                    Intent intent = new Intent(LHDC_BUTTON_ACTION);
                    intent.putExtra(LHDC_BUTTON_VALUE, code);
                    mContext.sendBroadcast(intent);
                    break;
            }
        }
    }

    /**
     * Each command method returns -1 when the library is missing and 0 once the call has been
     * made; the library's own outcome is not returned.
     */
    public int closeSession() {
        synchronized (SmartLHDC.this) {
            if(null == lhdcLib) return -1;
            lhdcLib.closeSession();

            return 0;
        }

    }

    public int getDeviceInfo() {
        synchronized (SmartLHDC.this) {
            if(null == lhdcLib) return -1;
            lhdcLib.queryDeviceInfo();

            return 0;
        }

    }

    public int getVolume() {
        synchronized (SmartLHDC.this) {
            if(null == lhdcLib) return -1;
            lhdcLib.getVolume();

            return 0;
        }
    }

    public int openSession() {
        synchronized (SmartLHDC.this) {
            if(null == lhdcLib) return -1;
            String packageName = "com.savitech-ic.bt00";
            lhdcLib.openSession(packageName);

            return 0;
        }
    }

    public int setVolume(int i) {
        synchronized (SmartLHDC.this) {
            if(null == lhdcLib) return -1;
            lhdcLib.setVolume(i);

            return 0;
        }
    }

    public int startStream(int sampleRate, int channel, int bitsPerSample) {
        synchronized (SmartLHDC.this) {
            if(null == lhdcLib) return -1;
            // The caller's format is wrapped by formatConv, which adds encRate as the data rate.
            lhdcLib.startStream(formatConv(sampleRate, channel, bitsPerSample));

            return 0;
        }
    }

    public int stopStream() {
        synchronized (SmartLHDC.this) {
            if(null == lhdcLib) return -1;
            lhdcLib.stopStream();

            return 0;
        }
    }

    /**
     * Static, so setOpenLHDC can report status without going through an instance.
     */
    public static native int native_notify_status_changed(int status);

    public static native int native_lhdc_set_sample_rate(int lhdc_rate);

    public static native byte[] native_lhdc_read(int bytezise);

    public class VolumeChange extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The AudioManager and max are fetched on the first broadcast only.
            if (audioManager == null) {
                audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                max = audioManager.getStreamMaxVolume(3);
            }

            if (max > 0) {
                int current = audioManager.getStreamVolume(3);
                // Integer percent: index 7 of max 15 gives 7*100/15 = 46. It is sent only when it
                // differs from the device's last report, so the device's own value is not echoed
                // back.
                int percent = current * 100 / max;
                if (percent != localVolume) {
                    setVolume(percent);
                }
            }
        }
    }
}
