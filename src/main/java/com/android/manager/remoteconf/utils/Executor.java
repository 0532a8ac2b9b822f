/*
 * Shared background thread pools, created once at class load. The prior pool and the general pool
 * have three threads each, the single pool runs tasks one at a time on one thread, and a
 * two-thread pool serves dotSchedule. Each submit method first checks that its pool is not shut
 * down or terminated; if it is, the method logs and returns, with null from the scheduling calls,
 * instead of letting the pool reject the task. The two abstract Runnable classes lower the worker
 * thread's priority and catch any Throwable from the task body.
 */
package com.android.manager.remoteconf.utils;

import android.os.Process;

import com.android.manager.remoteconf.SLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 全局线程池管理
 *
 */
public class Executor {
    private static final String TAG = "Executor";
    private static ScheduledExecutorService priorExecutor;
    private static ScheduledExecutorService executor;
    private static ScheduledExecutorService singleExecutor;
    private static ScheduledExecutorService dotExecutor;
    static {
        priorExecutor = Executors.newScheduledThreadPool(3);
        executor = Executors.newScheduledThreadPool(3);
        singleExecutor = Executors.newSingleThreadScheduledExecutor();
        dotExecutor = Executors.newScheduledThreadPool(2);
    }

    public static void singleExecutor(Runnable task) {
        if (singleExecutor.isShutdown() || singleExecutor.isTerminated()) {
            SLog.e(TAG, "[singleExecutor:" + singleExecutor.hashCode() + "] singleExecutor is shutdown, execute failed");
            return;
        }
        singleExecutor.execute(task);
    }

    /**
     * A null result means the task was never scheduled, so callers must handle it.
     */
    public static ScheduledFuture<?> singleExecutor(Runnable task, long time, TimeUnit unit) {
        if (singleExecutor.isShutdown() || singleExecutor.isTerminated()) {
            SLog.e(TAG, "[singleExecutor:" + singleExecutor.hashCode() + "] singleExecutor is shutdown, schedule failed");
            return null;
        }
        return singleExecutor.schedule(task, time, unit);
    }

    public static ScheduledFuture<?> dotSchedule(Runnable task) {
        if (dotExecutor.isShutdown() || dotExecutor.isTerminated()) {
            SLog.e(TAG, "[executor:" + dotExecutor.hashCode() + "] executor is shutdown, schedule failed");
            return null;
        }
        // Zero delay runs the task as soon as a dot thread is free. The returned future lets the
        // caller cancel the task or wait for it.
        return dotExecutor.schedule(task, 0, TimeUnit.SECONDS);
    }

    public static void execute(Runnable run) {
        if (executor.isShutdown() || executor.isTerminated()) {
            SLog.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown, execute failed");
            return;
        }
        executor.execute(run);
    }

    public static void priorExecute(Runnable run) {
        if (priorExecutor.isShutdown() || priorExecutor.isTerminated()) {
            SLog.e(TAG, "[priorExecutor:" + priorExecutor.hashCode() + "] priorExecutor is shutdown, execute failed");
            return;
        }
        priorExecutor.execute(run);
    }


    public static ScheduledFuture<?> schedule(Runnable run, long delay, TimeUnit unit) {
        if (executor.isShutdown() || executor.isTerminated()) {
            SLog.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown, schedule failed");
            return null;
        }
        return executor.schedule(run, delay, unit);
    }

    /**
     * The parameter named delay is the period between run start times, as scheduleAtFixedRate uses
     * it.
     */
    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable run, long initialDelay, long delay, TimeUnit unit) {
        if (executor.isShutdown() || executor.isTerminated()) {
            SLog.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown, schedule failed");
            return null;
        }
        return executor.scheduleAtFixedRate(run, initialDelay, delay, unit);
    }

    /**
     * Subclasses put their work in rundo. Catching Throwable keeps a repeating task scheduled,
     * because an escaped exception would cancel its later runs.
     */
    public abstract static class RunNoThrowable implements Runnable {
        private String env;

        public RunNoThrowable() {
            this("[unknown]");
        }

        public RunNoThrowable(String env) {
            this.env = env;
        }

        public abstract void rundo();
        public final void run() {
            try {
                // Lowers the priority of the pool thread itself, which stays lowered for later
                // tasks run on that thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                rundo();
            } catch (Throwable e) {
                SLog.e(TAG, env + " rundo failed(Throwable)", e);
            }
        }
    }

    public abstract static class ParamsRunNoThrowable implements Runnable {
        /**
         * Stays null with the one-argument constructor, so a failure log then begins with "null".
         */
        private String env = null;
        private String params;

        public ParamsRunNoThrowable(String params) {
            this.params = params;
        }

        public ParamsRunNoThrowable(String env, String params) {
            this.env = env;
            this.params = params;
        }

        public abstract void rundo(String params);

        @Override
        public final void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                rundo(params);
            } catch (Throwable e) {
                SLog.e(TAG, env + " rundo failed(Throwable)", e);
            }
        }
    }
}
