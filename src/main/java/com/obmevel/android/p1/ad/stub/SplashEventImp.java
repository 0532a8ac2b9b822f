/*
 * Receives splash click and close events broadcast by SplashEventManager.
 */
package com.obmevel.android.p1.ad.stub;

import java.util.HashMap;

public interface SplashEventImp {
    void onSplashCLick(String source, String id, HashMap<String, String> extras);

    void onSplashCLose(String source, String id);
}
