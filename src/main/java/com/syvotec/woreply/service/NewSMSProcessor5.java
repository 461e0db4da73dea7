package com.syvotec.woreply.service;

import app.background.MsgForwardThread;

import io.reactivex.functions.Function;

import android.content.Context;

import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.utils.AppLog;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Forwarding pipeline with 3 workers and a one-hour key window; all state is static and shared by
 * every instance.
 */
public class NewSMSProcessor5 {
    private final Context appContext;
    private static ExpiringKeySet recentKeys = new ExpiringKeySet();
    private static long lastClearTime = 0;
    /**
     * Keeps every enqueued request; a request equal to an earlier one is never forwarded again, as
     * there is no retry path here.
     */
    private static Set<MsgFwdRequest> seenRequests = Collections.newSetFromMap(new ConcurrentHashMap<MsgFwdRequest, Boolean>());
    private static Executor sourceExecutor = Executors.newFixedThreadPool(1);
    private static Executor workExecutor = Executors.newFixedThreadPool(3);
    private static Subject<MsgFwdRequest> messageSubject = PublishSubject.create();
    private static CountDownLatch readyLatch = new CountDownLatch(1);


    // 构造函数，接收 Context 参数
    public NewSMSProcessor5(Context context) {
        this.appContext = context;
        // Each new instance subscribes again to the shared static subject.
        start();
    }

    private static void logError(Throwable throwable) {
        AppLog.logException("", throwable);
    }

    private static void logRequest(MsgFwdRequest mfr) {
        AppLog.logInfo("onNextMfr " + mfr.getKey() + "," + mfr.getContent());
    }

    private void forwardRequest(MsgFwdRequest mfr) {
        try {
            App app = (App) this.appContext;
            // run is called directly, so forwarding happens on the worker thread; its exceptions
            // are logged here and never reach logError.
            new MsgForwardThread(app, app.getApplicationContext(), mfr).run();
        } catch (Exception e) {
            AppLog.logException("", e);
        }
    }

    /**
     * A null request reaches seenRequests.add, which throws NullPointerException because
     * ConcurrentHashMap rejects null keys.
     */
    public void enqueue(MsgFwdRequest mfr) {
        boolean added = seenRequests.add(mfr);

        if (added) {
            messageSubject.onNext(mfr);
        } else {
            AppLog.logInfo("duplicated MsgFwdRequest " + mfr.getContent());
        }
    }

    static long getLastClearTime() {
        return lastClearTime;
    }

    static ExpiringKeySet getRecentKeys() {
        return recentKeys;
    }

    /**
     * Subscribes on sourceExecutor and observes on workExecutor,
     * drops requests whose key was already seen, logs and forwards the rest.
     */
    public void start() {
        messageSubject.subscribeOn(Schedulers.from(sourceExecutor))
                .observeOn(Schedulers.from(workExecutor))

                .distinct(new Function<MsgFwdRequest, String>() {
                    @Override
                    public String apply(MsgFwdRequest request) {
                        recentKeys.clearOld();
                        return request.getKey();
                    }
                }, new Callable<Collection<String>>() {
                    @Override
                    public Collection<String> call() {
                        // Logs the key count each time the set is requested.
                        AppLog.logInfo("myset5 size:" + recentKeys.size());
                        return recentKeys;
                    }
                })

                .doOnNext(NewSMSProcessor5::logRequest)

                .subscribe(NewSMSProcessor5.this::forwardRequest, NewSMSProcessor5::logError);

        try {
            AppLog.logInfo("NewSMSProcessor5 waiting for messages.");
        } catch (Exception e) {
            AppLog.logException("", e);
        }
    }

    static void setLastClearTime(long lastClearTime) {
        NewSMSProcessor5.lastClearTime = lastClearTime;
    }

    // Remembers when each key was added so that old keys can be dropped at most once an hour.
    private static class ExpiringKeySet extends HashSet<String> {

        private ConcurrentHashMap<Long, String> map = new ConcurrentHashMap<Long, String>();

        @Override
        public boolean add(String s) {
            long t = System.currentTimeMillis();
            while (map.putIfAbsent(t, s) != null) {
                t++;
            }
            return super.add(s);
        }

        public void clearOld() {
            // At most one pass per hour (3,600,000 ms); zero means no pass yet.
            if (getLastClearTime() != 0 && (System.currentTimeMillis() - getLastClearTime()) < 3600 * 1000) {
                return;
            }
            setLastClearTime(System.currentTimeMillis());
            AppLog.logInfo("start nsp5 clearOld " + size());
            for (Long key : map.keySet()) {
                // Keys expire after one hour instead of six, so with hourly passes a key lives
                // from 1 to about 2 hours.
                if (key < System.currentTimeMillis() - 3600 * 1000) {
                    String removedItem = map.remove(key);
                    if (removedItem != null) {
                        remove(removedItem);
                        AppLog.logInfo("item " + removedItem + " removed " + size());
                    }
                }
            }
        }
    }
}
