/*
 * Shows received messages in a list and, on a second tab, reply logs filtered to call-related
 * types; two tab labels switch between them. onCreateView binds the views and wires the tabs and
 * the floating button. onResume creates or reuses the static SmsListAdapter, wires activity-level
 * buttons and banners, restores checked items and scroll position, and registers a local broadcast
 * receiver that onPause unregisters. Static fields carry the adapter, its owning fragment, the
 * checked items and the scroll offsets across instances; onDetach writes them and releases the
 * adapter only when this instance owns it. Reply logs are read from ReplyLogDao on an io thread
 * and handed to ReplyLogAdapter on the main thread.
 */
package com.syvotec.woreply.ui.main.logs;

import rules.ReplyRuleHelper;

import app.sms.list.SmsListAdapter;

import io.reactivex.Observable;

import io.reactivex.Observer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.DialogUtils.ConfirmListener;
import com.brirodor.base.utils.PermissionUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.ui.NewSMSActivity;
import com.syvotec.woreply.ui.account.EditLoginActivity;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.ui.guide.NewGuideActivity;
import com.syvotec.woreply.ui.main.EditQuickSettingsActivity;
import com.syvotec.woreply.ui.misc.AboutActivity;
import com.syvotec.woreply.ui.misc.EditFeedbackActivity;
import com.syvotec.woreply.ui.misc.EditGuideActivity;
import com.syvotec.woreply.ui.reply.EditReplyRuleActivity;
import com.syvotec.woreply.ui.reply.ReplyLogAdapter;
import com.syvotec.woreply.ui.rule.RulesActivity;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.ReplyLogUtils;
import com.syvotec.woreply.utils.UpdateChecker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import ui.sub.SubFragment;

/**
 * 收到的短信列表
 */
public class SMSInFragment extends SubFragment {
    
    /**
     * These fields are static, so the scroll position and checked messages outlive this fragment
     * instance. They are shared by every SMSInFragment.
     */
    private static int savedFirstVisible = 0;
    private static int savedScrollTop = 0;
    private static List savedCheckedItems;
    
    private static Object lock = new Object();
    /**
     * The adapter of the fragment that created it (smsAdapterOwner), released when that fragment
     * detaches. It is created lazily by initSmsAdapter and read by click listeners through
     * getSmsAdapter.
     */
    private static SmsListAdapter smsAdapter;
    private static SMSInFragment smsAdapterOwner;

    @BindView(R.id.fab_sms_in)
    FloatingActionButton fabSmsIn;
    @BindView(R.id.lvSMSIn)
    SMSInListView lvSMSIn;
    @BindView(R.id.rv_call_reply_logs)
    RecyclerView rvCallReplyLogs;
    @BindView(R.id.llSmsFab)
    LinearLayout llSmsFab;
    @BindView(R.id.tv_auto_empty_in)
    TextView tvAutoEmptyIn;
    @BindView(R.id.tv_call_log_empty)
    TextView tvCallLogEmpty;
    /**
     * Created once per instance by registerLogsReceiver and then reused. setupContent registers it
     * on every resume and onPause unregisters it, so it only receives while the fragment is
     * resumed.
     */
    private BroadcastReceiver logsReceiver;
    private ProgressDialog progressDialog;
    /**
     * Reassigned each time showRuleDialog inflates its layout, so the confirm listener in setupFab
     * reads the group of the dialog that was opened last.
     */
    private RadioGroup ruleRadioGroup;
    /**
     * Same pattern as ruleRadioGroup, filled by showBatchDialog and read by showReplyTypeDialog's
     * listener.
     */
    private RadioGroup batchRadioGroup;
    private RelativeLayout batchLayout;
    private TextView tabSms;
    private TextView tabCallLog;
    private ReplyLogAdapter callLogAdapter;
    /**
     * Only written, by setProgressVisible.
     */
    private boolean showProgress = false;

    private boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Public and static, so it is shared by every instance and can be set from outside. onCreate
     * reads it through isRefreshPending and, when it is true, calls setProgressVisible(false).
     */
    public static boolean refreshPending;

    public static SMSInFragment newInstance() {
        return new SMSInFragment();
    }

    public SMSInFragment() {
        super();
    }

    /**
     * Unregisters before registering, so calling this on every resume leaves at most one
     * registration of the same receiver.
     */
    private void registerLogsReceiver() {
        final Context context = getActivity();
        if (logsReceiver == null) {
            logsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The reply-logs action reloads data only while the reply-log tab is showing.
                    // It returns before any extras are read, so it never triggers an SMS refresh.
                    if (intent != null && "com.brirodor.wozhuan3.replylogschanged".equals(intent.getAction())) {
                        if (tabIndex == MODE_REPLY_LOGS) {
                            loadCallLogs();
                        }
                        return;
                    }
                    if (intent == null) {
                        return;
                    }
                    // The SMS path acts only when the intent carries a string extra under the key
                    // shown. A broadcast with the matching action but no such extra does nothing.
                    // initSmsAdapter runs first, so a fragment that no longer owns the shared
                    // adapter builds its own before refreshing it.
                    String data = intent.getStringExtra("com.brirodor.wozhuan3.BC_SMS_CHANGED");
                    if (data != null) {
                        try {
                            initSmsAdapter();
                            if (smsAdapter != null) {
                                smsAdapter.refresh();
                            }
                        } catch (Exception e) {
                            AppLog.logException("", e);
                        }
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(logsReceiver);
        IntentFilter intentFilter = new IntentFilter("com.brirodor.wozhuan3.BC_SMS_CHANGED");
        intentFilter.addAction("com.brirodor.wozhuan3.replylogschanged");
        LocalBroadcastManager.getInstance(context).registerReceiver(logsReceiver, intentFilter);
    }

    /**
     * onResume passes null, so in that path only the static savedCheckedItems left by the last
     * onDetach are used. With a Bundle, the key is the list view's id written as a decimal string.
     * Scroll is restored only when the first visible position is above 0. Example:
     * savedFirstVisible 12 and savedScrollTop -30 place row 12 thirty pixels above the list's top
     * edge, while position 0 with any offset is left as is.
     */
    public void restoreState(Bundle state) {
        AppLog.logDebug("sif restoreValue...");
        if (state != null) {
            savedCheckedItems = (List)state.getSerializable(R.id.lvSMSIn + "");
        }
        if (savedCheckedItems != null && savedCheckedItems.size() > 0) {
            smsAdapter.setMessages(savedCheckedItems);
        }

        if (savedFirstVisible > 0) {
            if (lvSMSIn != null) {
                lvSMSIn.setSelectionFromTop(savedFirstVisible, savedScrollTop);
            }
        }

    }

    /**
     * Builds a dialog from the batch layout and keeps its radio group in batchRadioGroup for the
     * listener. OK posts onConfirm(0) through runOnUiThread, while Cancel calls onConfirm(1)
     * directly inside the click callback.
     */
    public void showBatchDialog(final Activity context, final ConfirmListener listener) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_batch_selectize, null);
        batchRadioGroup = dialogView.findViewById(R.id.RadioGroup1);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(context.getString(R.string.dialog_batch_typ_title));
        dialogBuilder.setPositiveButton(context.getString(R.string.dialog_log_ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConfirm(0);
                        }
                    });
                }
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.dialog_log_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onConfirm(1);
                }
            }
        });
        Dialog dialog = dialogBuilder.create();
        // -2 is WindowManager.LayoutParams.WRAP_CONTENT for the width; 200 is the height in
        // pixels.
        dialog.getWindow().setLayout(-2, 200);
        dialog.show();
    }

    /**
     * Same flow as showBatchDialog, but for the rule layout. Its radio group is looked up by a
     * literal id instead of an R constant, and the result is kept in ruleRadioGroup.
     */
    public void showRuleDialog(final Activity context, final ConfirmListener listener) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rule_selectize, null);
        ruleRadioGroup = dialogView.findViewById(2131297253);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(context.getString(R.string.rule_select_rule_title));
        dialogBuilder.setPositiveButton(context.getString(R.string.dialog_log_ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConfirm(0);
                        }
                    });

                }
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.dialog_log_cancel_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onConfirm(1);
                }
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.getWindow().setLayout(-2, 200);
        dialog.show();
    }

    /**
     * Stores the flag and asks the shared adapter to refresh. Nothing happens to the list when no
     * adapter exists yet.
     */
    public void setProgressVisible(boolean showProgress) {
        AppLog.logDebug("sif update showprogress called " + showProgress);
        this.showProgress = showProgress;
        if (smsAdapter != null) {
            smsAdapter.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach(Activity arg0) {
        super.onAttach(arg0);
    }

    /**
     * Enables this fragment's options menu and builds a non-cancelable spinner dialog once. When
     * refreshPending is set, setProgressVisible refreshes whatever adapter is currently shared,
     * which at this point may still belong to another instance.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setHasOptionsMenu(true);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getActivity().getString(R.string.wozai_wait));
        }
        if (isRefreshPending()) {
            AppLog.logDebug("sif refresh update...");
            setProgressVisible(false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The four entries, ids 1 to 4 in group 0, are added only when the menu is opened on the
        // received-message list.
        if (v.getId() == R.id.lvSMSIn) {
            menu.setHeaderTitle(R.string.sms_context_menu_title);
            menu.add(0, 1, 0, R.string.sms_false_menu_item);
            menu.add(0, 2, 0, R.string.sms_forward_menu_item);
            menu.add(0, 3, 0, R.string.sms_fake_menu_item);
            menu.add(0, 4, 0, R.string.sms_quick_forward_menu_item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only ids 1 and 12 are added here. onOptionsItemSelected also checks other ids, which act
        // only if a menu item with that id exists.
        menu.add(0, 1, 0, R.string.menu_select_messages);
        menu.add(0, 12, 0, R.string.soft_rules);
    }

    private boolean batchMode = false;
    /**
     * Tab modes stored in tabIndex. tabIndex starts on the message list and keeps its value when
     * the view is recreated, but not in a new instance.
     */
    private static final int MODE_LOGS = 0;
    private static final int MODE_REPLY_LOGS = 1;
    private int tabIndex = MODE_LOGS;

    /**
     * Flips the flag first. The bottom bar and the adapter's selection mode change only once
     * setupContent has found batchLayout. When enabling, a missing adapter is skipped.
     */
    private void setBatchMode(boolean enabled) {
        batchMode = enabled;
        if (enabled) {
            if (batchLayout != null) {
                batchLayout.setVisibility(View.VISIBLE);
                if (smsAdapter != null) {
                    smsAdapter.setSelectionMode(true);
                }
            }
        } else {
            if (batchLayout != null) {
                batchLayout.setVisibility(View.GONE);
                smsAdapter.setSelectionMode(false);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ButterKnife binds the fields before setupFab and setupTabs, because both use them
        // (fabSmsIn, rvCallReplyLogs).
        View view = inflater.inflate(R.layout.sms_in_fragment, container,
                false);
        ButterKnife.bind(this, view);
        setupFab();
        setupTabs(view);
        return view;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (smsAdapter != null) {
            // Saves the checked messages and the scroll position into static fields for the next
            // instance. The scroll top is the first child's top offset in pixels, or 0 when the
            // list has no children.
            savedCheckedItems = smsAdapter.getMessages();
        }
        savedFirstVisible = lvSMSIn.getFirstVisiblePosition();
        View v = lvSMSIn.getChildAt(0);
        savedScrollTop = (v == null) ? 0 : (v.getTop());
        // The adapter is cleared only if this instance created it, so an older fragment detaching
        // late cannot release the adapter a newer one is using.
        if (smsAdapterOwner == this) {
            smsAdapter = null;
            smsAdapterOwner = null;
        }
    }


    /**
     * Each id is tested with its own if rather than else-if, and every path still returns super's
     * result. For example, id 1 toggles batch mode and id 12 opens the rule list. Ids 8 and 15
     * both open quick settings, but only 8 adds the startFromInner extra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            StubLogger.logInfo("smsin batch process");
            setBatchMode(!batchMode);
        }
        if (item.getItemId() == 2) {
            StubLogger.logInfo("smsin refresh");
            smsAdapter.refreshData(true);
            Toast.makeText(getActivity(), R.string.MainActivity_msg_refreshed, Toast.LENGTH_SHORT).show();
        }
        if (item.getItemId() == 5) {
            StubLogger.logInfo("smsin feedback");
            startActivity(new Intent(getActivity(), EditFeedbackActivity.class));
        }
        if (item.getItemId() == 6) {
            StubLogger.logInfo("check_update_smsin");
            new UpdateChecker().updateEntry(getActivity(), true, true);
        }
        if (item.getItemId() == 16) {
            AppStateUtils.rateApp(getActivity());
        }
        if (item.getItemId() == 8) {
            Intent intent = new Intent(getActivity(), EditQuickSettingsActivity.class);
            intent.putExtra("startFromInner", true);
            startActivity(intent);
        }
        if (item.getItemId() == 9) {
            startActivity(new Intent(getActivity(), EditRegisterActivity.class));
        }
        if (item.getItemId() == 10) {
            startActivity(new Intent(getActivity(), EditLoginActivity.class));
        }
        if (item.getItemId() == 7) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }
        if (item.getItemId() == 17) {
            startActivity(new Intent(getActivity(), EditGuideActivity.class));
        }
        if (item.getItemId() == 12) {
            StubLogger.logInfo("smsin new fwd rule");
            startActivity(new Intent(getActivity(), RulesActivity.class));
        }
        if (item.getItemId() == 15) {
            StubLogger.logInfo("smsin new fake");
            startActivity(new Intent(getActivity(), EditQuickSettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // getActivity can be null once the fragment has left its activity, so the unregister is
        // skipped in that case.
        if (logsReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logsReceiver);
        }
    }

    @Override
    public void onResume() {
        // Order matters here: the adapter must exist before it is attached and before setupContent
        // wires the buttons. Each resume also leaves batch mode and reapplies the remembered tab.
        // Everything runs inside one try, so the first exception is logged and the remaining steps
        // are skipped.
        super.onResume();
        try {
            initSmsAdapter();
            if (lvSMSIn != null) {
                lvSMSIn.setAdapter(smsAdapter);
            }
            setupContent();
            restoreState(null);
            if (smsAdapter != null) {
                smsAdapter.setActivity(getActivity());
            }
            smsAdapter.refreshData(false);
            smsAdapter.getCount();
            setBatchMode(false);
            switchTab(tabIndex);

            PermissionUtils.hasAllPermissions(getContext(), new String[]{"android.permission.READ_SMS"});
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Looks up the bottom bar, banners and buttons in the activity's view hierarchy, not in the
     * fragment's own view, so those views must exist in the host layout. The click listeners go
     * through getSmsAdapter, so they use whichever adapter is shared at the moment of the click.
     */
    protected void setupContent() {
        AppLog.logDebug("init sms fragment content ...");
        initSmsAdapter();
        setupPermissionBanner();
        setupGuideBanner();
        batchLayout = (RelativeLayout)getActivity().findViewById(R.id.rlBottomButtons);
        TextView btnSelectAll = (TextView)getActivity().findViewById(R.id.btnSelectAll);
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SMSInFragment.getSmsAdapter().toggleSelectAll();
                StubLogger.logInfo("smsin batch select all");
            }
        });
        ((TextView)getActivity().findViewById(R.id.btnCancelSelect)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeBatch(view);
                StubLogger.logInfo("smsin batch close");
            }
        });
        if (lvSMSIn != null) {
            lvSMSIn.setEmptyView(tvAutoEmptyIn);
        }
        if (lvSMSIn != null) {
            lvSMSIn.setAdapter(smsAdapter);
            lvSMSIn.setFastScrollEnabled(true);
        }
        // Loads older messages into the current shared adapter. Any exception, including one from
        // a missing adapter, is caught and dropped.
        lvSMSIn.getLoadMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SMSInFragment.getSmsAdapter().loadOlder(true);
                    StubLogger.logInfo("smsin load more");
                } catch (Exception e) {
                }

            }
        });
        registerLogsReceiver();
    }
    public void closeBatch(View v) {
        setBatchMode(false);
    }

    /**
     * Ignores a tap on the tab already shown, so repeated taps on the reply-log tab do not start
     * another load.
     */
    private void selectTab(int mode) {
        if (tabIndex == mode) {
            return;
        }
        switchTab(mode);
    }

    /**
     * Returns before touching tabIndex when the views are not bound, so a call made before
     * onCreateView changes nothing. For the reply-log tab it first leaves batch mode and detaches
     * the list's empty view, so the ListView stops toggling the SMS empty label.
     */
    private void switchTab(int mode) {
        if (lvSMSIn == null || rvCallReplyLogs == null) {
            return;
        }

        tabIndex = mode;
        boolean isSmsMode = mode == MODE_LOGS;
        updateTabStyles();
        if (!isSmsMode) {
            setBatchMode(false);
        }
        llSmsFab.setVisibility(isSmsMode ? View.VISIBLE : View.GONE);
        rvCallReplyLogs.setVisibility(isSmsMode ? View.GONE : View.VISIBLE);

        if (isSmsMode) {
            lvSMSIn.setEmptyView(tvAutoEmptyIn);
            lvSMSIn.setVisibility(View.VISIBLE);
            // The empty label is forced visible when there is no adapter or it has zero rows,
            // without waiting for the ListView to apply its empty view.
            if (smsAdapter == null || smsAdapter.getCount() == 0) {
                tvAutoEmptyIn.setVisibility(View.VISIBLE);
            }
            tvCallLogEmpty.setVisibility(View.GONE);
        } else {
            lvSMSIn.setEmptyView(null);
            lvSMSIn.setVisibility(View.GONE);
            tvAutoEmptyIn.setVisibility(View.GONE);
            // This runs against the adapter's previous contents. loadCallLogs calls it again once
            // the new data arrives.
            updateEmptyView();
            loadCallLogs();
        }
    }

    /**
     * The label shows only on the reply-log tab and only when the adapter is missing or has 0
     * items. Example: on the SMS tab it is hidden even when the adapter is empty.
     */
    private void updateEmptyView() {
        if (tvCallLogEmpty == null) {
            return;
        }
        boolean isEmpty = callLogAdapter == null || callLogAdapter.getItemCount() == 0;
        boolean showEmpty = tabIndex == MODE_REPLY_LOGS;
        tvCallLogEmpty.setVisibility(showEmpty && isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Under the channel check, the rule dialog's choice is matched by comparing the checked
     * button's text with string resources. The conditional label opens NewSMSActivity, the single
     * label opens EditReplyRuleActivity with ruleType 3, and any other label does nothing.
     * Otherwise the reply-type dialog is shown.
     */
    private void setupFab() {
        fabSmsIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStateUtils.isProEnLimitedChannel(getActivity())) {
                    showRuleDialog(getActivity(), new ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            if (which == 0) {
                                int ruleType = ruleRadioGroup.getCheckedRadioButtonId();
                                // getCheckedRadioButtonId returns -1 when no button is checked,
                                // and then nothing is opened.
                                if (ruleType != -1) {
                                    RadioButton radioButton = ruleRadioGroup.findViewById(ruleType);
                                    if (radioButton != null) {
                                        String text = radioButton.getText().toString();
                                        if (text.equals(getActivity().getString(R.string.rule_type_conditional))) {
                                            Intent intent = new Intent(getActivity(), NewSMSActivity.class);
                                            getActivity().startActivity(intent);
                                        } else if (text.equals(getActivity().getString(R.string.reply_rule_new_single))) {
                                            Intent intent = new Intent(getActivity(), EditReplyRuleActivity.class);
                                            intent.putExtra("ruleType", 3);
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    showReplyTypeDialog();
                }
            }
        });
    }

    private void showReplyTypeDialog() {
        showBatchDialog(getActivity(), new ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    int replyType = batchRadioGroup.getCheckedRadioButtonId();
                    if (replyType != -1) {
                        RadioButton replyRadioButton = batchRadioGroup.findViewById(replyType);
                        if (replyRadioButton != null) {
                            String replyText = replyRadioButton.getText().toString();
                            // The checked button's label becomes the rule text passed to
                            // ReplyRuleHelper.addRule, which may refuse it. If nothing is checked,
                            // only -1 is logged.
                            if (ReplyRuleHelper.addRule(getActivity(), replyText)) {
                                Toast.makeText(getActivity(), String.format(getString(R.string.main_instant_reply_auto_rule_added_hint), replyText), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    AppLog.logDebug("ruleType:" + replyType);
                }
            }
        });
    }

    /**
     * Once the guide has been marked hidden, the banner stays gone and no listeners are wired. The
     * close button hides it and records that choice. The channel checks run after wiring: one
     * hides only the "no help" link, the other hides the whole banner without recording anything.
     */
    private void setupGuideBanner() {
        final FragmentActivity context = getActivity();
        TextView tvWatchGuideNoHelp = (TextView)getActivity().findViewById(R.id.tvWatchGuideNoHelp);
        final RelativeLayout rlIntroductions = (RelativeLayout)getActivity().findViewById(R.id.rlIntroductions);
        if (AppStateUtils.isGuideHidden(context)) {
            rlIntroductions.setVisibility(View.GONE);
            return;
        }

        rlIntroductions.setVisibility(View.VISIBLE);
        TextView btnInnerGuide = (TextView)getActivity().findViewById(R.id.btnInnerGuide);
        btnInnerGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewGuideActivity.class);
                intent.putExtra("startFromInner", true);
                startActivity(intent);
            }
        });

        tvWatchGuideNoHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(getActivity(), R.string.intro_watch_guide_no_help, R.string.intro_to_youtube_hint, new ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Only which == 0 opens the external page through ACTION_VIEW; other
                        // values do nothing.
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=4Afu3YGxGuo"));
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        TextView btnCloseIntroductions = (TextView)getActivity().findViewById(R.id.btnCloseIntroductions);
        btnCloseIntroductions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rlIntroductions.setVisibility(View.GONE);
                AppStateUtils.markGuideHidden(getActivity());
            }
        });
        if (AppStateUtils.isProCnLikeChannel(getActivity())) {
            tvWatchGuideNoHelp.setVisibility(View.GONE);
        }
        if (AppStateUtils.isProEnLimitedChannel(getActivity())) {
            rlIntroductions.setVisibility(View.GONE);
        }
    }

    private void setupTabs(View view) {
        tabSms = view.findViewById(R.id.tvTabSms);
        tabCallLog = view.findViewById(R.id.tvTabCallLog);

        tabSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(MODE_LOGS);
            }
        });
        tabCallLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(MODE_REPLY_LOGS);
            }
        });

        // The ReplyLogAdapter is made once per instance and reused when the view is recreated. The
        // layout manager and adapter are set again because each new view has its own RecyclerView.
        if (callLogAdapter == null) {
            callLogAdapter = new ReplyLogAdapter(getActivity(), true);
        }

        rvCallReplyLogs.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCallReplyLogs.setAdapter(callLogAdapter);
        updateTabStyles();
    }

    /**
     * Returns early until setupTabs has found both labels. Exactly one tab is styled as selected,
     * based on tabIndex.
     */
    private void updateTabStyles() {
        if (tabSms == null || tabCallLog == null) {
            return;
        }
        boolean isSms = tabIndex == MODE_LOGS;
        styleTab(tabSms, isSms);
        styleTab(tabCallLog, !isSms);
    }

    /**
     * A selected tab gets the selected background, the window_background text color and bold type.
     * An unselected tab has its background cleared, uses the secondary text color and normal type.
     */
    private void styleTab(TextView tab, boolean selected) {
        if (selected) {
            tab.setBackgroundResource(R.drawable.bg_tab_selected);
            tab.setTextColor(ContextCompat.getColor(getActivity(), R.color.window_background));
        } else {
            tab.setBackground(null);
            tab.setTextColor(ContextCompat.getColor(getActivity(), R.color.emui_text_secondary));
        }
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * A fragment that does not own the adapter creates its own. onResume then passes the current
     * activity through setActivity.
     */
    private void initSmsAdapter() {
        if (smsAdapter == null || smsAdapterOwner != this) {
            AppLog.logDebug("init sms adapter...");
            smsAdapter = new SmsListAdapter(getActivity(), this, getActivity());
            smsAdapterOwner = this;
        }
    }

    private void setupPermissionBanner() {
        final Context context = getActivity();
        final RelativeLayout rlPermissions = (RelativeLayout)getActivity().findViewById(R.id.rlPermissions);
        // The banner's button runs the rating flow. It stays hidden once the app is rated or the
        // banner was closed. Below ten forwards this month, its visibility is left unchanged.
        if (AppStateUtils.isRated(context) || AppStateUtils.isRateHidden(context)) {
            rlPermissions.setVisibility(View.GONE);
            return;
        }
        if (AppStateUtils.hasForwardedTenThisMonth(context)) {
            rlPermissions.setVisibility(View.VISIBLE);

            TextView btnEnablePermissions = (TextView)getActivity().findViewById(R.id.btnEnablePermissions);
            btnEnablePermissions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppStateUtils.rateApp(getActivity());
                }
            });
            TextView btnCloseEnablePermissionsMessage = (TextView)getActivity().findViewById(R.id.btnCloseEnablePermissionsMessage);
            btnCloseEnablePermissionsMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppStateUtils.markRateHidden(context);
                    rlPermissions.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadCallLogs() {
        // Skips the load when the adapter is missing or the fragment has no activity, because both
        // getString and the DAO need a context.
        if (callLogAdapter == null || getActivity() == null) {
            return;
        }
        ReplyLogDao dao = ReplyLogDao.getInstance(getActivity());
        // Three labels are matched: the localized missed-call string, a fixed escaped literal and
        // the English literal. A log whose type matches any of them is kept by
        // filterByMessageType.
        List<String> callTypes = Arrays.asList(
                getString(R.string.call_reason_missed),
                "\u672a\u63a5\u6765\u7535",
                "Incoming call"
        );
        // fromCallable makes dao.getAll and the filter run only on subscribe, on the Schedulers.io()
        // thread, with the result handed back on the main thread. On error the adapter keeps its
        // previous list.
        Observable.fromCallable(() -> queryLogs(dao, callTypes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    // A helper that is not part of the Observer interface; onNext casts each
                    // emitted value to a List and passes it here.
                    public void onLoaded(List data) {
                        callLogAdapter.setReplyLogs(data);
                        updateEmptyView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logs the error; the empty label is not updated on this path.
                        AppLog.logException("", e);
                    }

                    @Override
                    public void onNext(Object value) {
                        onLoaded((List) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Static, so the lambda captures only dao and callTypes. It reads every log and then filters
     * the list in memory.
     */
    private static List queryLogs(ReplyLogDao dao, List<String> callTypes) {
        return ReplyLogUtils.filterByMessageType(dao.getAll(), callTypes);
    }

    /**
     * Returns the shared adapter, which is null after its owner detaches and before the next
     * initSmsAdapter.
     */
    static SmsListAdapter getSmsAdapter() {
        return smsAdapter;
    }

    /**
     * Empty, without a super call, so the menu is left as built in onCreateOptionsMenu before each
     * display.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

}
