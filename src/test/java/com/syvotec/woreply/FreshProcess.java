package com.syvotec.woreply;

import com.syvotec.woreply.db.DbManager;
import com.syvotec.woreply.db.DelayReplyTaskDao;
import com.syvotec.woreply.db.ForwardLogDao;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.MessageTracker;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.db.TaggedMessageDao;
import com.syvotec.woreply.intake.IntakeDatabase;
import com.syvotec.woreply.intake.MessageClaims;
import com.syvotec.woreply.service.NewSMSProcessor4;
import com.syvotec.woreply.services.CallAutoReplier;
import com.syvotec.woreply.ui.main.SplashActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Robolectric gives each test a new application and data folder but keeps the classes loaded, so
 * the app's per-process singletons would still hold the previous test's database. Clearing them
 * makes each test start like a new process.
 */
final class FreshProcess {
    private static final Class<?>[] SINGLETONS = {DbManager.class, KeyValueStore.class, ReplyLogDao.class,
            ForwardLogDao.class, DelayReplyTaskDao.class, TaggedMessageDao.class, MessageTracker.class,
            com.syvotec.woreply.db.RuleStore.class, SplashActivity.class, BriroDorCoreService.class,
            IntakeDatabase.class};
    /** Messages and calls already seen in this process, and the message pipeline's subject. */
    private static final Class<?>[] SEEN = {NewSMSProcessor4.class, CallLogWatcher.class, CallAutoReplier.class,
            MessageClaims.class};

    private FreshProcess() {
    }

    static void reset() throws Exception {
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // The SMS store observer's last row seen belongs to the previous process's store.
        ReflectionHelpers.setStaticField(SmsObserver.class, "lastSeenId", -1L);
        for (Class<?> c : SEEN) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (v instanceof Collection) {
                        ((Collection<?>) v).clear();
                    } else if (v instanceof Subject) {
                        // a new subject, with this test's app alone subscribed to it
                        f.set(null, PublishSubject.create());
                        new NewSMSProcessor4(RuntimeEnvironment.getApplication());
                    }
                }
            }
        }
        // Registration's singleton keeps its context and, in a static, when it last registered.
        ReflectionHelpers.setStaticField(com.syvotec.woreply.utils.RegisterManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.syvotec.woreply.utils.RegisterManager.class, "lastRegisterTime", 0L);
    }
}
