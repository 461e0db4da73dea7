package com.syvotec.woreply.service;

import app.background.IncomingCallThread;

import io.reactivex.functions.Function;

import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.utils.AppLog;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Unlike the message processors, the pipeline is built in run(), not in the constructor, and all
 * state is static.
 */
public class NewSMSProcessorCall extends Thread {
    private final App app;
    private static ExpiringKeySet recentKeys = new ExpiringKeySet();
    private static long lastClearTime = 0;
    private static Executor sourceExecutor = Executors.newFixedThreadPool(1);
    private static Executor workExecutor = Executors.newFixedThreadPool(10);
    private static Executor backgroundExecutor = Executors.newFixedThreadPool(20);
    private static Subject<IncomingCall> callSubject = PublishSubject.create();
    private static CountDownLatch readyLatch = new CountDownLatch(1);


    public NewSMSProcessorCall(App app) {
        this.app = app;
    }

    private static void logError(Throwable throwable) {
        AppLog.logException("", throwable);
    }

    private void processCall(IncomingCall call) {
        // run is called directly, so the call is handled on the worker thread.
        try {
            IncomingCallThread ict = new IncomingCallThread(this.app, this.app.getApplicationContext(), call, true, null);
            AppLog.logRemoteIfEnabled(app.getApplicationContext(),
                    "onProcess " + call.getKey() + " " + call.getFromAddress());
            ict.run();
        } catch (Throwable t) {
            logError(t);
        }
    }

    public void enqueue(IncomingCall call) {
        // Nothing filters null or duplicate calls before emission.
        callSubject.onNext(call);
    }

    static long getLastClearTime() {
        return lastClearTime;
    }

    static ExpiringKeySet getRecentKeys() {
        return recentKeys;
    }

    private Executor getWorkExecutor() {
        return workExecutor;
    }

    @Override
    public void run() {
        AppLog.logInfo("NewSMSProcessorCall started");
        callSubject.subscribeOn(Schedulers.from(sourceExecutor))
                .observeOn(Schedulers.from(this.getWorkExecutor()))
                .filter(c -> c.getKey() != null)

                .distinct(new Function<IncomingCall, String>() {
                    @Override
                    public String apply(IncomingCall call) {
                        // Checked before each key is taken, but a pass runs at most once an hour.
                        recentKeys.clearOld();
                        return call.getKey();
                    }
                }, new Callable<Collection<String>>() {
                    @Override
                    public Collection<String> call() {
                        return recentKeys;
                    }
                })
                .subscribe(NewSMSProcessorCall.this::processCall, NewSMSProcessorCall::logError);
        try {
            AppLog.logInfo("NewSMSProcessor4 waiting for messages.");
            // readyLatch starts at 1 and this class never counts it down, so this thread blocks
            // here until it is interrupted.
            readyLatch.await();
        } catch (InterruptedException e) {
            AppLog.logException("", e);
        }
    }

    static void setLastClearTime(long lastClearTime) {
        NewSMSProcessorCall.lastClearTime = lastClearTime;
    }

    // Remembers when each key was added so that old keys can be dropped at most once an hour.
    private static class ExpiringKeySet extends HashSet<String> {

        private ConcurrentHashMap<Long, String> map = new ConcurrentHashMap<Long, String>();

        @Override
        public boolean add(String s) {
            long time = System.currentTimeMillis();
            while (map.putIfAbsent(time, s) != null) {
                time++;
            }
            return super.add(s);
        }

        public void clearOld() {
            if (getLastClearTime() != 0 && (System.currentTimeMillis() - getLastClearTime()) < 3600 * 1000) {
                return;
            }
            setLastClearTime(System.currentTimeMillis());
            for (Long key : map.keySet()) {
                // Keys expire after 6 hours (21,600,000 ms); with hourly passes one may live up to
                // about 7 hours.
                if (key < System.currentTimeMillis() - 6 * 3600 * 1000) { // 6hrs
                    String removedItem = map.remove(key);
                    if (removedItem != null) {
                        remove(removedItem);
                    }
                }
            }
        }
    }
}
