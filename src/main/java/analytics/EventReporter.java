/*
 * Sends one event or crash report as a JSON log entry over HTTP. run turns the caller's params
 * into a Gson string. buildParams wraps that string with channel, device, build and app fields and
 * a formatted timestamp. toJsonBody nests the resulting map in a __logs__ array, and report posts
 * it with API version and raw-size headers. The crash constructor sets eventId to crash and params
 * to an empty map, and its throwable adds a full stack trace. Errors are logged or ignored, so
 * nothing is thrown back to the executor.
 */
package analytics;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import com.android.manager.remoteconf.utils.Prefs;
import com.android.manager.remoteconf.utils.SystemUtils;
import com.game.fastfun.utils.FastFunLogger;

import app.track.util.AdvertisingIdProvider;
import app.track.util.DisplayUtil;
import app.track.util.HttpClient;
import app.track.util.StackTraceUtil;
import app.track.util.SystemPropertyUtil;
import app.track.util.SystemUtil;
import app.track.util.TimeFormatter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter implements Runnable {
    public Map params;
    public Context context;
    public String eventId;
    /**
     * Set only by the crash constructor; when present it adds the stack trace to the report.
     */
    public Throwable throwable;


    public EventReporter(Context context, Map<String, String> params, String eventId) {
        this.context = context;
        this.eventId = eventId;
        this.params = params;
    }

    public EventReporter(Context context,  Throwable throwable) {
        this.context = context;
        this.eventId = "crash";
        // An empty map, so run's Gson call yields {} as event_info for crash reports.
        this.params = new HashMap();
        this.throwable = throwable;
    }


    /**
     * vc and vn read the context argument, while pkg, gaid, density and screen read this.context.
     * Values built with "" + turn null into the text null. Any throwable stops further puts, and
     * the partial map is returned.
     */
    public final Map buildParams(Context context, String event_id, String event_info) {
        long time = System.currentTimeMillis();
        Map params = new HashMap();
        try {
            params.put("event", event_id);
            params.put("c", "" + Tracker.channel);
            params.put("md", ""+Tracker.mediaKey);
            params.put("b", ""+ SystemUtil.getBrand());
            params.put("m", ""+ SystemUtil.getModel());
            params.put("av", ""+ SystemUtil.getReleaseVersion());
            params.put("as", ""+ SystemUtil.getSdkVersion());
            params.put("ai", ""+ SystemUtil.getIncrementalVersion());
            params.put("vc", ""+ SystemUtil.getVersionCode(context));
            params.put("vn", ""+ SystemUtil.getVersionName(context));
            params.put("pkg", ""+SystemUtils.getSelfPackageName(this.context));

            params.put("bid", SystemUtil.getBuildId());
            params.put("uuid", Prefs.getDeviceUuid(context));
            params.put("dev", String.valueOf(SystemUtil.isDebugMode(context) ? 1 : 0));
            params.put("bt", SystemUtil.getBuildType());
            params.put("tm", String.valueOf(SystemUtil.isTestModel()));
            params.put("pw", String.valueOf(SystemPropertyUtil.isPowerDebugEnabled() ? 1 : 0));
            params.put("gaid", AdvertisingIdProvider.getGaid(this.context));
            params.put("display",  Build.DISPLAY);
            // Display lookups have their own catch, so a failure there still lets throwable,
            // event_info and time be added.
            try {
                params.put("density", String.valueOf(DisplayUtil.getDensity(this.context)));
                params.put("screen", DisplayUtil.getScreenWidth(this.context) + "*" + DisplayUtil.getScreenHeight(this.context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.throwable != null) {
                params.put("throwable", StackTraceUtil.getFullStackTrace(throwable));
            }
            if (event_info != null) params.put("event_info", event_info);
            // time was taken on entry, so it marks when collection began rather than when it
            // ended.
            params.put("time", TimeFormatter.format(time));
        } catch (Throwable t) {

        }
        return params;
    }

    /**
     * Produces one entry per request; for example {event=login} becomes
     * {"__logs__":[{"event":"login"}]}.
     */
    public final String toJsonBody(Map params) throws JSONException {
        JSONObject data = new JSONObject(params);
        JSONArray __logs__ = new JSONArray();
        __logs__.put(data);
        JSONObject log = new JSONObject();
        log.put("__logs__", __logs__);
        return log.toString();
    }

    public final String getReportUrl() {
        return String.format("https://%s/logstores/%s/track", "logs.example", getSourceTag());
    }

    /**
     * Supplies the log store name that getReportUrl puts in the URL path.
     */
    public final String getSourceTag() {
        if (throwable != null) {
            return "gamecenter";
        }
        return "UserActivity".equals(eventId)? "gamecenter":"gamecenter";
    }

    /**
     * JSON building and the request share one catch, which logs a warning; the response text is
     * only logged on success.
     */
    public void report(Map params) {
        try {
            String json = toJsonBody(params);

            Map headers = new HashMap();
            headers.put("x-log-apiversion", "0.6.0");
            // This is the UTF-8 byte count of the body.
            headers.put("x-log-bodyrawsize", "" + json.getBytes(StandardCharsets.UTF_8).length);

            String url = getReportUrl();
            String result = HttpClient.post(url, headers, json);

            FastFunLogger.debug("AliEventRunnable", "[eventId:" + eventId + "] report done: url=" + url + ", json=" + json + ", response="+result);
        } catch (Throwable t) {
            FastFunLogger.warn("AliEventRunnable", "report failed: t="+t);
        }
    }

    @Override
    public void run() {
        // The caller's map becomes one JSON string under event_info, so its keys cannot overwrite
        // the fixed keys; the local params then shadows the field.
        String event_info = new Gson().toJson(params);
        Map params = buildParams(context, eventId, event_info);
        report(params);
    }
}
