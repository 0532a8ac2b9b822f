/*
 * Static entry point for event tracking. init stores the context, mediaKey and channel and builds
 * baseInfo; both upload tasks read these static fields, so init must come before tracking. Each
 * trackWithParams call hands the same params map to an EventReporter and a DataUploadTask on a
 * shared five-thread pool. If a TrackCallback is set, it also queues a task that gives the
 * callback a copy of the cached common fields, the params and the event id. reportError queues
 * only a crash report.
 */
package analytics;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import com.android.manager.remoteconf.utils.Prefs;
import com.android.manager.remoteconf.utils.SystemUtils;
import com.game.fastfun.utils.FastFunLogger;

import app.track.util.AdvertisingIdProvider;
import app.track.util.DisplayUtil;
import app.track.util.SdkInitializer;
import app.track.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    public static String mediaKey;

    public static String channel = null;
    /**
     * Matches DataUploadTask, which gzips and then Base64-encodes each entry's v.
     */
    public static String encoding = "gzip|base64";

    public static JSONObject baseInfo;

    public static TrackCallback callback = null;
    public static Context appContext;

    /**
     * Five threads shared by every report, so queued tasks run in no fixed order relative to one
     * another.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(5);


    /**
     * Built on first demand and never reset, so later changes to channel or mediaKey do not reach
     * the callback's common fields.
     */
    public static volatile Map commonFieldsCache = null;
    public static final Object lock = new Object();

    public static TrackCallback getCallback() {
        return callback;
    }

    /**
     * Holds only these three keys; DataUploadTask clones it per request and adds its own. On
     * JSONException the trace is printed and the partial object returned.
     */
    public static JSONObject buildBaseInfo(){
        JSONObject json = new JSONObject();
        try {
            json.put("mediakey", mediaKey);
            json.put("channel", channel);
            json.put("encoding", encoding);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads appContext, so before init the lookups get null; any exception is logged and the
     * fields gathered so far are returned.
     */
    public static Map buildCommonFields() {
        Map<String, String> fields = new HashMap<>();
        try {
            fields.put("c_uuid", Prefs.getDeviceUuid(appContext));
            fields.put("c_channel", channel);
            fields.put("c_md", mediaKey);
            fields.put("c_model", android.os.Build.MODEL);
            fields.put("c_manufacturer", android.os.Build.MANUFACTURER);
            fields.put("c_brand", android.os.Build.BRAND);
            fields.put("c_OSV", android.os.Build.VERSION.RELEASE);
            fields.put("c_gaId", AdvertisingIdProvider.getGaid(appContext));
            fields.put("c_version", SystemUtil.getVersionCode(appContext) + "_" + SystemUtil.getVersionName(appContext));
            fields.put("c_pkgName", SystemUtils.getSelfPackageName(appContext));
            fields.put("c_density", String.valueOf(DisplayUtil.getDensity(appContext)));
            fields.put("c_screen", DisplayUtil.getScreenWidth(appContext) + "*" + DisplayUtil.getScreenHeight(appContext));
        } catch (Exception e) {
            FastFunLogger.error("TRACK", "Get common fields error: " + e.getMessage());
        }
        return fields;
    }

    public static Map getCommonFields() {
        if (commonFieldsCache != null) {
            // 返回副本避免并发问题
            return new HashMap<>(commonFieldsCache);
        }

        // Double-checked locking: the volatile field lets the unlocked read see a fully built map,
        // and the lock lets only one thread run buildCommonFields.
        synchronized (lock) {
            if (commonFieldsCache == null) {
                commonFieldsCache = buildCommonFields();
            }
            return new HashMap<>(commonFieldsCache);
        }
    }

    /**
     * onInit gets an empty message and is called before SdkInitializer.init runs, so it does not
     * mean that step has finished.
     */
    public static void init(Context context, String mediaKey, String channel, InitCallback callback) {
        appContext = context;
        Tracker.mediaKey = mediaKey;
        Tracker.channel = channel;
        Tracker.baseInfo = buildBaseInfo();
        if (callback != null) {
            callback.onInit("");
        }
        SdkInitializer.init(context);
    }

    public static void setCallback(TrackCallback callback) {
        Tracker.callback = callback;
    }

    public static void reportError(Throwable throwable) {
        executor.execute(new EventReporter(appContext, throwable));
    }

    public static void track(String eventId) {
        HashMap map = new HashMap();
        trackWithParams(map, eventId);
    }

    /**
     * params must be non-null because toString is called on it first. The same map instance goes
     * to all three tasks, which may read it after this returns.
     */
    public static void trackWithParams(final Map params, final String eventId) {
        FastFunLogger.info("TRACK", "TrackId:" + eventId + " , map:" + params.toString());
        executor.execute(new EventReporter(appContext, params,eventId));
        executor.execute(new DataUploadTask(params, eventId, appContext));
        // callback is read once into cb, so a setCallback or clearCallback in the meantime cannot
        // change what the queued task calls.
        final TrackCallback cb = callback;
        if (cb != null){
            // The catch covers only queueing, such as a rejected execution; an exception thrown by
            // onTrack is raised on the pool thread instead.
            try{
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map common = getCommonFields();
                        cb.onTrack(common, params,eventId);
                    }
                });
            }catch (Exception e) {
                FastFunLogger.error("TRACK", "TrackCallback error" + e);
            }
        }
    }

    /**
     * callback
     */
    public interface InitCallback {
        void onInit(String message);
    }

    /**
     * 打点回调
     */
    public interface TrackCallback {
        /**
         * common holds the c_ prefixed device fields; params is the same map given to
         * trackWithParams.
         */
        void onTrack(Map<String, String> common, Map<String, String> params, String eventId);
    }
    public static void clearCallback() {
        callback = null;
    }
}
