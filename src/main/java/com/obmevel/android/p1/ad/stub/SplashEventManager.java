/*
 * Broadcasts splash click and close events to every registered SplashEventImp through one shared
 * instance. Listeners are kept in registration order and are called on the caller's thread.
 */
package com.obmevel.android.p1.ad.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashEventManager {
    private List<SplashEventImp> splashEventImpList = new ArrayList<SplashEventImp>();

    private SplashEventManager() {
    }

    public static SplashEventManager getInstance() {
        // SingletonHolder's field is created when the holder class is first used, which happens
        // here unless other code touches it first.
        return SingletonHolder.instance;
    }

    public void addSplashEvent(SplashEventImp splashEventImp) {
        // Duplicates are kept, so a listener added twice receives each event twice, and one remove
        // call drops only one copy.
        splashEventImpList.add(splashEventImp);
    }

    public void clearSplashEvent() {
        splashEventImpList.clear();
    }

    public void onSplashCLick(String source, String id, HashMap<String, String> extras) {
        for (SplashEventImp splashEventImp : splashEventImpList) {
            splashEventImp.onSplashCLick(source, id, extras);
        }
    }

    public void onSplashCLose(String source, String id) {
        for (SplashEventImp splashEventImp : splashEventImpList) {
            splashEventImp.onSplashCLose(source, id);
        }
    }

    public void removeSplashEvent(SplashEventImp splashEventImp) {
        splashEventImpList.remove(splashEventImp);
    }

    public static abstract class SingletonHolder {
        public static final SplashEventManager instance = new SplashEventManager();
    }
}
