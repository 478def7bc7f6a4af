package com.zalvira.music.smartplayer.online.sony;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.dingfang.OnlineDownLoadSong;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.tools.SmartPlayerApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads purchased Sony tracks, one at a time, into the download folder
 * ({@link OnlineDownLoadSong#getDownloadPath}) and keeps the list of downloaded tracks: each track is
 * remembered with its file name in the preferences {@value #PREFERENCES}. Callbacks hear on the main thread.
 */
public class SonyDownManager {

    private static final String PREFERENCES = "sony_downloads";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static SonyDownManager instance;
    private final List<SonyAudioInfoBean> cacheDownloadList = new ArrayList<>();

    public static synchronized SonyDownManager getInstance() {
        if (instance == null) {
            instance = new SonyDownManager();
        }
        return instance;
    }

    /** The downloaded tracks, as last read or downloaded. */
    public synchronized List<SonyAudioInfoBean> getCacheDownloadList() {
        return new ArrayList<>(cacheDownloadList);
    }

    /** Rereads the downloaded tracks, forgetting those whose files are gone; the callback hears the list. */
    public void updateDownloadedAudios(Callback<List<SonyAudioInfoBean>> callback) {
        EXECUTOR.execute(() -> {
            SharedPreferences preferences = preferences();
            List<SonyAudioInfoBean> downloaded = new ArrayList<>();
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                JSONObject track = JSON.parseObject((String) entry.getValue());
                if (new File(folder(), track.getString("file")).isFile()) {
                    downloaded.add(track.toJavaObject(SonyAudioInfoBean.class));
                } else {
                    preferences.edit().remove(entry.getKey()).apply();
                }
            }
            synchronized (this) {
                cacheDownloadList.clear();
                cacheDownloadList.addAll(downloaded);
            }
            MAIN.post(() -> callback.onSuccess(downloaded));
        });
    }

    /** The file of a downloaded track, or null. */
    public String getDownloadedPath(String trackId) {
        String track = preferences().getString(trackId, null);
        File file = track == null ? null : new File(folder(), JSON.parseObject(track).getString("file"));
        return file != null && file.isFile() ? file.getPath() : null;
    }

    /** Queues the tracks for download; the callback hears each track once its file is written, or why it failed. */
    public void download(List<SonyAudioInfoBean> tracks, Callback<SonyAudioInfoBean> callback) {
        HibyUser user = UserManager.getInstance().currentActiveUser();
        String token = user == null ? null : user.token();
        for (SonyAudioInfoBean track : new ArrayList<>(tracks)) {
            EXECUTOR.execute(() -> {
                try {
                    String file = fetch(SonyManager.url("download", "id", track.getId(), "token", token));
                    preferences().edit().putString(track.getId(),
                            ((JSONObject) JSON.toJSON(track)).fluentPut("file", file).toJSONString()).apply();
                    synchronized (this) {
                        cacheDownloadList.removeIf(downloaded -> downloaded.getId().equals(track.getId()));
                        cacheDownloadList.add(track);
                    }
                    MAIN.post(() -> callback.onSuccess(track));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onError(e));
                }
            });
        }
    }

    /** Saves the track file the server sends under the name it gives; a JSON reply is a refusal. */
    private String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String disposition = connection.getHeaderField("Content-Disposition");
            if (disposition == null) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                throw new IOException(JSON.parseObject(reply.toString(StandardCharsets.UTF_8.name())).getString("result"));
            }
            String name = Uri.decode(disposition.substring(disposition.indexOf("''") + 2)).replaceAll("[\\\\/:*?\"<>|]", "_");
            File part = new File(folder(), name + ".part");
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (!part.renameTo(new File(folder(), name))) {
                throw new IOException("cannot write " + name);
            }
            return name;
        } finally {
            connection.disconnect();
        }
    }

    private static File folder() {
        return new File(OnlineDownLoadSong.getDownloadPath(context()));
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Context context() {
        return SmartPlayerApplication.getAppContext();
    }
}
