/*
 * Process-wide configuration facade with one shared instance, created lazily through a holder
 * class. It reads and writes string and int settings through Prefs, under keys such as
 * NET_MAX_COUNT. init sets up SLog logging first and then hands the app and both keys to its
 * ConfigWrapper.
 */
package com.android.manager.remoteconf;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.manager.remoteconf.utils.Prefs;

public class RemoteConf {

    private static final String TAG = "RemoteConf";
    public static final String NET_MAX_COUNT = "net_max_count";
    public static final String PICTORIAL_AD_SWITCH = "pictorial_ad_switch";
    public static final String IMAGE_CAROUSEL_AD_SWITCH = "image_carousel_ad_switch";
    public static final String IMAGE_CAROUSEL_AD_INTERVAL = "image_carousel_ad_interval";
    public static final String IMAGE_CAROUSEL_AD_MAX = "image_carousel_ad_max";
    private Application app = null;

    /**
     * Only delegates to the private constructor; the holder passes null because the marker
     * argument is never read.
     */
    public RemoteConf(ConstructorMarker marker) {
        this();
    }

    private RemoteConf() {
    }

    public static RemoteConf get() {
        return Inner.mRemoteConf;
    }

    /**
     * The single instance is built when Inner is first initialized, normally on the first get()
     * call, under the JVM's class-initialization lock.
     */
    public static class Inner {
        public static final RemoteConf mRemoteConf = new RemoteConf(null);
    }

    public String getConfValue(Context context, String key) {
        return Prefs.getString(context, key, "");
    }

    private ConfigWrapper mConfigWrapper = new ConfigWrapper();

    /**
     * Falls back to 3 when the stored string is empty or holds a non-digit: "5" gives 5, while
     * "-1" or "abc" gives 3. A digit string beyond int range, such as "99999999999", makes
     * parseInt throw.
     */
    public int getQuestCountLimit(Context context) {
        String value = getConfValue(context, NET_MAX_COUNT);
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            return 3;
        }
        return Integer.parseInt(value);
    }

    public void init(Application app, String appKey, String serviceKey) {
        SLog.ini();
        mConfigWrapper.check2GetConfig(app, appKey, serviceKey);
    }

    public void setConfValue(Context context, String key, String value) {
        Prefs.putString(context, key, value);
    }

    public void setQuestCountLimit(Context context, int max) {
        Prefs.putInt(context, NET_MAX_COUNT, max);
    }
}
