/*
 * Shows the online app catalogue in item_app rows and acts on a tapped row. A tap does nothing
 * while that package downloads; an APK already on disk goes straight to install, and a missing one
 * is fetched on a background thread into a part file. Percent updates are posted to the main
 * thread into the progress map that getView reads; when the thread ends, the map entry is removed
 * on the main thread and the APK is installed or a toast reports failure. The progress map is only
 * read and written on the main thread.
 */
package com.zalvira.music.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalvira.music.R;
import com.zalvira.music.tools.AppOnlineInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the online app catalogue. A tap downloads the app's APK (the row shows the progress) and
 * then asks the system to install it, with request code 102 + the row's position; an APK already
 * downloaded is installed at once.
 */
public class OnlineAppAdapter extends AppListAdapter<AppOnlineInfo> {
    public static final int INSTALL_REQUEST_CODE = 102;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Download progress in percent, by package, while a download runs. */
    private final Map<String, Integer> progress = new HashMap<>();

    public OnlineAppAdapter(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = rowView(convertView, parent);
        AppOnlineInfo info = appList.get(position);
        ((TextView) view.findViewById(R.id.app_label)).setText(info.getApp_label() + "  V" + info.getVersion()
                + "  " + Formatter.formatShortFileSize(context, info.getApkSize()));
        // A running download shows its percent; otherwise an APK on disk offers install, else
        // upgrade or download by the app info's flag.
        Integer percent = progress.get(info.getPackage_name());
        TextView action = view.findViewById(R.id.app_action);
        if (percent != null) {
            action.setText(percent + "%");
        } else if (new File(getApkFilePath(info)).exists()) {
            action.setText(R.string.app_install);
        } else {
            action.setText(info.isUpgradge() ? R.string.app_upgrade : R.string.app_download);
        }
        return view;
    }

    public void handleItemClick(View view, int position) {
        AppOnlineInfo info = appList.get(position);
        String packageName = info.getPackage_name();
        // A second tap on a downloading row is ignored, so one package never has two downloads.
        if (progress.containsKey(packageName)) {
            return;
        }
        File apk = new File(getApkFilePath(info));
        if (apk.exists()) {
            install(apk, position);
            return;
        }
        // The entry at 0 shows "0%" at once and blocks further taps before the thread starts.
        progress.put(packageName, 0);
        notifyDataSetChanged();
        new Thread(() -> {
            boolean done = download(info, apk);
            // The outcome is handled on the main thread, where the map and the adapter's
            // notifications belong.
            handler.post(() -> {
                progress.remove(packageName);
                notifyDataSetChanged();
                if (done) {
                    // The position is the one at tap time; it goes into the install request code,
                    // so row 3 gets 105.
                    install(apk, position);
                } else {
                    Toast.makeText(context, R.string.app_download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }, "ApkDownload").start();
    }

    /** Where the app's APK is kept once downloaded: one file per package and version. */
    public String getApkFilePath(AppOnlineInfo info) {
        // Package a.b at version 3 maps to files/apk/a.b_3.apk in the app's files directory.
        return new File(new File(context.getFilesDir(), "apk"), info.getPackage_name() + "_" + info.getVersion() + ".apk").getPath();
    }

    /** Downloads into a part file first, so that only a whole APK takes the final name. */
    private boolean download(AppOnlineInfo info, File apk) {
        File part = new File(apk.getPath() + ".part");
        try {
            // If the folder cannot be made, opening the part file throws and the download fails
            // through the catch.
            apk.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // A length of -1 means unknown; then no percent is posted and the row stays at
                // "0%".
                long length = connection.getContentLengthLong();
                long read = 0;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0) {
                        // Long math keeps read * 100 from overflowing: 3,000,000 of 12,000,000
                        // bytes gives 25.
                        int percent = (int) (read * 100 / length);
                        handler.post(() -> {
                            if (progress.containsKey(info.getPackage_name())) {
                                progress.put(info.getPackage_name(), percent);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            } finally {
                // The streams are closed before this finally runs, so the connection is dropped
                // after them.
                connection.disconnect();
            }
            // The download counts as done only when the rename gives the APK its final name.
            return part.renameTo(apk);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partial file, so the next tap starts a fresh download.
            part.delete();
            return false;
        }
    }

    private void install(File apk, int position) {
        // The content Uri needs a FileProvider declared with the authority of the package name
        // plus ".apkprovider"; getUriForFile throws otherwise.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".apkprovider", apk);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Asks the installer to report its result, which comes back to the activity under request
        // code 102 plus the row position.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, INSTALL_REQUEST_CODE + position);
    }
}
