/*
 * Lists the apps installed on the device in a list view, opens an app on tap and starts the system
 * uninstall screen on long press. onCreateView inflates the layout and wires the adapter and both
 * listeners in initUI, then reloadApps fills installedList from the package manager and appends a
 * synthetic "add app" entry at the end. Both listeners index installedList by list position, so it
 * must stay in the order last given to the adapter. When the uninstall screen returns,
 * onActivityResult rebuilds the list the same way. setCallback must be called before the add entry
 * is tapped, because that tap calls the callback.
 */
package com.zalvira.music.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvira.music.Cayin.CayinLocaSongInfoActivity;
import com.zalvira.music.tools.AppInstalledInfo;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.smartinterview.my.R;

import com.zalvira.music.ui.listener.AddAppListener;
import com.zalvira.music.ui.adapter.InstalledAppAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AppInstalledListFragment extends Fragment {
    private static final String TAG = "AppFragment";
    private Context context;
    private Activity activity;
    private View rootView;
    private ListView listView;
    private InstalledAppAdapter adapter;
    private Handler handler = new Handler();
    private ArrayList<AppInstalledInfo> installedList = new ArrayList<>();
    private TextView emptyView;
    /**
     * Package names of system apps that may still appear in the list; loadInstalledApps checks it
     * for each system package it finds.
     */
    private ArrayList<String> packageWhitelist = new ArrayList<>();
    private AddAppListener callback;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_list, null);
        context = new WeakReference<>(getContext()).get();
        activity = new WeakReference<>(getActivity()).get();
        initUI();
        reloadApps();
        return rootView;
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries. Each package becomes an
     * AppInstalledInfo carrying its uid, label, package name, icon, system flag and versionCode.
     */
    private void loadInstalledApps() {
        installedList.clear();
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo appInfo : packages) {
            // True when the FLAG_SYSTEM bit is set, meaning the app is part of the system image.
            boolean isSystemApp = (appInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            AppInstalledInfo installedInfo = new AppInstalledInfo(appInfo.applicationInfo.uid,
                    packageManager.getApplicationLabel(appInfo.applicationInfo).toString(),
                    appInfo.applicationInfo.packageName, appInfo.applicationInfo.loadIcon(packageManager), isSystemApp, appInfo.versionCode);
            // system apps are listed only when whitelisted
            if (isSystemApp && !packageWhitelist.contains(installedInfo.getPackage_name())) {
                continue;
            }
            installedList.add(installedInfo);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initUI() {
        emptyView = ((TextView) rootView.findViewById(R.id.app_list_empty));
        adapter = new InstalledAppAdapter(context, activity);
        listView = ((ListView) rootView.findViewById(R.id.listview));
        adapter.setDisplayMode(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AppClickListener());
        listView.setOnItemLongClickListener(new UninstallLongClickListener());
    }

    /**
     * Order matters: addAddAppButton appends to installedList and then hands it to the adapter, so
     * the installed apps must be loaded before it runs.
     */
    private void reloadApps() {
        loadInstalledApps();
        addAddAppButton();
    }

    public class AppClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i is used directly as an index into installedList, the list last handed to
            // the adapter.
            AppInstalledInfo appInstalledInfo = installedList.get(i);
            if (appInstalledInfo.isAddAppButton()) {
                callback.onAddAppClick();
            } else {
                launchApp(context, appInstalledInfo.getPackage_name());
            }
        }
    }

    public class UninstallLongClickListener implements ListView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            AppInstalledInfo appInstalledInfo = installedList.get(i);
            if (!appInstalledInfo.isSystemApp()) {
                startUninstall(appInstalledInfo.getPackage_name());
            } else {
                ToastTool.showToast(activity, "系统App不能卸载");
            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * The app's own package opens an in-app activity instead of a launcher intent, and one
     * specific package gets Util.setDensity(context, 280) before it starts.
     * getLaunchIntentForPackage returns null for a package with no launcher activity, and then
     * nothing happens. FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an
     * activity.
     */
    public void launchApp(Context context, String packageName) {
        if ("com.zalvira.music".equals(packageName)) {
            startActivity(new Intent(this.context, CayinLocaSongInfoActivity.class));
        } else {
            if ("com.aspiro.tidal".equals(packageName)) {
                Util.setDensity(context, 280);
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    /**
     * A null or empty package name does nothing. ACTION_DELETE with a "package:" URI opens the
     * system uninstall confirmation, and request code 101 routes the return to onActivityResult.
     */
    private void startUninstall(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            startActivityForResult(uninstallIntent, 101);
        }
    }

    /**
     * Gives ordinary entries the key 0 and the add entry the key 1, so an ascending sort puts the
     * add entry last. List.sort is stable, so installed apps keep their package manager order.
     * Example: [A, add, B] has keys 0, 1, 0 and sorts to [A, B, add].
     */
    private Comparator comparator = new Comparator<AppInstalledInfo>() {
        @Override
        public int compare(AppInstalledInfo lhs, AppInstalledInfo rhs) {
            int l = lhs.isAddAppButton() ? 1 : 0;
            int r = rhs.isAddAppButton() ? 1 : 0;
            return l - r;
        }
    };

    private void addAddAppButton() {
        AppInstalledInfo addAppButton = new AppInstalledInfo();
        addAppButton.setAddAppButton(true);
        addAppButton.setApp_label(getString(R.string.add_app));
        addAppButton.setSystemApp(false);
        addAppButton.setIcon(activity.getDrawable(R.drawable.add_app_icon));
        installedList.add(addAppButton);

        // List.sort exists only from API 24; below that the add entry stays where it was appended,
        // which is already the end.
        if (Build.VERSION.SDK_INT >= 24) {
            installedList.sort(comparator);
        }
        adapter.setAppList(installedList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any code from 101 up rebuilds the list whatever resultCode is, so it matches the device
        // both after a finished uninstall and after a cancelled one.
        if (requestCode >= 101) {
            loadInstalledApps();
            addAddAppButton();
        }
    }

    public void setCallback(AddAppListener callback) {
        this.callback = callback;
    }

}
