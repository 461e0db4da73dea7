package com.syvotec.woreply.service;

import app.background.IncomingMessageThread;

import io.reactivex.functions.Function;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.MessageIn;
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
 * All state is static, so every instance feeds and subscribes to the same subject, key set and
 * executors.
 */
public class NewSMSProcessor4 {
    private final Context appContext;
    private static ExpiringKeySet recentKeys = new ExpiringKeySet();
    /**
     * Holds each MessageIn from enqueue until it reaches the distinct step, which removes it; longer
     * duplicate detection rests on the time-limited key set.
     */
    private static Set<MessageIn> seenMessages = Collections.newSetFromMap(new ConcurrentHashMap<MessageIn, Boolean>());
    /**
     * Zero means no cleanup pass yet, so the first clearOld call always runs.
     */
    private static long lastClearTime = 0;
    private static Executor sourceExecutor = Executors.newFixedThreadPool(1);
    private static Executor workExecutor = Executors.newFixedThreadPool(10);
    private static Executor backgroundExecutor = Executors.newFixedThreadPool(20);
    private static Subject<MessageIn> messageSubject = PublishSubject.create();
    private static CountDownLatch readyLatch = new CountDownLatch(1);


    // 构造函数，接收 Context 参数
    public NewSMSProcessor4(Context context) {
        this.appContext = context;
        // Each new instance subscribes again to the shared static subject.
        start();
    }

    private static void logError(Throwable throwable) {
        AppLog.logException("", throwable);
    }

    private void processMessage(MessageIn mi) {
        // The context must be the App instance itself; any other Context fails this cast with
        // ClassCastException.
        App app = (App) this.appContext;
        IncomingMessageThread imt = new IncomingMessageThread(app, app.getApplicationContext(), mi, true, null);
        AppLog.logRemoteIfEnabled(appContext.getApplicationContext(), "onProcess " + mi.getKey() + " " + mi.getBody());

        // run is called directly, so the message is handled on the current worker thread.
        imt.run();
    }

    private boolean isRetry(MessageIn mi) {
        // Only a "retry" prop that parses as true counts; missing props, empty text or any other
        // value mean no retry.
        return mi.getProps() != null && StringUtils.isNotEmpty(mi.getProps().get("retry")) && Boolean.parseBoolean(mi.getProps().get("retry"));
    }

    public void enqueue(MessageIn mi) {
        if (mi == null) {
            return;
        }

        // add returns false when an equal message was already seen.
        boolean isNotDuplicate = seenMessages.add(mi);

        // A repeated message still goes through when it is marked as a retry.
        if (isNotDuplicate || isRetry(mi)) {
            if (isNotDuplicate) {
                AppLog.logRemoteIfEnabled(appContext.getApplicationContext(), "subject onNext mi " + mi.getKey());
            } else {
                AppLog.logRemoteIfEnabled(appContext.getApplicationContext(), "retry subject onNext mi " + mi.getKey());
            }
            messageSubject.onNext(mi);
        } else {
            AppLog.logRemoteIfEnabled(appContext.getApplicationContext(), "repeated " + mi.getBody());
        }
    }

    static boolean retryCheck(NewSMSProcessor4 newSMSProcessor4, MessageIn messageIn) {
        return newSMSProcessor4.isRetry(messageIn);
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

    public void start() {
        AppLog.logInfo("NewSMSProcessor4 started");
        messageSubject.subscribeOn(Schedulers.from(sourceExecutor))
                .observeOn(Schedulers.from(this.getWorkExecutor()))

                .distinct(new Function<MessageIn, String>() {
                    @Override
                    public String apply(MessageIn message) {
                        // Runs before the key is taken, so expiry is checked at most once an hour
                        // as messages arrive.
                        recentKeys.clearOld();
                        seenMessages.remove(message);
                        // a retried message gets a fresh key so it is not dropped as a duplicate
                        if (retryCheck(NewSMSProcessor4.this, message)) {
                            return String.valueOf(System.currentTimeMillis());
                        } else {
                            return message.getKey();
                        }
                    }
                }, new Callable<Collection<String>>() {
                    @Override
                    public Collection<String> call() {
                        // The same live set is returned every time, so keys persist across
                        // messages until clearOld drops them.
                        return recentKeys;
                    }
                })
                .subscribe(NewSMSProcessor4.this::processMessage, NewSMSProcessor4::logError);
    }

    static void setLastClearTime(long lastClearTime) {
        NewSMSProcessor4.lastClearTime = lastClearTime;
    }

    // Remembers when each key was added so that old keys can be dropped at most once an hour.
    private static class ExpiringKeySet extends HashSet<String> {

        private ConcurrentHashMap<Long, String> map = new ConcurrentHashMap<Long, String>();

        @Override
        public boolean add(String s) {
            // Keyed by millisecond: an add that finds its millisecond taken moves to the next free
            // one, so every string keeps its own entry and can expire.
            long time = System.currentTimeMillis();
            while (map.putIfAbsent(time, s) != null) {
                time++;
            }
            return super.add(s);
        }

        public void clearOld() {
            // Skips unless an hour (3,600,000 ms) has passed since the last pass.
            if (getLastClearTime() != 0 && (System.currentTimeMillis() - getLastClearTime()) < 3600 * 1000) {
                return;
            }
            setLastClearTime(System.currentTimeMillis());
            for (Long key : map.keySet()) {
                // Drops keys older than 6 hours (21,600,000 ms); with hourly passes a key can live
                // up to about 7 hours.
                if (key < System.currentTimeMillis() - 6 * 3600 * 1000) { // 6hrs
                    // A null result means another thread already removed this entry.
                    String removedItem = map.remove(key);
                    if (removedItem != null) {
                        remove(removedItem);
                    }
                }
            }
        }
    }
}
