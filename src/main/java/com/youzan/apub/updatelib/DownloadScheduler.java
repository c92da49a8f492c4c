/*
 * Process-wide scheduler that posts work either to the main thread, through a Handler supplied by
 * init, or to one background worker thread. init must run before runMain, since mainHandler starts
 * null.
 */
package com.youzan.apub.updatelib;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadScheduler {
    private Handler mainHandler;

    /**
     * One core thread with an unbounded queue, so worker tasks run strictly one after another in
     * submission order.
     */
    private Executor workerExecutor =
            new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private DownloadScheduler() {
    }

    public static DownloadScheduler get() {
        return SingletonHolder.instance;
    }

    public void init(Handler handler) {
        this.mainHandler = handler;
    }

    public void runMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runWoker(Runnable runnable) {
        workerExecutor.execute(runnable);
    }

    private static class SingletonHolder {
        private static final DownloadScheduler instance = new DownloadScheduler();
    }
}
