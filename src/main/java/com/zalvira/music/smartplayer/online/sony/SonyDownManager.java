package com.zalvira.music.smartplayer.online.sony;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.dingfang.OnlineDownLoadSong;
import com.zalvira.music.download.DownloadHelper;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.Call;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.tools.SmartPlayerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads purchased Sony tracks through the download queue into the download folder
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

    /**
     * Asks for each track's file address (a refusal when the user hasn't bought it) and queues the file on
     * {@link DownloadHelper}; the callback hears each track once its file is written and remembered, or why it failed.
     */
    public void download(List<SonyAudioInfoBean> tracks, Callback<SonyAudioInfoBean> callback) {
        HibyUser user = UserManager.getInstance().currentActiveUser();
        String token = user == null ? null : user.token();
        for (SonyAudioInfoBean track : new ArrayList<>(tracks)) {
            new Call<>(SonyManager.url("download", "id", track.getId(), "token", token), reply -> reply.getJSONObject("data"))
                    .call(new Callback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject address) {
                            String file = address.getString("file").replaceAll("[\\\\/:*?\"<>|]", "_");
                            DownloadHelper.getInstance().download(context(), address.getString("url"), file, new Callback<File>() {
                                @Override
                                public void onSuccess(File written) {
                                    remember(track, file);
                                    callback.onSuccess(track);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    callback.onError(throwable);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            callback.onError(throwable);
                        }
                    });
        }
    }

    private synchronized void remember(SonyAudioInfoBean track, String file) {
        preferences().edit().putString(track.getId(), ((JSONObject) JSON.toJSON(track)).fluentPut("file", file).toJSONString()).apply();
        cacheDownloadList.removeIf(downloaded -> downloaded.getId().equals(track.getId()));
        cacheDownloadList.add(track);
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
