/*
 * Guides a new user through guide pages hosted in the sub_fragment container and, once the guides
 * are skipped, starts background services and moves on. onCreate shows page 1 via showGuidePage,
 * which looks up a tag in the provider's guide map, builds that page's fragment and swaps it in.
 * It keeps the page in currentFragment so activity results can be forwarded to it. Skipping goes
 * through a confirm dialog that writes the SKIP_QS flag on an IO thread and calls navigateNext,
 * which opens quick settings or, when launched with startFromInner, finishes back to the caller.
 */
package com.syvotec.woreply.ui.guide;

import io.reactivex.Observable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brirodor.base.BaseActivity;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.FragmentUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.ui.main.EditQuickSettingsActivity;
import com.syvotec.woreply.ui.main.NewGuideFragmentProvider;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.ServiceConsent;

import io.reactivex.schedulers.Schedulers;

import ui.sub.SubFragment;

public class NewGuideActivity extends BaseActivity {
    /**
     * Page currently shown; it becomes null when the provider returns no fragment for a tag, and
     * onActivityResult then forwards nothing.
     */
    SubFragment currentFragment = null;
    private NewGuideFragmentProvider fragmentProvider;
    private String currentKey;
    /**
     * True when the intent carried startFromInner=true; decides whether navigateNext opens quick
     * settings or finishes.
     */
    private boolean startedFromInner;

    /**
     * Services start only when SMS permission is granted and the auto switch is on; any exception
     * is logged, so a failed start does not stop the navigation that follows in navigateNext.
     */
    private void startBackgroundService() {
        boolean isPermRegistered = AppStateUtils.hasSmsPermission(this);

        if (isPermRegistered && ServiceConsent.isAutoSwitchOn(this)) {
            try {
                AppLog.logDebug("start service from newguide....");
                ServiceHelper.startCoreServices(this); //启动后台服务
                AppLog.logDebug("start service from newguide done");
            } catch (Exception e) {
                AppLog.logException("", e);
            }
        }
    }

    public void navigateNext() {
        startBackgroundService();
        if (!startedFromInner) {
            Intent intent = new Intent(NewGuideActivity.this, EditQuickSettingsActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Resets to false first, so a missing extras bundle and an absent or false extra all mean the
     * guide was opened from outside.
     */
    private void readStartedFromInnerExtra() {
        startedFromInner = false;
        if (getIntent().getExtras() != null) {
            if (getIntent().getBooleanExtra("startFromInner", false)) {
                startedFromInner = true;
            }
        }
    }

    /**
     * Runs on an IO-scheduler thread and stores the string "true" under SKIP_QS.
     */
    private void saveSkipQsFlag(Boolean value) {
        KeyValueStore.getInstance(this).putValue("SKIP_QS", String.valueOf(true));
    }

    private static void logError(Throwable throwable) {
        AppLog.logException("", throwable);
    }

    @Override
    protected String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the current guide page only on the channel
        // AppStateUtils.isProEnPrefixChannel accepts, and only once a page has been created.
        if (AppStateUtils.isProEnPrefixChannel(this) && currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_guide);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        if (fragmentProvider == null) {
            fragmentProvider = new NewGuideFragmentProvider();
        }
        // The startFromInner flag is read after the first page is shown; that order works because
        // the flag is only consulted when navigateNext runs.
        showGuidePage(1);
        readStartedFromInnerExtra();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return false;
    }

    @OnClick({R.id.btn_skip})
    public void onSkipAllGuides(View view) {
        showSkipConfirmDialog();
    }

    public void showSkipConfirmDialog() {
        DialogUtils.showConfirmDialog(this, R.string.title_confirm, R.string.skip_confirm_hint, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int i) {
                // Index 0 is the confirming choice; any other index leaves the guide on screen.
                if (i == 0) {
                    // The write is fire-and-forget, so navigateNext runs without waiting for it.
                    persistSkipFlagAsync();
                    navigateNext();
                }
            }
        });
    }

    private void persistSkipFlagAsync() {
        Observable.just(Boolean.TRUE).subscribeOn(Schedulers.io()).subscribe(this::saveSkipQsFlag, NewGuideActivity::logError);
    }

    public void showGuidePage(int guideNumber) {
        // Whatever fragment occupies sub_fragment now is passed to switchFragment as the page to
        // replace; it is null when the container is empty.
        SubFragment oldFragment = (SubFragment) getSupportFragmentManager().findFragmentById(R.id.sub_fragment);
        // A number absent from the guide map yields a null tag, which is still stored in
        // currentKey even though no fragment is switched in.
        String tag = (String) fragmentProvider.getGuideMap().get(guideNumber);
        currentFragment = fragmentProvider.createGuideFragment(tag);
        if (currentFragment != null) {
            FragmentUtils.switchFragment(getSupportFragmentManager(), oldFragment, currentFragment, R.id.sub_fragment);
        }
        currentKey = tag;
    }
}
