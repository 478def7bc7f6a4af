package stubs.appstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvira.music.helpers.AppOnlineDataGetHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the online app store: an HTTP server on loopback that lists the apps of its data file
 * (stubs/data/appstore-catalogue.json, each app's "apk" text being its package file) under its
 * catalogue key (GET /apps?data=key → {"resultCode":0,"result":[…]}) and serves their APK
 * files (GET /apk/<package>_<version>.apk). {@link #start()} points AppOnlineDataGetHelper at it.
 */
public class AppStoreServer {

    private final HttpServer server;
    private final Map<String, List<JSONObject>> appsByKey = new HashMap<>();
    private final Map<String, byte[]> apkByPath = new HashMap<>();

    public AppStoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/appstore-catalogue.json")), StandardCharsets.UTF_8));
        for (String key : data.keySet()) {
            for (JSONObject app : data.getJSONArray(key).toJavaList(JSONObject.class)) {
                addApp(key, app.getString("app_label"), app.getString("package_name"), app.getIntValue("version"),
                        app.getString("apk").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public AppStoreServer start() {
        server.start();
        System.setProperty(AppOnlineDataGetHelper.URL_PROPERTY, base() + "/apps");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Lists the app under the catalogue key, with its APK's size and download address. */
    private synchronized void addApp(String key, String label, String packageName, int version, byte[] apk) {
        String path = "/apk/" + packageName + "_" + version + ".apk";
        apkByPath.put(path, apk);
        appsByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(new JSONObject().fluentPut("app_label", label)
                .fluentPut("package_name", packageName).fluentPut("version", version)
                .fluentPut("apkSize", apk.length).fluentPut("url", base() + path));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/apps")) {
            String key = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("data=")) {
                    key = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            JSONArray result = new JSONArray();
            result.addAll(appsByKey.getOrDefault(key, new ArrayList<>()));
            body = new JSONObject().fluentPut("resultCode", 0).fluentPut("result", result).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (apkByPath.containsKey(path)) {
            body = apkByPath.get(path);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
