/*
 * Start-up screen that shows the version, slogan and app icon, adds a launcher shortcut on first
 * use, then after one second opens the next screen and closes itself. navigateNextScreen picks the
 * target in a fixed order: privacy disclosure, lock screen, quick settings, main screen. A static
 * flag makes every later creation in the same process skip the layout and the delay and navigate
 * at once. quickSettingsPending is set only when the shortcut was added during this onCreate, and
 * it gates the quick-settings screen.
 */
package com.syvotec.woreply.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirodor.base.BaseActivity;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.ui.misc.DisclosureActivity;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Because it is static, this flag outlives the activity instance and stays true for the rest
     * of the process once the splash has been shown.
     */
    private static boolean alreadyLaunched = false;
    private boolean quickSettingsPending = false;

    /**
     * Adds a launcher shortcut to this activity once; returns true if it was added now.
     */
    private boolean addShortcutIfNeeded() {
        String sc = "shortcut_added";
        String value = "false";
        // If the store can't be read, the value stays "false" and the shortcut is added again.
        // Only a stored "true", ignoring surrounding spaces, skips adding it.
        try {
            value = KeyValueStore.getInstance(this).getValue(sc);
        } catch (Exception e){
            AppLog.logException("", e);
        }
        if (value != null && value.trim().equals("true")) {
            return false;
        }
        Intent shortcutIntent = new Intent(getApplicationContext(), SplashActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(2131820679));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), 2131623936));

        // The same intent goes to the launcher twice: first as a request to remove a shortcut with
        // these extras, then as a request to install it.
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        // The flag is written only after both broadcasts. If writing fails, the next launch adds
        // the shortcut again and marks quick settings pending again.
        try {
            KeyValueStore.getInstance(SplashActivity.this)
                    .putValue(sc, "true");
        } catch (Exception e){
            AppLog.logException("", e);
        }
        return true;
    }

    /**
     * Checks if there IS an unseen new feature.
     *
     * @return true if there is an alert to user
     */
    private boolean hasUnseenNewFeature() {
        String version = App.getVersionName(getBaseContext());
        if (version == null || version.trim().length() == 0) {
            return false;
        }
        String dbKey = "alert_new_feature_" + version;
        String value = KeyValueStore.getInstance(SplashActivity.this).getValue(dbKey);
        // Returns true unless the stored value parses as true, ignoring case. For version "2.1"
        // the key is "alert_new_feature_2.1", and a missing or empty value counts as unseen.
        return (value == null || value.length() == 0 || !Boolean.parseBoolean(value));
    }

    private void onSplashStep() {
    }

    private void navigateNextScreen() {
        // The first matching case wins, so the disclosure is shown while privacy is not agreed,
        // even when the lock is on. Quick settings are offered only when this launch added the
        // shortcut and they were neither done nor skipped.
        if (isDisclosureRequired()) {
            startActivity(new Intent(this, DisclosureActivity.class));
        } else if (isLockEnabled()) {
            startActivity(new Intent(this, LockActivity.class));
        } else if (quickSettingsPending && !AppStateUtils.isQuickSettingsDone(this) && !AppStateUtils.isQuickSettingsSkipped(this)) {
            startActivity(new Intent(this, EditQuickSettingsActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected String[] getPermissions() {
        return new String[0];
    }

    private boolean isDisclosureRequired() {
        return !AppStateUtils.isPrivacyAgreed(SplashActivity.this);
    }

    private boolean isLockEnabled() {
        String s = KeyValueStore.getInstance(SplashActivity.this).getValue("DB_LOCK_SWITCH");
        // Only the exact string "true" turns the lock on.
        return (s != null && s.equals("true"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug("splash oncreate start");
        super.onCreate(savedInstanceState);
        // Reset for each instance. Only a successful addShortcutIfNeeded below sets it, so the
        // already-launched path never reaches the quick-settings branch.
        quickSettingsPending = false;
        handleIntent(getIntent());
        if (alreadyLaunched) {
            // splash already shown once: go straight on
            navigateNextScreen();
            finish();
            return;
        } else {
            setContentView(2131493088);
            TextView tvTop = (TextView) findViewById(R.id.tv_top_tip);
            if (tvTop != null) {
                tvTop.setText(App.getVersionName(getBaseContext()));
            }
            // slogan
            TextView tvSlogan = findViewById(R.id.tv_app_slogan);
            if (tvSlogan != null){
                tvSlogan.setText(AppStateUtils.getSlogan(this));
            }
            TextView tvHomeSms = findViewById(R.id.tv_home_have_the_power);
            if (tvHomeSms != null){
                tvHomeSms.setText(getString(2131820678));
            }
            if (addShortcutIfNeeded()) {
                setQuickSettingsPending();
            }
            ImageView imgTop = findViewById(R.id.iv_content_splash);
            // Unlike the text views above, this view is used without a null check, so the layout
            // must contain it.
            imgTop.setImageResource(AppStateUtils.getAppIconRes(this));

            scheduleNavigation();
            // Set after the navigation is scheduled, so only the first creation in the process
            // shows the splash.
            alreadyLaunched = true;
        }
        AppLog.logInfo("splash oncreate end,"+AppStateUtils.getDebugInfo(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so onResume passes the newest one to handleIntent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero for both animation resources turns off the transition animation when leaving this
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
    }

    private void setQuickSettingsPending() {
        quickSettingsPending = true;
    }

    private void scheduleNavigation() {
        // The Handler is tied to the looper of the thread running onCreate, so the runnable runs
        // on the main thread after 1000 ms.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Both branches navigate; when a feature alert is due, prepareAfterSplash
                        // runs first. The finish call afterwards removes the splash from the back
                        // stack.
                        if (!isNewFeatureAlertNeeded(SplashActivity.this)) {
                            jumpToNextScreen(SplashActivity.this); // no alerts. go on...
                        } else {
                            prepareAfterSplash(SplashActivity.this);
                            jumpToNextScreen(SplashActivity.this);
                        }
                        finish();
                    }
                },
                1000);
    }

    /**
     * These static helpers are called by the delayed runnable, and each one forwards to the
     * instance method of the given activity.
     */
    static boolean isNewFeatureAlertNeeded(SplashActivity activity) {
        return activity.hasUnseenNewFeature();
    }

    static void prepareAfterSplash(SplashActivity activity) {
        activity.onSplashStep();
    }

    static void jumpToNextScreen(SplashActivity activity) {
        activity.navigateNextScreen();
    }
}
