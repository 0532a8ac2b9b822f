package com.obmevel.android.p1.ad.apiad;

import com.obmevel.android.p1.common.utils.SystemUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The query of an API ad request, in key order: the media set up by ApiAdInit, the device and the
 * session the last answer handed out.
 */
public class ParamUtils {
    public static String sessionId;

    public static Map<String, String> getTreeMapData() {
        Map<String, String> params = new TreeMap<>();
        put(params, "appkey", ApiAdInit.mMediaKey);
        put(params, "channel", ApiAdInit.mChannel);
        put(params, "gaid", ApiAdInit.mGaid);
        put(params, "session", sessionId);
        if (ApiAdInit.mContext != null) {
            put(params, "app_bundle", ApiAdInit.mContext.getPackageName());
            put(params, "app_vc", String.valueOf(SystemUtils.getVersionCode(ApiAdInit.mContext)));
        }
        put(params, "dev_brand", SystemUtils.getBrand());
        put(params, "dev_model", SystemUtils.getModel());
        put(params, "os_version", SystemUtils.getOSRelease());
        put(params, "app_lang", Locale.getDefault().getLanguage());
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }
}
