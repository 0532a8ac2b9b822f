package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Per-key counters of the ads shown (keys SP_HOME, SP_HOT_GAME, SP_CAT_GAME, SP_DETAILS,
 * SP_SETTING), kept in preferences for the current day, so a config's ts caps the ads of one list
 * per day.
 */
public final class AdCache {

    private static volatile AdCache instance;

    private final SharedPreferences prefs;

    private AdCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static AdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache(context);
                }
            }
        }
        return instance;
    }

    private static String dayKey(String key) {
        return key + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public int getCount(String key) {
        return prefs.getInt(dayKey(key), 0);
    }

    public synchronized void increment(String key) {
        String dayKey = dayKey(key);
        prefs.edit().putInt(dayKey, prefs.getInt(dayKey, 0) + 1).apply();
    }
}
