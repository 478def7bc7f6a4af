/*
 * Shows apps from a remote catalog that are either not installed or newer than the installed copy,
 * and refreshes when Wi-Fi connects or drops. onCreateView wires the adapter and listeners, then
 * reloadAll fetches the catalog through AppOnlineDataGetHelper and registers a receiver for Wi-Fi
 * network state. The receiver posts delayed messages to handler: message 1 empties the list and
 * updates the empty view, message 2 fetches again. onlineList is shared by the fetch callback, the
 * long-press listener and onActivityResult, while the adapter handles taps and supplies APK file
 * paths. The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.zalvira.music.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvira.music.helpers.AppOnlineDataGetHelper;
import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.tools.AppInstalledInfo;
import com.zalvira.music.tools.AppOnlineInfo;
import com.smartinterview.my.R;

import com.zalvira.music.helpers.network.NetworkUtils;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.ui.adapter.OnlineAppAdapter;
import com.zalvira.music.ui.dialog.MessageDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppOlineListFragment extends Fragment {
    private static final String TAG = "AppFragment";
    private Context context;
    private Activity activity;
    private View rootView;
    private ListView listView;
    private OnlineAppAdapter adapter;
    private Handler handler;
    private ArrayList<AppOnlineInfo> onlineList = new ArrayList<>();
    private TextView emptyView;
    /**
     * Created lazily in registerWifiReceiver and reused after that.
     */
    private WifiStateReceiver2 wifiReceiver;

    public AppOlineListFragment() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so the view updates in handleMessage run there. Message codes: 1 means disconnected
        // (clear the list and show the empty view), 2 means connected (fetch again).
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    onlineList.clear();
                    updateViewVisibility();
                } else if (msg.what == 2) {
                    loadOnlineApps();
                }
                return false;
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apponline_list, null);
        context = new WeakReference<>(getContext()).get();
        activity = new WeakReference<>(getActivity()).get();
        initUI();
        reloadAll();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initUI() {
        adapter = new OnlineAppAdapter(context, activity);
        listView = ((ListView) rootView.findViewById(R.id.listview));
        adapter.setDisplayMode(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DownloadClickListener());
        listView.setOnItemLongClickListener(new AppInfoLongClickListener());
        emptyView = ((TextView) rootView.findViewById(R.id.empty));
        updateViewVisibility();
    }

    public class DownloadClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tap is handed to the adapter together with the row view and position.
            adapter.handleItemClick(view, i);
        }
    }

    public class AppInfoLongClickListener implements ListView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes onlineList, the list the adapter last received.
            AppOnlineInfo appInstalledInfo = onlineList.get(i);
            showAppDetailDialog(appInstalledInfo);
            return true;
        }
    }

    private void loadOnlineApps() {
        AppOnlineDataGetHelper.getInstance().initDownloadUtils(context).setData("cayin").getAppDataFromURL(new Callback<AppOnlineDataGetHelper.AppDataResponse>() {
            @Override
            public void onSuccess(AppOnlineDataGetHelper.AppDataResponse appDataResponse) {
                // list is the full catalog result and installedList holds only non-system apps.
                ArrayList<AppOnlineInfo> list = appDataResponse.getResult();
                ArrayList<AppInstalledInfo> installedList = getUserInstalledApps();
                Log.d(TAG, "onSuccess: code: " + appDataResponse.getResultCode() + ",resultlist: " + list);
                onlineList.clear();
                // onlineList starts as a copy of the whole catalog and is filtered below.
                onlineList.addAll(list);
                // hide apps that are installed and up to date, flag older installs for upgrade
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < installedList.size(); j++) {
                        if (list.get(i).getPackage_name().equals(installedList.get(j).getPackage_name())) {
                            if (list.get(i).getVersion() <= installedList.get(j).getVersion()) {
                                onlineList.remove(list.get(i));
                            } else {
                                list.get(i).setUpgradge(true);
                            }
                        }
                    }
                }
                adapter.setAppList(onlineList);
                adapter.notifyDataSetChanged();
                // updateViewVisibility changes view visibility, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViewVisibility();
                    }
                });
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Scans every installed package, loading each label and icon, and keeps only non-system apps.
     * It builds a new list on every call.
     */
    private ArrayList<AppInstalledInfo> getUserInstalledApps() {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        ArrayList<AppInstalledInfo> installedList = new ArrayList<>();
        for (PackageInfo appInfo : packages) {
            boolean isSystemApp = (appInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            AppInstalledInfo installedInfo = new AppInstalledInfo(appInfo.applicationInfo.uid,
                    packageManager.getApplicationLabel(appInfo.applicationInfo).toString(),
                    appInfo.applicationInfo.packageName, appInfo.applicationInfo.loadIcon(packageManager), isSystemApp, appInfo.versionCode);

            if (!isSystemApp) {
                installedList.add(installedInfo);
            }

        }
        return installedList;
    }

    private void reloadAll() {
        loadOnlineApps();
        registerWifiReceiver();
    }

    /**
     * Only user apps are checked, so a system package always returns false here.
     */
    private boolean isInstalled(String packageName) {
        boolean blooen = false;
        ArrayList<AppInstalledInfo> installedList = getUserInstalledApps();
        for (AppInstalledInfo appInstalledInfo : installedList) {
            if (appInstalledInfo.getPackage_name().equals(packageName)) {
                return true;
            }
        }
        return blooen;
    }

    private void registerWifiReceiver() {
        // Only Wi-Fi network state changes are delivered to the receiver.
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (wifiReceiver == null) {
            wifiReceiver = new WifiStateReceiver2();
        }
        context.registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check in unregisterWifiReceiver skips unregistering when no receiver was ever
        // created.
        unregisterWifiReceiver();
    }

    private void showAppDetailDialog(AppOnlineInfo appInfo) {
        MessageDialog dialog = new MessageDialog(context, R.style.NormalStyle, 95);
        dialog.setCanceledOnTouchOutside(true);
        dialog.titleView.setText("应用信息");
        TextView textView = new TextView(context);
        // A 10 dp padding is converted to pixels for the current screen density.
        int padding = GetSize.dip2px(context, 10);
        textView.setPadding(padding, padding, padding, padding);
        StringBuilder stringBuilder = new StringBuilder();
        // The dialog body lists the entry's label, APK size and version, one per line.
        stringBuilder.append("name: " + appInfo.getApp_label() + "\n");
        stringBuilder.append("apkSize: " + appInfo.getApkSize() + "\n");
        stringBuilder.append("Version: " + appInfo.getVersion() + "\n");
        textView.setText(stringBuilder.toString());
        textView.setTextSize(15);
        textView.setTextColor(Color.GRAY);
        dialog.setCustomView(textView);
        dialog.show();
    }

    public class WifiStateReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            NetworkInfo networkInfo;
            switch (intent.getAction()) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    // The NetworkInfo extra can be absent, and in that case the broadcast is
                    // ignored.
                    networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        NetworkInfo.State state = networkInfo.getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            // Connected sends message 2 to refetch after 1000 ms, and disconnected
                            // sends message 1 to clear after 1000 ms. Other states such as
                            // connecting are ignored.
                            handler.sendEmptyMessageDelayed(2, 1000);
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
            }
        }
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Without a network the list is hidden and the empty view shows the no-network text. With a
     * network, the list is shown when onlineList has entries; otherwise the empty view shows the
     * no-app text. The text is set before visibility changes, so the empty view never shows stale
     * text.
     */
    private void updateViewVisibility() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        Log.d(TAG, "updataViewShow: networkAvailable: " + networkAvailable);

        if (networkAvailable) {
            emptyView.setText(R.string.noapp);
            if (onlineList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setText(R.string.noNetWork);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 only triggers a reload. Codes from 102 up are read as 102 plus an index into
        // onlineList, so 105 means position 3. If that entry's package is now installed, its
        // downloaded APK at the adapter's path is deleted. The size check skips the delete when
        // the position is out of range.
        if (requestCode >= 101) {
            // request codes from 102 on carry a position in onlineList
            if (requestCode >= 102) {
                int position = requestCode - 102;
                if (onlineList.size() > position) {
                    AppOnlineInfo onlineInfo = onlineList.get(position);
                    if (isInstalled(onlineInfo.getPackage_name())) {
                        String appFilePath = adapter.getApkFilePath(onlineInfo);
                        File file = new File(appFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            // Clearing and notifying empties the list view until loadOnlineApps delivers a fresh
            // filtered list.
            onlineList.clear();
            adapter.notifyDataSetChanged();
            loadOnlineApps();
        }
    }
}
