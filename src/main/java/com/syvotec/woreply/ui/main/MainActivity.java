/*
 * Main screen of the app, hosting a drawer, a bottom navigation bar that swaps sub-fragments, and
 * three top banners (message, foreground-service state, permissions). onCreate builds the views,
 * chooses the first fragment or restores the saved one, shows one-time prompts, registers local
 * and phone-state receivers and may start core services. onResume re-checks state each time the
 * screen returns: it registers SMS and call-log observers on a worker thread, refreshes the
 * banners, may run the license check and loads a stored popup message. Receivers registered in
 * onCreate are unregistered in onDestroy, and the selected fragment id survives recreation through
 * the saved instance state.
 */
package com.syvotec.woreply.ui.main;

import mvp.FragmentRouter;
import mvp.MainPresenter;
import mvp.MainPresenterImpl;
import mvp.MainView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import ui.sub.SubFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.brirodor.base.BaseActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.FragmentUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.LanrenPhoneCallReceiver;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.IAppExitListener;
import com.syvotec.woreply.ui.guide.NewGuideActivity;
import com.syvotec.woreply.ui.misc.AboutActivity;
import com.syvotec.woreply.ui.misc.EditFeedbackActivity;
import com.syvotec.woreply.ui.misc.EditGuideActivity;
import com.syvotec.woreply.ui.reply.EditReplySettingsActivity;
import com.syvotec.woreply.ui.reply.ReplyLogsActivity;
import com.syvotec.woreply.ui.reply.ReplyRulesActivity;
import com.syvotec.woreply.ui.vip.VipStatusActivity;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.CallLogHelper;
import com.syvotec.woreply.utils.ConfirmDialogHelper;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.LoginStateStore;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.woreply.utils.ReplyModeSelector;
import com.syvotec.woreply.utils.ServiceConsent;
import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreply.utils.TaskRunner;
import com.syvotec.woreply.utils.WebForwardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Acts as the MainView for a MainPresenterImpl, which it creates with itself as the argument in
 * both onCreate and onResume.
 */
public class MainActivity extends BaseActivity implements MainView {

    @BindView(R.id.ll_top_message)
    RelativeLayout llTopMessage;
    @BindView(R.id.ll_top_message_fgs)
    RelativeLayout llTopMessageFgs;
    @BindView(R.id.ll_top_message_perm)
    RelativeLayout llTopMessagePerm;


    @BindView(R.id.nav_view)
    NavigationView navView;

    @BindView(R.id.tv_btn_enable_reply)
    TextView tvBtnEnableReply;

    @BindView(R.id.tv_btn_know)
    TextView tvBtnKnow;
    @BindView(R.id.tv_btn_know_perm)
    TextView tvBtnKnowPerm;

    @BindView(R.id.tv_btn_set)
    TextView tvBtnSet;
    @BindView(R.id.tv_btn_set_perm)
    TextView tvBtnSetPerm;

    @BindView(R.id.tv_top_message)
    TextView tvTopMessage;
    @BindView(R.id.tv_top_message_fgs)
    TextView tvTopMessageFgs;
    @BindView(R.id.tv_top_message_perm)
    TextView tvTopMessagePerm;



    /**
     * Assigned through setPresenter or bindPresenter; onResume recreates it when it is still null.
     */
    private MainPresenter presenter;
    /**
     * Router key of the fragment on screen, written by both switchFragment and showFragmentById
     * and saved under "currentItemId" so onCreate can restore the same fragment.
     */
    private int currentItemId;

    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigationView;

    private FragmentRouter fragmentRouter;
    /**
     * True only during the 2000 ms window after a first back press; a second press inside that
     * window lets the activity close.
     */
    private boolean backPressedOnce;
    /**
     * Single local receiver for both the notification-message and rule-change actions; kept so it
     * can be unregistered in onDestroy and reused by registerLocalReceivers.
     */
    private BroadcastReceiver notifReceiver;
    /**
     * Set only when registerPhoneStateReceiver actually registers; onDestroy uses null to mean
     * there is nothing to unregister.
     */
    private BroadcastReceiver phoneStateReceiver;
    /**
     * Filled lazily from getApplication on the onResume worker thread.
     */
    private App app;
    /**
     * Used in onCreate to count enabled rules; the SMS test prompt is offered only when that count
     * is above zero.
     */
    private ReplyRuleStore settingsStore = new ReplyRuleStore();

    /**
     * Returns this activity, so inner listeners can reach it as a plain Activity for intents and
     * transitions.
     */
    public Activity getActivity() {
        return this;
    }

    public void setPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Casts the untyped presenter to MainPresenter; passing any other type throws
     * ClassCastException.
     */
    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((MainPresenter) presenter);
    }

    /**
     * When the base class reports the grant, the permission banner is hidden and App.refresh is
     * called so app-level state can pick up the new permissions.
     */
    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        llTopMessagePerm.setVisibility(View.GONE);
        App.refresh(this);
    }

    /**
     * Returns null rather than an array; this screen checks its permission list itself in
     * updatePermBanner through AppStateUtils.getPermissionsForChannel.
     */
    @Override
    protected String[] getPermissions() {
        return null;
    }

    @Override
    protected boolean shouldShowRationale() {
        return false;
    }

    /**
     * A denial shows the permission banner, whose set button leads to the guide screen.
     */
    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        showPermBanner();
    }

    /**
     * Double-press to exit: the first press sets backPressedOnce, shows a toast and posts a reset
     * after 2000 ms; a second press before the reset runs the default back handling. For example,
     * presses at 0 ms and 1500 ms close the screen, while presses at 0 ms and 2500 ms only show
     * the toast twice.
     */
    @Override
    public void onBackPressed() {
        // Exit listeners are told on every back press, including the first press that does not
        // close the screen.
        notifyAppExit();

        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(MainActivity.this, getString(2131820872), Toast.LENGTH_SHORT).show();


        // Handler() with no looper binds to the calling thread's looper, here the main thread, so
        // the reset runs on the UI thread.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);

    }

    /**
     * Calls appExit on each listener registered with App, passing this activity; a null list means
     * nothing is registered and the method returns.
     */
    private void notifyAppExit() {
        //应用退出
        final List<IAppExitListener> appExitListeners = App.getAppExitListeners();
        if (appExitListeners == null) return;
        for (IAppExitListener listener : appExitListeners) {
            listener.appExit(this);
        }
    }


    /**
     * Startup order matters: views are bound before any banner or listener touches them, and the
     * router must exist before the first fragment switch. A fragment is chosen before the saved id
     * is restored so a recreated activity overrides the default. Prompts run before receivers are
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131493021);
        ButterKnife.bind(this);
        setSupportActionBar(findViewById(2131297580));
        ActionBar ab = getSupportActionBar();
        // The home button shows a custom icon; onOptionsItemSelected treats android.R.id.home as
        // opening the drawer.
        ab.setHomeAsUpIndicator(2131230869);
        ab.setDisplayHomeAsUpEnabled(true);
        if (AppStateUtils.useAlternateTitle(this)) {
            ab.setTitle(getString(2131822450));
        }

        drawerLayout = this.findViewById(2131296747);

        drawerLayout.setStatusBarBackground(2131099706);
        // Looked up again by id into a local variable; the bound navView field is the one used
        // later by onResume and updateNavHeaderText.
        NavigationView navView = findViewById(2131297187);

        if (navView != null) {
            setupNavDrawer(navView);
            // The drawer header icon is set from AppStateUtils.getAppIconRes; every lookup on the
            // way is null-checked so a layout without a header still loads.
            View headerView = navView.getHeaderView(0);
            if (headerView != null) {
                ImageView ivGood = headerView.findViewById(2131296952);
                if (ivGood != null) {
                    ivGood.setImageResource(AppStateUtils.getAppIconRes(this));
                }
            }
        }
        BottomNavigationView bv = findViewById(2131296353);
        bottomNavigationView = bv;
        if (bv != null) {
            setupBottomNav(bottomNavigationView);
        }
        setPresenter(new MainPresenterImpl(this));

        if (fragmentRouter == null) {
            fragmentRouter = new FragmentRouter();
        }

        // Shows the fragment at position 1 of the router's id list (the second entry) as the
        // default.
        switchFragment(1);

        if (savedInstanceState != null) {
            // On recreation the id saved by onSaveInstanceState replaces the default chosen above.
            showFragmentById(savedInstanceState.getInt("currentItemId"));
        }

        showPermissionDialog();
        promptReplySettings();

        // The SMS test prompt is offered only when at least one rule is enabled; with zero enabled
        // rules it is skipped.
        if (settingsStore.countEnabled(this) > 0) {
            promptSmsReply();
        }

        registerLocalReceivers();
        checkAndEnableReply();

        // One-time setup: call reply is initialized and the flag set only if it is enabled and has
        // not been initialized yet, so later launches skip it.
        if (!AppStateUtils.isCallReplyInitialized(this)) {
            if (AppStateUtils.isCallReplyEnabled(this)) {
                AppStateUtils.initCallReply(this);
                AppStateUtils.setCallReplyInitialized(this);
            }
        }

        RegisterManager.getInstance().register(this, true);
        // Registered only if call reply is enabled; see registerPhoneStateReceiver.
        registerPhoneStateReceiver();

        startServiceIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558402, menu);
        return true;
    }

    /**
     * Each receiver is removed with the same kind of manager it was registered with: the
     * phone-state one from the activity, the notification one from LocalBroadcastManager.
     */
    @Override
    protected void onDestroy() {
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
        if (notifReceiver != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(notifReceiver);
        }
        super.onDestroy();
    }

    /**
     * Maps menu ids to actions; each handled id returns true, and anything unmatched falls through
     * to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 2131297136:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return true;
            case 2131297137:
                // Asks for confirmation first; logs are deleted only when the first choice is
                // picked.
                confirmClearLogs();
                return true;
            case 2131297138:
                startActivity(new Intent(getActivity(), ReplyLogsActivity.class));
                return true;
            case 2131297139:
                // Only broadcasts that reply logs changed, without deleting anything, so listeners
                // reload their data.
                BroadcastHelper.sendBroadcast(this, "com.brirodor.wozhuan3.replylogschanged");
                return true;
            case 2131297140:
                Intent intent = new Intent(getActivity(), NewGuideActivity.class);
                // The "startFromInner" extra is set on every guide launch from this screen.
                intent.putExtra("startFromInner", true);
                startActivity(intent);
                return true;
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);

                // Header text is refreshed each time the drawer is opened from the home button, so
                // it reflects the current login state.
                updateNavHeaderText();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs every time the screen returns to the foreground. All steps share one try block, so an
     * exception logs an error instead of crashing, but the steps after it are skipped for that
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            refreshNavMenu(navView);
            if (presenter == null) {
                setPresenter(new MainPresenterImpl(this));
            }

            // Observer registration runs off the main thread; the banner updates below do not wait
            // for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (app == null) {
                        app = (App) getApplication();
                    }
                    // Both observers need the App instance; if getApplication did not give one,
                    // neither is registered.
                    if (app != null) {
                        SmsForwardHelper.registerSmsObserver(app, getBaseContext());
                    }
                    if (app != null) {
                        CallLogHelper.registerCallLogObserver(app, getBaseContext());
                    }
                }
            }).start();
            updateTopMessage();
            updatePermBanner();
            maybeShowGuide();
            updateFgsBanner();
            loadPopupMessage();
        } catch (Exception ex) {
            AppLog.error("", ex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Stored before super so the value is in the bundle that onCreate later reads under the
        // same key.
        outState.putInt("currentItemId", currentItemId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs LicenseManager.check only when LicenseManager.shouldCheck is true and App reports it is
     * initialized; otherwise nothing happens.
     */
    private void maybeShowGuide() {
        final boolean isLoggedIn = LicenseManager.shouldCheck(this);
        if (isLoggedIn && App.isInitialized(this)) {
            LicenseManager.check(this);
        }
    }

    /**
     * Core services start only when both the auto switch is on and foreground consent was given; a
     * failure during start is logged, not rethrown.
     */
    private void startServiceIfNeeded() {
        if (ServiceConsent.isAutoSwitchOn(this)
                && ServiceConsent.isForegroundConsentGiven(this)) {
            try {
                AppLog.info("start service from main....");
                ServiceHelper.startCoreServices(this);
                AppLog.info("start service from main done");
            } catch (Exception ex) {
                AppLog.error("", ex);
            }
        }
    }

    /**
     * Shows the permission banner unless every permission for the current channel is held, and
     * hides it otherwise, so the banner follows the real grant state on each resume.
     */
    private void updatePermBanner() {
        if (!PermissionUtils.hasAllPermissions(this, AppStateUtils.getPermissionsForChannel(this))) {
            showPermBanner();
        } else {
            hidePermBanner();
        }
    }

    /**
     * The top message shows only when it is enabled and not yet dismissed; both other cases hide
     * it.
     */
    private void updateTopMessage() {
        if (AppStateUtils.isTopMessageEnabled(this)) {
            if (!AppStateUtils.isTopMessageDismissed(this)) {
                llTopMessage.setVisibility(View.VISIBLE);
                tvTopMessage.setText(2131821772);
            } else {
                llTopMessage.setVisibility(View.GONE);
            }
        } else {
            llTopMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored "POPUP_MESSAGE" on an io thread and shows it on the main thread. A missing
     * value or one already marked shown becomes an empty string, so nothing is displayed;
     * confirming the dialog records the message as shown. For example, with stored text "A" not
     * yet shown a dialog appears, and after confirming, later resumes emit "" for "A".
     */
    private void loadPopupMessage() {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                String popupMessage = KeyValueStore.getInstance(MainActivity.this).getValue("POPUP_MESSAGE");
                if (popupMessage != null) {
                    if (AppStateUtils.isPopupMessageShown(MainActivity.this, popupMessage)) {
                        popupMessage = "";
                    }
                } else {
                    popupMessage = "";
                }
                // Emits exactly one value and never completes, so onComplete is not reached; the
                // subscription's Disposable is not kept.
                emitter.onNext(popupMessage);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    // Works on the message string rather than a flag, so the same text is what
                    // gets saved as shown.
                    public void handleResult(final String message) {
                        if (StringUtils.isNotEmpty(message)) {
                            DialogUtils.showMessageDialog(MainActivity.this, getString(2131822510), message,
                                    new DialogUtils.ConfirmListener() {
                                        @Override
                                        public void onConfirm(int which) {
                                            AppStateUtils.savePopupMessageState(MainActivity.this, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResult((String) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Displays a message from a local broadcast; the confirm listener does nothing, so nothing is
     * stored when it is dismissed.
     */
    private void showPopupMessage(final String popupMessage) {
        DialogUtils.showMessageDialog(this, getString(2131820935), popupMessage, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
            }
        });
    }

    /**
     * Runs only while permission setup is not marked done. Choice 0 opens the permission settings;
     * any other choice finishes this activity.
     */
    private void showPermissionDialog() {
        if (!AppStateUtils.isPermissionSettingDone(MainActivity.this)) {
            DialogUtils.showChoiceDialog(this, 2131820935, 2131821797,
                    2131822322, 2131822440, new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            if (which == 0) {
                                AppStateUtils.openPermissionSettings(MainActivity.this);
                            } else {
                                MainActivity.this.finish();
                            }
                        }
                    });
        }
    }

    /**
     * Picks the foreground-service banner from three checks through ReplyModeSelector: mode 0
     * hides it, mode 1 shows one text and any other mode shows the other text.
     */
    private void updateFgsBanner() {
        final boolean allowConfirmDialog = ConfirmDialogHelper.isServiceRunning(this);
        final boolean foreground = TaskRunner.isPrepared(this);
        final boolean useFgs = ServiceConsent.isForegroundConsentGiven(this);
        final int enableMode = ReplyModeSelector.select(allowConfirmDialog, foreground, useFgs);
        if (enableMode == 0) {
            llTopMessageFgs.setVisibility(View.GONE);
        } else {
            llTopMessageFgs.setVisibility(View.VISIBLE);
            if (enableMode == 1) {
                tvTopMessageFgs.setText(2131821097);
            } else {
                tvTopMessageFgs.setText(2131821129);
            }
        }
    }

    /**
     * Offered only while not yet prompted and the stored prompt count is below 3; with a count of
     * 3 or more no dialog appears. Every choice ends with the prompt marked done.
     */
    private void promptSmsReply() {
        if (!AppStateUtils.isTestSmsPrompted(this)) {
            int times = StatUtils.getTestSmsPromptCount(this);
            if (times < 3) {
                DialogUtils.showConfirmDialog(this, 2131820935, 2131820934, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int choice) {
                        if (choice == 0) {
                            try {
                                String message = getString(2131822123);
                                String source = "123454321";
                                // Sends a test SMS with a fixed source string so the SMS reply
                                // path can be exercised.
                                SmsForwardHelper.sendTestSms(MainActivity.this, message, source);
                            } catch (SecurityException ex) {
                                BroadcastHelper.sendBroadcastWithExtra(MainActivity.this, "com.brirodor.wozhuan3.notif_message", getString(2131821656));
                                NotificationHelper.showNotification(MainActivity.this, getString(2131822510),
                                        getString(2131821652));
                            } catch (Exception ex) {
                            } finally {
                                // In finally so the prompt is marked done even when sending
                                // throws, and it is not offered again.
                                AppStateUtils.setTestSmsPrompted(MainActivity.this);
                            }
                        } else {
                            AppStateUtils.setTestSmsPrompted(MainActivity.this);
                        }

                    }
                });
            }
        }
    }


    /**
     * Prompt for reply settings, only on Android versions below 8.1 (API 27), and only if it was
     * neither prompted nor configured before.
     */
    private void promptReplySettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            if (!AppStateUtils.isReplySettingsPrompted(this)
                    && !AppStateUtils.isReplySettingsConfigured(this)) {
                DialogUtils.showConfirmDialog(this, 2131820935,
                        2131822052, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm(int choice) {
                                // Marked as prompted before acting on the choice, so the dialog
                                // appears once whatever the answer.
                                AppStateUtils.setReplySettingsPrompted(MainActivity.this);

                                if (choice == 0) {
                                    final Intent intent = new Intent(MainActivity.this, EditReplySettingsActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, 2131822760, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reads the auto-switch state on an io thread, passes it as the string "true" or "false", and
     * on the main thread enables the auto switch only when it parses as true.
     */
    private void checkAndEnableReply() {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                emitter.onNext(String.valueOf(ServiceConsent.isAutoSwitchOn(MainActivity.this)));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    public void handleResult(String s) {
                        if (StringUtils.isNotEmpty(s) && Boolean.parseBoolean(s)) {
                            AppStateUtils.enableAutoSwitch(MainActivity.this);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.error("", e);
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResult((String) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Deletion happens only for choice 0; any other choice leaves the logs untouched.
     */
    private void confirmClearLogs() {
        DialogUtils.showConfirmDialog(this, 2131820935, 2131820847, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    clearReplyLogs();
                }
            }
        });
    }

    /**
     * Deletes every reply log, then broadcasts the change so screens listing logs refresh, then
     * confirms with a toast.
     */
    private void clearReplyLogs() {
        ReplyLogDao.getInstance(this).deleteAll();
        BroadcastHelper.sendBroadcast(this, "com.brirodor.wozhuan3.replylogschanged");
        Toast.makeText(this, 2131822067, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns early when the navigation view is null; otherwise it reads the menu without changing
     * it.
     */
    private void refreshNavMenu(NavigationView navView) {
        if (navView == null) {
            return;
        }
        navView.getMenu();
    }

    /**
     * Hides the permission banner but still resets its text, so the text is already in place the
     * next time it is shown.
     */
    private void hidePermBanner() {
        llTopMessagePerm.setVisibility(View.GONE);
        tvTopMessagePerm.setText(2131821777);
    }

    /**
     * Reads the label from the bound navView: logged in shows the display name from
     * WebForwardUtils, otherwise a fixed string; a missing view leaves the header unchanged.
     */
    private void updateNavHeaderText() {
        TextView tvBottomSchoolName = (TextView) navView.findViewById(2131297758);
        if (tvBottomSchoolName != null) {
            final boolean loggedIn = LoginStateStore.isLoggedIn(this);
            if (loggedIn) {
                tvBottomSchoolName.setText(WebForwardUtils.getDisplayName(this));
            } else {
                tvBottomSchoolName.setText(getString(2131821647));
            }
        }

    }

    /**
     * Runs TaskRunner's preparation, then refreshes the service banner so it reflects the new
     * state.
     */
    @OnClick({R.id.tv_btn_enable_reply})
    public void onClickBtnEnableReply() {
        TaskRunner.prepareThenRun(this, new Runnable() {
            @Override
            public void run() {
                updateFgsBanner();
            }
        });
    }

    /**
     * Hides the top message for this screen only; updateTopMessage shows it again on the next
     * resume unless it is marked dismissed elsewhere.
     */
    @OnClick({R.id.tv_btn_know})
    public void onClickBtnKnow() {
        llTopMessage.setVisibility(View.GONE);
    }

    /**
     * Hides the permission banner until the next resume, when updatePermBanner recomputes it.
     */
    @OnClick({R.id.tv_btn_know_perm})
    public void onClickBtnKnowPerm() {
        llTopMessagePerm.setVisibility(View.GONE);
    }

    /**
     * Choice 0 opens the guide started from inside the app; any other choice opens the system
     * settings for this app.
     */
    @OnClick({R.id.tv_btn_set})
    public void onClickSet() {
        DialogUtils.showConfirmDialog(this, 2131820935, 2131820845, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    Intent intent = new Intent(MainActivity.this, NewGuideActivity.class);
                    intent.putExtra("startFromInner", true);
                    startActivity(intent);
                } else {
                    MainActivity.this.openAppSettings();
                }
            }
        });
    }

    @OnClick({R.id.tv_btn_set_perm})
    public void onClickSetPerm() {
        final Intent i = new Intent(getActivity(), NewGuideActivity.class);
        i.putExtra("startFromInner", true);
        startActivity(i);
    }


    /**
     * Each known drawer item opens its screen, most with the same transition pair. After any item,
     * known or not, it is checked and the drawer closes; returning true marks the selection
     * handled.
     */
    private void setupNavDrawer(NavigationView navView) {
        navView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Intent intent;
                        switch (menuItem.getItemId()) {
                            case 2131297236:
                                AppStateUtils.rateApp(MainActivity.this);
                                break;
                            case 2131296272:
                                intent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(2130772001, 2130772006);
                                break;
                            case 2131296878:
                                intent = new Intent(MainActivity.this, EditFeedbackActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(2130772001, 2130772006);
                                break;
                            case 2131297494:
                                intent = new Intent(MainActivity.this, EditReplySettingsActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(2130772001, 2130772006);
                                break;
                            case 2131296916:
                                intent = new Intent(MainActivity.this, EditGuideActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(2130772001, 2130772006);
                                break;
                            case 2131298138:
                                intent = new Intent(MainActivity.this, VipStatusActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(2130772001, 2130772006);
                                break;
                            case 2131297468:
                                intent = new Intent(MainActivity.this, ReplyRulesActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(2130772001, 2130772006);
                                break;
                        }
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();
                        return true;
                    }
                }
        );
    }

    /**
     * itemId is a position in the router's id list, not a router key; the key at that position
     * picks the fragment and becomes currentItemId. For example, switchFragment(1) reads the
     * second id. currentItemId is updated even when the router returns no fragment.
     */
    private void switchFragment(final int itemId) {
        final SubFragment fromFragment = (SubFragment) getSupportFragmentManager().findFragmentById(2131296712);
        final SubFragment targetFragment = fragmentRouter.getFragment((Integer) fragmentRouter.getItemIds().get(itemId));
        if (targetFragment != null) {
            FragmentUtils.switchFragment(getSupportFragmentManager(), fromFragment, targetFragment, 2131296712);
        }
        currentItemId = (Integer) fragmentRouter.getItemIds().get(itemId);
    }

    /**
     * Takes a router key directly, as the bottom bar and the saved state supply; a null fragment
     * skips the swap but currentItemId still changes.
     */
    private void showFragmentById(int id) {
        final SubFragment fromFragment = (SubFragment) getSupportFragmentManager().findFragmentById(2131296712);
        final SubFragment targetFragment = fragmentRouter.getFragment(id);
        if (targetFragment != null) {
            FragmentUtils.switchFragment(getSupportFragmentManager(), fromFragment, targetFragment, 2131296712);
        }
        currentItemId = id;
    }

    /**
     * Bottom bar item ids are passed to the router as keys, so they must match the router's ids
     * for a tab to show anything.
     */
    private void setupBottomNav(BottomNavigationView bottomNavigationView) {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showFragmentById(item.getItemId());
                return true;
            }
        });
    }

    /**
     * Makes the permission banner visible with its fixed text; used both on denial and when
     * updatePermBanner finds a missing permission.
     */
    private void showPermBanner() {
        llTopMessagePerm.setVisibility(View.VISIBLE);
        tvTopMessagePerm.setText(2131821777);
    }

    /**
     * start listening phone state change
     */
    private void registerPhoneStateReceiver() {

        // Registration is skipped entirely when call reply is off, which leaves phoneStateReceiver
        // null for onDestroy.
        if (AppStateUtils.isCallReplyEnabled(this)) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            final BroadcastReceiver receiver = new LanrenPhoneCallReceiver();
            registerReceiver(receiver, intentFilter);
            phoneStateReceiver = receiver;
        }
    }

    /**
     * Creates the receiver once and reuses it on later calls. It handles two actions: a non-empty
     * notification message is shown in a dialog, and a reply-reject rule change re-applies the
     * auto switch when it is on.
     */
    private void registerLocalReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getBaseContext());
        if (notifReceiver == null) {
            notifReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String intentAction = intent.getAction();
                    // Compared case-sensitively, while the rule-change action below is compared
                    // ignoring case.
                    if (intentAction.equals("com.brirodor.wozhuan3.notif_message")) {
                        String message = intent.getStringExtra("com.brirodor.wozhuan3.notif_message");
                        if (StringUtils.isNotEmpty(message)) {
                            showPopupMessage(message);
                        }
                    } else if (intentAction.equalsIgnoreCase("com.brirodor.wozhuan3.replyrejectruleschanged")) {
                        if (ServiceConsent.isAutoSwitchOn(MainActivity.this)) {
                            AppStateUtils.enableAutoSwitch(MainActivity.this);
                        }
                    }
                }
            };
        }
        // unregister first so the receiver is never registered twice
        manager.unregisterReceiver(notifReceiver);


        // The same receiver is registered twice, once per action, so each filter delivers to it.
        IntentFilter filter2 = new IntentFilter("com.brirodor.wozhuan3.notif_message");
        manager.registerReceiver(notifReceiver, filter2);

        IntentFilter filter3 = new IntentFilter("com.brirodor.wozhuan3.replyrejectruleschanged");
        manager.registerReceiver(notifReceiver, filter3);
    }


}
