/*
 * Builds a GET request from the configured catalogue address and the key given to setData, reads
 * the whole reply on a background thread, and turns each result entry into an AppOnlineInfo. The
 * single shared instance holds the key between calls, so setData must come before
 * getAppDataFromURL. The key is read once, when a fetch starts. Success and every failure, whether
 * from the network, the HTTP status or the JSON, reach the callback through the main looper's
 * handler.
 */
package com.zalvira.music.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.tools.AppOnlineInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches the online app catalogue for one catalogue key. The catalogue's URL is the system
 * property {@value #URL_PROPERTY}; the server answers {"resultCode":0,"result":[{"app_label",
 * "package_name","version","apkSize","url"}…]}. Results are delivered on the main thread.
 */
public class AppOnlineDataGetHelper {
    public static final String URL_PROPERTY = "app.store.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:8691/apps";
    private static final AppOnlineDataGetHelper instance = new AppOnlineDataGetHelper();

    public static class AppDataResponse {
        private final int resultCode;
        private final ArrayList<AppOnlineInfo> result;

        AppDataResponse(int resultCode, ArrayList<AppOnlineInfo> result) {
            this.resultCode = resultCode;
            this.result = result;
        }

        public int getResultCode() {
            return resultCode;
        }

        public ArrayList<AppOnlineInfo> getResult() {
            return result;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every caller of the single instance, so a later setData replaces it for all of
     * them.
     */
    private String data;

    public static AppOnlineDataGetHelper getInstance() {
        return instance;
    }

    /** Nothing to prepare beyond the connection each fetch opens. */
    public AppOnlineDataGetHelper initDownloadUtils(Context context) {
        return this;
    }

    /** The catalogue key, e.g. the brand whose apps are listed. */
    public AppOnlineDataGetHelper setData(String data) {
        this.data = data;
        return this;
    }

    public void getAppDataFromURL(Callback<AppDataResponse> callback) {
        // Copied now, so a setData after this call cannot change the request that is already
        // running.
        String query = data;
        new Thread(() -> {
            try {
                AppDataResponse response = fetch(query);
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }, "AppOnlineDataGet").start();
    }

    private static AppDataResponse fetch(String query) throws Exception {
        // A null key is sent as an empty value; a key such as "a b" is encoded and appended as
        // ?data=a+b.
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?data=" + URLEncoder.encode(query == null ? "" : query, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each to connect and to wait for data, so a dead server ends in onError
        // rather than a thread that hangs.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws for an HTTP error status, and that exception lands in onError.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = JSON.parseObject(body.toString("UTF-8"));
            ArrayList<AppOnlineInfo> apps = new ArrayList<>();
            JSONArray result = json.getJSONArray("result");
            // A reply without a result array yields an empty list, not a failure.
            for (int i = 0; result != null && i < result.size(); i++) {
                JSONObject app = result.getJSONObject(i);
                // Number fields that are missing read as 0, and missing strings read as null.
                apps.add(new AppOnlineInfo(app.getString("app_label"), app.getString("package_name"), app.getIntValue("version"),
                        app.getLongValue("apkSize"), app.getString("url")));
            }
            // A missing resultCode also reads as 0.
            return new AppDataResponse(json.getIntValue("resultCode"), apps);
        } finally {
            connection.disconnect();
        }
    }
}
