/*
 * Thin wrapper over logger.Logger. Each message gets its tag in brackets, and the varargs are
 * joined with Arrays.toString. ini installs the adapter that Logger prints through.
 */
package com.android.manager.remoteconf;

import java.util.Arrays;
import java.util.Map;

import logger.LogAdapter;
import logger.LogConfig;
import logger.Logger;

public class SLog {
    /**
     * Example: e("Net", "fail", 3) logs "[Net] [fail, 3]". A Throwable passed in appears by its
     * toString inside the list.
     */
    public static void e(String tag, Object... msg) {
        Logger.error("[" + tag + "] " + Arrays.toString(msg));
    }

    public static void i(String tag, Object... msg) {
        Logger.info("[" + tag + "] " + Arrays.toString(msg));
    }

    public static void w(String tag, Object... msg) {
        Logger.warn("[" + tag + "] " + Arrays.toString(msg));
    }

    public static void map(Map<?,?> param)
    {
        Logger.printMap(param);
    }

    private static final String TAG = "REMOTE_CONF";
    private static final boolean DEBUG = true;

    /**
     * RemoteConf.init calls this first. It builds a config with thread display on, method count 2,
     * method offset 5 and the REMOTE_CONF tag.
     */
    public static void ini() {
        LogConfig logConfig = LogConfig.builder()
                .setShowThread(true)
                .setMethodCount(2)
                .setMethodOffset(5)
                .setTag(TAG)
                .build();
        LogAdapter adapter = new LogAdapter(logConfig);
        adapter.setLevelTag(2, TAG);

        Logger.setPrinter(adapter);
    }


}
