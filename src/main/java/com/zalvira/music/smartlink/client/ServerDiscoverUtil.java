/*
 * Discovers servers in a fixed sequence of stages and reports each find to one client
 * ScanServerCallback: Wi-Fi UDP beacons first, then classic Bluetooth, then Bluetooth LE. A
 * singleton holds the host activity, its RxPermissions and the current stage threads. startScanAll
 * resets scanIndex, and startNextScan starts each stage with a wrapper callback whose onFail or
 * onFinish calls startNextScan again; the chain ends with onFinish(0). setActivity must come
 * first, because the Bluetooth stages request permissions through it. When Bluetooth or location
 * is off, a stage opens a system prompt, and the activity must pass its results to the three
 * result handlers so discovery resumes.
 */
package com.zalvira.music.smartlink.client;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;

import com.zalvira.music.smartlink.client.ble.UuidList;
import com.zalvira.music.smartlink.hl.SmartHL;
import com.zalvira.music.smartlink.source.Address;
import com.zalvira.music.smartlink.tools.ScanRecordUtil;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDiscoverUtil {
    /**
     * Log tag used by every log call in this class and its inner threads.
     */
    public static final String TAG = "ServerDiscoverUtil";

    /**
     * The single shared instance; volatile, so the unsynchronized read in getInstance sees a fully
     * built object.
     */
    private volatile static ServerDiscoverUtil mInstance;

    /**
     * Time of the last Bluetooth or BLE enable request, shared by turnOnBluetooth and turnOnBle; a
     * request within 5000 ms of it is dropped. For example, a classic request at 10000 ms blocks a
     * BLE request at 13000 ms, since 3000 < 5000.
     */
    private static long mLastRequestTime = 0;
    // The system result of a Bluetooth request carries no extras: the request type is kept here.
    private static int mRequestActionType = ServerDiscoverUtil.ACTION_TYPE_SCAN;

    /**
     * Search threads of the current chain; reset cancels and clears them, and the activity-result
     * handlers reach the BT and BLE ones to resume discovery.
     */
    private SearchWifiThread mSearchWifiThread;
    private SearchBtThread mSearchBtThread;
    private SearchBleThread mSearchBleThread;

    /**
     * Client callback of the current scan. The wrapper callbacks forward discoveries to it only
     * while it is non-null, so clearing it in reset or stopScan silences threads that are still
     * running.
     */
    private ScanServerCallback mScanCallBack;
    /**
     * Host activity: the threads use it as their context, permission requests and enable prompts
     * start from it, and isValid judges the singleton by it.
     */
    private Activity mActivity;
    /**
     * Receives the outcome of enable requests made with ACTION_TYPE_CONNECT.
     */
    private DeviceOnCallback mDeviceOnCallBack;

    /**
     * Built in init from the activity. The BT and BLE stages and onBleActivityResult request
     * permissions through it, so setActivity must succeed before a Bluetooth stage runs.
     */
    private RxPermissions mRxPermissions;

    /**
     * Request codes passed to startActivityForResult; each result handler acts only on its own
     * code.
     */
    public static final int REQUEST_CODE_BLUETOOTH_ON   = 0x521;
    public static final int REQUEST_CODE_BLE_ON         = 0x522;

    public static final int REQUEST_CODE_GPS_ON         =  0x523;
    /**
     * Length in ms of one classic or LE discovery window; both startDiscovery methods schedule
     * their stop after it.
     */
    public static long SCAN_PERIOD_BT = 12000;
    /**
     * Total time budget in ms of the Wi-Fi stage, split across repeated scanWifiServer calls.
     */
    public static long SCAN_PERIOD = 5000;

    /** Multicast group of the Wi-Fi beacon; a setting, so a run can point it elsewhere. */
    public static String MulticastIp = "239.0.0.5";
    /**
     * Port the multicast socket binds to; ApPort is the port the broadcast listener binds to.
     */
    public static final int Port = 4001;//端口号
    public static final int ApPort = 4003;

    /**
     * Discoverable time in seconds asked for in the Bluetooth request. The system returns the same
     * number as the result code when the user accepts, so the result handlers compare resultCode
     * with it.
     */
    private static final int BLUETOOTH_DISCOVERABLE_DURATION = 250;

    /**
     * Told just before and right after each Bluetooth permission request.
     */
    private OnBtPermissionListener onBtPermissionListener;


    /**
     * Stage numbers compared with scanIndex in startNextScan, in run order: Wi-Fi, classic
     * Bluetooth, LE.
     */
    public static int SCAN_WIFI = 1;
    public static int SCAN_BT = 2;
    public static int SCAN_BLE = 3;

    /**
     * Extra key and values that tell a result handler whether an enable request was for scanning
     * or for connecting.
     */
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final int ACTION_TYPE_SCAN    = 1;
    public static final int ACTION_TYPE_CONNECT = 2;
    /**
     * Stage of the running chain; 0 before the first stage, and any value past SCAN_BLE ends the
     * chain.
     */
    private int scanIndex = 0;


    /**
     * Parses a raw beacon payload with SmartHL; null means the bytes were not recognised.
     */
    private static Address checkWifiAddress(byte[] datas){
        return SmartHL.checkAddress(datas);
    }


    /**
     * Returns the singleton, building it on first use. An instance whose activity is gone also
     * enters the lock, but only a null reference is replaced, so that instance is returned as is
     * and needs setActivity before it can scan.
     */
    public static ServerDiscoverUtil getInstance() {
        if(mInstance == null || !mInstance.isValid()){
            synchronized (ServerDiscoverUtil.class) {
                if(mInstance == null){
                    mInstance = new ServerDiscoverUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ServerDiscoverUtil() {
    }

    private void init() {
        // RxPermissions attaches to the activity, so an activity that is finishing or destroyed,
        // or whose fragment manager is destroyed, is skipped and nothing changes.
        if(mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed() || mActivity.getFragmentManager().isDestroyed()){
            return;
        }
        // If RxPermissions cannot be built, the earlier instance (or null) stays and reset is not
        // run.
        try{
            mRxPermissions = new RxPermissions(mActivity);
        }catch (Throwable th){
            th.printStackTrace();
            Log.e(TAG, "ERROR->" + th.getMessage());
            return;
        }
        // Cancels any threads and drops the callback of a scan started under the previous
        // activity.
        reset();
    }

    /**
     * True when the platform is API 18 or later, a BluetoothManager exists and the device declares
     * BLE support; it does not check whether Bluetooth is on.
     */
    public static boolean isBleEnable(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        if (context == null) {
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            return false;
        }
        return true;
    }

    /**
     * True only when an adapter exists and is switched on.
     */
    public static boolean isBluetoothEnable(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * True when the device has a Bluetooth adapter, on or off.
     */
    public static boolean isBluetoothExist(Context context){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Counts location as on when either the GPS provider or the network provider is enabled.
     */
    public static boolean isGpsEnable(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isGpsProvider || isNetWorkProvider;
    }


    /**
     * Reads hotspot state through the hidden isWifiApEnabled method by reflection; any failure to
     * find or call it yields false.
     */
    public static boolean isWifiApEnabled(Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try {
            Method method = wifimanager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when a Wi-Fi station link is up or the device is running a hotspot; the Wi-Fi stage
     * runs only if this holds.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean ret = wifiInfo != null && wifiInfo.isConnected();
        return ret || isWifiApEnabled(context);
    }


    /**
     * Copies length bytes starting at offset; Arrays.copyOfRange pads with zeros past the buffer
     * end and throws if offset exceeds the buffer length.
     */
    private static byte[] readDataLen(byte[] buffer,int offset,int length){
        byte[] data = Arrays.copyOfRange(buffer,offset,offset+length);
        return data;
    }



    /**
     * Waits for one UDP datagram on ApPort and turns it into an Address. A payload SmartHL rejects
     * is read as UTF-8 JSON. A packet that is neither makes the JSON parse throw, which is caught,
     * so the result is null. A timeout or socket error also gives null.
     */
    public static Address getAddressThrowBroadcast(long outtime){
        Address address = null;

        DatagramSocket ds = null;

        try{
            byte[] buf = new byte[1024];

            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            // Created unbound so SO_REUSEADDR can be set before bind; the option only takes effect
            // if set first.
            ds = new DatagramSocket(null);
            ds.setReuseAddress(true);
            // The timeout applies to each receive call, so outtime bounds the wait for any one
            // packet.
            ds.setSoTimeout((int) outtime);
            // Binding the wildcard address on ApPort receives datagrams sent to that port on any
            // interface.
            ds.bind(new InetSocketAddress(ApPort));
            // Empty datagrams are skipped and the wait starts again. The first non-empty one ends
            // the loop, whether or not it parsed.
            while(true){
                ds.receive(dp);
                byte[] receviedata = Arrays.copyOfRange(buf,0,dp.getLength());
                if(dp.getLength()>0){
                    address = checkWifiAddress(receviedata);
                    if(address == null){
                        int len = dp.getLength();
                        // Decodes from buf with the received length, so these are the same bytes
                        // as receviedata.
                        String datas = new String(buf,0,len,Charset.forName("UTF-8"));

                        Log.d(TAG,"scanWifiServer: datas: "+datas);
                        address = jsonToAdress(datas);

                    }
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();

        }finally{
            if(ds != null){
                ds.close();
            }
        }
        return address;
    }

    /**
     * Builds an Address from the JSON keys type, address and name; a missing key or a non-integer
     * type throws JSONException.
     */
    private static Address jsonToAdress(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int type = object.getInt("type");
        String address = object.getString("address");
        String name = object.getString("name");
        Address addressModel = new Address(type,address,name);
        return addressModel;
    }

    /**
     * Joins the multicast group on Port and returns the Address from the first non-empty packet.
     * It returns null on timeout, on error or for an unrecognised payload; unlike the broadcast
     * path, it has no JSON fallback.
     */
    @SuppressWarnings("resource")
    public static Address getAddressThowMulticast(long detectTime){
        Address address = null;
        MulticastSocket multicastSocket = null;
        try{
            //组播地址
            InetAddress inetAddress = InetAddress.getByName(MulticastIp);
            //UDP最大长度，为65535字节
            DatagramPacket datagramPacket = new DatagramPacket(new byte[1024], 1024);
            //初始化组播包套接 必须绑定一个端口
            multicastSocket = new MulticastSocket(Port);
            //加入
            multicastSocket.joinGroup(inetAddress);
            //设置超时
            multicastSocket.setSoTimeout((int) detectTime);
            byte[] receiveByte;
            while (true) {
                //接收
                multicastSocket.receive(datagramPacket);
                // Only the received bytes are passed on, not the whole 1024-byte buffer.
                receiveByte = Arrays.copyOfRange(datagramPacket.getData(), 0, datagramPacket.getLength());
                if (datagramPacket.getLength() > 0) {
                    address = checkWifiAddress(receiveByte);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(multicastSocket != null){
                multicastSocket.close();
            }
        }
        return address;
    }

    /**
     * Tries multicast first and falls back to the broadcast listener only when it yields nothing,
     * so one call can block for up to twice detectTime.
     */
    public static Address scanWifiServer(long detectTime,Context context){
        Address address = getAddressThowMulticast(detectTime);
        if(address==null){
            address = getAddressThrowBroadcast(detectTime);
        }
        return address;
    }

    /**
     * 检测WIFI以及其他设备
     * @param callback 回调接口，用于返回检测到了的设备
     */
    public void startScanAll(ScanServerCallback callback) {

        // A running chain is stopped first; stopScan sends onCancel to the old callback before
        // this one is stored.
        if (checkIsScanning()) {
            stopScan();
        }
        mScanCallBack = callback;
        if (mScanCallBack != null)
            mScanCallBack.onStart();
        // Restarting from 0 makes startNextScan begin with the Wi-Fi stage.
        scanIndex = 0;
        startNextScan();
    }

    /**
     * Moves the chain one stage on. Each stage's wrapper callback calls this on onFail or
     * onFinish, so the stages run Wi-Fi, classic, LE, then onFinish(0) and reset. For example,
     * without Wi-Fi, scanIndex becomes 1, the stage sends onFail(2), scanIndex becomes 2, and
     * classic Bluetooth runs.
     */
    private void startNextScan() {

        scanIndex ++;

        if (scanIndex == SCAN_WIFI) {//首先检测wifi
            startWifiThread();
        } else if (scanIndex == SCAN_BT) {//扫描传统蓝牙
               startBtThread();
        } else if (scanIndex == SCAN_BLE) {//扫描低功耗蓝牙
                startBleThread();
        } else {//已经检测了有蓝牙和wifi
            // Type 0 marks the end of the whole chain, unlike the per-stage types 2, 1 and 8.
            if (mScanCallBack != null)
                mScanCallBack.onFinish(0);
            reset();
        }
    }

    /**
     * 搜寻Wifi
     *
     */
    public class SearchWifiThread extends Thread {
        private Context context;
        private ScanServerCallback callback;
        /**
         * Set by cancelThread and checked between scanWifiServer calls, so a cancel takes effect
         * only after the current blocking receive returns.
         */
        private boolean isCancel = false;
        /**
         * True only while the scan loop runs; checkIsScanning reads it.
         */
        public boolean mIsScanning = false;

        public SearchWifiThread(Context context, ScanServerCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public void cancelThread() {
            isCancel = true;
        }

        public boolean isScanning() {
            return mIsScanning;
        }

        @Override
        public void run() {
            if (context == null) {
                Log.d(TAG, "###context is null");
                return;
            }
            // With no Wi-Fi link or hotspot, onFail(2) moves the chain to classic Bluetooth
            // without ever setting mIsScanning.
            if (!isWifiConnected(context)) {
                if (callback != null) {
                    callback.onFail(2);
                }
                return;
            }
            mIsScanning = true;
            // Sum of the time spent in scanWifiServer calls so far; each call gets what is left of
            // SCAN_PERIOD. With 5000 ms, a multicast reply after 1200 ms leaves 3800 ms for the
            // next call. The loop condition keeps the remainder above zero, so the socket timeout
            // is never 0, which would mean waiting forever.
            long totalTimer = 0;
            do {
                long temp = System.currentTimeMillis();
                // SCAN_PERIOD is read on each pass, so changing the static field affects a scan
                // already running.
                Address address = scanWifiServer(SCAN_PERIOD - totalTimer, context);
                // A cancel during the call drops any address it found and reports onCancel
                // instead.
                if (isCancel) {
                    if (callback != null)
                        callback.onCancel();
                    break;
                }
                // Each call returns at most one Address and nothing is deduplicated, so the same
                // server can be reported several times in one stage.
                if (address != null) {
                    if (callback != null)
                        callback.onDiscover(address);
                }

                // A single call can run past the budget when multicast and broadcast both wait
                // their full timeout; this ends the loop at once.
                long duration = System.currentTimeMillis() - temp;

                totalTimer+=duration;

            } while (totalTimer < SCAN_PERIOD && !isCancel);

            mIsScanning = false;
            // Only an uncancelled run reports onFinish(2); cancelThread runs first, so later
            // checks treat the thread as over.
            if (!isCancel && callback != null) {
                cancelThread();
                callback.onFinish(2);
            }
        }
    }

    /**
     * 搜寻传统蓝牙设备
     *

     */
    public class SearchBtThread extends Thread {
        private Context context;
        private ScanServerCallback callback;
        private boolean isCancel = false;
        private boolean mIsScanning = false;
        private BluetoothAdapter mBluetoothAdapter;

        private BluetoothReceiver mBluetoothReceiver;


        /**
         * Registers the receiver as soon as the thread object is built, before run. It stays
         * registered until cancelThread, which reset, startBtThread or the end of the discovery
         * window calls.
         */
        public SearchBtThread(Context context, ScanServerCallback callback) {
            this.context = context;
            this.callback = callback;
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            this.context.registerReceiver(mBluetoothReceiver = new BluetoothReceiver(), filter);
            mIsScanning = false;
        }


        public class BluetoothReceiver extends BroadcastReceiver {
            private BluetoothReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Of the four registered actions, only ACTION_FOUND is acted on; each found device
                // is reported with the bound flag false.
                if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    checkBtAddress(device,false);
                }
            }
        }

        /**
         * Marks the search cancelled and unregisters the receiver once; an error from
         * unregistering is ignored.
         */
        public void cancelThread() {
            try {
                isCancel = true;
                if (mBluetoothReceiver != null){
                    context.unregisterReceiver(mBluetoothReceiver);
                    mBluetoothReceiver = null;
                }
            } catch (Exception e) {
            }
        }

        public boolean isScanning() {
            return mIsScanning;
        }

        /**
         * Wraps a device as a type 1 Address, with "Unknown" and an empty string as the defaults
         * for name and address. The BluetoothDevice is attached only for devices that report
         * DEVICE_TYPE_CLASSIC. After a cancel, the device is not reported and onCancel goes to the
         * callback instead.
         */
        private void checkBtAddress(BluetoothDevice device, boolean mIsBoundListDevice){
            final Address address = new Address();

            boolean  isIdHuaweiGattClassic = false;

            if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                isIdHuaweiGattClassic = true;
            }

            address.setType(1);
            address.setName(device.getName() != null ? device.getName() : "Unknown");
            address.setAddress(device.getAddress() != null ? device.getAddress() : "");
            address.setmIsBoundListDevice(mIsBoundListDevice);
            if(isIdHuaweiGattClassic){
                address.setBluetoothDevice(device);
            }

            if (!isCancel) {
                if (callback != null)
                    callback.onDiscover(address);
            } else {
                if (callback != null)
                    callback.onCancel();
            }

        }

        /**
         * With true, it reports bonded devices first, flagged as bound, then starts adapter
         * discovery, whose finds arrive through the receiver. With false, it ends discovery and,
         * unless cancelled, reports onFinish(1), which moves the chain on to LE.
         */
        private void scanBtDevice(boolean enable){
            if(enable){
                mIsScanning = true;
                // Bonded devices are reported whether or not they are in range.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // If there are paired devices
                if (pairedDevices.size() > 0) {
                    // Loop through paired devices
                    for (BluetoothDevice device : pairedDevices) {
                        checkBtAddress(device,true);
                    }
                }
                mBluetoothAdapter.startDiscovery();

            }else {
                mBluetoothAdapter.cancelDiscovery();

                mIsScanning = false;
                if (!isCancel && callback != null) {
                    // Cancelling before onFinish unregisters the receiver, so no find arrives
                    // after the stage ends.
                    cancelThread();
                    callback.onFinish(1);
                }
            }
        }



        @Override
        public void run() {
            // With no adapter, onFail(1) moves the chain on to LE.
            if(!isBluetoothExist(mActivity)){
                if (callback != null) {
                    callback.onFail(1);
                }
                return;
            }
            if(onBtPermissionListener !=null){
                onBtPermissionListener.onRequestBtPermissionBefore();
            }

            // RxPermissions emits true only if all three permissions are granted; the rest of the
            // stage runs in this consumer once the answer arrives.
            mRxPermissions.request(new String[]{Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN}).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean isGranted) throws Exception {

                    // Told of completion before the result is acted on, whether or not it was
                    // granted.
                    if(onBtPermissionListener !=null){
                        onBtPermissionListener.onRequestCompleted();
                    }

                    if (isGranted) {
                        if (!isBluetoothEnable()) {
                            // While the request is shown the chain waits on this step. If the user
                            // then turns Bluetooth on, onBluetoothActivityResult restarts discovery
                            // on this same thread. A suppressed request moves the chain to BLE.
                            long lastRequestTime = mLastRequestTime;
                            turnOnBluetooth(mActivity, ACTION_TYPE_SCAN);
                            // mLastRequestTime changes only when turnOnBluetooth actually starts
                            // the request, so comparing it with the saved value tells whether the
                            // prompt was shown.
                            if (mLastRequestTime == lastRequestTime && callback != null) {
                                callback.onFail(1);
                            }
                            //使用了外部discover type 。
                            // 使用内部的type reset 会将callback 置空
                            // ,不再回调onDiscover
                            return;
                        }
                        // With permission granted and Bluetooth already on, discovery starts right
                        // away.
                        startDiscovery();
                    } else {
                        // Oups permission denied
                        if (callback != null) {
                            callback.onFail(1);
                        }
                    }
                }
            });
        }

        /**
         * Starts one discovery window and schedules its end after SCAN_PERIOD_BT on a new Timer.
         * Called from run, or from onBluetoothActivityResult once the user turns Bluetooth on.
         */
        public void startDiscovery(){
            scanBtDevice(true);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scanBtDevice(false);
                }
            },SCAN_PERIOD_BT);
        }
    }

    /**
     * 搜寻低功耗蓝牙设备
     *
     */
    public class SearchBleThread extends Thread {
        private Context context;
        private ScanServerCallback callback;
        /**
         * Set by cancelThread; read in checkBleAddress and when the scan window closes.
         */
        private boolean isCancel = false;
        public boolean mIsScanning = false;
        private BluetoothAdapter mBluetoothAdapter;
        private BleScanCallBack mBleScanCallBack;
        /**
         * MAC addresses already seen in this scan window; cleared when a window starts.
         */
        public List<String> mList_BleDevices = new ArrayList<>();


        /**
         * Nothing is registered here; the LE scan starts only in startDiscovery.
         */
        public SearchBleThread(Context context, ScanServerCallback callback) {
            this.context = context;
            this.callback = callback;
            mBleScanCallBack = new BleScanCallBack();
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        }

        public class BleScanCallBack implements BluetoothAdapter.LeScanCallback {
            private BleScanCallBack() {
            }

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                // Only the first advertisement from each address is examined. If it lacks the
                // service UUID, that device is ignored for the rest of the window.
                if(!mList_BleDevices.contains(device.getAddress())){
                    mList_BleDevices.add(device.getAddress());
                }else {
                    return;
                }

                // Service UUIDs parsed from the raw advertisement; a device is reported only if
                // one of them equals UuidList.BLE_SERVICE.
                List<ParcelUuid>list = ScanRecordUtil.parseFromBytes(scanRecord).getServiceUuids();

                boolean  isIdHuaweiGattClassic = false;


                // A record without service UUIDs gives null, and the device is skipped.
                if(list != null){
                    for(int i = 0;i<list.size();i++){
                        ParcelUuid uuid = list.get(i);
                        if(uuid.getUuid().equals(UuidList.BLE_SERVICE)){
                                isIdHuaweiGattClassic = true;
                            break;
                        }
                    }
                }

                Log.i(TAG, " onLeScan  " + device.getAddress() + " - " +  Arrays.toString(scanRecord));

                if (isIdHuaweiGattClassic) {

                    checkBleAddress(device);
                    Log.i(TAG, " onLeScan  " + device.getAddress() + " is HiByLink Device  deviceType:" + device.getType());

                }


            }
        }

        /**
         * With true, it clears the seen list and starts the LE scan. With false, it stops the scan
         * and, unless cancelled, marks the thread cancelled and reports onFinish(8), after which
         * the chain ends.
         */
        private void scanBleDevice(boolean enable){
            if(enable){
                mIsScanning = true;
                mList_BleDevices.clear();
                mBluetoothAdapter.startLeScan(mBleScanCallBack);
            }else {
                mIsScanning = false;
                mBluetoothAdapter.stopLeScan(mBleScanCallBack);
                if (!isCancel && callback != null) {
                    cancelThread();
                    callback.onFinish(8);
                }
            }
        }

        private void checkBleAddress(BluetoothDevice device){
            final Address address = new Address();
            // Type 8 marks an LE device; the BluetoothDevice is always attached here, unlike
            // classic results.
            address.setType(8);
            address.setName(device.getName() != null ? device.getName() : "Unknown");
            address.setAddress(device.getAddress() != null ? device.getAddress() : "");
            address.setBluetoothDevice(device);
            Log.e(TAG,"type: "+address.getType() + ", address: "+address.getAddress()+", Name : "+address.getName());

            if (!isCancel) {
                if (callback != null)
                    callback.onDiscover(address);
            } else {
                if (callback != null)
                    callback.onCancel();
            }

        }

        public void cancelThread() {
            isCancel = true;
        }

        public boolean isScanning() {
            return mIsScanning;
        }

        @Override
        public void run() {
            // With no LE support, onFail(8) ends the chain through startNextScan.
            if(!isBleEnable(context)){
                if (callback != null) {
                    callback.onFail(8);
                }
                return;
            }
            // Runtime permissions exist from API 23; older versions go straight to the Bluetooth
            // check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(onBtPermissionListener !=null){
                    onBtPermissionListener.onRequestBtPermissionBefore();
                }

                mRxPermissions.request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean isGranted) throws Exception {

                        if(onBtPermissionListener != null){
                            onBtPermissionListener.onRequestCompleted();
                        }

                        if (isGranted) {
                            if (!isBluetoothEnable()) {
                                // onFail(8) is sent before the enable request, so the chain has
                                // already passed the LE stage and reset by the time the user
                                // answers.
                                if (callback != null) {
                                    callback.onFail(8);
                                }
                                // context here is the activity passed by startBleThread, which the
                                // cast in turnOnBle requires.
                                turnOnBle(context, ACTION_TYPE_SCAN);
                                //使用了外部discover type 。
                                // 使用内部的type reset 会将callback 置空
                                // ,不再回调onDiscover
                                return;
                            }
                            // Without location enabled the scan is not started. The chain waits on
                            // this step, and onGpsActivityResult resumes discovery on this thread.
                            if (!isGpsEnable(context)) {
                                turnOnGps(mActivity);
                                return;//TODO 这个时候应该返回，等待定位设置页面返回后继续搜寻
                            }
                            startDiscovery();
                        } else {
                            // Oups permission denied
                            if (callback != null) {
                                callback.onFail(8);
                            }
                        }
                    }
                });
            }else {
                // Same order as on newer versions: the failure is reported first, then the enable
                // request is made without waiting.
                if (!isBluetoothEnable()) {
                    if (callback != null) {
                        callback.onFail(8);
                    }
                    turnOnBle(context, ACTION_TYPE_SCAN);
                    return;//TODO 这个时候应该返回，因为回调finish开始了下一轮的搜寻
                }
                startDiscovery();
            }

        }

        /**
         * Starts one LE scan window and stops it after SCAN_PERIOD_BT, the same length as a
         * classic window.
         */
        public void startDiscovery(){
            scanBleDevice(true);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    scanBleDevice(false);
                }
            },SCAN_PERIOD_BT);
        }
    }

    /**
     * 开启Wifi线程
     */
    public void startWifiThread() {
        // Nothing starts without a client callback, so a chain whose callback was cleared by reset
        // or stopScan stops here.
        if (mScanCallBack == null)
            return;
        // The wrapper callback turns stage results into chain steps: onFail and onFinish advance,
        // discoveries go to the client, and onStart and onCancel are ignored.
        mSearchWifiThread = new SearchWifiThread(mActivity, new ScanServerCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onFail(int type) {
                // A failure of the Wi-Fi stage (type 2) is not passed to the client; the chain
                // just moves on.
                startNextScan();
            }

            @Override
            public void onDiscover(Address address) {
                if (mScanCallBack != null)
                    mScanCallBack.onDiscover(address);
            }

            @Override
            public void onFinish(int type) {
                // After Wi-Fi, the chain moves on only while the activity is alive, because the
                // Bluetooth stages need it for prompts and permissions.
                if(mActivity != null && !mActivity.isFinishing()){
                    startNextScan();
                }else {
                    Log.i(TAG,"ScanWifiThread onFinish, startNextScan error, activity is finished!");
                }
            }

            @Override
            public void onCancel() { }
        });
        mSearchWifiThread.start();
    }

    public void startBtThread() {
        if (mScanCallBack == null)
            return;
        // Cancelling the old classic thread unregisters its receiver before a new one is
        // registered.
        if (mSearchBtThread != null)
            mSearchBtThread.cancelThread();
        // This callback's onFinish(1) arrives from the Timer thread when the discovery window
        // ends.
        mSearchBtThread = new SearchBtThread(mActivity, new ScanServerCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onFail(int type) {
                startNextScan();
            }

            @Override
            public void onDiscover(Address address) {
                if (mScanCallBack != null)
                mScanCallBack.onDiscover(address);
            }

            @Override
            public void onFinish(int type) {
                startNextScan();
            }

            @Override
            public void onCancel() { }
        });
        mSearchBtThread.start();
    }

    public void startBleThread() {
        if (mScanCallBack == null)
            return;
        // As with the other stages, its onFinish(8) advances scanIndex past SCAN_BLE, which ends
        // the chain.
        mSearchBleThread = new SearchBleThread(mActivity, new ScanServerCallback() {
            @Override
            public void onStart() { }

            @Override
            public void onFail(int type) {
                startNextScan();
            }

            @Override
            public void onDiscover(Address address) {
                if (mScanCallBack != null)
                mScanCallBack.onDiscover(address);
            }

            @Override
            public void onFinish(int type) {
                startNextScan();
            }

            @Override
            public void onCancel() { }
        });
        mSearchBleThread.start();
    }

    /**
     * 启动蓝牙图标状态
     *
     */
    public static void turnOnBluetooth(Context context, int actionType) {
        // With no adapter, it returns without asking and without touching the throttle time.
        if(!isBluetoothExist(context)){
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Requests within 5000 ms of the last one are dropped; callers detect this by watching
        // mLastRequestTime.
        if(currentTimeMillis - mLastRequestTime < 5000){
                return;
        }
        mLastRequestTime = currentTimeMillis;
        mRequestActionType = actionType;
        // The context must be an Activity, because the request is started through a cast to call
        // startActivityForResult.
        Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // setAction replaces the action given to the constructor, so the request sent is the
        // discoverable one; Android turns Bluetooth on when the user accepts it.
        requestBluetooth.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // 设置蓝牙可见性
        requestBluetooth.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BLUETOOTH_DISCOVERABLE_DURATION);
        // The extra rides on the request; the result handlers fall back to mRequestActionType when
        // the result lacks it.
        requestBluetooth.putExtra(ACTION_TYPE, actionType);
        ((Activity) context).startActivityForResult(requestBluetooth, REQUEST_CODE_BLUETOOTH_ON);
    }

    /**
     * 启动蓝牙图标状态
     *
     */
    public static void turnOnBle(Context context, int actionType) {
        // Same as turnOnBluetooth, except the result returns under REQUEST_CODE_BLE_ON. It shares
        // the same throttle time, so a classic request also blocks an LE one for 5000 ms.
        Log.d(TAG, "turnOnBle: ***********: "+!isBluetoothExist(context));
        if(!isBluetoothExist(context)){
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis - mLastRequestTime < 5000){
            return;
        }
        mLastRequestTime = currentTimeMillis;
        mRequestActionType = actionType;
        Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        requestBluetooth.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // 设置蓝牙可见性
        requestBluetooth.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BLUETOOTH_DISCOVERABLE_DURATION);
        requestBluetooth.putExtra(ACTION_TYPE,actionType);
        ((Activity) context).startActivityForResult(requestBluetooth, REQUEST_CODE_BLE_ON);
    }

    /**
     * 启动定位
     *
     */
    public static void turnOnGps(Context context) {
        // Opens the location settings page; the context must be an Activity, and the result
        // returns under REQUEST_CODE_GPS_ON.
        Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(mIntent, REQUEST_CODE_GPS_ON);
    }

    /**
     * Handles results of turnOnBluetooth and returns true only when the user accepted. For a scan
     * request, acceptance resumes the classic thread's discovery, and refusal calls stopScan,
     * which reports onCancel and ends the chain. For a connect request, the outcome goes to the
     * DeviceOnCallback.
     */
    public boolean onBluetoothActivityResult(int requestCode, int resultCode, Intent data) {
        //Bluetooth ON
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {

            int type = mRequestActionType;
            if(data != null) {
                // The system's result Intent normally lacks the extra: the type of the request
                // kept in mRequestActionType applies then.
                type = data.getIntExtra(ACTION_TYPE, mRequestActionType);
            }
            // The discoverable request succeeds with the granted duration as its result code; any
            // other code, including RESULT_CANCELED, is a refusal.
            if (resultCode == BLUETOOTH_DISCOVERABLE_DURATION) {//蓝牙已打开，开启搜寻蓝牙线程
                if(type == ACTION_TYPE_SCAN){
                    if (mSearchBtThread != null) {
                        mSearchBtThread.startDiscovery();
                    }
                }else if(type == ACTION_TYPE_CONNECT){
                    if(mDeviceOnCallBack != null){
                        mDeviceOnCallBack.callback(true);
                    }
                }
                return true;
            } else {
                //等于result_cancel也会返回来这里
                if(type == ACTION_TYPE_SCAN){
                    // stopScan runs only when a client callback exists; without one, the refusal
                    // is ignored.
                    if (mScanCallBack != null) {
                        stopScan();
                    }
                }else if(type == ACTION_TYPE_CONNECT){
                    if(mDeviceOnCallBack != null) {
                        mDeviceOnCallBack.callback(false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 蓝牙图标开启状态结果回调
     *
     * @param requestCode
     * @param resultCode
     * @return
     */
    public boolean onBleActivityResult(int requestCode, int resultCode, Intent data) {
        //Bluetooth ON
        if (requestCode == REQUEST_CODE_BLE_ON) {
            // Same type fallback as onBluetoothActivityResult.
            int type = mRequestActionType;
            if(data != null) {
                type = data.getIntExtra(ACTION_TYPE, mRequestActionType);
            }
            // For a scan, acceptance resumes the LE thread if it still exists. Refusal reports
            // only onCancel to the client, without stopScan, so the threads are left as they are.
            if (resultCode == BLUETOOTH_DISCOVERABLE_DURATION) {//蓝牙已打开，开启搜寻蓝牙线程
                if(type == ACTION_TYPE_SCAN){
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        {//小于6.0，无需动态请求权限
                            if (mSearchBleThread != null) {
                                mSearchBleThread.startDiscovery();
                            }
                        }
                    }else {//6.0及以上
                        // From API 23, permissions are requested again before the scan resumes.
                        if(onBtPermissionListener !=null){
                            onBtPermissionListener.onRequestBtPermissionBefore();
                        }

                        mRxPermissions.request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(@NonNull Boolean isGranted) throws Exception {

                                if(onBtPermissionListener != null){
                                    onBtPermissionListener.onRequestCompleted();
                                }

                                if (isGranted) {
                                    // If location is off, the client gets onFail(8) directly, not
                                    // through a stage wrapper, and the settings page opens;
                                    // onGpsActivityResult picks up from there.
                                    if (!isGpsEnable(mActivity)) {
                                        if (mScanCallBack != null) {
                                            mScanCallBack.onFail(8);
                                        }
                                        turnOnGps(mActivity);
                                    }else {
                                        if (mSearchBleThread != null) {
                                            mSearchBleThread.startDiscovery();
                                        }
                                    }

                                } else {
                                    // Oups permission denied
                                    if (mScanCallBack != null) {
                                        mScanCallBack.onFail(8);
                                    }
                                }
                            }
                        });

                    }

                }else if(type == ACTION_TYPE_CONNECT){
                    if(mDeviceOnCallBack != null){
                        mDeviceOnCallBack.callback(true);
                    }
                }

                // True is returned at once, even though on API 23 and later the scan resumes only
                // after the permission answer.
                return true;
            } else {
                //等于result_cancel也会返回来这里
                if(type == ACTION_TYPE_SCAN){
                    if (mScanCallBack != null) {
                        mScanCallBack.onCancel();
                    }
                }else if(type == ACTION_TYPE_CONNECT){
                    if(mDeviceOnCallBack != null) {
                        mDeviceOnCallBack.callback(false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 定位设置页面返回结果回调
     *
     * @return
     */
    public boolean onGpsActivityResult(int requestCode, int resultCode, Intent data) {
        //GPS ON
        if (requestCode == REQUEST_CODE_GPS_ON) {
            // 0 is Activity.RESULT_CANCELED; discovery resumes on that code, and any other code
            // reports onCancel to the client.
            if (resultCode == 0) {
                if (mSearchBleThread != null) {
                    mSearchBleThread.startDiscovery();
                }

                return true;
            } else {
                if (mScanCallBack != null) {
                    mScanCallBack.onCancel();
                }
            }
        }
        return false;
    }
    
    /**
     * True if any current stage thread says it is scanning; a Wi-Fi thread that has not yet passed
     * its connectivity check reports false.
     */
    public boolean checkIsScanning() {
        if (mSearchWifiThread != null) {
            if (mSearchWifiThread.isScanning())
                return true;
        }
        if (mSearchBtThread != null) {
            if (mSearchBtThread.isScanning())
                return true;
        }
        if (mSearchBleThread != null) {
            if (mSearchBleThread.isScanning())
                return true;
        }
        return false;
    }

    /**
     * Reports onCancel to the client before clearing it, then cancels every thread through reset.
     */
    public void stopScan() {
        if (mScanCallBack != null) {
            mScanCallBack.onCancel();
        }
        mScanCallBack = null;
        reset();
    }

    /**
     * 重置
     *
     */
    public void reset() {
        // Cancelled threads are released, not waited for. A Wi-Fi thread ends after its current
        // receive, and Timer callbacks still fire, but cancelled stages skip onFinish, so none of
        // them advances the chain.
        if (mSearchWifiThread != null) {
            mSearchWifiThread.cancelThread();
            mSearchWifiThread = null;
        }
        if (mSearchBtThread != null) {
            mSearchBtThread.cancelThread();
            mSearchBtThread = null;
        }
        if (mSearchBleThread != null) {
            mSearchBleThread.cancelThread();
            mSearchBleThread = null;
        }
        // With the client callback gone, any late discovery forwarded by a wrapper is dropped, and
        // startWifiThread and the other starters return without running.
        mScanCallBack = null;
        scanIndex = 0;
    }

    /**
     * 设备回调监听
     *
     */
    public interface ScanServerCallback {
        /**
         *开始搜寻设备
         */
        public void onStart();

        /**
         *搜寻设备失败失败
         * @param type  失败的原因
         */
        public void onFail(int type);

        /**
         * 发现设备
         * @param  address 发现设备的网络信息
         */
        public void onDiscover(Address address);
        /**
         * 搜寻结束
         * @param type 搜寻结束的原因
         */
        public void onFinish(int type);
        /**
         * 搜寻取消
         *
         */
        public void onCancel();
    }

    /**
     * Reports whether a Bluetooth enable request made with ACTION_TYPE_CONNECT was accepted (true)
     * or refused (false).
     */
    public interface DeviceOnCallback{
        void callback(boolean isReceive);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void registerDeviceOnCallBack(DeviceOnCallback callback){
        mDeviceOnCallBack = callback;
    }

    /**
     * A null or finishing activity is ignored, and the previous one is kept. Otherwise init
     * rebuilds RxPermissions and resets any running scan. Returns this for chaining after
     * getInstance.
     */
    public ServerDiscoverUtil setActivity(Activity activity){
        if(activity != null && !activity.isFinishing()){
            mActivity = activity;
            init();
        }
        return this;
    }

    public RxPermissions getRxPermissions(){
        return mRxPermissions;
    }

    /**
     * Drops the activity so isValid turns false; the next getInstance still returns this object,
     * which needs setActivity again.
     */
    public void invalidDatas(){
        mActivity = null;
    }

    /**
     * Valid while an activity is set and not finishing.
     */
    public boolean isValid(){
        return mActivity != null && !mActivity.isFinishing();
    }

    public void setOnBtPermissionListener(OnBtPermissionListener listener){
        onBtPermissionListener = listener;
    }

    /**
     * The first method is called just before each Bluetooth permission request, the second as soon
     * as its answer arrives.
     */
    public interface OnBtPermissionListener{
        void onRequestBtPermissionBefore();
        void onRequestCompleted();
    }

}
