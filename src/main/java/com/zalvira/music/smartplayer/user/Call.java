package com.zalvira.music.smartplayer.user;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * A deferred GET request (a POST when it has a form) to a JSON service. The reply is an object
 * whose "code" is 0 on success (else "result" tells why); {@code parse} turns a successful reply
 * into the result. The request runs off the main thread and the callback hears on the main thread.
 */
public class Call<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final String form;
    private final Function<JSONObject, T> parse;

    public Call(String url, Function<JSONObject, T> parse) {
        this(url, null, parse);
    }

    /** @param form the URL-encoded body of a POST, or null for a GET */
    public Call(String url, String form, Function<JSONObject, T> parse) {
        this.url = url;
        this.form = form;
        this.parse = parse;
    }

    /** The URL of {@code path} under {@code baseUrl} with the given query parameters (null values left out). */
    public static String url(String baseUrl, String path, Object... keysAndValues) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon().appendEncodedPath(path);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                builder.appendQueryParameter((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
            }
        }
        return builder.build().toString();
    }

    public void call(Callback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                JSONObject reply = JSON.parseObject(get());
                if (reply.getIntValue("code") != 0) {
                    throw new IOException(reply.getString("result"));
                }
                T result = parse.apply(reply);
                MAIN.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                MAIN.post(() -> callback.onError(e));
            }
        });
    }

    private String get() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
