/*
 * Connects a UAT library session to the media player and to native audio code through a single
 * shared instance, with connection status, device, volume and switch state held in static fields.
 * Initialization must run first, because it stores the Context that the private constructor reads.
 * It creates the instance only when the saved switch is on and the product name matches.
 * StreamEventNotify receives library status events and forwards each one to native code as a code.
 * It also opens a session on connect, applies quality, sample rate and volume once a session
 * opens, and switches the player's render. It answers data requests by reading bytes from native
 * code and writing them to the stream.
 */
package com.zalvira.music.sdk.uat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalvira.music.sdk.MediaPlayer;
import com.zalvira.uatlib.UATlib;
import com.zalvira.uatlib.UATlib.Keys;
import com.zalvira.uatlib.UATlib.UATlibStatus;
import com.zalvira.uatlib.UATlibConf;
import com.zalvira.uatlib.UATlibDevice;
import com.zalvira.uatlib.UATlibJNI;

public class SmartUAT implements UATlib.UATlibEventNotify {

    private static final String TAG = "SmartUAT";

    /**
     * Set by getInstance or Initialization; the library handle, status, device and volume are
     * static, so all code shares them.
     */
    private static SmartUAT instance;
    private static UATlib uatlib;
    /**
     * Updated only in StreamEventNotify, after native code has been told of the change; the two
     * predicates below read it.
     */
    private static UATlib.UATlibStatus currentStatus = UATlib.UATlibStatus.Disconnected;
    private static UATlibDevice currentDevice;
    private static Context mContext;
    private static boolean mSupportVolume;
    /**
     * -1 means no volume chosen yet; when a session opens it becomes a third of the device
     * maximum.
     */
    private static int localVolume = -1;
    private int mMaxVolume = 0;
    /**
     * Holds a Boolean as an Object so that null can mean "not yet read from preferences";
     * isOpenUAT fills it on first use and setUatSwitch overwrites it.
     */
    private static Object isOpenUat;

    private int mQuality = QUALITY_CONNECTION;

    public static final int QUALITY_AUDIO = 0;          //音质优先
    public static final int QUALITY_CONNECTION = 1;     //连接稳定性优先
    public static final int QUALITY_BALANCE = 2;        //平衡模式

    /**
     * Passed to native_uatlib_set_max_kbps and used as conf.DataRate, chosen by the current
     * quality mode.
     */
    private static int audioQualityRate = 600;
    private static int connectionQualityRate = 350;
    private static int balanceQualityRate = 500;

    /**
     * Filled from queryDeviceSampleRate when a session opens; audio and balance modes pass it to
     * native code, while connection mode always passes 1.
     */
    private int mSampleRateaFlag = 1;
    public static String prouctName = "app";

    /****************************UAT MSG******************************/
    public static final int NATIVE_UAT_DISCONNECTED = 0;
    /**
     * Codes sent to native_uat_notify_status_changed; SessionClosed has no code, so native code is
     * never told of it.
     */
    public static final int NATIVE_UAT_CONNECTED = 1;
    public static final int NATIVE_UAT_SESSION_OPENED = 2;
    public static final int NATIVE_UAT_SESSION_CLOSED = 3;
    public static final int NATIVE_UAT_STREAM_STARTED = 4;
    public static final int NATIVE_UAT_STREAM_STOP = 5;

    /**
     * True when the link is up but no session is open; setUatSwitch uses it to decide whether to
     * open a session at once.
     */
    public static boolean isUATConnect() {
        return currentStatus
                == UATlib.UATlibStatus.Connected
                || currentStatus == UATlib.UATlibStatus.SessionClosed;
    }

    public static boolean isUATDevice() {
        return currentStatus
                == UATlib.UATlibStatus.SessionOpened
                || currentStatus == UATlib.UATlibStatus.StreamStarted;

    }

    /**
     * The constructor reads preferences through mContext, so Initialization must have stored a
     * Context before the first call here creates the instance.
     */
    public static SmartUAT getInstance() {
        if (instance == null) {
            synchronized (SmartUAT.class) {
                if (instance == null) {
                    instance = new SmartUAT();
                }
            }
        }
        return instance;
    }

    /**
     * Saves the mode before applying it, so it survives a restart; with no instance yet, the
     * constructor loads the saved value instead.
     */
    public static void setQuality(Context context, int quality) {
        setUatQualityValue(context,quality);
        if (null != instance) {
            instance.setQuality(quality);
        }
    }

    /**
     * Every mode sets the library's max kbps. When the library handle exists, it also sets the
     * native sample rate and, if the player is rendering through UAT, asks it to rebuild its
     * output path so the new settings take effect. For example, QUALITY_BALANCE gives 500. Any
     * value other than 0 or 2 takes the connection branch (350).
     */
    private void setQuality(int quality){

        mQuality = quality;

        if(mQuality == QUALITY_AUDIO){

            UATlibJNI.getInstance().native_uatlib_set_max_kbps(audioQualityRate);

            if (uatlib != null) {
                native_uat_set_sample_rate(mSampleRateaFlag);

                if(MediaPlayer.getInstance().isUatRender())
                {
                    MediaPlayer.getInstance().setRequestPathChanged();
                }
            }

        }
        else if(mQuality == QUALITY_BALANCE){

            UATlibJNI.getInstance().native_uatlib_set_max_kbps(balanceQualityRate);

            if (uatlib != null) {
                native_uat_set_sample_rate(mSampleRateaFlag);

                if(MediaPlayer.getInstance().isUatRender())
                {
                    MediaPlayer.getInstance().setRequestPathChanged();
                }
            }

        }
        else {

            UATlibJNI.getInstance().native_uatlib_set_max_kbps(connectionQualityRate);

            if (uatlib != null) {
                native_uat_set_sample_rate(1);
                if(MediaPlayer.getInstance().isUatRender())
                {
                    MediaPlayer.getInstance().setRequestPathChanged();
                }
            }
        }
    }

    private static void setUatQualityValue(Context context, int quality) {
        SharedPreferences preferences = context.getSharedPreferences("OPTION", Context.MODE_PRIVATE);
        preferences.edit().putInt("Uat_Quality", quality).commit();

    }

    public static int getUatQualityValue(Context context ){
        SharedPreferences preferences = context.getSharedPreferences("OPTION", Context.MODE_PRIVATE);
        // The default of 1 equals QUALITY_CONNECTION, used when nothing has been saved.
        return preferences.getInt("Uat_Quality", 1);
    }



    /**
     * Only the first call reads preferences; later calls return the cached value and ignore the
     * context.
     */
    public static boolean isOpenUAT(Context context) {
        if (isOpenUat == null) {
            SharedPreferences preferences = context.getSharedPreferences("OPTION", Context.MODE_PRIVATE);
            isOpenUat = preferences.getBoolean("UAT_SWITCH", false);
        }
        return (boolean) isOpenUat;
    }

    public static void setUatSwitch(boolean uatSwitch, Context context) {
        isOpenUat = uatSwitch;

        // Turning the switch on creates the instance if needed and opens a session now only when
        // connected without one; otherwise the later Connected event opens it.
        if (uatSwitch) {
            SmartUAT.getInstance();
            if (isUATConnect()) {
                SmartUAT.getInstance().openSession();
            }
        } else {
            // Turning the switch off acts only when the current render reports 232, the code
            // updateRender selects on session open: it closes the session and changes the render
            // to 223.
            if(MediaPlayer.getInstance().getCurrentRender().devices() == 232)
            {
                if (instance != null) {
                    instance.closeSession();
                    MediaPlayer.getInstance().changeRender(223);
                }
            }
        }
        SharedPreferences preferences = context.getSharedPreferences("OPTION", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("UAT_SWITCH", uatSwitch).commit();

    }

    /**
     * Starts with the connection rate whatever quality was saved; the saved mode takes effect when
     * SessionOpened calls setQuality(mQuality).
     */
    private SmartUAT() {

        mQuality = getUatQualityValue(mContext);

        UATlib.init(mContext);
        uatlib = UATlib.getInstance();
        if (null != uatlib) {
            uatlib.setEventCallback(this);
        }

        UATlibJNI.getInstance().native_uatlib_set_max_kbps(connectionQualityRate);

    }

    /**
     * Stores the context even when no instance is created; the instance is made only if the switch
     * is on and hasUat accepts the product name.
     */
    public static void Initialization(Context context) {
        mContext = context;

        if (instance == null) {
            if (isOpenUAT(context) && hasUat()) {
                instance = new SmartUAT();
            }
        }
    }

    /**
     * Stops the stream, closes the session and unregisters the callback; the instance and the
     * static library handle stay set.
     */
    public void Destroy() {
        if (uatlib != null) {
            uatlib.stopStream();
            uatlib.closeSession();
            uatlib.removeEventCallback(this);
        }
    }

    /**
     * Picks DataRate by mode; for example, QUALITY_AUDIO gives 600 and any unknown mode gives 350.
     */
    private UATlibConf formatConv(int sampleRate, int channleNum, int bitsPerSample) {
        UATlibConf conf = new UATlibConf(sampleRate, channleNum, bitsPerSample);
        conf.DataRate = mQuality == QUALITY_AUDIO ? audioQualityRate : mQuality == QUALITY_BALANCE ? balanceQualityRate : connectionQualityRate;
        conf.QualityTable = null;
        return conf;
    }

    /**
     * public methods
     */

    // Open a session with remote
    public int openSession() {
        // The control methods lock on this instance, as StreamEventNotify does, so they never
        // interleave with event handling. Each returns -1 without a library handle, else 0 without
        // checking the library's result.
        synchronized (this) {
            if (uatlib == null)
                return -1;
            uatlib.openSession("hibymusic");
            return 0;
        }
    }

    // Close the session with remote
    public int closeSession() {
        synchronized (this) {
            if (uatlib == null)
                return -1;
            uatlib.closeSession();
            return 0;
        }
    }

    // Start a stream with matched conf
    public int startStream(final int sampleRate, final int channels, final int bitsPerSample) {
        synchronized (this) {
            if (uatlib == null)
                return -1;

            UATlibConf uatconf = formatConv(sampleRate, channels, bitsPerSample);
            uatlib.startStream(uatconf);
            return 0;
        }
    }

    // Stop the stream
    public int stopStream() {
        synchronized (this) {
            if (uatlib == null)
                return -1;
            uatlib.stopStream();
            return 0;
        }
    }

    // Set remote volume: range 0 to getMaxVolume()
    public int setVolume(int volume) {
        return setVolume(volume, false);
    }

    /**
     * With flat true, the volume is only recorded locally, with no range check and nothing sent to
     * the device.
     */
    public int setVolume(int volume, boolean flat) {
        if (flat) {
            localVolume = volume;
            return 0;
        }

        synchronized (this) {
            if (uatlib == null)
                return -1;
            // Before a session opens, mMaxVolume is 0, so only volume 0 passes this check.
            if (volume < 0 || volume > getMaxVolume())
                return -1;

            uatlib.setVolume(volume);
            localVolume = volume;
        }
        return 0;
    }

    public void volumeUp() {
        // At the maximum, localVolume + 1 fails the range check, so the volume stays unchanged;
        // volumeDown at 0 behaves the same way.
        setVolume(localVolume + 1);
    }

    public void volumeDown() {
        setVolume(localVolume - 1);
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    private static boolean hasUat() {
        // Only the exact names "app" and "APP" are accepted; the default product name is "app".
        if (prouctName.equals("app")) {
            return true;
        } else if (prouctName.equals("APP")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportVolume() {
        return mSupportVolume;
    }

    public static int getVolume() {
        return localVolume;
    }

    public static String getProductName() {
        return prouctName;
    }

    public static void setProductName(String prouctNameStr) {
        prouctName = prouctNameStr;
    }

    @Override
    public void StreamEventNotify(UATlib.Events event, Bundle msg) {
        synchronized (this) {
            switch (event) {
                //Uat event
                case StatusChanged:
                    Bundle param = msg;
                    UATlibDevice btDevice = param.getParcelable(Keys.BTDevice.toString());
                    UATlibStatus status = (UATlibStatus) param.getSerializable(Keys.StreamState.toString());
                    // Events with no status, or repeating the current one, are dropped before any
                    // notification, so native code and the render see each change once.
                    if (status == null) {
                        return;
                    }
                    if (currentStatus == status)
                        return;
                    int statusNeedNotity = -1;
                    switch (status) {
                        case Disconnected:
                            statusNeedNotity = NATIVE_UAT_DISCONNECTED;
                            if (btDevice != null) {
                                if (currentDevice != null) {
                                    // Compares references, so the stored device is cleared only
                                    // when the event carries that same object.
                                    if (currentDevice == btDevice) {
                                        currentDevice = null;
                                    }
                                }
                            }
                            break;
                        case Connected:
                            statusNeedNotity = NATIVE_UAT_CONNECTED;
                            if (btDevice != null) {
                                currentDevice = btDevice;
                            }
                            if (isOpenUAT(mContext)) {
                                openSession();
                            }
                            break;
                        case SessionOpened:
                            statusNeedNotity = NATIVE_UAT_SESSION_OPENED;
                            if (uatlib != null) {
                                //获取设备支持的采样率
                                mSampleRateaFlag = uatlib.queryDeviceSampleRate();
                                setQuality(mQuality);
                                //获取最大音量
                                mMaxVolume = uatlib.getMaxVolume();
                                if (mMaxVolume != 0) {
                                    mSupportVolume = true;
                                    // Example: with max 30 and localVolume -1, the volume becomes
                                    // 10 and is sent to the device.
                                    if (localVolume == -1 || localVolume > mMaxVolume) {
                                        localVolume = mMaxVolume / 3;
                                    }
                                    setVolume(localVolume);
                                } else {
                                    mSupportVolume = false;
                                }
                            }
                            break;
                        case SessionClosed:
                            break;
                        case StreamStarted:
                            statusNeedNotity = NATIVE_UAT_STREAM_STARTED;
                            break;
                        case StreamStop:
                            statusNeedNotity = NATIVE_UAT_STREAM_STOP;
                            break;
                    }
                    //native 广播状态
                    if (statusNeedNotity != -1) {
                        native_uat_notify_status_changed(statusNeedNotity);
                    }
                    // Stored even for SessionClosed, although no native code was sent for it.
                    currentStatus = status;

                    updateRender(currentStatus);


                    break;
                case RequestData: {
                    // Reads as many bytes from native code as the library asks for and writes them
                    // only if the result is non-empty.
                    int requestSize = msg.getInt(Keys.DataSize.toString());
                    byte[] data = native_uat_read(requestSize);
                    if (uatlib != null) {
                        if(uatlib == null || data == null || data.length <= 0) return;
                        uatlib.writeStream(data, data.length);
                    }
                }
                break;
                case RequestDataTimeout: {
                    native_uat_request_data_timeout(0);
                }
                break;
            }
        }
    }

    public void setLowLatency(boolean isLowLatency){

        UATlibJNI.getInstance().setLowLatency(isLowLatency);

    }

    /**
     * SessionOpened with the switch on moves the player to render 232; Disconnected lets the
     * player choose its render again; other statuses leave the render as it is.
     */
    private void updateRender(UATlibStatus stateStatus) {
        if (stateStatus == UATlibStatus.SessionOpened && isOpenUAT(mContext)) {
            MediaPlayer.getInstance().changeRender(232);
        } else if (stateStatus == UATlibStatus.Disconnected) {
            MediaPlayer.getInstance().updateRender();
        }
    }

    //use uat raw data
    public static native int native_uat_notify_status_changed(int state);

    public static native byte[] native_uat_read(int len);

    public static native int native_uat_set_sample_rate(int sampleRate);

    public static native int native_uat_request_data_timeout(int len);

}
