/*
 * Stand-in for the Alibaba Cloud (Aliyun) push SDK's CloudPushService, which no registry here
 * serves; the real one needs Aliyun's push channel. A plain stand-in: register gives the app a
 * device id (a random id kept in SharedPreferences), which the app sends to its server with
 * account/push/appinfo. While registered, a background thread fetches every 2 s the messages the
 * server queued for that id, GET {host}/stub/push?deviceId=<id> (stubs/server), and delivers each
 * to the app's MessageReceiver as a broadcast (MessageReceiver.ACTION_MESSAGE, to the app's
 * package). pollNow() does one fetch at once, for tests and runs.
 *
 * The host is the app's server host: setServerHost(host), else the system property "tracker.host".
 * Without a host or a device id nothing is fetched.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CloudPushService {
    public static final String HOST_PROPERTY = "tracker.host";
    private static final long POLL_INTERVAL_MS = 2000;
    private static volatile String serverHost;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private final Object pollLock = new Object();
    private volatile Context context;
    private volatile String deviceId;
    private Thread poller;

    /** Points the fetch at the app's server host ("http://127.0.0.1:8080"); null falls back to "tracker.host". */
    public static void setServerHost(String host) {
        serverHost = host;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Gives this install its device id (onSuccess(deviceId)) and starts fetching. */
    public void register(Context context, CommonCallback callback) {
        init(context);
        SharedPreferences prefs = this.context.getSharedPreferences("alipush_stub", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        deviceId = id;
        synchronized (this) {
            if (poller == null) {
                poller = new Thread(this::pollLoop, "alipush-poll");
                poller.setDaemon(true);
                poller.start();
            }
        }
        if (callback != null) callback.onSuccess(id);
    }

    /** The id register gave, or null before it. */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Fetches the queued messages once and sends each as a broadcast; returns how many. A message
     * fetched by the background thread is sent before this call fetches.
     */
    public int pollNow() throws IOException {
        synchronized (pollLock) {
            String host = serverHost != null ? serverHost : System.getProperty(HOST_PROPERTY);
            Context ctx = context;
            String id = deviceId;
            if (host == null || host.isEmpty() || ctx == null || id == null) return 0;
            HttpUrl url = HttpUrl.get(host).newBuilder().addPathSegments("stub/push")
                    .addQueryParameter("deviceId", id).build();
            JsonObject answer;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("push fetch: HTTP " + response.code());
                answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            }
            int count = 0;
            for (JsonElement item : answer.getAsJsonArray("data")) {
                JsonObject m = item.getAsJsonObject();
                ctx.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(ctx.getPackageName())
                        .putExtra(MessageReceiver.EXTRA_TITLE, text(m, "title"))
                        .putExtra(MessageReceiver.EXTRA_CONTENT, text(m, "content"))
                        .putExtra(MessageReceiver.EXTRA_TRACE_INFO, text(m, "messageId")));
                count++;
            }
            return count;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void pollLoop() {
        while (true) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);
                pollNow();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // server not reachable or not running: try again next time
            }
        }
    }
}
