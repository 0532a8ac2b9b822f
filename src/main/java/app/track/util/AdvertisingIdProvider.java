package app.track.util;

import android.content.Context;

import com.android.manager.remoteconf.utils.Prefs;
import com.android.manager.remoteconf.utils.SystemUtils;

/**
 * The Google advertising id that {@link SdkInitializer} keeps in remoteconf's Prefs ("" until it is known), and the
 * Android id as the device id.
 */
public class AdvertisingIdProvider {

    public static String getGaid(Context context) {
        return Prefs.getGaId(context);
    }

    public static String getAppAid(Context context) {
        return getGaid(context);
    }

    public static String getAdvertisingId(Context context) {
        return getGaid(context);
    }

    public static String getDeviceId(Context context) {
        return SystemUtils.getAndroidId(context);
    }
}
