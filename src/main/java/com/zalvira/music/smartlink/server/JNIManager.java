/*
 * Connects the native link-server library to the Android player. The static block loads the
 * library, Java pushes player changes down through the native_* methods, and the private static
 * callbacks let the native side do several jobs: drive Bluetooth classic and BLE I/O, read device,
 * volume and playlist data, control playback and take in file transfers. Nearly all state sits in
 * static fields, so the singleton instance mainly carries the server IP and Wi-Fi state. init must
 * run first because most callbacks read mContext. connect and disconnect are paired: connect sets
 * the connected flag and registers receivers and a player listener, and disconnect undoes each of
 * these.
 */
package com.zalvira.music.smartlink.server;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalvira.music.libsmartlinkforserver.R;
import com.zalvira.music.smartlink.client.wifi.HeartbeatService;
import com.zalvira.music.smartlink.receiver.VolumeReceiver;
import com.zalvira.music.smartlink.receiver.WifiStateReceiver;
import com.zalvira.music.smartlink.service.BaseService;
import com.zalvira.music.smartlink.service.DeviceCfgService;
import com.zalvira.music.smartlink.service.MediaCtrlService;
import com.zalvira.music.smartlink.service.MediaInfoService;
import com.zalvira.music.smartlink.service.MediaListService;
import com.zalvira.music.smartlink.service.ScanCtrlService;
import com.zalvira.music.smartlink.source.BriefListInfo;
import com.zalvira.music.smartlink.source.BriefMetaInfo;
import com.zalvira.music.smartlink.source.BriefSongInfo;
import com.zalvira.music.smartlink.source.BriefTrackInfo;
import com.zalvira.music.smartlink.tools.AudioTools;
import com.zalvira.music.smartlink.util.EventScheduler;
import com.zalvira.music.smartlink.util.IPutil;
import com.zalvira.music.smartlink.util.NotifyProgressHandler;
import com.zalvira.music.smartlink.util.NotifyProgressHelper;
import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.mediaprovider.MediaInfoBase;
import com.zalvira.music.smartplayer.mediaprovider.PlayableMedia;
import com.zalvira.music.smartplayer.mediaprovider.PlaylistItem;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.StorageUtils;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.sdk.util.LogPlus;
import com.zalvira.music.smartplayer.utils.NameString;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.smartplayer.utils.Util;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * JNI交互管理类，该类通过加载动态链接库实现与本地层的交互。
 */
public class JNIManager {
    /**
     * Local broadcast actions sent by connect, disconnect and the playlist methods; VOLUME_CHANGEW
     * is the action the volume receiver listens for.
     */
    public static final String HL_SERVER_DISCONNECT = "JNIManager.hi.server.disconnect";
    public static final String HL_SERVER_CONNECT = "JNIManager.hi.server.connect";
    public static final String HL_SERVER_SONG_LIST_UPDATE = "JNIManager.hi.song.list.update";
    public static final String HL_SERVER_NEW_SONG_LIST_FAIL = "JNIManager.hi.new.song.list.fail";
    public static final String VOLUME_CHANGEW = "JNIManager.Receive.Volume.Change";
    private static final String TAG = "JNIManager";
    static {
        // The library must be loaded before any native method below is called, and loading it in
        // the static initializer ties that to the first use of the class.
        System.loadLibrary("hibylinkServer");
    }

    /**
     * 1 while a client is connected, 0 otherwise; set only by connect and disconnect, and read by
     * haveClien.
     */
    private static int IS_SERVER_CONNNECTED = 0;
    /**
     * Set by init to 3 when a Wi-Fi IP is found and to 0 when none is; otherwise changed only by
     * setWifiState.
     */
    private int WIFI_STATE = 0;
    private static WifiStateReceiver wifiReceiver;

    /**
     * Name of the list the client last asked to play; when non-empty it wins over the player's own
     * list name in getCurPlaylistName.
     */
    private static String serverCurPlaylistName;
    private static String deleteFragmentName = "N";
    private static String deleteActivityName;
    /**
     * The volume receiver is registered on LocalBroadcastManager and the Wi-Fi receiver on the
     * context, so each must be unregistered through the same channel, as disconnect does.
     */
    private static VolumeReceiver volReceiver;
    private static PlayStateListener stateListener;
    private static String scanPath;
    private static OnScanListener onScanListener;
    /**
     * Created on first use by the classic and BLE open callbacks, then kept for later opens.
     */
    private static BtServer btServer;
    private static BleServer bleServer;

    private String java_server_ip; // 服务器ip地址
    private static String java_client_ip; // 客户端ip地址

    private static Context mContext;

    /**
     * Last cover bytes delivered to the cover listener; getCover() hands these to the native side.
     */
    private static byte[] mCover;
    /**
     * Last error passed to PlayStateListener.onError, returned by getPlayErrorCode.
     */
    private static int errorCode = 0;
    private static MediaInfoService.ICoverPrepareLisenter mPrepareLisenter;

    private static Handler mHandler;

    private static JNIManager instance = null;
    /**
     * Receives file-transfer init and data events; with no listener set those events are dropped.
     */
    private static BaseService.OnSmartLinkEventListener mOnSmartEventListener;

    /**
     * Read only by init and deinit, so it must be set before init for the BLE server state to
     * follow it.
     */
    private static boolean hasBlueToothPermission = false;   // 是否设置ble

    public static boolean isBleConnnect() {
        return BleServer.mConnected;
    }

    private JNIManager() {
    }

    public static JNIManager getInstance() {
        // Lazy creation with no locking; the same instance is the lock used by
        // setFileDataCallback.
        if (instance == null) instance = new JNIManager();
        return instance;
    }

    /**
     * 设置是否支持ble通信
     *
     * @param isBlueToothPermission
     */
    public static void setBlueToothPermission(boolean isBlueToothPermission) {
        hasBlueToothPermission = isBlueToothPermission;
    }

    /**
     * 初始化服务
     *
     * @param context
     * @return
     */
    public boolean init(Context context) {
        // A null context leaves all state untouched and reports failure without reaching the
        // native layer.
        if (context == null) return false;
        mContext = context;
        // The no-argument Handler binds to the Looper of the thread calling init, and it is
        // created only once, so later init calls keep the first thread; cover results are
        // delivered through it.
        if (mHandler == null)
            mHandler = new Handler();
        if (hasBlueToothPermission) {
            BleServer.setServerState(true);
        }
        java_server_ip = WifiServer.getAllWifiIp();
        Log.i(TAG, "JNIManager java_server_ip : " + java_server_ip);
        // An empty IP string maps to state 0, and any IP found maps to 3.
        if (TextUtils.isEmpty(java_server_ip)) {
            WIFI_STATE = 0;
        } else {
            WIFI_STATE = 3;
        }
        initHeartbeat();
        // Success means native_init returned 0; the heartbeat setup above runs whether or not the
        // native start succeeds.
        return native_init(0) == 0;
    }

    public void deinit() {
        // Turns the BLE server state off only under the same permission flag that init checked,
        // then closes the native server.
        if (hasBlueToothPermission) {
            BleServer.setServerState(false);
        }
        native_close();
    }

    /**
     * 该函数功能是，app退出之前，主动断开与客户端的连接
     */
    public static void waiteClientDisconnect() {
        // Acts only when a client is connected: the native server is shut down first, then
        // EventScheduler is asked to wait before the exit goes on.
        if (getInstance().haveClien()) {
            getInstance().deinit();
            EventScheduler.waiteClientDisconnect(3);
            Log.i(TAG, "app exit waiteClientDisconnect");
        }
    }

    public static int getScanState() {
        return ScanCtrlService.getScanState();
    }

    public interface OnScanListener {
        void onScanStart();
    }

    public static void setOnScanListener(OnScanListener listener) {
        onScanListener = listener;
    }

    public static void setDeleteFragmentName(String fragmentName) {
        deleteFragmentName = fragmentName;
    }

    public static void setDeleteActivityName(String activityName) {
        Log.i(TAG, "setDeleteActivityName = " + activityName);
        deleteActivityName = activityName;
    }

    public static String getDeleteFragmentName() {
        return deleteFragmentName;
    }

    public static String getDeleteActivityName() {
        return deleteActivityName;
    }

    /**
     * 判断是否有客户端连接
     *
     * @return
     */
    public boolean haveClien() {
        return IS_SERVER_CONNNECTED == 1;
    }

    private static int isServerConnect() {
        return IS_SERVER_CONNNECTED;
    }

    private static int isServerOpen() {
        // Reads the same HL_SERVER_START preference that connect checks, defaulting to false, and
        // turns it into 1 or 0.
        return ShareprefenceTool.getInstance().getBooleanShareprefence("HL_SERVER_START", mContext, false) ? 1 : 0;
    }

    /**
     * WIFI热点已连接上的情况下 设置获取的IP地址
     *
     * @param ip
     * @return
     */
    public String setServerIP(String ip) {
        java_server_ip = ip;
        return ip;
    }

    public String getServerIP() {
        return java_server_ip;
    }

    public static String getClientIP() {
        return java_client_ip;
    }

    private static void setClientIP(int ip) {
        // The client address arrives as an int and is converted by IPutil.intToIp_reverse before
        // it is stored.
        java_client_ip = IPutil.intToIp_reverse(ip);
    }


    public int getWifiState() {
        return WIFI_STATE;
    }

    public void setWifiState(int state) {
        WIFI_STATE = state;
    }


    public native static int native_notify_media_cover(byte[] cover, int length);


    private void initHeartbeat() {
        HeartbeatServer.getInstance().init(mContext);
        // The disconnect callback is empty, so a lost heartbeat alone changes no state here;
        // disconnect is what closes the heartbeat connection.
        HeartbeatServer.getInstance().setHeartbeatListener(new HeartbeatService.HeartbeatListener() {
            @Override
            public void onDisconnect() {
            }
        });
    }

    /**
     * Forwards player events to the native layer as play-state codes: 1 for started or resumed, 2
     * for paused and 3 for stopped. The progress loop runs only in the playing states and is
     * stopped in the others.
     */
    public static class PlayStateListener extends SmartPlayer.SimplePlayerStateListener {

        public PlayStateListener() {
            super();
        }

        @Override
        public void onStop() {
            NotifyProgressHelper.getInstance().stopNotifyLoop();
            native_notify_media_play_state(3);
        }

        @Override
        public void onResume() {
            NotifyProgressHelper.getInstance().startNotifyLoop();
            native_notify_media_play_state(1);
        }

        @Override
        public void onPause() {
            NotifyProgressHelper.getInstance().stopNotifyLoop();
            native_notify_media_play_state(2);
        }

        @Override
        public void onAudioStarted(String uuid) {
            // The client gets updates in a fixed order: metadata, uuid, cover, the playing state,
            // the list name, and only then the progress polling.
            BriefMetaInfo info = getMeta();
            byte[] bytes = info.getSongName().getBytes();
            // One trailing zero byte in the default-charset bytes of the title is cut off; for
            // example, bytes ending 0x41 0x00 become a title ending in 0x41. Only one byte is
            // removed per call.
            if (bytes.length > 0 && bytes[bytes.length - 1] == 0) {
                byte[] bs = new byte[bytes.length - 1];
                System.arraycopy(bytes, 0, bs, 0, bytes.length - 1);
                info.setSongName(new String(bs));
            }
            native_notify_media_meta(info);
            // The uuid is sent only when the player has a current audio item.
            if (SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != null)
                native_notify_play_uuid(SmartPlayer.getInstance().getCurrentPlayingAudioInfo().uuid());
            nativeUpdataCoverShow();
            native_notify_media_play_state(1);
            native_notify_play_list_name(getCurPlaylistName());
            NotifyProgressHelper.getInstance().startNotifyLoop();
        }

        /**
         * Sends the mode read back from MediaInfoService, not the playMode argument.
         */
        public void onPlayModeChanged(PlayMode playMode) {
            native_notify_media_play_mode(getPlayMode());
        }

        @Override
        public void onError(int err) {
            // Stored before notifying, so a later getPlayErrorCode call from the native side sees
            // the same code.
            errorCode = err;
            native_notify_media_error_code(err);
        }
    }

    private static void nativeUpdataCoverShow() {
        // Over BLE no image bytes are sent, and the cover is reported as null with length 0.
        if (isBleConnnect()) {
            native_notify_media_cover(null, 0);
        } else {
            // The listener is built once and reused for every track; its success path also
            // refreshes mCover.
            if (mPrepareLisenter == null)
                mPrepareLisenter = new MediaInfoService.ICoverPrepareLisenter() {
                    @Override
                    public void CoverProPareFailed() {
                        native_notify_media_cover(null, 0);
                    }

                    @Override
                    public void CoverProPareSuccess(byte[] data) {
                        mCover = data;
                        native_notify_media_cover(data, data.length);
                    }
                };
            getCover(mPrepareLisenter);
        }
    }

    private static void getCover(MediaInfoService.ICoverPrepareLisenter lisenter) {
        // The request goes through MediaInfoService with mHandler, so init must have created the
        // handler first.
        MediaInfoService.getCover(lisenter, mHandler);
    }

    /**
     * JNI调用接口
     */

    private static native int native_init(int type); // 服务初始化

    public static native void native_close(); // 服务结束

    public static native void native_get_new_ip();

    public static native int native_notify_media_progress(int progress);

    private static native int native_notify_play_uuid(String uuid); // 通知当前播放的uuid

    private static native int native_notify_play_list_name(String name);

    private static native int native_notify_media_meta(BriefMetaInfo info); // 通知歌曲信息

    public static native int native_notify_set_file_init(String name, int length);

    public static native int native_notify_set_file_data(byte[] data, int length);

    public static native int native_notify_media_reset_data(String name);

    private static native int native_notify_media_play_mode(int mode); // 通知播放模式变化

    public static native int native_notify_media_vol(int vol); // 通知音量变化

    private static native int native_notify_media_play_state(int state); // 通知播放状态

    private static native int native_notify_media_error_code(int code); // 返回错误码

    public static native int native_hl_notify_media_max_volume(int max);

    public static native int native_hl_notify_media_scan_state(boolean enable, int state, String path);

    /**
     * 以下为JNI提供给C/C++的接口
     */

    public void removeSmartLinkEventListener() {
        mOnSmartEventListener = null;
    }


    public static Context getContext() {
        return mContext;
    }

    public void setSmartLinkEventListener(BaseService.OnSmartLinkEventListener alistener) {
        mOnSmartEventListener = alistener;
    }

    private static void notifyOnSendFileDatas(int state, int currentSize) {
        // Forwards the chunk status and size only when a listener is set.
        if (mOnSmartEventListener != null) {
            mOnSmartEventListener.onSendFileDatas(state, currentSize);
        }
    }

    private static void notifyOnSendFileInit(int errorCode, String filePath, int size) {
        if (mOnSmartEventListener != null) {
            mOnSmartEventListener.onSendFileInit(errorCode, filePath, size);
        }
    }

    private static int onOpenCallBack(String deviceName, int event) {// 蓝牙事件_打开服务
        // The classic Bluetooth server is created on the first open; the close, read, write and
        // listen callbacks below use it, so this must have run before any of them.
        if (btServer == null) {
            btServer = new BtServer();
        }
        // Returns whatever initClassicBluetooth reports.
        return btServer.initClassicBluetooth();
    }

    private static int onCloseCallBack(int event) {// 蓝牙事件_关闭服务
        btServer.stopAdvertise();
        // Always reports 0, while the BLE close callback reports 1.
        return 0;
    }

    private static int onReadCallBack(int event, byte[] cmd_buffer, int len) {// 蓝牙事件_读
        return btServer.receive(cmd_buffer, len);
    }

    private static int onWriteCallBack(int event, byte[] cmd_buffer, int len) {// 蓝牙事件_写
        return btServer.send(cmd_buffer, len);
    }

    private static int onListenCallBack(int event) {// 蓝牙事件_监听
        return btServer.acceptClient();
    }

    private static int bleOpenCallBack(String deviceName, int event) {// 蓝牙事件_打开服务
        if (bleServer == null) {
            bleServer = new BleServer();
        }
        // When Bluetooth is off, the adapter is switched on unless Util.checkIsHarmonyCar() holds;
        // BLE init runs either way, and its result is returned.
        if (!BleServer.isEnableBluetooth()) {
            if (!Util.checkIsHarmonyCar())
                BluetoothAdapter.getDefaultAdapter().enable();
        }
        return bleServer.init(mContext);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static int bleCloseCallBack(int event) {// 蓝牙事件_关闭服务
        bleServer.close();
        return 1;
    }

    private static int bleReadCallBack(int event, byte[] cmd_buffer, int len) {// 蓝牙事件_读
        return bleServer.read(cmd_buffer, len);
    }

    private static int bleWriteCallBack(int event, byte[] cmd_buffer, int len) {// 蓝牙事件_写
        return bleServer.write(cmd_buffer, len);
    }

    private static int bleListenCallBack(int event) {// 蓝牙事件_监听
        // Returns -1 when bleOpenCallBack has never created the server.
        if (bleServer == null) {
            return -1;
        } else {
            return bleServer.listen();
        }
    }

    public static int setCoverSize(int width, int height) {// 设置封面大小
        // Both sizes are ignored, and 0 is always returned.
        return 0;
    }

    private static byte[] getCover() {// 图片读取
        return mCover;
    }


    private static String getManufacturer() {   //制造商
        String manufacturerStr = android.os.Build.MANUFACTURER;
        return manufacturerStr;
    }

    private static String getSerialNumber() {
        String serialStr = android.os.Build.SERIAL;
        return serialStr;
    }

    private static String getSofrwareVer() {
        // Reports the SDK level as a decimal string, for example "30".
        return android.os.Build.VERSION.SDK_INT + "";
    }

    private static String getFirmwareVer() {
        String firmwareStr = android.os.Build.VERSION.RELEASE;
        return firmwareStr;
    }

    private static String getHardwareVer() {
        String hardwareStr = Build.HARDWARE;
        return hardwareStr;
    }

    private static String getSystemId() {
        return Build.ID;
    }

    private static int getCurVolume() {
        return MediaInfoService.getCurVolume();
    }

    private static int getMaxVolume() {
        return AudioTools.getMaxMusicVolume(InitUtil.getApplicationContext());
    }

    private static int getPlayState() {
        int state = MediaInfoService.getPlayState();
        return state;
    }

    private static int getPlayMode() {
        return MediaInfoService.getPlayMode();
    }

    private static int getPlayErrorCode() {
        return errorCode;
    }

    private static BriefMetaInfo getMeta() {
        return MediaInfoService.getCurMetaInfo();
    }

    private static String getCurPlaylistName() {
        // Prefers the list name set by playUuid, playTrackUuid or setPlaylistName; a null or empty
        // name falls back to MediaInfoService.
        return TextUtils.isEmpty(serverCurPlaylistName) ? MediaInfoService.getCurPlaylistName() : serverCurPlaylistName;
    }

    private static String getCurPlayUuid() {
        String uuid = MediaInfoService.getCurPlayUuid();
        return uuid;
    }

    private static int getProgress() {
        int progress = MediaInfoService.getProgress();
        // Reading progress has a side effect: a positive value starts the progress loop, so
        // updates keep going to the client.
        if (progress > 0)
            NotifyProgressHelper.getInstance().startNotifyLoop();
        // Negative progress is clamped to 0.
        return progress < 0 ? 0 : progress;
    }

    private static BriefMetaInfo getMetaInfo(String playlistName,
                                             String uuid) {
        return MediaListService.getMetaInfo(playlistName, uuid);
    }

    private static BriefListInfo[] getPlayLists(String listTag, int startPos,
                                                int isDec) {
        BriefListInfo[] briefListInfos = MediaListService.getPlayLists(
                listTag, startPos, isDec);
        // Empty names and uuids are replaced with "unknown" in place on the returned objects
        // before they reach the native side.
        for (BriefListInfo briefListInfo : briefListInfos) {
            if (TextUtils.isEmpty(briefListInfo.getName()))
                briefListInfo.setName("unknown");
            if (TextUtils.isEmpty(briefListInfo.getUuid()))
                briefListInfo.setUuid("unknown");
            Log.i("MMMM", "getPlayLists name = " + briefListInfo.getName());
        }
        return briefListInfos;
    }

    private static BriefSongInfo[] getPlaylistItems(String playlistName,
                                                    int startPos, int isDec) {
        // Names from the client carry the localized unknown text, while the media list is queried
        // with fixed key names, and these rewrites map one to the other. Writing the unknown text
        // as U, "2#1@[05]U" becomes "2#1@[05]sDefaultsAlbumsName". getPlaylistSize repeats the
        // same rules, and the two must stay in step.
        if (("2#1@[05]" + getUnkownStr()).equals(playlistName)) {
            playlistName = "2#1@[05]" + "sDefaultsAlbumsName";
        }
        // Under this prefix an unknown middle segment maps to the artist key and an unknown final
        // segment to the album key; for example, "4#1@[03]U@[05]U" becomes
        // "4#1@[03]sDefaultsArtistsName@[05]sDefaultsAlbumsName".
        if (playlistName.startsWith("4#1@[03]")) {
            if (playlistName.contains("@[03]" + getUnkownStr() + "@[")) {
                playlistName = playlistName.replace("@[03]" + getUnkownStr() + "@[", "@[03]" + "sDefaultsArtistsName" + "@[");
            }
            if (playlistName.endsWith("@[05]" + getUnkownStr())) {
                playlistName = playlistName.replace("@[05]" + getUnkownStr(), "@[05]" + "sDefaultsAlbumsName");
            }
        }
        // The same two rewrites as above, with the style key used for the middle segment.
        if (playlistName.startsWith("4#1@[04]")) {
            if (playlistName.contains("@[04]" + getUnkownStr() + "@[")) {
                playlistName = playlistName.replace("@[04]" + getUnkownStr() + "@[", "@[04]" + "sDefaultsStylesName" + "@[");
            }
            if (playlistName.endsWith("@[05]" + getUnkownStr())) {
                playlistName = playlistName.replace("@[05]" + getUnkownStr(), "@[05]" + "sDefaultsAlbumsName");
            }
        }

        BriefSongInfo[] briefSongInfos = MediaListService.getPlaylistItems(playlistName, startPos,
                isDec);
        // An empty title is replaced with "unknown" first, so the byte array below is never empty
        // and indexing its last byte stays in range.
        for (BriefSongInfo info : briefSongInfos) {
            if (TextUtils.isEmpty(info.getSongName()))
                info.setSongName("unknown");
            if (TextUtils.isEmpty(info.getArtist()))
                info.setArtist("unknown");
            if (TextUtils.isEmpty(info.getUuid()))
                info.setUuid("unknown");
            byte[] bytes = info.getSongName().getBytes();
            // Cuts one trailing zero byte from the title, as onAudioStarted does.
            if (bytes[bytes.length - 1] == 0) {
                byte[] bs = new byte[bytes.length - 1];
                System.arraycopy(bytes, 0, bs, 0, bytes.length - 1);
                info.setSongName(new String(bs));
            }
            Log.i("MMMM", "getPlaylistItems return = " + info.getSongName());
        }
        return briefSongInfos;
    }

    private static int getPlaylistSize(String playlistName) {
        // These are the same rewrites as in getPlaylistItems, so the size query and the item query
        // resolve to the same list.
        if (("2#1@[05]" + getUnkownStr()).equals(playlistName)) {
            playlistName = "2#1@[05]" + "sDefaultsAlbumsName";
        }
        if (playlistName.startsWith("4#1@[03]")) {
            if (playlistName.contains("@[03]" + getUnkownStr() + "@[")) {
                playlistName = playlistName.replace("@[03]" + getUnkownStr() + "@[", "@[03]" + "sDefaultsArtistsName" + "@[");
            }
            if (playlistName.endsWith("@[05]" + getUnkownStr())) {
                playlistName = playlistName.replace("@[05]" + getUnkownStr(), "@[05]" + "sDefaultsAlbumsName");
            }
        }
        if (playlistName.startsWith("4#1@[04]")) {
            if (playlistName.contains("@[04]" + getUnkownStr() + "@[")) {
                playlistName = playlistName.replace("@[04]" + getUnkownStr() + "@[", "@[04]" + "sDefaultsStylesName" + "@[");
            }
            if (playlistName.endsWith("@[05]" + getUnkownStr())) {
                playlistName = playlistName.replace("@[05]" + getUnkownStr(), "@[05]" + "sDefaultsAlbumsName");
            }
        }
        Log.i(TAG, "getPlaylistSize name = " + playlistName);
        int size = MediaListService.getPlaylistSize(playlistName);
        Log.i(TAG, "getPlaylistSize return = " + size);
        return size;
    }

    private static BriefTrackInfo[] getTrackInfoList(String playlistName,
                                                     String uuid) {

        BriefTrackInfo[] briefTrackInfos = MediaListService.getTrackInfoList(
                playlistName, uuid);
        for (BriefTrackInfo briefTrackInfo : briefTrackInfos) {
            if (TextUtils.isEmpty(briefTrackInfo.getTrackName()))
                briefTrackInfo.setTrackName("unknown");
            if (TextUtils.isEmpty(briefTrackInfo.getUuid()))
                briefTrackInfo.setUuid("unknown");
        }
        return briefTrackInfos;
    }

    private static String getUnkownStr() {
        // Needs mContext, which init sets.
        return mContext.getResources().getString(R.string.unknow);
    }

    public static int createPlaylist(String playName) {
        // A 0 result counts as success only if mContext is also set. Either way, one of the two
        // actions is broadcast after 100 ms through NotifyProgressHandler, while the other list
        // methods broadcast at once and only on success.
        int result = MediaCtrlService.createPlaylist(playName);
        Intent intent = new Intent();
        if (result == 0 && mContext != null) {
            intent.setAction(HL_SERVER_SONG_LIST_UPDATE);
            // Clearing cached Playlist data makes list views reload when the update broadcast
            // arrives.
            MediaListManager.getInstance().resetDataByClass(Playlist.class);
        } else {
            intent.setAction(HL_SERVER_NEW_SONG_LIST_FAIL);
        }
        delayUpdataUi(intent, 100);
        return result;
    }

    private static void delayUpdataUi(final Intent intent, int delayTime) {
        NotifyProgressHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }, delayTime);
    }

    public static int renamePlaylist(String originName, String newName) {
        int result = MediaCtrlService.renamePlaylist(originName, newName);
        if (result == 0 && mContext != null) {
            MediaListManager.getInstance().resetDataByClass(Playlist.class);
            Intent intent = new Intent();
            intent.setAction(HL_SERVER_SONG_LIST_UPDATE);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        return result;
    }

    public static int deletePlaylists(String playNames, int isDec) {
        String[] playNameStrings = null;
        // isDec 1 means playNames is a single name; any other value splits it on NAME_SPLIT.
        if (isDec == 1) {
            playNameStrings = new String[]{playNames};
        } else {
            playNameStrings = playNames.split(NAME_SPLIT);
        }
        // The cache is cleared before the delete runs, whatever the result; success here is a 0
        // result.
        MediaListManager.getInstance().resetDataByClass(Playlist.class);
        int result = MediaCtrlService.deletePlaylists(playNameStrings);
        if (result == 0) {
            Intent intent = new Intent();
            intent.setAction(HL_SERVER_SONG_LIST_UPDATE);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        return result;
    }

    /**
     * A regular expression for exactly eight '=' characters, so "A========B" splits into "A" and
     * "B".
     */
    private static final String NAME_SPLIT = "={8}";

    public static int addToPlaylist(String playlistName, String dstPlaylistName, String items,
                                    int isDec) {
        String[] itemStrings = null;
        // Same single-name versus split rule as deletePlaylists.
        if (isDec == 1) {
            itemStrings = new String[]{items};
        } else {
            itemStrings = items.split(NAME_SPLIT);
        }
        MediaListManager.getInstance().resetDataByClass(Playlist.class);
        int result = MediaCtrlService.addToPlaylist(playlistName, dstPlaylistName, itemStrings);
        // Here success is a positive result, not 0 as for create, rename and delete.
        if (result > 0 && mContext != null) {
            Intent intent = new Intent();
            intent.setAction(HL_SERVER_SONG_LIST_UPDATE);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        return result;
    }

    public static int removeFromPlaylist(String playlistName, String items, boolean isDown,
                                         int isDec) {
        String[] itemStrings = null;
        if (isDec == 1) {
            itemStrings = new String[]{items};
        } else {
            itemStrings = items.split(NAME_SPLIT);
        }
        MediaListManager.getInstance().resetDataByClass(Playlist.class);
        int result = MediaCtrlService
                .removeFromPlaylist(playlistName, itemStrings, isDown);
        // A positive result counts as success, as in addToPlaylist, but here mContext is not
        // checked.
        if (result > 0) {
            Intent intent = new Intent();
            intent.setAction(HL_SERVER_SONG_LIST_UPDATE);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        return result;
    }

    public static int playUuid(String playList, String uuid) {
        // Stored before the play request, so getCurPlaylistName reports the client's list name
        // once playback starts.
        serverCurPlaylistName = playList;
        int result = MediaCtrlService.playUuid(playList, uuid);
        return result;
    }

    public static int playTrackUuid(String playList, String trackName,
                                    String trackUuid) {
        // Same as playUuid: the client's list name is recorded before the track request.
        serverCurPlaylistName = playList;
        int result = MediaCtrlService.playTrackUuid(playList, trackName,
                trackUuid);
        return result;
    }

    public static int playNext() {
        int result = MediaCtrlService.playNext();
        return result;
    }

    public static int playPrev() {
        int result = MediaCtrlService.playPrevious();
        return result;
    }

    public static int setPlayMode(int newMode) {
        return MediaCtrlService.setPlayMode(newMode);
    }

    public static int setPlayVol(int newVol) {
        int result = MediaCtrlService.setVolume(newVol);
        return result;
    }

    public static int setPlayState(int newState) {
        return MediaCtrlService.setPlayState(newState);
    }

    public static int connect(int event) {// 连接
        Log.i(TAG, "HiByLink server connect. errorCode:" + event);

        // With the server switched off in preferences, the connection is refused with -1 and
        // nothing below runs.
        boolean isServerOpen = ShareprefenceTool.getInstance().getBooleanShareprefence("HL_SERVER_START", mContext, false);
        if (!isServerOpen) {
            return -1;
        }

        // isPlayLastSong defaults to true. When it is set and the play state is 3, the code onStop
        // sends, a loaded track is stopped and the playlist cleared.
        boolean isPlayLastSong = ShareprefenceTool.getInstance().getBooleanShareprefence(NameString.isPlayLastSong, mContext, true);
        if (isPlayLastSong && JNIManager.getPlayState() == 3) {
            if (SmartPlayer.getInstance().getCurrentPlayingAudioInfo() != null) {
                SmartPlayer.getInstance().setStopAndPlaylistNull();
            }
        }

        // From here on haveClien returns true, and BLE is told a server connection exists.
        IS_SERVER_CONNNECTED = 1;
        BleServer.setServerConnected(true);
        // 状态发送广播
        registerWifiReceiver(mContext);
        registerVolumeReceiver(mContext);
        // A fresh listener is made on each connect, and disconnect removes and clears it.
        stateListener = new PlayStateListener();
        SmartPlayer.getInstance().addOnPlayerStateListener(stateListener);
        Intent intent = new Intent();
        intent.setAction(HL_SERVER_CONNECT);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // Heartbeat watching opens only when Util.checkIsEnableHeartbeatCheck() holds, while
        // disconnect closes the heartbeat connection in every case.
        if (Util.checkIsEnableHeartbeatCheck()) {
            HeartbeatServer.getInstance().openHeartbeatListener();
        }
        return 0;
    }

    public static int disconnect(int event) {
        LogPlus.i(TAG, "HiByLink server disconnect. errorCode:" + event);
        // Teardown mirrors connect: heartbeat, flag, BLE state and progress loop first, then
        // receivers and listener, then the broadcast.
        HeartbeatServer.getInstance().closeHeartbeatConnection();
        IS_SERVER_CONNNECTED = 0;
        BleServer.setServerConnected(false);
        NotifyProgressHelper.getInstance().stopNotifyLoop();
        // 状态发送广播
        if (wifiReceiver != null) {
            // Unregistering can throw if the receiver is not registered on this context. The error
            // is only logged, and the field is cleared anyway, so a later connect registers a new
            // receiver.
            try {
                mContext.unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wifiReceiver = null;
        }
        if (volReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(volReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            volReceiver = null;
        }
        if (stateListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(stateListener);
            stateListener = null;
        }
        Intent intent = new Intent();
        intent.setAction(HL_SERVER_DISCONNECT);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // BaseService caches are cleared after the disconnect broadcast.
        BaseService.clearCache();
        return 0;
    }

    private static String getConfigs(String args) {
        return DeviceCfgService.getConfigs(args);
    }

    private static int setConfigs(String key, String value) {
        return DeviceCfgService.setConfigs(key, value);
    }

    public static int setProgress(long progress) {

        return MediaCtrlService.setProgress(progress);
    }

    private static void registerWifiReceiver(Context context) {
        // 监听是否连接到wifi
        IntentFilter intentFilter = new IntentFilter();
        // Both network-state and Wi-Fi-state changes reach WifiStateReceiver, which is built
        // around WifiServer.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver(WifiServer.getInstance());
        context.registerReceiver(wifiReceiver, intentFilter);
    }

    private static void registerVolumeReceiver(Context context) {
        // 监听音量变化
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VOLUME_CHANGEW);
        volReceiver = new VolumeReceiver();
        // Volume changes arrive as the local VOLUME_CHANGEW action, so this receiver sits on
        // LocalBroadcastManager and not on the context.
        LocalBroadcastManager.getInstance(context).registerReceiver(volReceiver, intentFilter);
    }

    private static File mTransferCacheFile;
    private static String mTransferCacheFilePath;
    /**
     * Holds every chunk received since the last setFileInitCallback; it is public and is replaced
     * with a new array on each append.
     */
    public static byte[] byte_datas = new byte[0];
    /**
     * Expected total size from setFileInitCallback; data is written only once byte_datas reaches
     * it.
     */
    private static int mTransferCacheFileLength;

    public static int setFileInitCallback(String filePath, int datalength) {
        Log.i(TAG, "setFileInitCallback name:" + filePath + " - len:" + datalength);
        // With an empty path nothing is reset or created, yet 0 is still reported to the listener
        // and returned.
        if (!TextUtils.isEmpty(filePath)) {
            // The target path is taken out of the <url>...</> wrapper, and the buffer is reset for
            // the new transfer.
            mTransferCacheFilePath = getTransferPathInUUID(filePath);
            mTransferCacheFileLength = datalength;
            byte_datas = new byte[0];
            mTransferCacheFile = new File(mTransferCacheFilePath);
            // The file object is cleared on refusal, so later data callbacks return -1 instead of
            // writing.
            if (!isInStorage(mTransferCacheFile)) {
                Log.e(TAG, "refused a transfer outside the storage: " + mTransferCacheFilePath);
                mTransferCacheFile = null;
                notifyOnSendFileInit(-1, filePath, datalength);
                return -1;
            }
            // An existing file is deleted and recreated, so the data appended later starts on an
            // empty file.
            if (mTransferCacheFile.exists()) {
                mTransferCacheFile.delete();
            }
            try {
                mTransferCacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                notifyOnSendFileInit(-1, filePath, datalength);
                return -1;
            }
        }
        notifyOnSendFileInit(0, filePath, datalength);
        return 0;
    }

    public static int setFileDataCallback(byte[] data, int len) {
        int status = 0;
        // Locks on the singleton, so concurrent data callbacks append to the buffer one at a time.
        synchronized (getInstance()) {
            byte_datas = appendDatas(byte_datas, data, len);
            Log.i(TAG, "setFileDataCallback byte_datas:" + byte_datas + " - file length:" + mTransferCacheFileLength);
            if (mTransferCacheFile == null) {
                status = -1;
            } else if (byte_datas.length >= mTransferCacheFileLength && byte_datas.length > 0) {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(mTransferCacheFile, true);
                    fileOutputStream.write(byte_datas);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure returns -1 to the caller and to the listener.
                    status = -1;
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        // The listener gets the size of this chunk, not the running total.
        notifyOnSendFileDatas(status, len);
        return status;
    }

    /** True when the file lies inside one of the storage roots that the link server lists. */
    private static boolean isInStorage(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, so a path such as root/../x is
            // checked where it really points.
            String path = file.getCanonicalPath();
            for (File root : StorageUtils.initSDcardList(InitUtil.getApplicationContext())) {
                // Requiring the separator means the root itself does not match, nor does a sibling
                // sharing its prefix: with root "/storage/a", "/storage/a/m.flac" passes and
                // "/storage/ab/m.flac" fails.
                if (path.startsWith(root.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Any IOException while resolving paths counts as outside storage.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a new array of data1 followed by the first copyLen bytes of data2; a copyLen larger
     * than data2.length makes arraycopy throw.
     */
    private static byte[] appendDatas(byte[] data1, byte[] data2, int copyLen) {
        byte[] data3 = new byte[data1.length + copyLen];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, copyLen);
        return data3;
    }

    public static String getTransferPathInUUID(String uuid) {
        Log.w(TAG, "getTransferPathInUUID:uuid：  " + uuid);
        // The path lies between the first "<url>" and the last "</>", so "x<url>/s/a.mp3</>" gives
        // "/s/a.mp3"; if either marker is missing, the input comes back unchanged.
        int startLen = "<url>".length();
        int startIndex = uuid.indexOf("<url>");
        int endIndex = uuid.lastIndexOf("</>");
        if (startIndex >= 0 && endIndex >= 0) {
            Log.w(TAG, "getTransferPathInUUID: substring" + uuid.substring(startIndex + startLen, endIndex));
            return uuid.substring(startIndex + startLen, uuid.lastIndexOf("</>"));
        } else {
            Log.e(TAG, "get transfer path in uuid error, uuid: " + uuid);
            return uuid;
        }
    }

    public static String getPlayingCoverPath(String trackPath) {
        // Replaces the text after the last dot with ".png", so "/m/a.flac" gives "/m/a.png".
        return trackPath.substring(0, trackPath.lastIndexOf(".")) + ".png";
    }

    public static int startScanMusic(String path) {
        // The listener hears of the scan before ScanCtrlService starts it.
        if (onScanListener != null)
            onScanListener.onScanStart();
        return ScanCtrlService.startScanMusic(path);
    }

    public static String setScanMusic(boolean scan) {
        return ScanCtrlService.setScanMusic(scan);
    }

    public static int stopScanMusic(String path) {
        return ScanCtrlService.stopScanMusic(path);
    }

    public static void setPlaylistName(String tag, PlayableMedia media) {
        // Playlist items are checked first. Owner names "FavouriteList" and "|.RecentlyPlaylist.|"
        // get their own prefixes, any other non-empty owner gets the user-list prefix, and an
        // empty owner leaves the stored name unchanged.
        if (media instanceof PlaylistItem) {
            if (!TextUtils.isEmpty(((MediaInfoBase) media).ownerName())) {
                if ("FavouriteList".equals(((MediaInfoBase) media).ownerName())) {
                    serverCurPlaylistName = "1#1@[08]" + ((MediaInfoBase) media).ownerName(); //喜爱列表
                } else if ("|.RecentlyPlaylist.|".equals(((MediaInfoBase) media).ownerName())) {
                    serverCurPlaylistName = "1#1@[09]" + ((MediaInfoBase) media).ownerName();//最近播放
                } else {
                    serverCurPlaylistName = "2#1@[02]" + ((MediaInfoBase) media).ownerName();//用户播放列表
                }
            }
        } else if (media instanceof AudioInfo) {
            AudioInfo mAudioInfo = (AudioInfo) media;
            // For audio items, the album, artist or style is appended to the matching tag, so tag
            // "2#1@[05]" with album "X" gives "2#1@[05]X"; any other tag is stored alone. Other
            // media types change nothing.
            if ("2#1@[05]".equals(tag)) {
                serverCurPlaylistName = tag + mAudioInfo.album();
            } else if ("2#1@[03]".equals(tag)) {
                serverCurPlaylistName = tag + mAudioInfo.artist();
            } else if ("2#1@[04]".equals(tag)) {
                serverCurPlaylistName = tag + mAudioInfo.style();
            } else {
                serverCurPlaylistName = tag;
            }
        }
    }

    public static String getModelNumber() {
        String blueToothName = Util.getCurrentBluetoothName();
        // The Bluetooth name is preferred, and a null or empty name falls back to Build.MODEL.
        if (TextUtils.isEmpty(blueToothName)) {
            return android.os.Build.MODEL;
        }
        return blueToothName;
    }

}
