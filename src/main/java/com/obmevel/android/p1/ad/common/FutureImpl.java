/*
 * The same blocking result holder as AbsFuture, but also an Implementable. A subclass is therefore
 * both the named task and the handle for its result. The subclass does the work and publishes the
 * outcome with setResult. Getters block until setResult or cancel marks the future done. While the
 * result is still pending, they throw IllegalStateException if called on the Android main thread.
 */
package com.obmevel.android.p1.ad.common;

import android.os.Looper;

import com.obmevel.android.p1.common.async.Implementable;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class FutureImpl<V>
        extends Implementable
        implements Future<V> {

    private volatile boolean mDone = false;
    private volatile boolean mCancelled = false;
    private volatile V mResult = null;

    @Override
    public V get() throws InterruptedException {
        // The main-thread check is skipped once the future is done, so a finished future may be
        // read from the UI thread.
        if (!mDone) {
            ensureNotOnMainThread();
        }

        synchronized (this) {
            while (!mDone) {
                this.wait();
            }
        }

        return mResult;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException {
        if (!mDone) {
            ensureNotOnMainThread();
        }

        synchronized (this) {
            if (!mDone) {
                final long timeoutMillis = unit.toMillis(timeout);
                final long startTime = System.currentTimeMillis();
                long elapsed = 0;
                // Each wait uses the time that remains. With a 2 s timeout and a first wakeup
                // after 500 ms, the next wait is 1500 ms.
                while (!mDone && elapsed < timeoutMillis) {
                    this.wait(timeoutMillis - elapsed);
                    elapsed = System.currentTimeMillis() - startTime;
                }
                final long endTime = System.currentTimeMillis();
                // A result set exactly at the deadline is returned rather than treated as a
                // timeout.
                if (endTime - startTime >= timeoutMillis) {
                    // wait timeout
                    if (!mDone) {
                        throw new IllegalStateException("timeout");
                    }
                }
            }
        }

        return mResult;
    }

    public FutureImpl(String name) {
        super(name);
    }

    private void ensureNotOnMainThread() {
        final Looper looper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        if (looper != null && looper == mainLooper) {
            throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // After cancel, get returns null immediately. A later setResult still replaces the value
        // and clears isCancelled.
        synchronized (this) {
            if (mDone) {
                return false;
            }

            mCancelled = true;

            mResult = null;

            notifyAll();
            mDone = true;
        }

        return true;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    public void setResult(V result) {
        mCancelled = false;
        mResult = result;

        synchronized (this) {
            notifyAll();
            mDone = true;
        }
    }
}
