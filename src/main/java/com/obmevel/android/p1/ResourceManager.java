/*
 * Process-wide registry of Closeable services keyed by class, reached through getInstance. Callers
 * add services and later fetch them by class, and destroy closes and removes all of them.
 */
package com.obmevel.android.p1;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.IoUtils;

import java.io.Closeable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResourceManager {
    private static final String TAG = "ResourceManager";

    /**
     * A synchronized map, so single puts and gets from different threads do not corrupt it.
     */
    private volatile Map<Class, Closeable> mResources = Collections.synchronizedMap(new HashMap<Class, Closeable>());

    private ResourceManager() {

    }

    private void destroyAllResources() {
        try {
            for (Closeable resource : mResources.values()) {
                if (resource != null) {
                    LOG.i(TAG, "close resource: " + resource);
                    IoUtils.close(resource);
                }
            }
            mResources.clear();
        } catch (Throwable e) {
        }
    }

    public static ResourceManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void add(Closeable c) {
        // The key is the runtime class, so adding a second object of the same class replaces the
        // first without closing it, and get must be given that exact class.
        mResources.put(c.getClass(), c);
    }

    public synchronized void destroy() {
        destroyAllResources();
    }

    public <T> T get(Class c) {
        if(mResources.containsKey(c)) {
            // Unchecked cast: a wrong target type at the caller shows up as a ClassCastException
            // there, not here.
            return (T) mResources.get(c);
        } else {
            return null;
        }
    }

    /**
     * The holder's static field is set up once, when the class is first used, so exactly one
     * ResourceManager is created.
     */
    public static abstract class InstanceHolder {
        public static final ResourceManager instance = new ResourceManager();

        public static ResourceManager getInstance() {
            return instance;
        }
    }
}
