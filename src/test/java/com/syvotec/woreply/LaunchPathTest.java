package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.ui.guide.NewGuideActivity;
import com.syvotec.woreply.ui.main.EditQuickSettingsActivity;
import com.syvotec.woreply.ui.main.LockActivity;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.main.SplashActivity;
import com.syvotec.woreply.ui.misc.DisclosureActivity;
import com.syvotec.woreply.utils.AppStateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The launch path: splash, consent, the setup guide, quick setup and the PIN lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathTest {

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /** Taps the view that shows the given text, then lets the main thread run. */
    static void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String startedScreen(Activity activity) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchEndsOnConsent() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(DisclosureActivity.class.getName(), startedScreen(splash));
    }

    @Test
    public void acceptingAndWalkingTheGuideEndsOnMainScreen() {
        DisclosureActivity consent = Robolectric.setupActivity(DisclosureActivity.class);
        tap(consent, "Agree and continue");
        assertEquals(NewGuideActivity.class.getName(), startedScreen(consent));
        assertTrue(AppStateUtils.isPrivacyAgreed(consent));

        NewGuideActivity guide = Robolectric.setupActivity(NewGuideActivity.class);
        // Battery, permissions, background service, protection: next, then back once, then on.
        tap(guide, "Next");
        tap(guide, "Previous");
        assertTrue(findText(guide.getWindow().getDecorView(), "Ignore battery optimisation") != null);
        tap(guide, "Next");
        tap(guide, "Next");
        tap(guide, "Next");
        tap(guide, "Finish");
        assertEquals(EditQuickSettingsActivity.class.getName(), startedScreen(guide));

        // The default "reply all" can be saved once the reply text is there.
        EditQuickSettingsActivity quick = Robolectric.setupActivity(EditQuickSettingsActivity.class);
        ((EditText) quick.findViewById(R.id.replycontentinput)).setText("Busy, will call back");
        tap(quick, "Save");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), startedScreen(quick));
        assertTrue(AppStateUtils.isQuickSettingsDone(quick));
    }

    @Test
    public void decliningConsentLeavesWithoutAgreeing() {
        DisclosureActivity consent = Robolectric.setupActivity(DisclosureActivity.class);
        tap(consent, "Decline");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(consent.isFinishing());
        assertNull(startedScreen(consent));
        assertFalse(AppStateUtils.isPrivacyAgreed(consent));
    }

    @Test
    public void skippingTheGuideGoesToQuickSetup() {
        NewGuideActivity guide = Robolectric.setupActivity(NewGuideActivity.class);
        tap(guide, "Skip the guide");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(EditQuickSettingsActivity.class.getName(), startedScreen(guide));
    }

    @Test
    public void lockScreenOpensMainOnlyForTheStoredPin() {
        AppStateUtils.markPrivacyAgreed(RuntimeEnvironment.getApplication());
        KeyValueStore store = KeyValueStore.getInstance(RuntimeEnvironment.getApplication());
        store.putValue("DB_LOCK_SWITCH", "true");
        store.putInMap("DB_LOCK_SETTINGS_MAP", "passwd", "2468");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent lockIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        ((EditText) lock.findViewById(R.id.pininput)).setText("1357");
        tap(lock, "Unlock");
        assertNull(startedScreen(lock));
        assertEquals(lock.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        ((EditText) lock.findViewById(R.id.pininput)).setText("2468");
        tap(lock, "Unlock");
        assertEquals(MainActivity.class.getName(), startedScreen(lock));
    }
}
