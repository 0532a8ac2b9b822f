/*
 * Reads Android system properties by reflection on android.os.SystemProperties and derives two
 * flags, each true only when its property equals "true".
 */
package app.track.util;

/**
 * <per> android info util</per>
 *
 */
public class SystemPropertyUtil {
    // tools
    public static String getProperty(String key, String def) {
        // Any failure, including an absent class, returns def; Exceptions are printed, other
        // Throwables are dropped.
        try {
            Class<?> sysPropClass = Class.forName("android.os.SystemProperties");
            return (String)sysPropClass.getMethod("get", String.class, String.class).invoke(sysPropClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return def;
    }

    public static boolean isPowerDebugEnabled(){
        if (isPowerRelease()) {
            return false;
        }
        String value = getProperty("debug.power.enable", "");
        return "true".equals(value);
    }

    public static boolean isPowerRelease() {
        String value = getProperty("debug.power.release", "");
        return "true".equals(value);
    }
}
