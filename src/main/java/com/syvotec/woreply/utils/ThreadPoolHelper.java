/*
 * Runs background work either on a new PriorityThread for each task or one task at a time on a
 * single-thread executor. The executors are static fields, so every caller shares the same serial
 * queue.
 */
package com.syvotec.woreply.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadPoolHelper {
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();
    private static ExecutorService singlePool = Executors.newSingleThreadExecutor();
    private static ThreadPoolHelper instance;
    private static Map futures = new ConcurrentHashMap();
    private Object lock = new Object();

    private ThreadPoolHelper() {

    }

    private void ensureSingleThreadPool() {
        if(singlePool == null || singlePool.isShutdown() || singlePool.isTerminated()) {
            singlePool = Executors.newSingleThreadExecutor();
        }
    }

    public static ThreadPoolHelper getInstance() {
        if(instance == null) {
            instance = new ThreadPoolHelper();
        }
        return instance;
    }

    /**
     * Starts the thread at once and returns null, so the caller cannot wait on or cancel the task.
     */
    public Future runAsync(Runnable r) {
        new PriorityThread(r).start();
        return null;
    }

    public Future submitSerial(Runnable r) {
        // A shut-down or terminated executor is replaced before submitting. The returned Future
        // reports when this task finishes after all earlier ones.
        ensureSingleThreadPool();
        return singlePool.submit(r);
    }
}
