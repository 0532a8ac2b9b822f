/*
 * check2GetConfig first checks a daily request count. If that allows it, on an executor thread it
 * records the attempt, builds the key map and calls fetch. fetch posts device and app fields,
 * encrypted under a fresh salt, and returns the decrypted data object. Each key found in data is
 * written to Prefs under the spKey that the map holds as its value. Success, failure and a bad
 * HTTP status are each recorded as their own UsageTracker event.
 */
package com.android.manager.remoteconf;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.android.manager.remoteconf.utils.AESUtils;
import com.android.manager.remoteconf.utils.CryptoKit;
import com.android.manager.remoteconf.utils.Executor;
import com.android.manager.remoteconf.utils.IoUtils;
import com.android.manager.remoteconf.utils.PackageUtil;
import com.android.manager.remoteconf.utils.Prefs;
import com.android.manager.remoteconf.utils.PropertyUtil;
import com.android.manager.remoteconf.utils.SystemUtils;
import com.game.fastfun.http.LocalHosts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches the remote keys collected in {@link RemoteConfigFieldCollector#filedMap} (and net_max_count) and stores
 * each value under its spKey through Prefs, where {@link RemoteConf#getConfValue} reads it.
 * Wire format: POST CONFIG_URL?salt=S, body CryptoKit.encrypt(request JSON, S); the answer is
 * CryptoKit.encrypt({"code":0,"msg":..,"data":{key:value}}, S). At most net_max_count requests a day (Dot events
 * counted by UsageTracker).
 */
public class ConfigWrapper {
    private static final String TAG = "ConfigWrapper";
    private static final String CONFIG_URL = "https://config.example/adx/api/config/v1";

    public void check2GetConfig(final Application app, final String appKey, final String serviceKey) {
        final UsageTracker usage = UsageTracker.getInstance(app);
        // Both parts must hold to stop the request: the count has reached the cap, and the last
        // request's formatted time starts with today's yyyy-MM-dd in the default zone. With a cap
        // of 3 and a count of 3, a last request dated on an earlier day still passes, and one
        // dated today returns here.
        if (usage.getEventCount(Dot.EVENT_ADX_GET) >= RemoteConf.get().getQuestCountLimit(app)
                && usage.getFormattedEventTime(Dot.EVENT_ADX_GET).startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))) {
            SLog.w(TAG, "request limit reached today, config not fetched");
            return;
        }
        Executor.execute(new Executor.RunNoThrowable("check2GetConfig") {
            @Override
            public void rundo() {
                // The attempt is counted before the network call, so failed fetches also use up
                // the daily allowance.
                usage.recordEvent(Dot.EVENT_ADX_GET);
                // A copy, so adding net_max_count leaves the shared collector map unchanged. Keys
                // are the remote names and values are the Prefs keys.
                Map<String, Object> keys = new HashMap<>(RemoteConfigFieldCollector.filedMap);
                // net_max_count maps to itself, so its value is stored under the same name as the
                // remote key.
                keys.put(RemoteConf.NET_MAX_COUNT, RemoteConf.NET_MAX_COUNT);
                try {
                    JSONObject data = fetch(app, appKey, serviceKey, keys);
                    for (Map.Entry<String, Object> key : keys.entrySet()) {
                        // Keys absent from data keep their previously stored values. Present
                        // values are stored as text, so numbers and nested JSON are saved in their
                        // string form.
                        if (data.has(key.getKey())) {
                            Prefs.putString(app, String.valueOf(key.getValue()), data.get(key.getKey()).toString());
                        }
                    }
                    usage.recordEvent(Dot.EVENT_ADX_GET_SUCCESS);
                    SLog.i(TAG, "config stored", data.length());
                } catch (Exception e) {
                    usage.recordEvent(Dot.EVENT_ADX_GET_FAIL);
                    SLog.e(TAG, "config fetch failed", e);
                }
            }
        });
    }

    private JSONObject fetch(Context context, String appKey, String serviceKey, Map<String, Object> keys) throws Exception {
        JSONObject req = new JSONObject();
        req.put("appkey", appKey);
        req.put("channel", serviceKey);
        req.put("keys", new JSONArray(keys.keySet()));
        req.put("dev_oaid", Prefs.getDeviceUuid(context));
        req.put("dev_aid", SystemUtils.getAndroidId(context));
        req.put("gaid", Prefs.getGaId(context));
        req.put("ua", SystemUtils.getUserAgent(context));
        req.put("dev_brand", Build.BRAND);
        req.put("dev_model", Build.MODEL);
        req.put("os_version", Build.VERSION.SDK_INT);
        req.put("bid", Build.ID);
        req.put("app_bundle", context.getPackageName());
        req.put("app_vc", PackageUtil.getSelfVersionCode(context));
        req.put("app_vn", PackageUtil.getSelfVersionName(context));
        req.put("first_install_time", PackageUtil.getFirstInstallTime(context));
        req.put("region", PackageUtil.getRegion());
        req.put("lang", PackageUtil.getLanguage(context));
        req.put("country", PackageUtil.getCountryCode(context));
        req.put("tz", PackageUtil.getTimeZoneId());
        req.put("sim_iso", PackageUtil.getSimCountryIso(context));
        req.put("net_iso", PackageUtil.getNetworkCountryIso(context));
        req.put("dev", SystemUtils.isDeveloperMode(context) ? "1" : "0");
        req.put("tm", SystemUtils.isTestModel());
        req.put("pw", PropertyUtil.isProDebug() ? "1" : "0");

        // A fresh salt per request. It travels in the query and is used both to encrypt the
        // request and to decrypt the answer, so the same value must serve both.
        String salt = AESUtils.genSalt();
        HttpURLConnection conn = (HttpURLConnection) new URL(LocalHosts.url(CONFIG_URL) + "?salt=" + salt).openConnection();
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The body is binary cipher text, not JSON, so it is declared as octet-stream.
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(CryptoKit.encrypt(req.toString().getBytes(StandardCharsets.UTF_8), salt));
            // The output stream is closed before the status is read, so the request body is
            // complete first.
            IoUtils.close(out);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A non-200 status is counted as its own event before the throw. The caller then
                // also counts a general failure.
                UsageTracker.getInstance(context).recordEvent(Dot.EVENT_ADX_GET_FAIL_CODE);
                throw new IllegalStateException("http " + code);
            }
            JSONObject result = new JSONObject(CryptoKit.decrypt(IoUtils.getAsString(conn.getInputStream(), "UTF-8"), salt));
            // A missing code reads as -1, so an answer without one is rejected like any non-zero
            // code.
            if (result.optInt("code", -1) != 0) {
                throw new IllegalStateException("code " + result.optInt("code", -1) + ": " + result.optString("msg"));
            }
            return result.getJSONObject("data");
        } finally {
            // Disconnecting in finally releases the connection on every path, including the throws
            // above.
            conn.disconnect();
        }
    }
}
