/*
 * Shows the home screen: an auto-reply on/off checkbox, a service status line, this month's usage
 * against a limit, and a list of reply rules, plus a floating button that opens a rule-type
 * dialog. onCreateView binds the views and calls refreshAll, and onResume calls it again, so every
 * section is rebuilt from stored state each time the screen returns. Toggling the checkbox runs
 * the enable or disable work on an io thread, updates the status text on the main thread, and
 * sends a local broadcast with the new state. A local receiver, registered in onResume and removed
 * in onPause, reloads the rule list when rules change elsewhere.
 */
package app.home;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.SMSStat;
import com.syvotec.woreply.ui.reply.ReplyRuleAdapter;
import com.syvotec.woreply.ui.reply.ReplyRulesListView;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.ConfirmDialogHelper;
import com.syvotec.woreply.utils.LicenseManager;
import com.syvotec.woreply.utils.NotificationHelper;
import com.syvotec.woreply.utils.ServiceHelper;
import com.syvotec.woreply.utils.StatUtils;
import com.syvotec.woreplyen.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ui.sub.SubFragment;

import rules.ReplyRuleHelper;

public class HomeFragment extends SubFragment {

    TextView vipBadge;
    TextView ruleCountText;
    private TextView forwardCountText;
    TextView permissionText;
    CheckBox autoSwitch;
    FloatingActionButton addButton;
    TextView limitText;
    private ReplyRulesListView rulesList;
    /**
     * One adapter per fragment instance; loadRules rebinds it to the current activity every time.
     */
    private ReplyRuleAdapter replyAdapter;
    /**
     * Static, so one store is shared by every instance of this fragment for the life of the
     * process; loadRules only calls its count method to fill ruleCountText.
     */
    private static ReplyRuleStore monthlyCounter = new ReplyRuleStore();
    private RadioGroup ruleTypeGroup;
    /**
     * onAutoSwitchClick returns at once while this is true; setAutoSwitchChecked holds it true
     * only around its own setChecked call.
     */
    private boolean suppressCheck = false;
    /**
     * Created lazily on the first onResume and kept across pause and resume cycles, so the same
     * object is unregistered and registered again.
     */
    private BroadcastReceiver replyRulesReceiver;
    private TextView titleText;
    private TextView subtitleText;
    private RelativeLayout vipLayout;
    private RelativeLayout upgradeLayout;//隐藏
    private TextView resetButton;
    private TextView settingsButton;


    /**
     * The RadioGroup is stored in a field rather than passed to the listener, so chooseRuleType's
     * callback reads the group of the dialog opened most recently. The listener receives 0 for OK
     * and 1 for Cancel.
     */
    private void showRuleTypeDialog(final DialogUtils.ConfirmListener listener) {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rule_type, null);

        // 获取布局中的 RadioGroup 对象
        ruleTypeGroup = dialogView.findViewById(R.id.ruleTypeGroup);

        builder.setView(dialogView);
       builder.setTitle(getString(R.string.home_filter_title));

        builder.setPositiveButton(getString(R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // 使用 runOnUiThread 在 UI 线程中执行代码
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onConfirm(0);
                                }
                            });
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.text_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onConfirm(1);
                        }
                    }
                });
        AlertDialog.Builder builder1 = builder;
        Dialog alertDialog1 = builder1.create();
        // The height is given in pixels as 200, while the width wraps the content.
        alertDialog1.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                200);
        alertDialog1.show();
    }


    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * initAutoSwitch runs first and also refreshes the permission text. bindClickListeners runs
     * after hideRestrictedViews and can only hide upgradeLayout, never show it again. Because
     * onResume follows onCreateView, this runs twice on first display.
     */
    protected void refreshAll() {
        initAutoSwitch();
        updateVipCounter();
        hideRestrictedViews();
        loadRules();
        bindClickListeners();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);

        App.isRestricted(getActivity());

        vipBadge = (TextView) view.findViewById(R.id.upgradeTextTitle);
        limitText = (TextView) view.findViewById(R.id.remaining_reply_count);
        autoSwitch = (CheckBox) view.findViewById(R.id.home_autoswitch);
        permissionText = (TextView) view.findViewById(R.id.permission_status_text);
        rulesList = (ReplyRulesListView) view.findViewById(R.id.rulesList);
        ruleCountText = (TextView) view.findViewById(R.id.rule_count_text);
        addButton = (FloatingActionButton) view.findViewById(R.id.addBtn);
        titleText = (TextView) view.findViewById(R.id.titleText);
        subtitleText = (TextView) view.findViewById(R.id.subtitleText);
        vipLayout = (RelativeLayout) view.findViewById(R.id.vipLayout);
        upgradeLayout = (RelativeLayout) view.findViewById(R.id.upgradeLayout);//隐藏
        resetButton = (TextView) view.findViewById(R.id.resetButton);
        settingsButton = (TextView) view.findViewById(R.id.settingsButton);
        forwardCountText = (TextView) view.findViewById(R.id.forward_count_text);

        // The button only opens the rule-type dialog; the choice is saved later, in
        // chooseRuleType's callback.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity();
                chooseRuleType();
            }
        });
        refreshAll();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only unregisters. The field keeps the receiver so that onResume reuses it.
        if (replyRulesReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(replyRulesReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
        if (replyAdapter != null) {
            replyAdapter.reload();
        }
        if (replyRulesReceiver == null) {
            replyRulesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The rules reload only when the intent carries a string extra stored under
                    // the same text as the action. An intent with the action but without that
                    // extra is ignored.
                    String str = intent.getStringExtra("com.brirodor.wozhuan3.replyruleschanged");
                    if (str != null) {
                        try {
                            loadRules();
                        } catch (Exception e) {
                            AppLog.logException("", e);
                        }
                    }
                }

            };
        }
        // Unregistering first keeps the receiver from being registered twice.
        // LocalBroadcastManager does nothing when asked to remove a receiver it does not hold.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(replyRulesReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(replyRulesReceiver,
                new IntentFilter("com.brirodor.wozhuan3.replyruleschanged"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Views are found in onCreateView, but this is also called from the Rx callbacks, hence the
     * null guard. When isServiceRunning is false it shows tp_enabled in red, and when it is true
     * it shows tp_disabled in green.
     */
    private void updatePermissionText() {
        if (permissionText == null) return;

        if (!ConfirmDialogHelper.isServiceRunning(getActivity())) {
            permissionText.setText(R.string.tp_enabled);
            permissionText.setTextColor(getResources().getColor(com.syvotec.woreplyen.R.color.material_red_500));
        } else {
            permissionText.setText(R.string.tp_disabled);
            permissionText.setTextColor(getResources().getColor(com.syvotec.woreplyen.R.color.material_green_500));
        }
    }

    /**
     * On OK (0), -1 from getCheckedRadioButtonId means no button is checked, and nothing is saved.
     * Otherwise the visible label of the button is saved as the rule type, so the stored value
     * follows the displayed text. The debug log runs on every OK, including -1. Cancel (1) does
     * nothing.
     */
    private void chooseRuleType() {
        showRuleTypeDialog(new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int what) {
                if (what == 0) {
                    int checkedButtonId = ruleTypeGroup.getCheckedRadioButtonId();
                    if (checkedButtonId != -1) {
                        RadioButton radioButton = ruleTypeGroup.findViewById(checkedButtonId);
                        if (radioButton != null) {
                            String choice = radioButton.getText().toString();
                            Toast.makeText(getActivity(), String.format(getString(R.string.home_filter_text), choice), Toast.LENGTH_SHORT).show();
                            ReplyRuleHelper.saveRuleType(getActivity(), choice);
                        }
                    }
                    AppLog.logDebug("ruleType:" + checkedButtonId);
                }
            }
        });
    }

    /**
     * Listeners are set again on every refresh and replace the earlier ones. The reset button
     * records its click through markHidePermClicked, so the check at the end of this method keeps
     * upgradeLayout hidden on later refreshes.
     */
    private void bindClickListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateUtils.markHidePermClicked(getActivity());
                upgradeLayout.setVisibility(View.GONE);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateUtils.openPermissionGuide(getActivity());
            }
        });
        if (AppStateUtils.isProEnPrefixChannel(getActivity())) {
            upgradeLayout.setVisibility(View.GONE);
        }
        if (AppStateUtils.isHidePermClicked(getActivity())) {
            upgradeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This only ever hides views. Nothing in this class sets them visible again for the life of
     * this view.
     */
    private void hideRestrictedViews() {
        if (AppStateUtils.isProEnLimitedChannel(getActivity())) {
            addButton.setVisibility(View.GONE);
        }
        if (AppStateUtils.isProEnPrefixChannel(getActivity())) {
            upgradeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新VIP计数器
     */
    private void updateVipCounter() {
        // With an active license, the badge is hidden and vip_limit_none is shown in blue. Without
        // one, a count above 3 shows vip_limit_text with the count and 6 - count remaining in red,
        // and shows the badge; for example, 4 gives "4" and "2". A count from 0 to 3 looks the
        // same as the licensed case.
        int count = StatUtils.getAutoReplyCountThisMonth(getActivity());
        if (LicenseManager.isLicenseActive(getActivity())) {
            vipBadge.setVisibility(View.GONE);
            limitText.setText(Html.fromHtml(String.format(getString(R.string.vip_limit_none), String.valueOf(count))));
            limitText.setTextColor(Color.BLUE);
        } else {
            if (count > 3) {
                limitText.setText(Html.fromHtml(String.format(getString(R.string.vip_limit_text), String.valueOf(count), String.valueOf(6 - count))));
                limitText.setTextColor(Color.RED);
                vipBadge.setVisibility(View.VISIBLE);
            } else {
                vipBadge.setVisibility(View.GONE);
                limitText.setText(Html.fromHtml(String.format(getString(R.string.vip_limit_none), String.valueOf(count))));
                limitText.setTextColor(Color.BLUE);
            }
        }
        // This repeats the license check for the unlicensed case with a count above 3, which is
        // the only case where the badge is visible. Only then is the SMS stat loaded and a badge
        // click listener set.
        if (!LicenseManager.isLicenseActive(getActivity())) {
            if (count > 3) {
                // collectSmsStat runs on an io thread and its single onNext is delivered on the
                // main thread. getContext() is read only when the result arrives; if the fragment
                // has been detached by then, it returns null and updateForwardCount stops before
                // touching any view.
                Observable.create(new ObservableOnSubscribe<SMSStat>() {
                            @Override
                            public void subscribe(ObservableEmitter<SMSStat> emitter) {
                                emitter.onNext(StatUtils.collectSmsStat(getActivity()));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SMSStat>() {
                            public void onStatReceived(SMSStat stat) {
                                updateForwardCount(stat, getContext());
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(SMSStat stat) {
                                onStatReceived(stat);
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLog.logException("", e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                // The badge opens EditVIPActivity with a slide-up animation. The listener is set
                // only in this branch, so a badge hidden by the other branches never gets one from
                // this method.
                if (vipBadge != null) {
                    vipBadge.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.vip_slide_up,
                                    R.anim.addrule_stay);
                        }
                    });
                }
            }
        }
    }

    /**
     * 初始化自动转发开关
     */
    private void initAutoSwitch() {
        // Boolean.valueOf is true only for "true", in any letter case, so a missing key or any
        // other stored text leaves the box unchecked. The click goes through an OnClickListener
        // rather than a check-change listener, so the setChecked calls here do not trigger enable
        // or disable.
        CheckBox cb = autoSwitch;
        String autoswitchStr = KeyValueStore.getInstance(getActivity()).getValue("autoswitch");
        if (autoswitchStr != null) {
            if (Boolean.valueOf(autoswitchStr)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        } else {
            cb.setChecked(false);
        }
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAutoSwitchClick(v, getActivity());
            }
        });
        if (App.isRestricted(getActivity())) {
            autoSwitch.setEnabled(false);
        } else {
            autoSwitch.setEnabled(true);
        }
        updatePermissionText();
    }

    /**
     * The adapter is created once but rebound to the current activity each time, because this runs
     * from onCreateView, from onResume and from the rules-changed receiver.
     */
    private void loadRules() {
        if (replyAdapter == null) {
            replyAdapter = new ReplyRuleAdapter(getActivity());
        }
        replyAdapter.setActivity(getActivity());
        rulesList.setAdapter(replyAdapter);
        // The empty view is looked up in the activity's view hierarchy, not in this fragment's
        // inflated view.
        View emptyView = getActivity().findViewById(R.id.emptyText_rule);
        rulesList.setEmptyView(emptyView);
        // The count is placed into the string resource, and Html.fromHtml renders any markup that
        // the resource contains.
        int count = monthlyCounter.count(getActivity());
        ruleCountText.setText(Html.fromHtml(String.format(getActivity().getString(R.string.http_enabled_warning), String.valueOf(count))));

    }

    /**
     * Passed as the error consumer of the disable subscription. Without an error consumer, RxJava
     * would send the failure to its global error handler instead of the log.
     */
    private static void logDisableError(Throwable e) {
        AppLog.logException("", e);
    }

    /**
     * The error consumer for the enable subscription, for the same reason as logDisableError.
     */
    private static void logEnableError(Throwable e) {
        AppLog.logException("", e);
    }

    /**
     * Only the stored switch change runs on the io thread. Stopping services, cancelling the
     * notification and the false broadcast happen at once on the calling thread, usually before
     * that write finishes. The toast and the permission text wait for the result on the main
     * thread.
     */
    private void disableAutoSwitch(final Context context) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        emitter.onNext(AppStateUtils.disableAutoSwitch(context));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                            public void handleResult(Boolean val) {
                                Toast.makeText(context, R.string.home_autoswitch_disabled, Toast.LENGTH_LONG).show();
                                updatePermissionText();
                            }

                            @Override
                            public void accept(Boolean val) {
                                handleResult(val);
                            }
                        },
                        throwable -> logDisableError(throwable));
        ServiceHelper.stopCoreServices(context);
        NotificationHelper.cancelNotification(context);
        sendSwitchBroadcast(false);

        // This reads the stored value at the moment of the call, which the io task may not have
        // written yet.
        AppLog.logRemoteIfEnabled(getActivity(), "set autoswitch ok,now value=" + KeyValueStore.getInstance(context).getValue("autoswitch"));
    }

    /**
     * Unlike disable, the services start only in the main-thread callback after the store call has
     * returned. The true broadcast is still sent at once.
     */
    private void enableAutoSwitch(final Context context) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        emitter.onNext(AppStateUtils.enableAutoSwitch(context));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                            public void handleResult(Boolean val) {
                                // The switch is stored by now, so the services see it on.
                                ServiceHelper.startCoreServices(context);
                                Toast.makeText(context, R.string.home_autoswitch_enabled, Toast.LENGTH_LONG).show();
                                updatePermissionText();
                            }

                            @Override
                            public void accept(Boolean val) {
                                handleResult(val);
                            }
                        },
                        throwable -> logEnableError(throwable));
        sendSwitchBroadcast(true);

        // As in disableAutoSwitch, the logged value is read before the io task may have stored the
        // change.
        AppLog.logRemoteIfEnabled(getActivity(), "set autoswitch ok,now value=" + KeyValueStore.getInstance(context).getValue("autoswitch"));
    }

    /**
     * The action and the boolean extra use the same string. Any exception is dropped, for example
     * the NullPointerException from getInstance when getActivity() is null after detach, so the
     * callers continue.
     */
    private void sendSwitchBroadcast(boolean checked) {
        try {
            LocalBroadcastManager localBroadcastManager =
                    LocalBroadcastManager.getInstance(getActivity());
            Intent intent = new Intent("com.syvotec.woreplyen.SWITCH_CHANGED");
            intent.putExtra("com.syvotec.woreplyen.SWITCH_CHANGED", checked);
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    /**
     * This lets code uncheck the box, as the cancel path of the confirm dialog does, while
     * onAutoSwitchClick ignores the change.
     */
    private void setAutoSwitchChecked(boolean checked) {
        suppressCheck = true;
        autoSwitch.setChecked(checked);
        suppressCheck = false;
    }

    /**
     * forwardCountText has its own view beside limitText, so the forward count does not replace
     * the reply count set in updateVipCounter. The stat is read before the context check, so it
     * must not be null. The quota shown is fixed at 6.
     */
    public void updateForwardCount(SMSStat stat, Context context) {
        int forwardCount = stat.getSmsFwdThisMonth();
        if (context == null) return;
        String quotaText = String.format(context.getString(R.string.tp_sms_fwd_quota), String.valueOf(forwardCount), String.valueOf(6));
        // findViewById returns null if fragment_home has no forward_count_text view, and the text
        // is then skipped.
        if (forwardCountText != null) {
            forwardCountText.setText(quotaText);
            forwardCountText.setTextColor(Color.RED);
        }

    }

    /**
     * The click has already toggled the box, so isChecked is the new state. Turning on while the
     * service is not running asks for confirmation: confirm enables, and cancel unchecks the box
     * and shows a toast. Turning on while it is running enables at once. Turning off always
     * disables, whatever the service state.
     */
    public void onAutoSwitchClick(View view, final Context context) {
        if (suppressCheck) {
            return;
        }
        CheckBox cb = (CheckBox) view;
        boolean isChecked = cb.isChecked();

        if (isChecked && !ConfirmDialogHelper.isServiceRunning(context)) {
            ConfirmDialogHelper.confirmThen(
                    getActivity(),
                    new Runnable() {
                        @Override
                        public void run() {
                            enableAutoSwitch(context);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            setAutoSwitchChecked(false);
                            Toast.makeText(context, R.string.cb_cancel_tip, Toast.LENGTH_LONG).show();
                        }
                    }
            );
        } else if (isChecked) {
            enableAutoSwitch(context);
        } else {
            disableAutoSwitch(context);
        }
    }
}
