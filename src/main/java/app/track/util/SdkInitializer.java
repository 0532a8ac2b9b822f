package app.track.util;

import android.content.Context;

import com.android.manager.remoteconf.utils.Executor;
import com.android.manager.remoteconf.utils.Prefs;
import com.game.fastfun.utils.FastFunLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Readies the ids the events carry: the device uuid at once, and the Google advertising id in the background
 * (it needs Play services; without them it stays as it was).
 */
public class SdkInitializer {

    public static void init(final Context context) {
        Prefs.getDeviceUuid(context);
        Executor.execute(new Executor.RunNoThrowable("SdkInitializer") {
            @Override
            public void rundo() {
                AdvertisingIdClient.Info info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    FastFunLogger.warn("SdkInitializer", "advertising id unavailable: " + e);
                }
                if (info != null && info.getId() != null && !info.isLimitAdTrackingEnabled()) {
                    Prefs.putGaId(context, info.getId());
                }
            }
        });
    }
}
