/*
 * Sends one tracked event to a collection endpoint on a worker thread. On the first run of an
 * instance, run fills an UpLoadData record with network, device, build and app details, attaches
 * the caller's params as one JSON string, and serialises the record with fastjson. It then gzips
 * and Base64-encodes that JSON into a {k: eventId, v: payload} entry. The entry goes into a clone
 * of Tracker.baseInfo, which also gets client, device and app ids, and postUpload sends it.
 * Tracker.init must have run first so that baseInfo, channel and mediaKey are set.
 */
package analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.manager.track.bean.UpLoadData;

import com.android.manager.remoteconf.utils.Prefs;
import com.android.manager.remoteconf.utils.SystemUtils;
import com.game.fastfun.utils.FastFunLogger;

import app.track.util.AdvertisingIdProvider;
import app.track.util.DisplayUtil;
import app.track.util.HttpClient;
import app.track.util.NetworkInfo2;
import app.track.util.SystemPropertyUtil;
import app.track.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class DataUploadTask implements Runnable {

    /**
     * Event parameters; when non-null they are serialised into a single JSON string that becomes
     * the only element of uploadData.list.
     */
    public Map params;
    public Context context;
    public String eventId;

    /**
     * Built lazily by run and kept on the instance, so if the same task runs again the device
     * fields are not collected a second time.
     */
    public UpLoadData uploadData;

    public DataUploadTask(Map<String, String> params, String eventId, Context context) {
        this.context = context;
        this.eventId = eventId;
        this.params = params;
    }

    /**
     * Compresses the string's bytes in the given charset with GZIP and returns them; null or empty
     * input returns null. If writing throws, the trace is printed and whatever bytes already
     * reached the buffer are returned.
     */
    public static byte[] gzipEncode(String encodeStr, String charset) {
        if (encodeStr == null || encodeStr.length() == 0) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(encodeStr.getBytes(charset));
            // Closing finishes the GZIP stream and writes its trailer, so the buffer is read only
            // after this point.
            gzip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }



    /**
     * Posts the body with no extra headers; an exception from the request is caught and the method
     * goes on with a null response.
     */
    public static void postUpload(String body) {
        String json = null;
        try {
            json = HttpClient.post("https://data.example/da/api/data/v1", null, body);
        } catch (Exception e) {
        }
        // Only a non-empty response whose text contains code is parsed, and a parse or cast error
        // is ignored.
        if (!TextUtils.isEmpty(json) && json.contains("code")) {
            try {
                Map params = JSON.parseObject(json);
                int code = (int) params.get("code");
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void run() {
        // Device and app fields are gathered only when this instance has no record yet.
        if (uploadData == null) {
            uploadData = new UpLoadData();
            uploadData.netType = NetworkInfo2.getNetworkType(context);
            uploadData.uuid = Prefs.getDeviceUuid(context);
            uploadData.bid = SystemUtil.getBuildId();
            // Flags are sent as strings, 1 or 0 here, while tm carries the boolean as true or
            // false.
            uploadData.dev = String.valueOf(SystemUtil.isDebugMode(context) ? 1 : 0);
            uploadData.bt = SystemUtil.getBuildType();
            uploadData.tm = String.valueOf(SystemUtil.isTestModel());
            uploadData.pw = String.valueOf(SystemPropertyUtil.isPowerDebugEnabled() ? 1 : 0);
            uploadData.c = Tracker.channel;
            uploadData.md = Tracker.mediaKey;
            uploadData.ver = "2";
            uploadData.model = Build.MODEL;
            uploadData.serial = Build.SERIAL;
            uploadData.manufacturer = Build.MANUFACTURER;
            uploadData.brand = Build.BRAND;
            uploadData.OSV = Build.VERSION.RELEASE;
            uploadData.gaId = AdvertisingIdProvider.getGaid(context);
            uploadData.display = Build.DISPLAY;
            // These lookups share one catch, so if one throws, the fields after it stay unset but
            // the upload still goes ahead.
            try{
                uploadData.versionCode = SystemUtil.getVersionCode(context);
                uploadData.versionName = SystemUtil.getVersionName(context);
                uploadData.pkgName = SystemUtils.getSelfPackageName(context);
                uploadData.density = String.valueOf(DisplayUtil.getDensity(context));
                uploadData.screen = DisplayUtil.getScreenWidth(context)+"*"+ DisplayUtil.getScreenHeight(context);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        String json;
        // For example params {a=1} gives list ["{\"a\":\"1\"}"]; with null params, uploadData.list
        // is left as it was.
        if (params != null) {
            List  list = new ArrayList();
            json = JSON.toJSONString(params);
            list.add(json);
            uploadData.list = list;
            FastFunLogger.debug("EventRunnable", "[eventId:" + eventId + "] data:" + json);
        } else {
            FastFunLogger.debug("EventRunnable", "[eventId:" + eventId + "]");
        }

        // The whole record, nested list included, is serialised again, so params travel as escaped
        // JSON inside JSON.
        json = JSON.toJSONString(uploadData);
        FastFunLogger.info("EventRunnable", "[eventId:" + eventId + "] data:" + json);

        JSONObject object = new JSONObject();

        object.put("k", eventId);
        // v holds the record's UTF-8 bytes, gzipped and then Base64-encoded with default flags,
        // which insert line breaks.
        object.put("v", Base64.encodeToString(gzipEncode(json, "UTF-8"), Base64.DEFAULT));
        JSONArray array = new JSONArray();
        array.add(object);

        // A copy of the shared Tracker.baseInfo, so tasks on other threads keep their own list. It is
        // null until Tracker.init has run.
        JSONObject request = Tracker.baseInfo.clone();
        // The body thus carries baseInfo's mediakey, channel and encoding plus list, client_id,
        // dev_id and app_aid.
        request.put("list",array);
        request.put("client_id",uploadData.uuid);
        request.put("dev_id",uploadData.gaId);
        request.put("app_aid", AdvertisingIdProvider.getAppAid(context));
        postUpload(request.toJSONString());
    }
}
