/*
 * Plays audio through a native engine (SmartAv) and manages which output render the sound goes to.
 * The class keeps a table of render objects keyed by device id and picks one from the attached
 * USB, Bluetooth or built-in hardware. Public play, pause, resume, seek and stop calls pass
 * through mPlayer, a state-machine proxy over PlayerHandler. PlayerHandler updates mState and
 * either calls SmartAv directly or queues the work on PlayOpEventHandlerThread. Render switches
 * are posted to WorkerThread, and SmartAv later reports the result to
 * EventListener.onOutputChanged, which makes the new render current and sets up its volume. Volume
 * levels and per-render options are stored in SharedPreferences, many of them keyed by the current
 * USB vid/pid.
 */
package com.zalvira.music.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zalvira.music.sdk.lhdc.SmartLHDC;
import com.zalvira.music.sdk.net.smb.SmbUtils;
import com.zalvira.music.sdk.uat.SmartUAT;
import com.zalvira.music.sdk.usb.SmartUsb;
import com.zalvira.music.sdk.util.LogPlus;
import com.zalvira.music.sdk.util.LogWriter;
import com.zalvira.music.sdk.util.statemachine.InitState;
import com.zalvira.music.sdk.util.statemachine.MachineState;
import com.zalvira.music.sdk.util.statemachine.StateMachineFactory;
import com.zalvira.music.sdk.util.statemachine.Transition;
import com.zalvira.music.sdk.util.statemachine.Transitions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayer {
    /**
     * Keys looked up in the playExtra JSON string by getProperty; a missing key or a string that
     * does not parse as JSON leaves the caller's default in place.
     */
    public static final String KEY_PLAY_EXTRA_IS_MMQ_FORMAT = "isMmqFormat";
    public static final String KEY_PLAY_EXTRA_FROM_USER = "playNextFromUser";
    public static final String KEY_PLAY_SONY_AUDITION = "sony_audition";
    private static final String TAG = MediaPlayer.class.getSimpleName();
    /**
     * Name of the SharedPreferences file that holds render flags, forced sample rates and saved
     * volume levels.
     */
    private static final String SP_KEY = "mediarendermanager";
    /**
     * Vendor/product id pair accepted by usbDeviceAvail when its product check applies; any other
     * device is rejected there with a log line.
     */
    public static final int XMOS_VID = 8369;
    public static final int XMOS_PID = 8;
    /**
     * Mode codes used by setForceUseVolCtl/getForceUseVolCtl: AUTO stands for no forced method
     * (null), DAC for VolCtlMethod.DAC_VOL and EMU for VolCtlMethod.EMU_VOL.
     */
    public static final int VOL_MODE_AUTO = 0;
    public static final int VOL_MODE_DAC = 1;
    public static final int VOL_MODE_EMU = 2;
    /**
     * Preference key for the user's default USB volume, stored on the 0..128 scale produced by
     * change100To128Volume.
     */
    private final String USB_DEFAULT_VOLUME = "USB_DEFAULT_VOLUME";
    private static Logger logger = Logger.getLogger(MediaPlayer.class.getSimpleName());
    /**
     * Render table keyed by each render's devices() id; the constructor fills it once, and later
     * lookups by id return null for any id not registered there.
     */
    private SparseArray<MediaRender> mRenders = new SparseArray<>();
    /**
     * Current output render; it starts as the AudioTrackRender and is replaced only in
     * EventListener.onOutputChanged, once the native side confirms the switch.
     */
    private MediaRender mCurrentMediaRender;
    private final WorkerThread mWorker = new WorkerThread();
    private PlayAudioThread mPlayThread;
    /**
     * Player state read by isPlaying and isPlayingOrpreparing; written by the PlayerHandler
     * transitions and by a queued PlayerPlayOPEvent when it runs.
     */
    private PlayerState mState = PlayerState.STOP;
    /**
     * One-shot callback; notifyRenderInitCompleted invokes it and then clears it, so each
     * initRender call gets at most one completion.
     */
    private RenderInitListener mRenderInitListener;
    /**
     * The notify methods copy this list before iterating, so a listener may add or remove
     * listeners from inside its own callback.
     */
    private List<MediaEventListener> mMediaEventListenerList = new ArrayList<>();
    private SmartAv.SmartAvEventListener mEventListener = new EventListener();

    /**
     * Track index within the current URI; getPlayingUriMediaInfo uses it to pick an entry from an
     * ISO's track list.
     */
    private int mCurrentPlayingUriIndex;
    private String mCurrentPlayingUri;
    /**
     * Set by magicRenderAvail and cleared by magicRenderUnavail; selectRender returns render 225
     * only while it is true.
     */
    private boolean mMagicEnable = false;
    /**
     * Proxy built by StateMachineFactory over PlayerHandler; every playback command goes through
     * it.
     */
    private IMediaPlayer mPlayer;
    /**
     * Optional resolver that a queued play uses to get a second URI to try after the first native
     * play fails.
     */
    private IGetUri getUriImpl;
    /**
     * Serves both as the JSON key read from playExtra for a parser name and as the parser name
     * passed to the native call for .hsc files.
     */
    private String sonyParser = "sony_select";
    private OnUsbListener onUsbListener;
    private boolean mIsUSbInsert = false;
    /**
     * Held only while the current render is 227, because getWakeLock acquires it only in that
     * case.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Created lazily by setPlayMusicChangeLisener as a CopyOnWriteArrayList; null until the first
     * listener is added.
     */
    private List<PlayMusicChangeLisener> lisenerArrayList;

    private ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    /**
     * Registers for ACTION_USER_PRESENT so that unlocking the screen reaches SmartUsb; destroy
     * unregisters the same receiver.
     */
    private void startScreenBroadcastReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_USER_PRESENT);
        HibyMusicSdk.context().registerReceiver(mScreenReceiver, intent);
    }
    /**
     * On ACTION_USER_PRESENT it calls SmartUsb.screenOn; every other action is ignored.
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                SmartUsb.get().screenOn();
            }
        }
    }

    /**
     * Acquires a partial wake lock only when none is held and the current render is 227. The lock
     * is not reference counted, so the single release in releaseWakeLock frees it however many
     * acquire calls came before. Play and resume call this; a render switch made later does not
     * acquire or release it.
     */
    public void getWakeLock() {
        if (mWakeLock == null && isUsbRender()) {
            PowerManager powerManager = (PowerManager) HibyMusicSdk.context().getSystemService(HibyMusicSdk.context().POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }
    }

    /**
     * Called from pause, stop and error; does nothing when no lock is held.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            logger.debug("releaseWakeLock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Builds all render objects, starts the worker, play and op-event threads, registers the USB
     * and screen receivers, waits for the worker looper, hooks native events and then schedules
     * the first render selection.
     */
    public MediaPlayer() {
        // Each render is stored under its own devices() id, so a render created later with the
        // same id would replace an earlier one in the table.
        MediaRender audiotrackRender = new AudioTrackRender();
        mRenders.put(audiotrackRender.devices(), audiotrackRender);
        mCurrentMediaRender = audiotrackRender;
        MediaRender usbRender = new UsbRender();
        mRenders.put(usbRender.devices(), usbRender);
        MediaRender magicRender = new HibyMagicRender();
        mRenders.put(magicRender.devices(), magicRender);
        MediaRender hiResRender = new HibyHiResRender();
        mRenders.put(hiResRender.devices(), hiResRender);
        MediaRender bulkRender = new BulkRender();
        mRenders.put(bulkRender.devices(), bulkRender);
        MediaRender lhdcRender = new BluetoothLHDCRender();
        mRenders.put(lhdcRender.devices(), lhdcRender);
        MediaRender uatRender = new BluetoothUATRender();
        mRenders.put(uatRender.devices(), uatRender);
        // The worker's Handler is only created in onLooperPrepared, so the wait further down must
        // finish before anything can post a CHANGE_RENDER message.
        mWorker.start();
        mPlayThread = new PlayAudioThread();
        mPlayThread.start();
        // This thread must be running before PlayerHandler is used, because PlayerHandler reads
        // its isRunning flag on every play and seek.
        playOpEventHandlerThread = new PlayOpEventHandlerThread();
        playOpEventHandlerThread.setName("playOpEventHandlerThread");
        playOpEventHandlerThread.start();

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction("com.zalvira.music.sdk.SMART_USB_PREPARED");
        // SMART_USB_PREPARED comes from this app only; from API 33 a receiver must say so.
        if (Build.VERSION.SDK_INT >= 33) {
            HibyMusicSdk.context().registerReceiver(mUsbReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            HibyMusicSdk.context().registerReceiver(mUsbReceiver, usbFilter);
        }

        startScreenBroadcastReceiver();

        // onLooperPrepared sets mRunning and then notifies on this same monitor. The loop
        // re-checks the flag, so a notify that fires before this wait begins is not lost.
        // Interrupts are swallowed, and the loop keeps waiting.
        synchronized (mWorker) {
            while (!mWorker.mRunning) {
                try {
                    mWorker.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Native callbacks are attached only once the worker is ready, because onOutputChanged may
        // lead to further render requests.
        SmartAv.getInstance().addMediaEventListener(mEventListener);

        // All playback commands go through this proxy; the @Transition annotations on
        // PlayerHandler list the states that each method is declared for.
        mPlayer = (IMediaPlayer) StateMachineFactory.createProxy(IMediaPlayer.class, new PlayerHandler());
        // new Handler() binds to the calling thread's Looper, so construction must happen on a
        // thread that has one. The returned render is not used here, but selectRender calls
        // usbDeviceAvail for a USB device that is already accessible, and that can connect it
        // through SmartUsb.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectRender();
            }
        }, 100);
    }

    /**
     * Initialization-on-demand holder: the first call loads LazyHolder, which runs the constructor
     * once; later calls return the same instance.
     */
    public static final MediaPlayer getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The PEQ "enable" and "en_preamp" switches are always set to the same value, 1 or 0.
     */
    public void enablePeq(boolean enable) {
        SmartAv.getInstance().native_setPeqValue("enable", enable ? 1 : 0);
        SmartAv.getInstance().native_setPeqValue("en_preamp", enable ? 1 : 0);
    }

    /**
     * The native attribute takes a float array; a single element of 1.0 or 0.0 turns the global
     * PEQ parameter on or off.
     */
    public void enableMseb(boolean enable) {
        float[] val = new float[1];
        val[0] = enable ? 1.0f : 0.0f;
        SmartAv.getInstance().native_setObjectAttr("peq_global_param", val);
    }

    public void enableFadeInFadeOut(boolean enable) {
        SmartAv.getInstance().enableFadeInFadeOut(enable);
    }

    public void enableSeamless(boolean enable) {
        SmartAv.getInstance().enableSeamless(enable);
    }

    public void setEqMode(int index) {
        SmartAv.getInstance().setEqMode(index);
    }

    public void setEqEnable(boolean enable) {
        SmartAv.getInstance().setEqEnable(enable);
    }

    public void setDsdMode(int mode) {
        SmartAv.getInstance().setDsdMode(mode);
    }

    public void setSpdifOutputMode(int mode) {
        SmartAv.getInstance().setSpdifOutputMode(mode);
    }
    public void setSpdifDevice(int device) {
        SmartAv.getInstance().setSpdifDevice(device);
    }
    public int dsdMode() {
        return SmartAv.getInstance().dsdMode();
    }

    public int spdifOutputMode() {
        return SmartAv.getInstance().spdifOutputMode();
    }

    public float[] getEqGains(String type) {
        return SmartAv.getInstance().getEqGains(type);
    }

    public void setEqGains(String type, float[] data) {
        SmartAv.getInstance().setEqGains(type, data);
    }

    public void setMSebData(String key, int data) {
        SmartAv.getInstance().native_setIntAttr(key, data);
    }

    /**
     * A null path or type is reported on stdout and the native call is skipped.
     */
    public void replayGain(String path, String type, int data) {
        if (path == null){
            System.out.println("replayGain path can't null ! ##");
            return;
        }
        if (type == null){
            System.out.println("replayGain type can't null ! ##");
            return;
        }
        SmartAv.getInstance().replayGain(path, type, data);
    }

    /**
     * Enabling marks renders 227 and 230 as usable. If one of them is already current, nothing
     * more is done. Otherwise, with an LHDC device, the accessible USB device is reconnected
     * through initUsbDac; without one, the render is selected again. Disabling while on 227 or 230
     * moves output to 228 when isHibyAudioDevice reports true, and to 223 otherwise. The method
     * returns true in every case.
     */
    public boolean enableUACRender(boolean enable) {
        if (enable) {
            enableRender();
            if (isUsbRender() || isBulkRender()) {
                return true;
            } else {
                if (SmartLHDC.isLHDCDevice()) {
                    initUsbDac();
                } else {
                    updateRender();
                }
            }
        } else {
            disableRender();
            if (isUsbRender() || isBulkRender()) {
                if (isHibyAudioDevice()) {
                    changeRender(228);
                } else {
                    changeRender(223);
                }
            }
        }
        return true;
    }

    /**
     * Sets mEnable on renders 227 and 230 in memory and commits the shared "enable_uac_render"
     * flag synchronously; MediaRenderCommon reads that flag in its constructor.
     */
    private void enableRender() {
        MediaRender render = mRenders.get(227);
        if (render != null) {
            ((MediaRenderCommon) render).mEnable = true;
        }
        render = mRenders.get(230);
        if (render != null) {
            ((MediaRenderCommon) render).mEnable = true;
        }
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("enable_uac_render", true);
        editor.commit();
    }

    /**
     * The reverse of enableRender: clears mEnable on renders 227 and 230 and commits false for the
     * same preference.
     */
    public void disableRender() {
        MediaRender render = mRenders.get(227);
        if (render != null) {
            ((MediaRenderCommon) render).mEnable = false;
        }
        render = mRenders.get(230);
        if (render != null) {
            ((MediaRenderCommon) render).mEnable = false;
        }
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("enable_uac_render", false);
        editor.commit();
    }

    /**
     * Reports only render 227's flag; enableRender and disableRender keep 230's flag equal to it.
     */
    public boolean isUACRenderEnable() {
        MediaRender render = mRenders.get(227);
        if (render == null) {
            return false;
        }
        return render.isEnable();
    }

    /**
     * The key combines the render id, the fixed suffix and the current USB vid/pid, so the setting
     * is kept per render and per connected device. For example, "usbrender" gives
     * "usbrender_enable_vol_ctrl" followed by the vid/pid string.
     */
    public boolean getDeviceVolCtrl(String id, boolean def) {
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
        boolean ctrl = sp.getBoolean(id + "_enable_vol_ctrl" + SmartUsb.get().getUsbVidPid(), def);
        return ctrl;
    }

    /**
     * Worked example: with nothing stored and defaultvalue 16, getUsbDefaultVolume(64) returns 64
     * and 64 / 4 gives 16. If USB_DEFAULT_VOLUME holds 128, the result is 32, the DAC maximum.
     */
    private int getDefHardVolume(int defaultvalue) {
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
        // Lookup order: the stored DAC level for this USB vid/pid, then USB_DEFAULT_VOLUME (kept on
        // the EMU scale 0..128, a quarter of it on the DAC scale 0..32), then defaultvalue.
        int value = sp.getInt("dac_vol_level_" + SmartUsb.get().getUsbVidPid(), getUsbDefaultVolume(defaultvalue * 4) / 4);
        return value;
    }

    /**
     * Takes a 0..100 value, converts it to 0..128 (50 becomes 64) and writes it with apply, so the
     * write to disk happens asynchronously.
     */
    public void setUsbDefaultVolume(int defaultVolume) {
        defaultVolume = change100To128Volume(defaultVolume);
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putInt(USB_DEFAULT_VOLUME, defaultVolume);
        spEdit.apply();
    }

    /**
     * Returns the stored 0..128 value, or defaultvalue when none was ever saved.
     */
    public int getUsbDefaultVolume(int defaultvalue) {
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
        int value = sp.getInt(USB_DEFAULT_VOLUME, defaultvalue);
        return value;
    }

    public int getOutputSampleRate() {
        return SmartAv.getInstance().getOutputSampleRate();
    }

    public int getOutputBits() {
        return SmartAv.getInstance().getOutputBits();
    }

    public int getOutputFormat() {
        return SmartAv.getInstance().getOutputFormat();
    }

    /**
     * Renders that are not a VolCtrlRender are ignored. An unknown mode is only logged, and the
     * render's forced method stays as it was.
     */
    public void setForceUseVolCtl(MediaRender render, int mode) {
        if (render instanceof VolCtrlRender) {
            VolCtrlRender volCtrlRender = (VolCtrlRender) render;
            switch (mode) {
                case 0:
                    volCtrlRender.setForceUseVolCtl((null));
                    break;
                case 1:
                    volCtrlRender.setForceUseVolCtl(VolCtlMethod.DAC_VOL);
                    break;
                case 2:
                    volCtrlRender.setForceUseVolCtl(VolCtlMethod.EMU_VOL);
                    break;
                default:
                    logger.error("setForceUseVolCtl unknown mode " + mode);
            }
        }
    }

    /**
     * The inverse of setForceUseVolCtl; any render that is not a VolCtrlRender reports
     * VOL_MODE_AUTO.
     */
    public int getForceUseVolCtl(MediaRender render) {
        int mode = VOL_MODE_AUTO;
        if (render instanceof VolCtrlRender) {
            VolCtrlRender volCtrlRender = (VolCtrlRender) render;
            VolCtlMethod method = volCtrlRender.getForceUseVolCtl();
            if (method == null) {
                mode = VOL_MODE_AUTO;
            } else if (method == VolCtlMethod.DAC_VOL) {
                mode = VOL_MODE_DAC;
            } else if (method == VolCtlMethod.EMU_VOL) {
                mode = VOL_MODE_EMU;
            }
        }
        return mode;
    }

    /**
     * Reads the saved emulated level for the current USB vid/pid, then the user default, then
     * defaultvalue. Unlike getDefHardVolume, no scaling is needed, because both the emulated level
     * and the default use the 0..128 range.
     */
    public int getDefEmuVolume(int defaultvalue) {
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
        int value = sp.getInt("emu_vol_level_" + SmartUsb.get().getUsbVidPid() , getUsbDefaultVolume(defaultvalue));
        return value;
    }

    /**
     * Writes level_cur under the emu_ or dac_ key for the current vid/pid; these are the keys that
     * getDefEmuVolume and getDefHardVolume read back. Any other method value writes nothing.
     */
    private void saveVolControl(VolCtlMethod method, VolCtrlRender.VolControl control) {
        if (method == VolCtlMethod.EMU_VOL) {
            SharedPreferences.Editor editor = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0).edit();
            editor.putInt("emu_vol_level_" + SmartUsb.get().getUsbVidPid(), control.level_cur);
            editor.apply();
        } else if (method == VolCtlMethod.DAC_VOL) {
            SharedPreferences.Editor editor = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0).edit();
            editor.putInt("dac_vol_level_" + SmartUsb.get().getUsbVidPid(), control.level_cur);
            editor.apply();
        }
    }

    public int[] getDeviceSupportRateList(int device) {
        return SmartAv.getInstance().getDeviceSupportRateList(device);
    }

    /**
     * For render 223, each candidate rate is probed with AudioRecord.getMinBufferSize for stereo
     * 16-bit input; a positive size keeps the rate, while negative error codes and exceptions drop
     * it. If no rate passes, or another render is current, the native device list is returned.
     */
    public int[] getCurrentDeviceSupportRateList() {
        if (mCurrentMediaRender.devices() == 223) {
            List<Integer> supportRates = new ArrayList<>();
            int[] androidRates = {44100, 48000, 88200, 96000, 176400, 192000};
            for (int i = 0; i < androidRates.length; i++) {
                int androidRate = androidRates[i];
                int bufferSize = 0;
                try {
                    bufferSize = AudioRecord.getMinBufferSize(androidRate,
                            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                } catch (Exception e) {
                    Log.e(TAG, "getMinBufferSize: " + e.getMessage());
                }
                if (bufferSize > 0) {
                    supportRates.add(androidRate);
                }
            }
            if (supportRates.size() > 0) {
                int[] rates = new int[supportRates.size()];
                for (int i = 0; i < supportRates.size(); i++) {
                    rates[i] = supportRates.get(i);
                }
                return rates;
            }
        }

        return SmartAv.getInstance().getCurrentDeviceSupportRateList();
    }

    /**
     * Unregisters both receivers, quits the worker and play looper threads and stops the op-event
     * loop; it does not stop native playback or release the wake lock.
     */
    public void destroy() {
        HibyMusicSdk.context().unregisterReceiver(mUsbReceiver);
        HibyMusicSdk.context().unregisterReceiver(mScreenReceiver);
        mWorker.quit();
        mPlayThread.quit();
        if (playOpEventHandlerThread != null) {
            playOpEventHandlerThread.dispose();
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice receives each event twice.
     */
    public void addMediaEventListener(MediaEventListener listener) {
        mMediaEventListenerList.add(listener);
    }

    public void removeMediaEventListener(MediaEventListener listener) {
        mMediaEventListenerList.remove(listener);
    }

    public void setGetUriImpl(IGetUri uri) {
        getUriImpl = uri;
    }

    /**
     * Returns null when no resolver is set; a queued play treats a null or empty result as no
     * fallback URI.
     */
    private String getUri(String uri) {
        if (getUriImpl != null) {
            return getUriImpl.getUri(uri);
        } else {
            return null;
        }
    }

    /**
     * Set by play(String) and by each play that is carried out, whether directly or from the
     * queue.
     */
    public String getCurrentPlayingUri() {
        return mCurrentPlayingUri;
    }

    public MediaRender getRender(int render) {
        return mRenders.get(render);
    }

    public MediaRender getCurrentRender() {
        return mCurrentMediaRender;
    }

    /**
     * Returns -1 only when no current render is set.
     */
    public int getCurrentRenderType() {
        if (mCurrentMediaRender != null) {
            return mCurrentMediaRender.devices();
        } else {
            return -1;
        }
    }

    /**
     * The listener is stored even while playing, but the render is updated only when not playing;
     * in that case the stored listener fires on the next completed render change. The delayed
     * variant posts to the calling thread's Looper and runs updateRender after 2000 ms.
     */
    public void initRender(boolean now, RenderInitListener initListener) {
        mRenderInitListener = initListener;
        if (!isPlaying()) {
            if (now) {
                updateRender();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateRender();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Unlike changeRender, this also initializes the target render right away on the calling
     * thread, before the worker has switched the native output.
     */
    private void firstChangeRender(MediaRender render) {
        if (render == null) {
            return;
        }
        mWorker.firstRequestChangeRender(render.devices());
    }

    /**
     * Asynchronous: the worker thread performs the switch, and a request for the render that is
     * already current only completes the pending init listener.
     */
    public void changeRender(int device) {
        mWorker.requestChangeRender(device);
    }

    public void changeRender(MediaRender render) {
        if (render == null) {
            return;
        }
        mWorker.requestChangeRender(render.devices());
    }

    public void volUp() {
        mCurrentMediaRender.volUp();
    }

    public void volDown() {
        mCurrentMediaRender.volDown();
    }

    public void setCurVolLevel(int level) {
        mCurrentMediaRender.setCurVolLevel(level);
    }

    /**
     * Plays from the start (startPos 0, stopPos -1) with no extras and records index 0. This
     * overload does not rewrite the URI through SmbUtils, unlike the six-argument version. The
     * native error code is converted by nativeErr2JavaErr.
     */
    public int play(String uri) {
        mCurrentPlayingUri = uri;
        mCurrentPlayingUriIndex = 0;
        int err = mPlayer.play(uri, 0, -1, 0, null, null);
        return SmartAv.nativeErr2JavaErr(err);
    }

    /**
     * The URI is rewritten by SmbUtils.getHttpProxyUrl before it reaches the proxy, so
     * getCurrentPlayingUri later returns the rewritten form.
     */
    public int play(String uri, int startPos, int stopPos, int index, String extra, String playExtra) {
        return SmartAv.nativeErr2JavaErr(mPlayer.play(SmbUtils.getHttpProxyUrl(uri), startPos, stopPos, index, extra, playExtra));
    }

    /**
     * Returns at once; PlayAudioThread runs the six-argument play in the background and reports a
     * non-zero result to the MediaEventListeners.
     */
    public void playAsync(String uri, int startPos, int stopPos, int index, String extra, String usrData) {
        mPlayThread.requestPlay(uri, startPos, stopPos, index, extra, usrData);
    }

    /**
     * A new Exception is passed to LogWriter so the caller's stack is recorded before stopping.
     */
    public void stop() {
        LogWriter.getInstance().recordErrorLog(new Exception());
        mPlayer.stop();
    }

    /**
     * Drag listeners are told before the seek is sent, so they run even if the seek is queued
     * rather than sent straight away.
     */
    public void seek(int pos) {
        notifyDragchange();
        mPlayer.seek(pos);
    }

    /**
     * notifyStatusChange runs after the proxy call and passes isPlaying(), so listeners see the
     * state that results from the transition.
     */
    public void pause() {
        logger.info("tag-n debug 6-2 MediaPlayer pause 老化测试");
        LogWriter.getInstance().recordErrorLog(new Exception());
        mPlayer.pause();
        notifyStatusChange(isPlaying());
    }

    public void resume() {
        LogWriter.getInstance().recordErrorLog(new Exception());
        mPlayer.resume();
        notifyStatusChange(isPlaying());
    }

    /**
     * Both values come straight from the native engine; the units are whatever native_getDuration
     * and native_position return.
     */
    public int getDuration() {
        return SmartAv.getInstance().native_getDuration();
    }

    public int getPosition() {
        return SmartAv.getInstance().native_position();
    }

    public PlayerState getState() {
        return mState;
    }

    /**
     * Returns null when nothing has been played. ISO files are recognized by extension, ignoring
     * case, and use the ISO track list; any other file gets the metadata of the single file.
     */
    public MediaInfo getPlayingUriMediaInfo() {
        MediaInfo info = null;
        if (mCurrentPlayingUri == null) {
            return info;
        }
        if (Util.getExtension(mCurrentPlayingUri).equalsIgnoreCase("iso")) {
            List<MediaInfo> infos = MediaMetaProvider.getIsoMetaInfo(mCurrentPlayingUri);
            // For ISO files the index is 1-based into the ISO's track list; 0 takes the first track.
            info = infos.get(Math.max(mCurrentPlayingUriIndex - 1, 0));
        } else {
            info = MediaMetaProvider.getMetaInfo(mCurrentPlayingUri);
        }
        return info;
    }

    private boolean ishasPermission(UsbDevice device) {
        UsbManager mUsbManager = (UsbManager) HibyMusicSdk.context()
                .getSystemService(Context.USB_SERVICE);
        return mUsbManager.hasPermission(device);
    }

    /**
     * PREPARING counts as not playing here; use isPlayingOrpreparing to include it.
     */
    public boolean isPlaying() {
        return mState == PlayerState.PLAYING;
    }

    public boolean isPlayingOrpreparing() {
        return mState == PlayerState.PLAYING || mState == PlayerState.PREPARING;
    }

    /**
     * True while the worker is switching to render 227 or 230, or to 223 when isHibyAudioDevice
     * reports true; cleared when the switch ends or is confirmed.
     */
    public boolean isDacChangeRender() {
        return isChangeRender;
    }

    /**
     * These checks compare the current render's id and assume a current render is set, which the
     * constructor ensures.
     */
    public boolean isBulkRender() {
        return mCurrentMediaRender.devices() == 230;
    }
    public boolean isUatRender() {
        return mCurrentMediaRender.devices() == 232;
    }

    public boolean isUsbRender() {
        return mCurrentMediaRender.devices() == 227;
    }

    private void refreshRender() {
        updateRender();
    }

    /**
     * Chooses a render from the current hardware and asks the worker to switch to it; selectRender
     * can connect a USB device as a side effect.
     */
    public void updateRender() {
        MediaRender render = selectRender();
        logger.debug("updateRender to " + render.devices() + ", displayName=" + render.displayName());
        changeRender(render);
    }

    /**
     * Both magic methods set the flag first so that selectRender sees the new value, then switch
     * to whatever it picks.
     */
    public void magicRenderAvail() {
        mMagicEnable = true;
        MediaRender render = selectRender();
        if (render != null) {
            changeRender(render.devices());
        }
    }

    public void magicRenderUnavail() {
        mMagicEnable = false;
        MediaRender render = selectRender();
        if (render != null) {
            changeRender(render.devices());
        }
    }

    public void reloadRender() {
        refreshRender();
    }

    /**
     * Receives three actions. On attach it connects the device unless Util.checkAppProduct() is
     * true. On detach it disconnects SmartUsb, picks a render again and pauses when SmartUsb
     * reports USB-only use. On the prepared action it either resumes native output or switches to
     * a USB render.
     */
    public BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Null for the SMART_USB_PREPARED action, which carries no device extra; only the
            // attach and detach branches use it.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (Util.checkAppProduct()) {
                    return;
                }
                mIsUSbInsert = true;
                usbDeviceAvail(device);
                if (onUsbListener != null) {
                    onUsbListener.onState(true);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mIsUSbInsert = false;
                logger.debug("usb detached : " + device.getDeviceName());
                SmartUsb.get().usbDisconnected();
                // refreshRender runs after usbDisconnected so that selectRender no longer finds
                // the removed device.
                refreshRender();
                if (isPlaying() && SmartUsb.get().isUSbOnlyForHiby()) {
                    pause();
                }
                if (onUsbListener != null) {
                    onUsbListener.onState(false);
                }
            } else if ("com.zalvira.music.sdk.SMART_USB_PREPARED".equals(action)) {
                if (SmartLHDC.isLHDCDevice()) {
                    return;
                }
                // usb_device_type: 0 resumes native output, 2 switches to render 230 and 1 to
                // render 227; any other value leaves the render as it is.
                int type = intent.getIntExtra("usb_device_type", 0);
                logger.debug("Mediaplayer ACTION_SMART_USB_PREPARED, type : " + type);
                if (type == 0) {
                    SmartAv.getInstance().native_resume();
                } else {
                    MediaRender targetRender = null;
                    if (type == 2) {
                        targetRender = mRenders.get(230);
                    } else if (type == 1) {
                        targetRender = mRenders.get(227);
                    }
                    if (targetRender != null) {
                        logger.warn("targetRender " + targetRender.displayName() + ", devices " + targetRender.devices());
                        changeRender(targetRender);
                    }
                }
            }
        }
    };

    /**
     * Reads the "vid_pid" string saved by saveLastUsbDevice from its own preference file; returns
     * an empty string when nothing was saved.
     */
    private String getLastUsbDevice() {
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences("usbrendermanager", 0);
        String dev = sp.getString("lastDevice", "");
        return dev;
    }

    /**
     * Builds the key from decimal ids; for example, vid 8369 and pid 8 give "8369_8". commit
     * writes it synchronously.
     */
    private void saveLastUsbDevice(UsbDevice device) {
        SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences("usbrendermanager", 0);
        String key = device.getVendorId() + "_" + device.getProductId();
        sp.edit().putString("lastDevice", key).commit();
    }

    /**
     * Follows the same decisions as usbDeviceAvail, but skips the vid/pid product check and does
     * not save the device as the last one used.
     */
    public void changeUsbDevice(UsbDevice device) {
        if (isBulkAudioDevice(device)) {
            MediaRender render = mRenders.get(230);
            if (render != null) {
                if (render.isEnable()) {
                    logger.debug("bulk device pid " + Integer.toHexString(device.getProductId()) + ", vid " + Integer.toHexString(device.getVendorId()));
                    SmartUsb.get().srConnected(device);
                } else if (getCurrentRender().devices() != 231) {
                    changeRender(223);
                }
            }
        } else if (hasAudioInteface(device)) {
            MediaRender render = mRenders.get(227);
            if (render != null) {
                if (render.isEnable()) {
                    logger.debug("uac device pid " + Integer.toHexString(device.getProductId()) + ", vid " + Integer.toHexString(device.getVendorId()));
                    SmartUsb.get().uacConnected(device);
                } else if (getCurrentRender().devices() != 231) {
                    changeRender(223);
                }
            }
        }
    }
    /**
     * Set and cleared on the worker thread during CHANGE_RENDER and cleared again in
     * onOutputChanged; read through isDacChangeRender.
     */
    private boolean isChangeRender = false;

    /**
     * Looper thread that runs render switches one at a time, so a slow switch, including its
     * sleeps, delays any later requests queued behind it.
     */
    public class WorkerThread extends HandlerThread implements Handler.Callback {
        public static final String WORKER_THREAD_NAME = "HibyMusicSdk-MediaPlayer";
        public static final int CHANGE_RENDER = 1;
        private Handler mHandler;
        /**
         * Set in onLooperPrepared; the MediaPlayer constructor waits on this flag before it uses
         * mHandler.
         */
        public boolean mRunning = false;

        public WorkerThread() {
            super(WORKER_THREAD_NAME);
        }

        /**
         * Runs on the caller's thread. A request for the current render completes the init
         * listener at once and posts nothing; any other id is posted to the worker's Handler as
         * arg1.
         */
        public void requestChangeRender(int deviceId) {
            if (mCurrentMediaRender != null && mCurrentMediaRender.devices() == deviceId) {
                logger.info("change to same render : " + deviceId);
                notifyRenderInitCompleted();
                return;
            }
            mHandler.obtainMessage(CHANGE_RENDER, deviceId, 0).sendToTarget();
        }

        /**
         * The render is initialized right after the request is posted, while the worker may still
         * be switching; an id not found in mRenders makes render null here.
         */
        public void firstRequestChangeRender(int deviceId) {
            requestChangeRender(deviceId);
            MediaRender render = mRenders.get(deviceId);
            render.init();
        }

        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            logger.debug("Smart Worker onLooperPrepared.");
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
            mRunning = true;
            synchronized (mWorker) {
                mWorker.notify();
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // A switch first pauses native output. Only when the target is 223 does it sleep: 1 s,
            // plus 3 s more when isHibyAudioDevice is true and A2DP is connected. It then sets the
            // output device, flushes only when that returns 0, completes the init listener
            // whatever the result, and resumes only when playing.
            switch (msg.what) {
                case CHANGE_RENDER:
                    int deviceId = msg.arg1;
                    logger.debug("request change render from  " + mCurrentMediaRender.devices() + " to " + deviceId);
                    MediaRender render = mRenders.get(deviceId);
                    if (render == null) {
                        logger.error("render " + deviceId + " not found");
                        break;
                    }
                    // Targets 227 and 230 mark a change in progress; the 223 branch below can set
                    // the same flag.
                    isChangeRender = render.devices() == 227
                            || render.devices() == 230;
                    SmartAv.getInstance().native_pause();
                    if (deviceId == 223) {
                        try {
                            if(isHibyAudioDevice()) {
                                isChangeRender = true;
                                Thread.sleep(1000L);
                                if(isBlueToothA2DPConnected()) {
                                    Thread.sleep(3000L);
                                }
                            } else {
                                Thread.sleep(1000L);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    int ret = SmartAv.getInstance().native_setOutputDevice(deviceId);
                    if (ret == 0) {
                        SmartAv.getInstance().native_flush();
                    }
                    // The init listener fires even when native_setOutputDevice fails; the render
                    // itself changes only later, in onOutputChanged.
                    notifyRenderInitCompleted();
                    if (isPlaying()) {
                        SmartAv.getInstance().native_resume();
                    }
                    isChangeRender = false;
                    break;
                default:
                    logger.error("unknow action : " + msg.what);
                    break;
            }
            return true;
        }
    }

    /**
     * Invokes the stored init listener once and then drops it; it is called from the worker, from
     * the same-render short cut and from initRender callers.
     */
    public void notifyRenderInitCompleted() {
        if (mRenderInitListener != null) {
            mRenderInitListener.onRenderInitCompleted();
            mRenderInitListener = null;
        }
    }

    /**
     * Looper thread for playAsync; each PLAY message runs the six-argument play, one at a time in
     * posting order.
     */
    public class PlayAudioThread extends HandlerThread implements Handler.Callback {
        public static final String PLAYAUDIO_THREAD_NAME = "PlayAudioThread";
        public static final int PLAY = 1;
        private Handler mHandler;

        public PlayAudioThread() {
            super(PLAYAUDIO_THREAD_NAME);
        }

        /**
         * uri must be non-null. If onLooperPrepared has not run yet, mHandler is created here once
         * the looper is ready.
         */
        public void requestPlay(String uri, int startPos, int stopPos, int index, String extra, String playExt) {
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
            if(!uri.contains("sonyselect.com.cn")) {
                logger.debug("requestPlay, uri " + uri + ", start " + startPos + ", end " + stopPos + ", index " + index);
            }
            // All arguments travel in one PlayArgs object on msg.obj, since a Message has room for
            // only two int arguments.
            mHandler.obtainMessage(PLAY, new PlayArgs(uri, startPos, stopPos, index, extra, playExt)).sendToTarget();
        }

        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:
                    PlayArgs args = (PlayArgs) msg.obj;
                    int err = play(args.uri, args.start, args.end, args.index, args.extra, args.playExtra);
                    if (err != 0) {
                        notifyError(err);
                    }
                    break;
                default:
                    logger.error("PlayAudioThread unknow action : " + msg.what);
                    break;
            }
            return true;
        }

        /**
         * Holder for the six play arguments; created per request and read once in handleMessage.
         */
        public class PlayArgs {
            public PlayArgs(String uri, int start, int end, int index, String extra, String playExtra) {
                this.uri = uri;
                this.start = start;
                this.end = end;
                this.index = index;
                this.extra = extra;
                this.playExtra = playExtra;
            }

            public String uri;
            public int start;
            public int end;
            public int index;
            public String extra;
            public String playExtra;
        }
    }

    /**
     * Each notify method iterates over a copy of the listener list, so listeners that register or
     * unregister during a callback do not change the loop in progress.
     */
    private void notifyStreamEnd() {
        List<MediaEventListener> listeners = new ArrayList<>(mMediaEventListenerList);
        for (MediaEventListener listener : listeners) {
            listener.onStreamEnd();
        }
    }

    private void notifyError(int err) {
        List<MediaEventListener> listeners = new ArrayList<>(mMediaEventListenerList);
        for (MediaEventListener listener : listeners) {
            listener.onError(err);
        }
    }

    private void notifyStreamStart(String path) {
        List<MediaEventListener> listeners = new ArrayList<>(mMediaEventListenerList);
        for (MediaEventListener listener : listeners) {
            listener.onStreamStart(path);
        }
    }

    private void notifyChangeRenderSuccess(MediaRender mediaRender){
        List<MediaEventListener> listeners = new ArrayList<>(mMediaEventListenerList);
        for (MediaEventListener listener : listeners) {
            listener.onRenderChange(mediaRender);
        }
    }

    /**
     * These three notifiers loop over the CopyOnWriteArrayList itself, whose iterator sees a
     * snapshot; they do nothing until a listener has been added.
     */
    private void notifyDragchange() {
        if (lisenerArrayList != null) {
            for (PlayMusicChangeLisener lisener : lisenerArrayList) {
                lisener.Dragchange();
            }
        }
    }

    private void notifyStatusChange(boolean playing) {
        if (lisenerArrayList != null) {
            for (PlayMusicChangeLisener lisener : lisenerArrayList) {
                lisener.playStateChange(playing);
            }
        }
    }

    private void notifyplayMusicwillChange() {
        if (lisenerArrayList != null) {
            for (PlayMusicChangeLisener lisener : lisenerArrayList) {
                lisener.playMusicwillChange();
            }
        }
    }

    /**
     * Duplicates are not checked; the same listener added twice receives each callback twice.
     */
    public void setPlayMusicChangeLisener(PlayMusicChangeLisener lisener) {
        if (lisenerArrayList == null) {
            lisenerArrayList = new CopyOnWriteArrayList<>();
        }
        lisenerArrayList.add(lisener);
    }

    /**
     * remove takes out only the first match, so a listener added twice needs two calls.
     */
    public void removeMusicChangeLisenner(PlayMusicChangeLisener lisener) {
        if (lisenerArrayList != null && lisenerArrayList.size() > 0 && lisenerArrayList.contains(lisener)) {
            lisenerArrayList.remove(lisener);
        }
    }

    /**
     * Receives native engine callbacks. Errors move the state machine to Error before listeners
     * hear of them, and a stream start moves it to Playing through prepared.
     */
    public class EventListener implements SmartAv.SmartAvEventListener {
        @Override
        public void onStreamEnd() {
            notifyStreamEnd();
        }

        @Override
        public void onError(int err) {
            mPlayer.error(err);
            notifyError(err);
        }

        @Override
        public void onStreamStart(String path) {
            mPlayer.prepared();
            notifyStreamStart(path);
        }

        @Override
        public void onOutputChanged(int oldRender, int newRender) {
            MediaRender render = mRenders.get(newRender);
            if(render != null) {
                // Leaving a USB render (227 or 230) disconnects SmartUsb.
                if (mCurrentMediaRender.devices() == 227 || mCurrentMediaRender.devices() == 230) {
                    SmartUsb.get().usbDisconnected();
                }
                mCurrentMediaRender = render;
                mCurrentMediaRender.init();
                if (render instanceof VolCtrlRender) {
                    VolCtrlRender volCtrlRender = (VolCtrlRender) render;
                    volCtrlRender.initVolIfNeeded();
                }
                // Renders other than 230, 232 and 227 get the digital volume attribute reset to 0;
                // those three set it themselves during init and initVolIfNeeded.
                if(render.devices() != 230
                        && render.devices() != 232
                        && render.devices() != 227){
                    SmartAv.getInstance().native_setIntAttr("set_digital_vol", 0);
                }
                notifyChangeRenderSuccess(render);
                if (isPlaying()) {
                    SmartAv.getInstance().native_resume();
                }
                isChangeRender = false;
            }
        }

    }

    /**
     * Base for every render. Options are stored in preferences under keys built from id(), and
     * volume support is off by default. mEnable starts from the shared "enable_uac_render" flag,
     * so every render instance begins with the same value; only 227 and 230 are changed
     * afterwards, by enableRender and disableRender.
     */
    public abstract class MediaRenderCommon extends MediaRender {
        public int device;
        public String displayName;
        public boolean mEnable;
        /**
         * In-memory volume-control switch; init reloads it from preferences, and enableVolCtrl
         * changes it.
         */
        public boolean mIsVolCtrlEnable = true;

        public MediaRenderCommon(int deviceType) {
            device = deviceType;
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            mEnable = sp.getBoolean("enable_uac_render", false);
        }

        public int devices() {
            return device;
        }

        /**
         * The cached display name is cleared so it is read again from the newly selected device. A
         * stored forced rate is applied only when it is above 0, the force-rate flag is applied in
         * every case, and mIsVolCtrlEnable is reloaded with true as its default.
         */
        public void init() {
            displayName = null;
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            int rate = sp.getInt(id() + "_force_sample_rate", 0);
            if (rate > 0) {
                SmartAv.getInstance().forceSampleRate(rate);
            }
            boolean enable = sp.getBoolean(id() + "_enable_force_rate", false);
            mIsVolCtrlEnable = getDeviceVolCtrl(id(), true);
            SmartAv.getInstance().enableForceRate(enable);
            logger.info("Render " + id() + ", enableForceRate=" + enable + ", rate=" + rate);
        }

        /**
         * Delegates to MediaPlayer.getCurrentDeviceSupportRateList, so the result reflects the
         * render that is current, not necessarily this one.
         */
        public int[] getSupportRateList() {
            int[] rates = getCurrentDeviceSupportRateList();
            return rates;
        }

        /**
         * Stores the rate with apply (asynchronous) under this render's id and passes it to the
         * native engine at once; init applies it again when the render is next selected.
         */
        public void forceSampleRate(int rate) {
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(id() + "_force_sample_rate", rate);
            editor.apply();
            SmartAv.getInstance().forceSampleRate(rate);
        }

        /**
         * Uses commit, so the flag is on disk before the native engine is told.
         */
        public void enableForceRate(boolean enable) {
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(id() + "_enable_force_rate", enable);
            editor.commit();
            SmartAv.getInstance().enableForceRate(enable);
        }

        public int getForceRate() {
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            int def = sp.getInt(id() + "_force_sample_rate", 0);
            return def;
        }

        public boolean isForceRateEnable() {
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            boolean def = sp.getBoolean(id() + "_enable_force_rate", false);
            return def;
        }

        /**
         * With save false, only the in-memory flag changes; the next init reloads the stored value
         * and overwrites it.
         */
        public void enableVolCtrl(boolean enable, boolean save) {
            if (save) {
                SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(id() + "_enable_vol_ctrl"+SmartUsb.get().getUsbVidPid(), enable);
                editor.commit();
            }
            mIsVolCtrlEnable = enable;
        }

        /**
         * Reads the stored preference, not mIsVolCtrlEnable, so a change made with save false is
         * not visible here.
         */
        public boolean isVolCtrlEnable() {
            return getDeviceVolCtrl(id(), true);
        }

        public boolean isEnable() {
            return mEnable;
        }

        /**
         * The default has no volume control: levels read as 0 and the volume methods below do
         * nothing; VolCtrlRender and BluetoothUATRender override them.
         */
        public int getCurVolLevel() {
            return 0;
        }

        public int getMaxVolLevel() {
            return 0;
        }

        @Override
        public boolean hasHwVolCtrl() {
            return false;
        }

        @Override
        public boolean hasVolCtrl() {
            return false;
        }

        @Override
        public void volUp() {
        }

        @Override
        public void volDown() {

        }

        @Override
        public void setCurVolLevel(int level) {
        }

        /**
         * Read from the native engine the first time after init and cached until init clears it
         * again.
         */
        @Override
        public String displayName() {
            if (displayName == null) {
                displayName = new String(SmartAv.getInstance().native_get_current_device_name());
            }
            return displayName;
        }

        public abstract String id();
    }

    /**
     * DAC_VOL sends a level to the device's hardware volume; EMU_VOL sends an attenuation to the
     * engine's digital volume.
     */
    public enum VolCtlMethod {
        DAC_VOL,
        EMU_VOL
    }

    /**
     * Render with two volume controls: a hardware control with 32 levels that sends its level
     * as-is to "set_hardware_vol", and an emulated control with 128 levels that is converted to a
     * 1/256-unit dB value for "set_digital_vol". mVolMode chooses between them, and
     * mForceUseVolCtl, when set, takes priority.
     */
    public abstract class VolCtrlRender extends MediaRenderCommon {

        public VolCtrlRender(int deviceType) {
            super(deviceType);
            mHardwareVolControl = new VolControl(VolCtlMethod.DAC_VOL);
            mEmuVolControl = new VolControl(VolCtlMethod.EMU_VOL);
            mVolMode = VolCtlMethod.DAC_VOL;
            hasHardwareVolControl = false;
            EMU_MAX_LEVEL = 128;
            DAC_MAX_LEVEL = 32;
            DAC_DEFAULT_LEVEL = 16;
            EMU_DEFAULT_LEVEL = 16;
            // For render 227 when the SDK config's deviceType is 2, the emulated default starts at
            // the maximum, 128.
            if(deviceType == 227 && HibyMusicSdk.sConfig.deviceType == 2) {
                EMU_DEFAULT_LEVEL = EMU_MAX_LEVEL;
            }
        }

        @Override
        public void init() {
            super.init();
            mVolMode = VolCtlMethod.DAC_VOL;
            hasHardwareVolControl = false;
            mHardwareVolControl.min = -1;
            mHardwareVolControl.max = -1;
            mHardwareVolControl.level = -1;
            mHardwareVolControl.level_cur = -1;
            mHardwareVolControl.level_res = -1;
            if (hasHardwareVolCtrl()) {
                uvmap_init(mEmuVolControl, -32512, 0, 1, EMU_MAX_LEVEL, getDefEmuVolume(EMU_MAX_LEVEL));
            } else {
                uvmap_init(mEmuVolControl, -32512, 0, 1, EMU_MAX_LEVEL, getDefEmuVolume(EMU_DEFAULT_LEVEL));
            }
            if (mVolMode == VolCtlMethod.EMU_VOL) {
                changeToEmuVolMode();
            }
        }

        public int devices() {
            return this.device;
        }

        @Override
        public int getCurVolLevel() {
            if (mVolMode == VolCtlMethod.EMU_VOL) {
                return mEmuVolControl.level_cur;
            }
            if (mVolMode == VolCtlMethod.DAC_VOL) {
                return mHardwareVolControl.level_cur;
            }
            return 0;
        }

        public int getMaxVolLevel() {
            if (mVolMode == VolCtlMethod.EMU_VOL) {
                return mEmuVolControl.level;
            }
            if (mVolMode == VolCtlMethod.DAC_VOL) {
                return mHardwareVolControl.level;
            }
            return 0;
        }

        @Override
        public boolean hasHwVolCtrl() {
            return hasHardwareVolControl;
        }

        @Override
        public void enableVolCtrl(boolean enable, boolean save) {
            super.enableVolCtrl(enable, save);
            if (!mIsVolCtrlEnable) {
                setStreamVol(mEmuVolControl, uvmap_to_db(mEmuVolControl, EMU_MAX_LEVEL));
                if (hasHardwareVolCtrl()) {
                    setStreamVol(mHardwareVolControl, uvmap_to_db(mHardwareVolControl, DAC_MAX_LEVEL));
                }
            } else if (hasHardwareVolCtrl()) {
                setStreamVol(mHardwareVolControl, uvmap_to_db(mHardwareVolControl, mHardwareVolControl.level_cur));
                setStreamVol(mEmuVolControl, uvmap_to_db(mEmuVolControl, EMU_MAX_LEVEL));
            } else {
                setStreamVol(mEmuVolControl, uvmap_to_db(mEmuVolControl, mEmuVolControl.level_cur));
            }
        }

        @Override
        public void volUp() {
            if (!mIsVolCtrlEnable) {
                return;
            }
            if (mForceUseVolCtl == VolCtlMethod.EMU_VOL) {
                volUp(mEmuVolControl);
            } else if (mForceUseVolCtl == VolCtlMethod.DAC_VOL) {
                volUp(mHardwareVolControl);
            } else if (mVolMode == VolCtlMethod.DAC_VOL) {
                if (mHardwareVolControl.level_cur == -1) {
                    // The lazy start level is DAC_MAX_LEVEL when the stored volume-control flag is
                    // true, and the saved DAC level otherwise; volDown always uses the saved
                    // level.
                    uvmap_init(mHardwareVolControl, getHardwareStreamVolMin(), getHardwareStreamVolMax(), 1, DAC_MAX_LEVEL, this.isVolCtrlEnable() ? DAC_MAX_LEVEL : getDefHardVolume(DAC_DEFAULT_LEVEL));
                }
                if (!hasHardwareVolControl) {
                    changeToEmuVolMode();
                    return;
                }
                logger.debug("vol hardware up");
                volUp(mHardwareVolControl);
            } else {
                logger.debug("vol emu up");
                volUp(mEmuVolControl);
            }
        }

        @Override
        public void volDown() {
            if (!mIsVolCtrlEnable) {
                return;
            }
            if (mForceUseVolCtl == VolCtlMethod.EMU_VOL) {
                volDown(mEmuVolControl);
            } else if (mForceUseVolCtl == VolCtlMethod.DAC_VOL) {
                volDown(mHardwareVolControl);
            } else if (mVolMode == VolCtlMethod.DAC_VOL) {
                if (mHardwareVolControl.level_cur == -1) {
                    uvmap_init(mHardwareVolControl, getHardwareStreamVolMin(), getHardwareStreamVolMax(), 1, DAC_MAX_LEVEL, getDefHardVolume(DAC_DEFAULT_LEVEL));
                }
                if (!hasHardwareVolControl) {
                    changeToEmuVolMode();
                    return;
                }
                logger.debug("vol hardware down");
                volDown(mHardwareVolControl);
            } else {
                logger.debug("vol emu down");
                volDown(mEmuVolControl);
            }
        }

        @Override
        public void setCurVolLevel(int level) {
            if (!mIsVolCtrlEnable) {
                return;
            }
            VolControl volControl = null;
            if (mForceUseVolCtl == VolCtlMethod.EMU_VOL) {
                volControl = mEmuVolControl;
                if (level > EMU_MAX_LEVEL) {
                    level = EMU_MAX_LEVEL;
                } else if (level < 0) {
                    level = 0;
                }
            } else if (mForceUseVolCtl == VolCtlMethod.DAC_VOL) {
                volControl = mHardwareVolControl;
                if (level > DAC_MAX_LEVEL) {
                    level = DAC_MAX_LEVEL;
                } else if (level < 0) {
                    level = 0;
                }
            } else if (mVolMode == VolCtlMethod.DAC_VOL) {
                volControl = mHardwareVolControl;
                if (volControl.level_cur == -1) {
                    uvmap_init(volControl, getHardwareStreamVolMin(), getHardwareStreamVolMax(), 1, DAC_MAX_LEVEL, getDefHardVolume(DAC_DEFAULT_LEVEL));
                }
                if (!hasHardwareVolControl) {
                    changeToEmuVolMode();
                    return;
                }
                if (level > DAC_MAX_LEVEL) {
                    level = DAC_MAX_LEVEL;
                } else if (level < 0) {
                    level = 0;
                }
                volControl = mHardwareVolControl;
            } else {
                volControl = mEmuVolControl;
                if (level > EMU_MAX_LEVEL) {
                    level = EMU_MAX_LEVEL;
                } else if (level < 0) {
                    level = 0;
                }
            }
            setCurVolLevel(volControl, level);
            MediaPlayer.this.saveVolControl(volControl.getType(), volControl);
        }

        /**
         * Moves level_cur by the difference multiplied by level_res; with level_res 1, as every
         * uvmap_init call here passes, it lands exactly on level. For example, cur 10 and level 4
         * give 10 - 6 = 4. The new level is then sent and saved.
         */
        private void setCurVolLevel(VolControl control, int level) {
            if (control.level_cur > level) {
                control.level_cur -= ((control.level_cur - level) * control.level_res);
            } else {
                control.level_cur += ((level - control.level_cur) * control.level_res);
            }
            setStreamVol(control, uvmap_to_db(control, control.level_cur));
            // This is persisted under the emu_ or dac_ key (by the control's type) for the current
            // USB vid/pid.
            MediaPlayer.this.saveVolControl(control.getType(), control);
        }

        /**
         * One step down, held at 0; for example, DAC level 1 becomes 0 and sends
         * "set_hardware_vol" 0.
         */
        private void volDown(VolControl control) {
            control.level_cur -= control.level_res;
            if (control.level_cur < 0) {
                control.level_cur = 0;
            }
            setStreamVol(control, uvmap_to_db(control, control.level_cur));
            MediaPlayer.this.saveVolControl(control.getType(), control);
        }

        /**
         * One step up, held at control.level, which is 32 for DAC and 128 for emulated.
         */
        private void volUp(VolControl control) {
            control.level_cur += control.level_res;
            if (control.level_cur > control.level) {
                control.level_cur = control.level;
            }
            setStreamVol(control, uvmap_to_db(control, control.level_cur));
            MediaPlayer.this.saveVolControl(control.getType(), control);
        }

        @Override
        public boolean hasVolCtrl() {
            logger.debug("hasHwVolCtrl, device=" + device + ", HibyMusicSdk.sConfig.deviceType=" + HibyMusicSdk.sConfig.deviceType);
            if(device == 227 && HibyMusicSdk.sConfig.deviceType == 2) {
                logger.debug("hasHwVolCtrl i5 return false");
                return false;
            } else {
                return mHasVolCtl;
            }
        }

        /**
         * Cached result of the native hardware-volume query, set in initVolIfNeeded and cleared
         * when min equals max; the private hasHardwareVolCtrl() method instead asks the native
         * engine on every call.
         */
        private boolean hasHardwareVolControl = false;
        private VolControl mHardwareVolControl;
        private VolControl mEmuVolControl;
        private VolCtlMethod mVolMode;
        private final int EMU_MAX_LEVEL;
        private final int DAC_MAX_LEVEL;
        private final int DAC_DEFAULT_LEVEL;
        private int EMU_DEFAULT_LEVEL;
        /**
         * null means automatic selection through mVolMode; a non-null value overrides it in volUp,
         * volDown and setCurVolLevel.
         */
        private VolCtlMethod mForceUseVolCtl = null;
        private boolean mHasVolCtl = true;

        /**
         * The control's type decides which native attribute receives the value.
         */
        public void setStreamVol(VolControl volObj, int vol) {
            if (volObj.getType() == VolCtlMethod.DAC_VOL) {
                SmartAv.getInstance().native_setIntAttr("set_hardware_vol", vol);
            } else if (volObj.getType() == VolCtlMethod.EMU_VOL) {
                SmartAv.getInstance().native_setIntAttr("set_digital_vol", vol);
            }
        }

        public int getStreamVol() {
            return 0;
        }

        private boolean hasHardwareVolCtrl() {
            return SmartAv.getInstance().native_getIntAttr("has_hardware_vol_ctrl") != 0;
        }

        /**
         * Both bounds return -1 while the cached flag is false, so lazy setup without hardware
         * stores -1..-1.
         */
        private int getHardwareStreamVolMin() {
            if (!hasHardwareVolControl) {
                return -1;
            }
            int volMin = SmartAv.getInstance().native_getIntAttr("hardware_vol_min");
            return volMin;
        }

        private int getHardwareStreamVolMax() {
            if (!hasHardwareVolControl) {
                return -1;
            }
            int volMax = SmartAv.getInstance().native_getIntAttr("hardware_vol_max");
            return volMax;
        }

        /**
         * `<< 16 >> 16` sign-extends the low 16 bits. -32512 and 0 pass through unchanged, while
         * 98304 (0x18000) would become -32768. level is the number of steps, and level_cur is set
         * straight to vol without clamping.
         */
        public void uvmap_init(VolControl control, int volMin, int volMax, int volRes, int volStep, int vol) {
            control.level = volStep;
            control.min = volMin << 16 >> 16;
            control.max = volMax << 16 >> 16;
            control.level_res = volRes << 16 >> 16;
            control.level_cur = vol;
        }

        /**
         * DAC: the level is returned unchanged; there is no clamp at the top. Emulated: 10 *
         * log2(vol / level) times 256, clamped to min..max. With 128 levels, 64 gives -2560, 16
         * gives -7680 and 128 gives 0. A level of 0 gives log(0) = -infinity, which casts to
         * Integer.MIN_VALUE and clamps to -32512.
         */
        public int uvmap_to_db(VolControl control, int vol) {
            if (control.getType() == VolCtlMethod.DAC_VOL) {
                if (vol >= control.level) {
                    return vol;
                } else if (vol <= 0) {
                    return 0;
                }
                return vol;
            } else if (control.getType() == VolCtlMethod.EMU_VOL) {
                float volDb = (float) ((Math.log(vol) / Math.log(2) - Math.log(control.level) / Math.log(2)) * 10);
                int db = (int) (256 * volDb);
                if (db > control.max) {
                    db = control.max;
                }
                if (db < control.min) {
                    db = control.min;
                }
                logger.info("vol_db emu " + String.format("%08x", db) + ", level " + vol + ", vol " + volDb);
                return db;
            }
            return 0;
        }

        /**
         * DAC: linear mapping; for example, min 0, max 100, 32 levels and db 50 give 32 * 50 / 100
         * = 16. Emulated: 2 raised to log2(level) minus (max - db) / 256 / sqrt((max - min) /
         * 256). With -32512..0 and 128 levels, db -2560 gives X = 7 - 10 / sqrt(127) = 6.11, which
         * gives level 69.
         */
        public int uvmap_to_level(VolControl control, int vol_db) {
            if (control.getType() == VolCtlMethod.DAC_VOL) {
                if (vol_db <= control.min) {
                    return 0;
                } else if (vol_db >= control.max) {
                    return control.level;
                } else {
                    int level = control.level * (vol_db - control.min) / (control.max - control.min);
                    logger.info("vol_level dac " + String.format("%08x", (level)) + ", db " + vol_db);
                    return level;
                }
            } else if (control.getType() == VolCtlMethod.EMU_VOL) {
                vol_db = (vol_db << 16) >> 16;
                if (vol_db <= control.min) {
                    return 0;
                } else if (vol_db >= control.max) {
                    return control.level - 1;
                } else {
                    double X;
                    double Y = Math.log(control.level) / Math.log(2);
                    X = Y - (control.max - vol_db) / 256.0 / Math.sqrt((control.max - control.min) / 256.0);
                    int level = (int) Math.pow(2, X);
                    return level;
                }
            }
            return 0;
        }

        /**
         * level is the step count, min and max are the output bounds, level_res is the step size
         * and level_cur is the current step; -1 in level_cur marks a hardware control that has not
         * been probed.
         */
        public class VolControl {
            public VolCtlMethod type;
            public int level;
            public int min;
            public int max;
            public int level_res;
            public int level_cur;

            public VolControl(VolCtlMethod volType) {
                type = volType;
            }

            public VolCtlMethod getType() {
                return type;
            }
        }

        /**
         * The forced method is stored first. Automatic resolves to DAC when the cached hardware
         * flag is set and to emulated otherwise. DAC without hardware sets the emulated volume to
         * full scale and turns off volume control. The single "force_use_vol_ctl" key is shared by
         * every VolCtrlRender and uses 1 for emulated, 2 for DAC and 0 for auto.
         */
        public void setForceUseVolCtl(VolCtlMethod method) {
            mForceUseVolCtl = method;
            // without a forced method, fall back to DAC volume when the hardware supports it
            if (method == null) {
                if (hasHardwareVolControl) {
                    method = VolCtlMethod.DAC_VOL;
                } else {
                    method = VolCtlMethod.EMU_VOL;
                }
            }
            if (method == VolCtlMethod.EMU_VOL) {
                changeToEmuVolMode();
            } else if (method == VolCtlMethod.DAC_VOL) {
                setStreamVol(mEmuVolControl, uvmap_to_db(mEmuVolControl, EMU_MAX_LEVEL));
                if (!hasHardwareVolControl) {
                    mHasVolCtl = false;
                } else {
                    changeToHardwareVolMode();
                }
            }
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            SharedPreferences.Editor editor = sp.edit();
            if (mForceUseVolCtl == VolCtlMethod.EMU_VOL) {
                editor.putInt("force_use_vol_ctl", 1);
            } else if (mForceUseVolCtl == VolCtlMethod.DAC_VOL) {
                editor.putInt("force_use_vol_ctl", 2);
            } else {
                editor.putInt("force_use_vol_ctl", 0);
            }
            editor.apply();
        }

        public VolCtlMethod getForceUseVolCtl() {
            return mForceUseVolCtl;
        }

        /**
         * Called from onOutputChanged after init, so the hardware control is at -1 and gets
         * probed. Equal min and max count as no hardware volume. 227 with deviceType 2 outputs at
         * 32; 227 and 230 restore the saved DAC level, or 32 when control is off; other renders
         * send 32. The stored forced mode is then applied again through mCurrentMediaRender, which
         * onOutputChanged has just set to this render.
         */
        public void initVolIfNeeded() {
            if (mHardwareVolControl.level_cur == -1) {
                hasHardwareVolControl = hasHardwareVolCtrl();
                logger.debug("Render id(" + id() + ") name(" + displayName() + "), hasHardwareVolControl = " + hasHardwareVolControl);
                if (hasHardwareVolControl) {
                    int volMin = getHardwareStreamVolMin();
                    int volMax = getHardwareStreamVolMax();
                    logger.debug("volMin = " + volMin + ", volMax = " + volMax);
                    if (volMin == volMax) {
                        hasHardwareVolControl = false;
                    } else {
                        uvmap_init(mHardwareVolControl, volMin, volMax, 1, DAC_MAX_LEVEL, DAC_MAX_LEVEL);
                        if(device == 227 && HibyMusicSdk.sConfig.deviceType == 2) {
                            setStreamVol(mHardwareVolControl, uvmap_to_db(mHardwareVolControl, DAC_MAX_LEVEL));
                        } else if(device == 227 || device == 230) {
                            mHardwareVolControl.level_cur = getDefHardVolume(DAC_DEFAULT_LEVEL);
                            setStreamVol(mHardwareVolControl, uvmap_to_db(mHardwareVolControl, mIsVolCtrlEnable ? mHardwareVolControl.level_cur : DAC_MAX_LEVEL));
                        } else {
                            setStreamVol(mHardwareVolControl, uvmap_to_db(mHardwareVolControl, mHardwareVolControl.level_cur));
                        }
                    }
                }
            }
            if(device == 227 && HibyMusicSdk.sConfig.deviceType == 2) {
                mHasVolCtl = false;
                mForceUseVolCtl = null;
            }

            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            // The stored numbers run the other way from VOL_MODE_DAC (1) and VOL_MODE_EMU (2), so
            // each case converts to the matching VOL_MODE constant before calling
            // setForceUseVolCtl.
            switch (sp.getInt("force_use_vol_ctl", VOL_MODE_AUTO)) {
                case 1: /** 强制模拟音量调节 */
                    MediaPlayer.getInstance().setForceUseVolCtl(mCurrentMediaRender, VOL_MODE_EMU);
                    changeToEmuVolMode();
                    break;
                case 2: /** 强制硬件dac音量调节 **/
                    if (!hasHardwareVolControl) {
                        MediaPlayer.getInstance().setForceUseVolCtl(mCurrentMediaRender, VOL_MODE_AUTO);
                        mHasVolCtl = false;
                    } else {
                        MediaPlayer.getInstance().setForceUseVolCtl(mCurrentMediaRender, VOL_MODE_DAC);
                        changeToHardwareVolMode();
                    }
                    break;
                default:
                    /** 自动模式，有dac，走dac音量调节，否则走模拟音量调节 **/
                    if (!hasHardwareVolControl || mVolMode == VolCtlMethod.EMU_VOL) {
                        changeToEmuVolMode();
                    }
                    break;
            }
        }

        /**
         * Does nothing when already emulated. It loads the saved emulated level for this vid/pid
         * (falling back to the current one) and sends it, or full scale when control is off. The
         * hardware volume is left as it is.
         */
        private void changeToEmuVolMode() {
            if (mVolMode == VolCtlMethod.EMU_VOL) {
                return;
            }
            logger.info("Render vol change to emu mode");
            setVolMode(VOL_MODE_EMU);
            int vol = getDefEmuVolume(this.mEmuVolControl.level_cur);
            mEmuVolControl.level_cur = vol;
            setStreamVol(mEmuVolControl, uvmap_to_db(mEmuVolControl, mIsVolCtrlEnable ? vol : EMU_MAX_LEVEL));
            mHasVolCtl = true;
            logger.info("emu vol_level=" + vol);
        }

        /**
         * Does nothing when already DAC. It sends the hardware level, or 32 when control is off,
         * and sets the emulated volume to full scale so that only the DAC lowers the volume.
         */
        private void changeToHardwareVolMode() {
            if (mVolMode == VolCtlMethod.DAC_VOL) {
                return;
            }

            logger.info("Render vol change to hardware mode");
            setVolMode(VOL_MODE_DAC);
            setStreamVol(mHardwareVolControl, uvmap_to_db(mHardwareVolControl, mIsVolCtrlEnable ? mHardwareVolControl.level_cur : DAC_MAX_LEVEL));
            logger.debug("changeToHardwareVolMode change to hardware mode, set emu vol to max vol");
            setStreamVol(mEmuVolControl, uvmap_to_db(mEmuVolControl, EMU_MAX_LEVEL));
            mHasVolCtl = true;
            logger.info("hardware vol_level=" + mHardwareVolControl.level_cur);
        }

        /**
         * Only VOL_MODE_EMU and VOL_MODE_DAC change the mode; VOL_MODE_AUTO and other values leave
         * it unchanged.
         */
        public void setVolMode(int mode) {
            if (mode == VOL_MODE_EMU) {
                mVolMode = VolCtlMethod.EMU_VOL;
            } else if (mode == VOL_MODE_DAC) {
                mVolMode = VolCtlMethod.DAC_VOL;
            }
        }
    }

    /**
     * Render 223, with the default behaviour of no volume control; selectRender falls back to it,
     * and the worker sleeps before switching to it.
     */
    public class AudioTrackRender extends MediaRenderCommon {
        public static final String MY_ID = "audiotrack";

        public AudioTrackRender() {
            super(223);
        }

        @Override
        public String id() {
            return MY_ID;
        }
    }

    /**
     * Render 230, chosen for USB devices that isBulkAudioDevice accepts, with the full
     * DAC/emulated volume handling.
     */
    public class BulkRender extends VolCtrlRender {
        public static final String MY_ID = "bulkrender";

        public BulkRender() {
            super(230);
        }

        @Override
        public String id() {
            return MY_ID;
        }
    }

    /***
     * 蓝牙LHDC render
     */
    public class BluetoothLHDCRender extends VolCtrlRender {
        public static final String MY_ID = "bluetoothlhdcrender";

        /**
         * Id 231; selectRender returns it whenever SmartLHDC reports an LHDC device, and USB
         * attach handling leaves it selected.
         */
        public BluetoothLHDCRender() {
            super(231);
        }

        @Override
        public String id() {
            return MY_ID;
        }
    }

    /***
     * 蓝牙UAT render
     */
    public class BluetoothUATRender extends MediaRenderCommon {
        /**
         * Render 232 with its own digital volume of 48 levels, separate from VolCtrlRender; when
         * SmartUAT supports device volume, commands go to SmartUAT instead.
         */
        public static final String MY_ID = "Bluetooth_UAT_Render";
        /**
         * This nested VolControl has no type field, so it only matches the local uvmap methods
         * below, not the ones in VolCtrlRender.
         */
        public class VolControl {
            public int level;
            public int min;
            public int max;
            public int level_res;
            public int level_cur;
        }
        private static final int DIGITAL_MAX_LEVEL = 48;
        private static final int DIGITAL_DEFAULT_LEVEL = 10;
        private VolControl mDigitalVolControl = new VolControl();
        /**
         * The stored digital level replaces the default of 10 set by uvmap_init. The stored device
         * level, -1 when it was never saved, is pushed to SmartUAT only when UAT is open.
         */
        public BluetoothUATRender() {
            super(232);
            uvmap_init(mDigitalVolControl, -32512, 0, 1, DIGITAL_MAX_LEVEL, DIGITAL_DEFAULT_LEVEL);
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            int uatNativeVol = sp.getInt("uat_vol_level", -1);
            mDigitalVolControl.level_cur = sp.getInt("uat_digital_vol_level", DIGITAL_DEFAULT_LEVEL);
            if(SmartUAT.isOpenUAT(HibyMusicSdk.context())) {
                SmartUAT.getInstance().setVolume(uatNativeVol, true);
            }
        }

        public void uvmap_init(VolControl volControl, int volMin, int volMax, int volRes, int volStep, int vol) {
            volControl.level = volStep;
            volControl.min = volMin << 16 >> 16;
            volControl.max = volMax << 16 >> 16;
            volControl.level_res = volRes << 16 >> 16;
            volControl.level_cur = vol;
        }

        /**
         * Same formula as the emulated branch in VolCtrlRender: with 48 levels, 24 gives -2560 and
         * 10 gives 10 * log2(10/48) * 256, about -5793 after truncation; 0 clamps to -32512.
         */
        public int uvmap_to_db(VolControl volControl, int vol) {
            float volDb = (float) ((Math.log(vol) / Math.log(2) - Math.log(volControl.level) / Math.log(2)) * 10);
            int db = (int) (256 * volDb);
            if (db > volControl.max) {
                db = volControl.max;
            }
            if (db < volControl.min) {
                db = volControl.min;
            }
            logger.info("vol_db emu " + String.format("%08x", db) + ", level " + vol + ", vol " + volDb);
            return db;
        }

        /**
         * The inverse mapping; at or above max it returns level - 1, which is 47 here.
         */
        public int uvmap_to_level(VolControl volControl, int vol_db) {
            vol_db = (vol_db << 16) >> 16;
            if (vol_db <= volControl.min) {
                return 0;
            } else if (vol_db >= volControl.max) {
                return volControl.level - 1;
            } else {
                double X;
                double Y = Math.log(volControl.level) / Math.log(2);
                X = Y - (volControl.max - vol_db) / 256.0 / Math.sqrt((volControl.max - volControl.min) / 256.0);
                int level = (int) Math.pow(2, X);
                return level;
            }
        }

        @Override
        public void init() {
            super.init();
            if(SmartUAT.isSupportVolume()) {
                SmartAv.getInstance().native_setIntAttr("set_digital_vol", uvmap_to_db(mDigitalVolControl, DIGITAL_MAX_LEVEL));
            } else {
                SmartAv.getInstance().native_setIntAttr("set_digital_vol", uvmap_to_db(mDigitalVolControl, mDigitalVolControl.level_cur));
            }
        }
        
        @Override
        public int getCurVolLevel() {
            if(SmartUAT.isSupportVolume()) {
                return SmartUAT.getInstance().getVolume();
            } else {
                return mDigitalVolControl.level_cur;
            }
        }

        @Override
        public int getMaxVolLevel() {
            if(SmartUAT.isSupportVolume()) {
                return SmartUAT.getInstance().getMaxVolume();
            } else {
                return mDigitalVolControl.level;
            }
        }

        /**
         * Steps the device volume or the digital one, then saves both stored values whichever path
         * ran.
         */
        @Override
        public void volUp() {
            if(SmartUAT.isSupportVolume()) {
                SmartUAT.getInstance().volumeUp();
            } else {
                digitalVolUp();
            }
            saveVolControl();
        }

        @Override
        public void volDown() {
            if(SmartUAT.isSupportVolume()) {
                SmartUAT.getInstance().volumeDown();
            } else {
                digitalVolDown();
            }
            saveVolControl();
        }

        @Override
        public boolean hasVolCtrl() {
            return true;
        }

        /**
         * Steps by exactly 1 and is held at 0 and at level, 48, respectively.
         */
        private void digitalVolDown() {
            mDigitalVolControl.level_cur -= 1;
            if (mDigitalVolControl.level_cur <= 0) {
                mDigitalVolControl.level_cur = 0;
            }
            SmartAv.getInstance().native_setIntAttr("set_digital_vol", uvmap_to_db(mDigitalVolControl, mDigitalVolControl.level_cur));
        }

        private void digitalVolUp() {
            mDigitalVolControl.level_cur += 1;
            if (mDigitalVolControl.level_cur >= mDigitalVolControl.level) {
                mDigitalVolControl.level_cur = mDigitalVolControl.level;
            }
            SmartAv.getInstance().native_setIntAttr("set_digital_vol", uvmap_to_db(mDigitalVolControl, mDigitalVolControl.level_cur));
        }

        /**
         * Saves both the device volume and the digital level so that the constructor can restore
         * them next time.
         */
        private void saveVolControl() {
            SharedPreferences sp = HibyMusicSdk.context().getSharedPreferences(SP_KEY, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("uat_vol_level", SmartUAT.getVolume());
            editor.putInt("uat_digital_vol_level", mDigitalVolControl.level_cur);
            editor.apply();
        }

        @Override
        public String id() {
            return MY_ID;
        }
    }

    /**
     * Render 227, chosen for USB devices with an audio-class interface; most special cases in
     * VolCtrlRender test this id.
     */
    public class UsbRender extends VolCtrlRender {
        public static final String MY_ID = "usbrender";

        public UsbRender() {
            super(227);
        }

        @Override
        public String id() {
            return MY_ID;
        }
    }

    /**
     * Id 228; selectRender picks it when isHibyAudioDevice is true and A2DP is not connected.
     */
    public class HibyHiResRender extends MediaRenderCommon {
        public static final String MY_ID = "hibyhires";

        public HibyHiResRender() {
            super(228);
        }

        @Override
        public String id() {
            return MY_ID;
        }
    }

    /**
     * Id 225; used only while mMagicEnable is set.
     */
    public class HibyMagicRender extends MediaRenderCommon {
        public static final String MY_ID = "hibymagic";

        public HibyMagicRender() {
            super(225);
        }

        @Override
        public String id() {
            return MY_ID;
        }
    }

    /**
     * True when the system library file exists. This decides 228 over 223 and lengthens the wait
     * before switching to 223.
     */
    public static boolean isHibyAudioDevice() {
        File file = new File("/system/lib/libsmartaudioservice.so");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Starts as true, so an exception, for example when there is no default adapter, counts as
     * connected. Any A2DP state other than STATE_DISCONNECTED, including connecting and
     * disconnecting, also counts as connected.
     */
    public boolean isBlueToothA2DPConnected() {
        boolean connected = true;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            connected = a2dp != BluetoothProfile.STATE_DISCONNECTED;
            System.out.println("tag-n debug 7-28 isBlueToothHeadsetConnected()  " + connected);
        } catch (Exception e) {
            System.out.println("tag-n debug 7-28 isBlueToothHeadsetConnected() false ");
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * Priority: UAT gives 232; LHDC gives 231; an accessible USB device is first passed to
     * usbDeviceAvail, then a bulk match gives 230 and an audio-class match gives 227, whether or
     * not that render is enabled; the magic flag gives 225; isHibyAudioDevice gives 223 with A2DP
     * and 228 without; anything else gives 223.
     */
    private MediaRender selectRender() {
        if (SmartUAT.isUATDevice()) {
            return mRenders.get(232);
        }
        if (SmartLHDC.isLHDCDevice()) {
            return mRenders.get(231);
        }
        UsbDevice currentDevice = SmartUsb.get().getAccessUsbDevice();
        if (currentDevice != null) {
            usbDeviceAvail(currentDevice);
            if (isBulkAudioDevice(currentDevice)) {
                MediaRender render = mRenders.get(230);
                if (render != null) {
                    return render;
                }
            }
            if (hasAudioInteface(currentDevice)) {
                MediaRender render = mRenders.get(227);
                if (render != null) {
                    return render;
                }
            }
        }

        MediaRender render = mRenders.get(225);
        if (mMagicEnable && render != null) {
            return render;
        }

        if (isHibyAudioDevice()) {
            if(isBlueToothA2DPConnected()) {
                return mRenders.get(223);
            }
            return mRenders.get(228);
        } else {
            return mRenders.get(223);
        }
    }

    /**
     * True if any interface has USB_CLASS_AUDIO; null is false.
     */
    private boolean hasAudioInteface(UsbDevice device) {
        if (device == null) {
            return false;
        }
        for (int index = 0; index < device.getInterfaceCount(); index++) {
            UsbInterface ui = device.getInterface(index);
            if (ui.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches an interface with vendor-specific class, subclass 2 and protocol 1; callers test
     * this before the audio-class check, so a device with both goes the bulk way.
     */
    private boolean isBulkAudioDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        for (int index = 0; index < device.getInterfaceCount(); index++) {
            UsbInterface ui = device.getInterface(index);
            if (ui.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC && ui.getInterfaceSubclass() == 2 && ui.getInterfaceProtocol() == 0x01) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the vendor/product id constants declared at the top of the class.
     */
    private boolean isValidUsbDeviceForYigerui(UsbDevice device) {
        return device.getVendorId() == XMOS_VID && device.getProductId() == XMOS_PID;
    }

    /**
     * With the product check active, only the allowed vid/pid passes. A bulk device takes
     * precedence over audio class. An enabled render gets the device connected through SmartUsb
     * and remembered; a disabled one switches to 223 unless 231 is current. A device that matches
     * neither does nothing.
     */
    private void usbDeviceAvail(UsbDevice device) {
        if (!isValidUsbDeviceForYigerui(device) && Util.checkAppiSProductSdkYigerui()) {
            logger.debug("usb attached : " + device.getDeviceName() + " - vid=" + device.getVendorId() + " - pid=" + device.getProductId()
                    + " failed, only support XMOS vid/pid = 20b1/0008.");
            return;
        }
        if (isBulkAudioDevice(device)) {
            MediaRender render = mRenders.get(230);
            if (render != null) {
                if (render.isEnable()) {
                    logger.debug("bulk device pid " + Integer.toHexString(device.getProductId()) + ", vid " + Integer.toHexString(device.getVendorId()));
                    SmartUsb.get().srConnected(device);

                    saveLastUsbDevice(device);
                } else {
                    //优先选择LHDC
                    if (getCurrentRender().devices() == 231) {
                        return;
                    }
                    //选择audioTrack
                    changeRender(223);
                }
            }
        } else if (hasAudioInteface(device)) {
            MediaRender render = mRenders.get(227);
            if (render != null) {
                if (render.isEnable()) {
                    logger.debug("uac device pid " + Integer.toHexString(device.getProductId()) + ", vid " + Integer.toHexString(device.getVendorId()));
                    SmartUsb.get().uacConnected(device);

                    saveLastUsbDevice(device);
                } else {
                    //优先选择LHDC
                    if (getCurrentRender().devices() == 231) {
                        return;
                    }
                    //选择audioTrack
                    changeRender(223);
                }
            }
        }
    }

    /**
     * Same as the attach broadcast path, but without the Util.checkAppProduct check.
     */
    public void connectUsbUac(UsbDevice device) {
        mIsUSbInsert = true;
        usbDeviceAvail(device);
        if (onUsbListener != null) {
            onUsbListener.onState(true);
        }
    }

    /**
     * The JVM initializes this class once, on the first getInstance, which is when receivers are
     * registered and threads started.
     */
    public static class LazyHolder {
        private static final MediaPlayer INSTANCE = new MediaPlayer();

        private LazyHolder() {
        }
    }

    /**
     * Mirrors the PlayerHandler state names; the mapping is written by hand in each transition
     * method.
     */
    public enum PlayerState {
        INITED,
        PREPARING,
        PLAYING,
        PAUSE,
        STOP,
        Error
    }

    /**
     * Interface behind the state-machine proxy; its method names match the annotated PlayerHandler
     * methods.
     */
    public interface IMediaPlayer {
        int play(String url, int start, int stop, int index, String extra, String playExtra);

        void resume();

        void pause();

        void seek(int position);

        void stop();

        void error(int err);

        void prepared();

    }

    /**
     * No-op adapter, so a listener can override only the callbacks it needs.
     */
    public static class SimpleMediaEventListener implements MediaEventListener {
        @Override
        public void onStreamEnd() {
        }

        @Override
        public void onError(int err) {
        }

        @Override
        public void onStreamStart(String path) {
        }

        @Override
        public void onUsbStateChanged(int state, UsbDevice device) {
        }

        @Override
        public void onRenderChange(MediaRender mediaRender) {
        }
    }

    public interface MediaEventListener {
        void onStreamEnd();

        void onError(int err);

        void onStreamStart(String path);

        void onUsbStateChanged(int state, UsbDevice device);

        void onRenderChange(MediaRender mediaRender);
    }

    /**
     * Common contract for every render; devices() is the id used as the key in mRenders and in
     * CHANGE_RENDER messages.
     */
    public abstract class MediaRender {
        public abstract int devices();

        public abstract void init();

        public abstract int[] getSupportRateList();

        public abstract void forceSampleRate(int rate);

        public abstract void enableForceRate(boolean enable);

        public abstract int getForceRate();

        public abstract boolean isForceRateEnable();

        public abstract boolean isEnable();

        public abstract void enableVolCtrl(boolean enable, boolean save);

        public abstract boolean isVolCtrlEnable();

        public abstract int getCurVolLevel();

        public abstract int getMaxVolLevel();

        public abstract void setCurVolLevel(int level);

        public abstract boolean hasHwVolCtrl();

        public abstract boolean hasVolCtrl();

        public abstract void volUp();

        public abstract void volDown();

        public abstract String id();

        public abstract String displayName();
    }

    /**
     * Fired once per initRender request, after the worker handles a switch or finds the render
     * already current.
     */
    public interface RenderInitListener {
        void onRenderInitCompleted();
    }

    public interface IGetUri {
        String getUri(String key);
    }

    /**
     * 播放歌曲及播放状态变化的回调接口，用于通知上层界面的UI变化
     */
    public interface PlayMusicChangeLisener{
        void playMusicwillChange();
        void playStateChange(boolean how);//ture为播放，false为停止
        /**
         * Dragchange is called by seek before the seek is sent.
         */
        void Dragchange();
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnUsbListener(OnUsbListener onUsbListener) {
        this.onUsbListener = onUsbListener;
    }

    /**
     * Called with true from the attach broadcast and connectUsbUac, and with false on detach.
     */
    public interface OnUsbListener {
        void onState(boolean usb);
    }

    //判断当前usb设备是否hiby 下发移动mmq使用的dac
    public boolean isSupportHiByMmqDevice(UsbDevice device) {
        // A null device is false. Vendor 0x32BB with product 4 matches, and so, on Lollipop and
        // later where getProductName exists, does a name containing the fixed substring.
        if (device == null) {
            logger.info("isSupportHiByMmqDevice 1");
            return false;
        } else if (device.getVendorId() == 0x32BB && device.getProductId() == 4) {
            logger.info("isSupportHiByMmqDevice 2" + device.getDeviceName());
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (device.getProductName() != null && device.getProductName().contains("HiBy FC")) {
                logger.info("isSupportHiByMmqDevice 3" + device.getVendorId() + "--" + device.getProductId());
                return true;
            }
        }
        return false;
    }

    public boolean isUSbInsert() {
        return mIsUSbInsert;
    }

    /**
     * Started in the constructor; PlayerHandler sends "[common]" plays and all seeks to it while
     * its isRunning flag is true.
     */
    private PlayOpEventHandlerThread playOpEventHandlerThread;
    /**
     * Replaced by a new object on each queued play.
     */
    private PlayerPlayOPEvent playerPlayOpEvent = new PlayerPlayOPEvent(null, 0, 0, 0, null, null);
    /**
     * This event is reused for every queued seek; see PlayerHandler.seek.
     */
    private PlayerSeekOPEvent playerSeekOPEvent = new PlayerSeekOPEvent(0);

    /**
     * A unit of work taken from the queue; handle() runs on PlayOpEventHandlerThread.
     */
    public abstract static class PlayerOPEvent {
        public int event;

        public abstract Object handle();
    }

    /**
     * Runs a queued play. Because PlayerHandler.play already returned 0 to the caller, this event
     * reports failures itself through notifyError after trying the getUri fallback.
     */
    public class PlayerPlayOPEvent extends PlayerOPEvent {
        private String uri;
        private int start_pos;
        private int stop_pos;
        private int index;
        private String extra;
        private String playExtra;

        public PlayerPlayOPEvent(String uri, int startPos, int stopPos, int index, String extra, String playExtra) {
            this.uri = uri;
            this.start_pos = startPos;
            this.stop_pos = stopPos;
            this.index = index;
            this.extra = extra;
            this.playExtra = playExtra;
        }

        @Override
        public Integer handle() {
            logger.info("tag-n debug 8-28 uri: " + uri + ", start_pos: " + start_pos + ", stop_pos: " + stop_pos + ", index: " + index + ", extra: " + extra);
            // Defaults: play-next flag 1, MMQ flag 0, audition flag 0, and an empty parser when
            // the key is missing or playExtra is empty.
            int playnext = getProperty(playExtra, KEY_PLAY_EXTRA_FROM_USER, 1);
            int isMmqFormat = getProperty(playExtra, KEY_PLAY_EXTRA_IS_MMQ_FORMAT, 0);
            int sony_audition = getProperty(playExtra, KEY_PLAY_SONY_AUDITION, 0);
            String parser = getStringProperty(playExtra, sonyParser);

            mState = MediaPlayer.PlayerState.PREPARING;
            mCurrentPlayingUri = uri;
            mCurrentPlayingUriIndex = index;
            getWakeLock();
            int err;
            // A non-empty parser outside audition uses the parser-based native entry with the key
            // and IV from playExtra. A ".hsc" suffix, in any case, uses the same entry with the
            // parser field's value and an empty securityKey string. Everything else uses
            // native_play.
            if (!TextUtils.isEmpty(parser) && sony_audition == 0) {
                String securityKey = getStringProperty(playExtra, "securityKey");
                String initVector = getStringProperty(playExtra, "initVector");
                err = SmartAv.getInstance().native_SonyPlay(uri, start_pos, stop_pos, index, playnext, isMmqFormat, parser, securityKey, initVector);
            } else if (uri.toLowerCase().endsWith(".hsc")) {
                String initVector = getStringProperty(playExtra, "initVector");
                err = SmartAv.getInstance().native_SonyPlay(uri, start_pos, stop_pos, index, playnext, isMmqFormat, sonyParser, "", initVector);
            } else {
                err = SmartAv.getInstance().native_play(uri, start_pos, stop_pos, index, extra, playnext, isMmqFormat);
            }
            notifyplayMusicwillChange();
            // On failure the resolver's URI is tried once with native_play; errors are sent to
            // listeners whether the retry fails or there is no resolver.
            if (err != 0) {
                LogPlus.d("###uri result " + err + " ,uri:" + uri);
                uri = getUri(uri);
                if (!TextUtils.isEmpty(uri)) {
                    err = SmartAv.getInstance().native_play(uri, start_pos, stop_pos, index, extra, playnext, isMmqFormat);
                    notifyplayMusicwillChange();
                    if (err != 0) {
                        notifyError(err);
                    }
                } else {
                    notifyError(err);
                }
            }
            return err;
        }
    }

    /**
     * Seek request; PlayerHandler.seek writes timeInMill straight into the single shared instance
     * before queuing it.
     */
    public class PlayerSeekOPEvent extends PlayerOPEvent {
        private int timeInMill;

        public PlayerSeekOPEvent(int timeInMill) {
            this.timeInMill = timeInMill;
        }

        public void setTimeInMill(int timeInMill) {
            this.timeInMill = timeInMill;
        }

        @Override
        public Void handle() {
            SmartAv.getInstance().native_seek(timeInMill);
            return null;
        }

    }

    /**
     * Worker loop for queued play and seek events. put empties the queue before offering, so a new
     * request replaces a pending one; the capacity of 100 is not reached through put.
     */
    public class PlayOpEventHandlerThread extends Thread {
        private ArrayBlockingQueue<PlayerOPEvent> eventsQueue = new ArrayBlockingQueue<PlayerOPEvent>(100);
        private boolean isRunning;

        /**
         * take blocks until an event arrives. The 50 ms sleep after each event spaces out the
         * native calls. An interrupt sets the flag again so the loop ends. Other exceptions are
         * logged, and the loop goes on.
         */
        private void _doLoopEventQueue() {
            while (isRunning && !isInterrupted()) {
                try {
                    PlayerOPEvent event = eventsQueue.take();
                    if (event == null) continue;
                    event.handle();
                    SystemClock.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupt();
                    LogPlus.d("###playeropEvent interrupted###");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Once the flag is false, put drops events and PlayerHandler calls the native engine
            // directly.
            isRunning = false;
        }

        @Override
        public void run() {
            isRunning = true;
            _doLoopEventQueue();
        }

        /**
         * Clearing the flag and interrupting ends a blocked take; an event already running is not
         * stopped.
         */
        public void dispose() {
            isRunning = false;
            interrupt();
        }

        public void put(PlayerOPEvent event) {
            if (!isRunning) {
                return;
            }

            try {
                eventsQueue.clear();
                eventsQueue.offer(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Used by pause, resume and stop to drop any pending queued play or seek; an event already
         * running is not affected.
         */
        public void clearEvents() {
            try {
                eventsQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class PlayerHandler {
        @MachineState(name = "Error")
        public int Error;
        @MachineState(name = "INITED")
        public int INITED;
        @MachineState(name = "Pause")
        public int Pause;
        @MachineState(name = "Playing")
        public int Playing;
        @MachineState(name = "Preparing")
        public int Preparing;
        @InitState
        @MachineState(name = "Stop")
        public int Stop;
        private final boolean useEventQueue;

        public PlayerHandler() {
            useEventQueue = true;
        }

        @Transitions({@Transition(from = "Preparing", to = "Error"), @Transition(from = "Playing", to = "Error"),
                @Transition(from = "Pause", to = "Error"), @Transition(from = "Stop", to = "Error"),
                @Transition(from = "Error", to = "Error")})
        public synchronized void error(int err) {
            mState = PlayerState.Error;
            releaseWakeLock();
        }

        /**
         * Declared only from Playing; it drops queued work, then pauses native output.
         */
        @Transitions(@Transition(from = "Playing", to = "Pause"))
        public synchronized void pause() {
            playOpEventHandlerThread.clearEvents();
            mState = PlayerState.PAUSE;
            SmartAv.getInstance().native_pause();
            releaseWakeLock();
        }

        @Transitions({@Transition(from = "INITED", to = "Preparing"), @Transition(from = "Preparing", to = "Preparing"),
                @Transition(from = "Playing", to = "Preparing"), @Transition(from = "Pause", to = "Preparing"),
                @Transition(from = "Stop", to = "Preparing"), @Transition(from = "Error", to = "Preparing")})
        public synchronized int play(String uri, int startPos, int stopPos, int index, String extra, String playExtra) {
            LogWriter.getInstance().recordErrorLog(new Exception());
            // "[common]" sources go through the event queue, which keeps only the latest request
            if (playOpEventHandlerThread.isRunning && uri != null && uri.startsWith("[common]")) {
                // A new event object is built for every queued play. Because put() clears the
                // queue first, only the latest arguments are used.
                playerPlayOpEvent = new PlayerPlayOPEvent(uri, startPos, stopPos, index, extra, playExtra);
                playOpEventHandlerThread.put(playerPlayOpEvent);
                return 0;
            }
            logger.info("tag-n debug 8-28 uri: " + uri + ", start_pos: " + startPos + ", stop_pos: " + stopPos + ", index: " + index + ", extra: " + extra);
            int playnext = getProperty(playExtra, KEY_PLAY_EXTRA_FROM_USER, 1);
            int isMmqFormat = getProperty(playExtra, KEY_PLAY_EXTRA_IS_MMQ_FORMAT, 0);
            int sony_audition = getProperty(playExtra, KEY_PLAY_SONY_AUDITION, 0);
            String parser = getStringProperty(playExtra, sonyParser);

            mState = PlayerState.PREPARING;
            mCurrentPlayingUri = uri;
            mCurrentPlayingUriIndex = index;
            getWakeLock();
            int err;
            if (!TextUtils.isEmpty(parser) && sony_audition == 0) {
                String securityKey = getStringProperty(playExtra, "securityKey");
                String initVector = getStringProperty(playExtra, "initVector");
                err = SmartAv.getInstance().native_SonyPlay(uri, startPos, stopPos, index, playnext, isMmqFormat, parser, securityKey, initVector);
            } else if (uri.toLowerCase().endsWith(".hsc")) {
                String initVector = getStringProperty(playExtra, "initVector");
                err = SmartAv.getInstance().native_SonyPlay(uri, startPos, stopPos, index, playnext, isMmqFormat, sonyParser, "", initVector);
            } else {
                err = SmartAv.getInstance().native_play(uri, startPos, stopPos, index, extra, playnext, isMmqFormat);
            }
            notifyplayMusicwillChange();
            return err;
        }

        @Transitions({@Transition(from = "Preparing", to = "Playing"), @Transition(from = "Stop", to = "Playing")})
        public synchronized void prepared() {
            mState = PlayerState.PLAYING;
        }

        @Transitions(@Transition(from = "Pause", to = "Playing"))
        public synchronized void resume() {
            playOpEventHandlerThread.clearEvents();
            mState = PlayerState.PLAYING;
            SmartAv.getInstance().native_resume();
            getWakeLock();
        }

        @Transitions(NotChange = true)
        public synchronized void seek(int position) {
            if (playOpEventHandlerThread.isRunning) {
                // The shared seek event is rewritten in place.
                playerSeekOPEvent.timeInMill = position;
                playOpEventHandlerThread.put(playerSeekOPEvent);
            } else {
                SystemClock.uptimeMillis();
                SmartAv.getInstance().native_seek(position);
            }
        }

        @Transitions({@Transition(from = "Preparing", to = "Stop"), @Transition(from = "Playing", to = "Stop"),
                @Transition(from = "Pause", to = "Stop"), @Transition(from = "Stop", to = "Stop"),
                @Transition(from = "Error", to = "Stop")})
        public synchronized void stop() {
            playOpEventHandlerThread.clearEvents();
            mState = PlayerState.STOP;
            SmartAv.getInstance().native_stop();
            releaseWakeLock();
        }
    }

    /**
     * Returns "" for empty input, for a missing key and for text that does not parse as JSON.
     */
    private String getStringProperty(String playExtra, String key) {
        if (TextUtils.isEmpty(playExtra)) {
            return "";
        }

        String value = "";
        try {
            JSONObject json = new JSONObject(playExtra);
            value = json.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Returns the default for empty input, a missing key, text that does not parse as JSON or a
     * value getInt cannot turn into an int; for example, {"playNextFromUser":0} gives 0.
     */
    private int getProperty(String playExtra, String key, int demaultvalue) {

        if (TextUtils.isEmpty(playExtra)) {
            return demaultvalue;
        }

        int result = demaultvalue;
        try {
            JSONObject json = new JSONObject(playExtra);
            int val = json.getInt(key);
            result = val;
        } catch (JSONException e) {
        }
        return result;
    }

    public void setUacResetAlt(int resetAlt) {
        SmartAv.getInstance().native_setResetAlt(resetAlt);
    }

    public void setUacBusSpeed(int speed) {
        SmartAv.getInstance().native_setUacBusSpeed(speed);
    }

    public void setUacWorkMode(boolean isHibyLink) {
        SmartAv.getInstance().native_setUacWorkMode(isHibyLink ? 1 : 0);
    }

    public void setUacDsdCompensate(int compensate) {
        SmartAv.getInstance().native_setUacDsdCompensate(compensate);
    }

    public void setUacMaxDsdSampleRate(int sampleRate) {
        SmartAv.getInstance().native_setUacMaxDsdSampleRate(sampleRate);
    }

    /**
     * With needReset, "request_path_changed" is also set so that the native engine rebuilds its
     * output path with the new bit depth.
     */
    public void setUacSampleBit(int sampleBit, boolean needReset) {
        SmartAv.getInstance().native_setSampleBits(sampleBit);
        if (needReset) {
            setRequestPathChanged();
        }
    }

    public void setRequestPathChanged() {
        SmartAv.getInstance().native_setIntAttr("request_path_changed", 1);
    }

    // maps a 0..100 volume to the 0..128 scale
    private int change100To128Volume(int value) {
        if (value < 0) {
            value = 0;
        }
        value = value > 100 ? 100 : value;
        // For example, 50 gives 64 and 100 gives 128; input below 0 or above 100 is first clamped
        // to 0 or 100.
        value = (int) (value * 1.28f);
        return value;
    }
    /**
     * Runs usbDeviceAvail again for the device SmartUsb currently has access to; nothing happens
     * when there is none.
     */
    private void initUsbDac() {
        UsbDevice lastDevice = SmartUsb.get().getAccessUsbDevice();
        if(lastDevice != null) {
            usbDeviceAvail(lastDevice);
        }
    }
}
