/*
 * Java side of a singleton native audio player. Loading the class loads four native libraries. The
 * first getInstance builds the object, starts the native engine with settings from HibyMusicSdk,
 * and creates mHandler on the calling thread. The private static callbacks, which nothing in this
 * class calls, send each event to the singleton. Position, MQA and stream-start events are posted
 * through mHandler, so listeners run on that thread's looper. Error, output-change and stream-end
 * events reach listeners at once, on the thread that raised them. The remaining methods mostly
 * forward string keys and values to native attribute getters and setters.
 */
package com.zalvira.music.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvira.music.sdk.net.smb.SmbUtils;
import com.zalvira.music.sdk.util.LogPlus;

import java.net.URLDecoder;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 音频播放SDK
 */
public class SmartAv {
    /**
     * Native result codes are zero or negative; nativeErr2JavaErr turns a few of them into the
     * positive codes this SDK reports.
     */
    public static final int SAE_NONE = 0;
    public static final int SAE_GENERIC  =	(-1);
    public static final int SAE_NOTFOUND =	(-2);
    public static final int SAE_MEMORY   =	(-3);
    public static final int SAE_UNIQUE	 =  (-4);
    public static final int SAE_USED	 =	(-5);
    public static final int SAE_PARAM	 =	(-6);
    public static final int SAE_UNPAIRED =	(-7);
    public static final int SAE_PIN_NC	 =	(-8);
    public static final int SAE_FORMAT	 =	(-9);
    public static final int SAE_TIMEOUT  =  (-10);
    public static final int SAE_RANGE	 =  (-11);
    public static final int SAE_NOTSUPPORT = (-12);
    public static final int SAE_IO		 =  (-13);

    /**
     * Stream and control states continue the same negative sequence, so every code from SAE_NONE
     * down to SAE_OBJNOTFOUND stays distinct.
     */
    public static final int SAE_EOS         = (-14);
    public static final int SAE_EOR         = (-15);
    public static final int SAE_STOPPED     = (-16);
    public static final int SAE_AUTOSTOPPED = (-17);
    public static final int SAE_PATH_CHANGED = (-18);
    public static final int SAE_NEED_MORE	=	(-19);
    public static final int SAE_USER_BREAK = -20;
    public static final int SAE_OBJNOTFOUND= -21;

    /**
     * Public handler message id, handled next to the private ids 1 to 6 below, so its value must
     * stay out of that range.
     */
    public static final int MESSAGE_UPDATA_PLAYSTATE = 7;


    public static final int MMQ_DISABLE = 0;
    public static final int MMQ_ENABLE = 1;
    public static final int MMQ_PATH_ONLY = 2;
    /**
     * Created once in the constructor by initHandler; every send method and onStreamStart
     * dereference it.
     */
    private Handler mHandler;
    private static final Logger logger = Logger.getLogger(SmartAv.class);

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen exactly once, even across threads.
     */
    public static class LazyHolder {
        private static final SmartAv INSTANCE = new SmartAv();

        private LazyHolder() {
        }
    }

    /**
     * 音频事件的监听器
     */
    public interface SmartAvEventListener {

        /**
         * 发生错误
         *
         * @param error 错误码
         */
        void onError(int error);

        /**
         * 输出设备发生改变
         *
         * @param oldRender 原输出设备 (render id)
         * @param newRender 新输出设备 (render id)
         */
        void onOutputChanged(int oldRender,int newRender);



        void onStreamStart(String url);
        void onStreamEnd();
    }

    public interface SmartAvMmqEventListener {
        void onFsChanged(int mmqFs);
        void onActivedChanged(int actived);

        /**
         * mqa白灯常量值
         */
        void onLightChanged(int light);

        void onOrfsChanged(int orfs, String orfsdecode);

        void onOrfsStringChanged(String orfsString);
    }

    /**
     * 播放位置改变监听器
     */
    public interface SmartAvPositionChangedListener {
        /**
         * @param newPosition 当前的播放位置
         */
        void onPositionChanged(int newPosition);
    }

    /**
     * Copy-on-write lists let listeners be added or removed while a notify loop runs; each loop
     * walks the snapshot taken when it began.
     */
    private CopyOnWriteArrayList<SmartAvEventListener> mMediaEventListenerList;

    /**
     * Receives only position updates, which are always delivered through mHandler.
     */
    private CopyOnWriteArrayList<SmartAvPositionChangedListener> mPositionChangedListenerList;

    /**
     * Receives the MQA-related events (fs, actived, light, orfs and orfs string), all delivered
     * through mHandler.
     */
    private CopyOnWriteArrayList<SmartAvMmqEventListener> mSmartAvMmqEventListener;

    /**
     * 获取唯一实例
     *
     * @return instance
     */
    public static final SmartAv getInstance() {
        return LazyHolder.INSTANCE;
    }

    static {
        // Runs once, when the SmartAv class is initialized, so the libraries are in place before
        // the constructor calls native_init.
        try {
            System.loadLibrary("hibyaudioutils");
            System.loadLibrary("smartusb_jni");
            System.loadLibrary("usb");
            System.loadLibrary("hibyservice");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constant 1, the same value as MMQ_ENABLE; it is passed as mmq_enable to native_init and as
     * the itemPosition argument of most native_getObjectAttr calls.
     */
    public int MmqFunctionIsOpen(){
        return 1;
    }
    /**
     * HibyMusicSdk.sContext and its config must be set before the first getInstance. The thread
     * making that first call must have a Looper, because initHandler uses the no-argument Handler
     * constructor, which binds to the current thread's looper.
     */
    private SmartAv() {
        mMediaEventListenerList = new CopyOnWriteArrayList<>();
        mPositionChangedListenerList = new CopyOnWriteArrayList<>();
        mSmartAvMmqEventListener=new CopyOnWriteArrayList<>();
        HibySdkConfiguration config = HibyMusicSdk.config();
        // Both directories are built under the app files dir: a files dir of F gives F/ext_dev/
        // and F/Plugins/.
        native_init(config.deviceType,
                HibyMusicSdk.sContext.getFilesDir() + "/ext_dev/",
                HibyMusicSdk.getDefaultOutput(),
                config.supportDstDecode,
                MmqFunctionIsOpen(),
                HibyMusicSdk.sContext.getFilesDir().getAbsolutePath() + "/Plugins/");
        initHandler();

    }

    /**
     * A null listener is ignored. Adding the same listener twice appends it twice, so it gets each
     * event twice until it is removed twice.
     */
    public void addMediaEventListener(SmartAvEventListener listener) {
        if(listener == null){
            return;
        }
        mMediaEventListenerList.add(listener);
    }

    public void addMmqEventListener(SmartAvMmqEventListener listener) {
        if(listener == null){
            return;
        }
        mSmartAvMmqEventListener.add(listener);
    }

    public void addPositionChangedListener(SmartAvPositionChangedListener listener) {
        if(listener == null){
            return;
        }
        mPositionChangedListenerList.add(listener);
    }

    /**
     * Dispatches posted events by msg.what. Int payloads come back as the boxed Integer that
     * obtainMessage stored in obj. Orfs values and the stream URL arrive in a Bundle, and any
     * other what value is ignored.
     */
    private void initHandler() {
        mHandler = new Handler(){
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_POSITION_CHANGED:
                        notifyPositionChanged((int) msg.obj);
                        break;
                    case MESSAGE_MMQ_ACTIVED_CHANGED:
                        notifyMqMesActivedChanged((int) msg.obj);
                        break;
                    case MESSAGE_MMQ_LIGHT_CHANGED:
                        notifyMmqLightChanged((int) msg.obj);
                        break;
                    case MESSAGE_MMQ_FS_CHANGED:
                        notifyMmqFsChanged((int) msg.obj);
                        break;
                    case MESSAGE_MMQ_ORFS_CHANGED:
                        // The keys "orfsString" and "orfs" must match those written in
                        // sendMmqOrfsChangedMessage, or the listener gets null and 0.
                        Bundle bundle = msg.getData();
                        String orfsString = bundle.getString("orfsString");
                        int orfs= bundle.getInt("orfs");
                        notifyMmqOrfsChanged(orfs,orfsString);
                        break;
                    case MESSAGE_MMQ_ORFS_STRING_CHANGED:
                        notifyMmqOrfsStringChanged((String) msg.obj);
                        break;
                    case MESSAGE_UPDATA_PLAYSTATE:
                        // Reads the "url_stream" key written by onStreamStart; getInstance() here
                        // is the same object as this handler's owner.
                        String url= msg.getData().getString("url_stream");
                        SmartAv.getInstance().notifyStreamStart(url);
                        break;
                }
            };
        };

    }

    /**
     * Private message ids 1 to 6 for the cases in handleMessage; together with
     * MESSAGE_UPDATA_PLAYSTATE (7), each must stay unique.
     */
    private final int MESSAGE_POSITION_CHANGED = 1;
    private final int MESSAGE_MMQ_ACTIVED_CHANGED = 2;
    private final int MESSAGE_MMQ_LIGHT_CHANGED = 3;
    private final int MESSAGE_MMQ_FS_CHANGED = 4;
    private final int MESSAGE_MMQ_ORFS_CHANGED = 5;
    private final int MESSAGE_MMQ_ORFS_STRING_CHANGED = 6;

    /**
     * Held only on the Java side: set and read by the two accessors below and not passed to any
     * native call in this class.
     */
    private boolean mAndroidFloatPCMSupport = false;//默认不支持浮点PCM

    /**
     * 播放位置改变事件
     * @param newPosition 当前位置
     */
    private static void onPositionChanged(int newPosition) {
        // Posts to mHandler instead of calling listeners, so the native thread returns at once and
        // listeners run later on the handler thread.
        getInstance().sendPositionChangedMessage(newPosition);
    }

    /**
     * Unlike position updates, errors call listeners directly on the thread that reported them.
     */
    private static void onReportError(int error) {
        getInstance().notifyError(error);
    }

    private static void onMmqFsChanged(int i) {
        getInstance().sendMmqFsChangedMessage(i);
    }

    private static void onMqMesActivedChanged(int i) {
        getInstance().sendMqMesActivedChangedMessage(i);
    }

    /**
     * 发送MQA白灯改变消息
     * @param i 白灯常量值
     */
    private static void onMmqLightdChanged(int i) {
        getInstance().sendMmqLightChangedMessage(i);
    }

    private static void onMmqOrfsChanged(int orfs, String orfsString) {
        getInstance().sendMmqOrfsChangedMessage(orfs,orfsString);
    }

    private static void onMmqOrfsStringChanged(String orfsString) {
        getInstance().sendMmqOrfsStringChangedMessage(orfsString);
    }

    /**
     * Builds the message by hand because the URL travels in a Bundle under "url_stream" rather
     * than in msg.obj.
     */
    private static void onStreamStart(String url) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("url_stream",url);
        msg.setData(bundle);
        msg.what = MESSAGE_UPDATA_PLAYSTATE;
        getInstance().mHandler.sendMessage(msg);
    }

    /**
     * Delivered directly on the calling thread, with no trip through mHandler.
     */
    private static void onStreamEnd() {
        getInstance().notifyStreamEnd();
    }



    /**
     * Both values are forwarded unchanged and in the same order as the two arguments of each
     * listener's onOutputChanged.
     */
    private static void onOutputChanged(int newFormat,int newRate) {
        getInstance().notifyOutputChanged(newFormat,newRate);
    }
    /**
     * Only logs the value and always returns 0; it neither changes state nor notifies listeners.
     */
    private static int onNativeSignal(int value) {
        Log.d("SD Change","Signal:"+value);
        return 0;
    }
    /**
     * 发送位置改变消息
     * @param position 当前的播放位置
     */
    private void sendPositionChangedMessage(int position) {
        // obtainMessage boxes the int into an Integer in obj, which handleMessage unboxes with an
        // (int) cast.
        mHandler.obtainMessage(MESSAGE_POSITION_CHANGED, position).sendToTarget();
    }

    private void sendMqMesActivedChangedMessage(int i) {
        mHandler.obtainMessage(MESSAGE_MMQ_ACTIVED_CHANGED, i).sendToTarget();
    }
    private void sendMmqLightChangedMessage(int i) {
        mHandler.obtainMessage(MESSAGE_MMQ_LIGHT_CHANGED, i).sendToTarget();
    }

    private void sendMmqFsChangedMessage(int i) {
        mHandler.obtainMessage(MESSAGE_MMQ_FS_CHANGED, i).sendToTarget();
    }

    /**
     * Two values do not fit in obj, so the int and the string go into a Bundle under keys that
     * handleMessage reads back.
     */
    private void sendMmqOrfsChangedMessage(int orfs,String orfsString) {
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_MMQ_ORFS_CHANGED;
        Bundle bundle = new Bundle();
        bundle.putString("orfsString",orfsString);
        bundle.putInt("orfs",orfs);
        msg.setData(bundle);//设置消息内容
        msg.sendToTarget();

    }

    private void sendMmqOrfsStringChangedMessage(String orfsString) {
        mHandler.obtainMessage(MESSAGE_MMQ_ORFS_STRING_CHANGED, orfsString).sendToTarget();
    }



    /**
     * Removes only the first matching entry; a listener added twice needs two removals.
     */
    public void removeMediaEventListener(SmartAvEventListener listener) {
        if(listener == null){
            return;
        }
        mMediaEventListenerList.remove(listener);
    }

    public void removeMmqEventListener(SmartAvMmqEventListener listener) {
        if(listener == null){
            return;
        }
        mSmartAvMmqEventListener.remove(listener);
    }

    public void removePositionChangedListener(SmartAvPositionChangedListener listener) {
        if(listener == null){
            return;
        }
        mPositionChangedListenerList.remove(listener);
    }
    /**
     * Listeners run in the order they were added; an exception thrown by one stops the loop before
     * later listeners are called.
     */
    private void notifyError(int error) {
        for (SmartAvEventListener listener : mMediaEventListenerList) {
            listener.onError(error);
        }
    }

    private void notifyOutputChanged(int newFormat, int newRate) {
        for (SmartAvEventListener listener : mMediaEventListenerList) {
            listener.onOutputChanged(newFormat, newRate);
        }
    }

    private void notifyPositionChanged(int newPosition) {
        for (SmartAvPositionChangedListener listener : mPositionChangedListenerList) {
            listener.onPositionChanged(newPosition);
        }
    }

    private void notifyStreamEnd() {
        for (SmartAvEventListener listener : mMediaEventListenerList) {
            listener.onStreamEnd();
        }
    }

    /**
     * Runs on the handler thread, reached via onStreamStart and MESSAGE_UPDATA_PLAYSTATE.
     */
    private void notifyStreamStart(String url) {
        for (SmartAvEventListener listener : mMediaEventListenerList) {
            if (listener != null) {
                listener.onStreamStart(url);
            }
        }
    }

    private void notifyMmqFsChanged(int mmqFs) {
        for (SmartAvMmqEventListener listener : mSmartAvMmqEventListener) {
            listener.onFsChanged(mmqFs);
        }
    }

    private void notifyMqMesActivedChanged(int actived) {
        for (SmartAvMmqEventListener listener : mSmartAvMmqEventListener) {
            listener.onActivedChanged(actived);
        }
    }

    private void notifyMmqLightChanged(int i){
        for (SmartAvMmqEventListener listener : mSmartAvMmqEventListener) {
            listener.onLightChanged(i);
        }
    }
    private void notifyMmqOrfsChanged(int orfs, String orfsString) {
        for (SmartAvMmqEventListener listener : mSmartAvMmqEventListener) {
            listener.onOrfsChanged(orfs,orfsString);
        }
    }

    private void notifyMmqOrfsStringChanged(String orfsString) {
        for (SmartAvMmqEventListener listener : mSmartAvMmqEventListener) {
            listener.onOrfsStringChanged(orfsString);
        }
    }


    // JNI definition
    public native int native_deinit();

    /**
     * Called once from the constructor. Its arguments are the device type, the ext_dev directory,
     * the default output, the DST decode flag, the MMQ flag and the plugin directory.
     */
    public native int native_init(int set_usb_work_mode, String filesDir, int defaultOutput, boolean dst_support, int mmq_enable,String plugins_dir);

    public native int native_getDuration();

    public native void native_seek(int msec);

    public native int native_play(String url, int acodec_id, int samplerate, int channelnumber, String extradata, int channellayout, int file_transfer_type);

    public native int native_play(String url);

    public native void native_stop();

    public native void native_resume();

    public native void native_pause();


    public native int native_setUacWorkMode(int uac_mode);

    public native int native_setUacBusSpeed(int speed);

    public native int native_setUacMaxDsdSampleRate(int max_rate);

    public native int native_setUacDsdCompensate(int samplerate);

    public native int native_setUacPackageAdjust(int package_adjust);

    public native int native_setResetAlt(int isResetAlt);

    public native void native_resetMmqMessageCatch();

    public native  void native_setDsdSampleRateSupport(int sample);

    public native  void native_setDsd2pcmSampleRate(int sample,int bits);

    public native void native_flush();

    public native int  native_get_usbdevice_type(int vid, int pid);

    public native byte[] native_get_current_device_name();

    /**
     *
     * @return sample bit of roon
     */
    public native int native_getRoonSampleBit();

    /**
     *
     * @return sample Rate of roon
     */
    public native int native_getRoonSampleRate();

    public native int native_setSampleBits(int isResetAlt);


    // native attrs
    public native Object native_getObjectAttr(String method,int itemPosition);

    public native Object native_getObjectSonyAttr(String key, String select, String extra,String value,int itemPosition);
    /**
     * Reads the native integer attribute named by the key; the wrappers below each hard-code one
     * key, such as "dsd_mode" or "output_rate".
     */
    public native int native_getIntAttr(String method);

    public native void native_setObjectAttr(String method,Object object);

    public native void native_setIntAttr(String method, int value);

    public native void native_replayGain(String string, String path, int mode);

    public native String native_getLyric(String uri);

    /**
     * 获取音轨中填充的歌词
     *
     * @param uri 文件地址
     * @return 歌词内容
     */
    public native String native_getEmbeddedLyric(String uri);

    public native int  native_setOutputDevice(int index);

    public native void  native_setMaxSampleRate(int rate);

    /**
     * 获取音轨中填充的Cue数据
     *
     * @param uri 文件地址
     * @return Cue数据
     */
    public native String  native_getEmbeddedCue(String uri);
    public native void native_setMmqDither(int mode);
    public native int native_getSupportBitsMask();

    public native void native_setMmqMaxRate(int rate);

    public native void native_setPeqValue(String key,int pic);
    public native void native_setPeqValue(String key,float pic);

    public native int native_SonyPlay(String url,int sampleRate,int bitDepth,int bitRate,int format,int channels,String user,String password,String domain);

    public native void  native_getMmqMessage();
    public native int native_getLocalMmqSampleBit();
    public native  byte[] dumpAudioUnit();
    public native int native_position();

    // interfaces
    /**
     * 修改音频输出设备时调用
     *
     * @param outputDevice 输出设备
     */
    public void setSpdifDevice(int outputDevice) {
        // Changes the output through the generic attribute setter, under the key
        // "hb_output_device".
        native_setIntAttr("hb_output_device", outputDevice);
    }

    public void setEqMode(int mode){
        native_setIntAttr("eq_mode",mode);
    }

    public void setEqEnable(boolean enable){
        // Booleans are sent as 1 or 0, the same encoding used by enableForceRate, enableSeamless
        // and enableFadeInFadeOut.
        native_setIntAttr("eq_enable",enable?1:0);
    }



    public void setMMqSupportDevice(String deviceName){
        getInstance().native_setObjectAttr("peq_param_set_qvalue",deviceName);
    }

    public void setDeviceId(String id){
        native_setObjectAttr("set_device_id",id);
    }

    public int dsdMode() {
        return native_getIntAttr("dsd_mode");
    }

    public int getOutputFormat() {
        return native_getIntAttr("output_format");
    }

    public int getOutputSampleRate() {
        return native_getIntAttr("output_rate");
    }

    public int getOutputBits() {
        return native_getIntAttr("output_bits");
    }

    public void replayGain(String uri, String gain, int type) {
        native_replayGain(uri, gain, type);
    }

    public void setDsdMode(int mode) {
        native_setIntAttr("dsd_mode", mode);
    }

    /**
     * Only the on/off switch is sent here; forceSampleRate sets the rate itself under a separate
     * key.
     */
    public void enableForceRate(boolean enable) {
        native_setIntAttr("enable_force_rate", enable ? 1 : 0);
    }

    public void forceSampleRate(int forcedSampleRate) {
        native_setIntAttr("force_rate", forcedSampleRate);
    }

    public void enableSeamless(boolean enable) {
        native_setIntAttr("enable_seamless", enable ? 1 : 0);
    }

    public void enableFadeInFadeOut(boolean enable) {
        native_setIntAttr("enable_fade_in", enable ? 1 : 0);
    }

   public void setAndroidFloatPCMEnable(boolean enable){
        mAndroidFloatPCMSupport = enable;
   }

   public boolean getAndroidFloatPCMEnable(){
        return mAndroidFloatPCMSupport;
   }
    public void setSpdifOutputMode(int mode) {
        native_setIntAttr("spdif_output_mode", mode);
    }

    public int spdifOutputMode() {
        return native_getIntAttr("spdif_output_mode");
    }

    public Object getObjectAttr(String uri) {
        if (uri.contains("smb://")) {
            if (uri.startsWith("imge")) {
                uri = "imge" + SmbUtils.getHttpProxyUrl(uri.substring(4));
                return null;
            } else {
                if (uri.startsWith("meta")) {
                    if (!isTracks(uri)) {
                        return null;
                    }
                }
            }
        }
        return native_getObjectAttr(uri,MmqFunctionIsOpen());
    }

    public Object getSonyObjectAttr(String uri,String curDir) {
       return native_getObjectSonyAttr(uri,"sony_select","",curDir,MmqFunctionIsOpen());
    }

    /**
     * Decodes the URI, takes the text after the last '/' up to "[Domain", and lowercases what
     * follows its last '.'. For example, ".../Album.CUE[Domain=x]" gives "Album.CUE", then "cue",
     * and so returns true. Without "[Domain", indexOf returns -1 and substring throws; the
     * exception is logged and the method returns false.
     */
    private static boolean isTracks(String uri) {
        try {
            // The single-argument URLDecoder.decode decodes using the platform default charset.
            String url = URLDecoder.decode(uri);
            String urlEnd = url.substring(url.lastIndexOf("/") + 1, url.indexOf("[Domain"));
            // With no '.' in the name, lastIndexOf returns -1, so the whole name becomes the
            // extension and matches none of the four.
            String ext = urlEnd.substring(urlEnd.lastIndexOf(".") + 1).toLowerCase();
            if (ext.equals("iso") || ext.equals("cue") || ext.equals("m3u") || ext.equals("m3u8")) {
                return true;
            }

        } catch (Exception e) {
            LogPlus.e("err:" + LogPlus.getStackTraceInfo(e));
        }
        return false;
    }

    /**
     * 设置Eq的增益
     * @param gain 增益
     * @param eqType eq类型
     */
    public void setEqGains(String eqType ,float[] gain) {
        // The key is "set_gains" followed directly by eqType, so eqType "x" sends "set_gainsx";
        // getEqGains builds its key the same way with "get_gains".
        native_setObjectAttr("set_gains" + eqType, gain);
    }

    public float[] getEqGains(String eqType) {
        // The cast throws ClassCastException if native returns anything other than a float array;
        // a null result is passed back as null.
        return (float[]) native_getObjectAttr("get_gains" + eqType,MmqFunctionIsOpen());
    }

    /**
     * Maps native codes as follows: 0 becomes 0, -2 becomes 257, -3, -10 and -13 become 259, and
     * -9, -11 and -12 become 256. Every other code returns 260. Of those, only -20 returns 260
     * silently; any other code, for example SAE_EOS (-14), is also logged first.
     */
    public static int nativeErr2JavaErr(int nativeErr) {
        switch (nativeErr) {
            case SAE_NONE:
                return 0;
            case SAE_NOTFOUND:
                return 257;

            case SAE_MEMORY:
            case SAE_TIMEOUT:
            case SAE_IO:
                return 259;

            case SAE_FORMAT:
            case SAE_NOTSUPPORT:
            case SAE_RANGE:
                return 256;

            // Breaks out to return 260 like the default case, but without writing the error log.
            case SAE_USER_BREAK:

                break;

            default:
                logger.error("unknow native err :" + nativeErr);
                break;
        }
        return 260;
    }

    public int[] getCurrentDeviceSupportRateList(){
        // Unlike getObjectAttr and getEqGains, this call passes 0 rather than MmqFunctionIsOpen()
        // as itemPosition.
        return (int[]) native_getObjectAttr("support_rate_list",0);
    }

    public int[] getDeviceSupportRateList(int deviceType){
        // The device type is appended to the key, so deviceType 3 queries
        // "device_support_rate_list3"; the result is cast to int[], as in the method above.
        return (int[]) native_getObjectAttr("device_support_rate_list"+deviceType,0);
    }

}
