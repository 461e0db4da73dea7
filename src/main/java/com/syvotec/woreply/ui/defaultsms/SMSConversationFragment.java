/*
 * Lists stored SMS messages page by page and is the starting point for importing all SMS and
 * creating reply rules. onCreateView binds the views and then sets up the FAB, the recycler view
 * and pull-to-refresh; the last two each load a first page. loadSms runs MessageLoader on the io
 * scheduler with a compact date-time cursor and pageSize and hands the result to onMessagesLoaded
 * on the main thread. Scrolling to the bottom asks for the next page, using the last item's time
 * as the cursor and the loadingMore flag as a guard. A full import runs on the first resume once
 * READ_SMS is granted, or when the user taps the empty view. A local broadcast receiver,
 * registered on every resume, reloads the list; onDetach removes it and disposes any running work.
 * userInitiated decides whether progress dialogs and some toasts appear.
 */
package com.syvotec.woreply.ui.defaultsms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import ui.sub.SubFragment;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.brirodor.base.ui.StatefulRecyclerView;
import com.syvotec.woreply.domain.SMS;
import com.syvotec.woreply.service.SmsImporter;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.ui.NewSMSActivity;
import com.syvotec.woreply.ui.reply.EditReplyRuleActivity;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.TimeUtils;
import com.syvotec.woreplycn.R;

import java.util.List;

import adapters.MessageAdapter;
import loader.MessageLoader;

public class SMSConversationFragment extends SubFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created only once, in setupRecyclerView, so loaded messages survive a rebuilt view.
     */
    private MessageAdapter adapter;
    /**
     * Created only by showProgress when userInitiated is set. Load and import callbacks dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Built lazily on the first resume and reused afterwards, so unregister and register always
     * work on the same instance.
     */
    private BroadcastReceiver smsChangeReceiver;
    /**
     * Holds the subscriptions of both loads and imports. onDetach clears it, which disposes any
     * request still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Number of messages requested per load, for both the first page and each later page.
     */
    private int pageSize = 25;
    private int lastVisiblePosition;
    /**
     * Set after a scroll-triggered page request and cleared in onMessagesLoaded and onLoadFailed,
     * so a second page request can't start while one is running.
     */
    private boolean loadingMore;
    private int totalItemCount;
    private RadioGroup ruleTypeGroup;
    // 标记是否是首次加载
    private boolean firstLoad = true;
    /**
     * Only onRefresh and onClickEmptyView set it, and this class never sets it back to false.
     * Every later load and import therefore counts as user-initiated.
     */
    private boolean userInitiated = false; // 是否为用户主动操作
    private RadioGroup actionTypeGroup;

    @BindView(R.id.smsconvs_recycler_view)
    StatefulRecyclerView recyclerView;
    @BindView(R.id.srLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view)
    TextView tvEmptyView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
    }

    /**
     * Runs from onComplete, after onMessagesLoaded has already handled the same emission. It stops
     * the refresh spinner again.
     */
    private void onLoadComplete(boolean isLoadMore) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isLoadMore) {
            Toast.makeText(getActivity(), R.string.load_more_ok, Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Errors while dismissing are swallowed so that the failure toast still shows. That toast
     * appears only for user-initiated imports.
     */
    private void onImportError(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                // ignore
            }
        }

        if (userInitiated)
            Toast.makeText(getActivity(),
                    getString(R.string.failed) + ":" + msg,
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike import errors, load failures always show a toast. Clearing loadingMore lets the next
     * scroll to the bottom retry the page.
     */
    private void onLoadFailed(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                // ignore
            }
        }
        setLoadingMore(false);
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getActivity(),
                getString(R.string.failed) + ":" + msg,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Any existing dialog is closed first, so at most one is open. Automatic imports close it and
     * show none. The dialog is indeterminate and can be cancelled.
     */
    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (userInitiated) {
            progressDialog = ProgressDialog.show(getActivity(),
                    getString(R.string.doing),
                    getString(R.string.doing),
                    true,
                    true);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A successful import hides the empty view and reloads the first page. A failed or empty one
     * shows the empty view, which the user can tap to import.
     */
    private void onImportResult(Boolean imported) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (imported) {
            tvEmptyView.setVisibility(View.GONE);
            if (userInitiated)
                Toast.makeText(getContext(), R.string.importallsms_ok, Toast.LENGTH_LONG).show();
            // 导入完成后刷新显示
            loadSms(null);
        } else {
            // 显示空视图，点击可导入所有短信
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty first page shows the empty view; an empty later page shows it only when the
     * adapter also holds nothing, so it keeps the current list. loadMore tells the adapter whether this is a
     * following page or a fresh first page.
     */
    private void onMessagesLoaded(List<SMS> messages, boolean loadMore) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        setLoadingMore(false);
        swipeRefreshLayout.setRefreshing(false);
        if (messages != null && messages.size() > 0) {
            tvEmptyView.setVisibility(View.GONE);
        } else {
            // For example, when 25 messages are shown and the next page comes back empty, the view
            // stays hidden and the list is kept.
            if(!loadMore || adapter.getItemCount() <= 0) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        }
        adapter.setMessages(messages, loadMore);
        if (loadMore) {
            Toast.makeText(getActivity(), R.string.load_more_ok, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unregistering before registering keeps repeated onResume calls from registering the same
     * receiver twice.
     */
    private void registerSmsReceiver() {
        final Activity activity = getActivity();
        if (smsChangeReceiver == null) {
            smsChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver reacts only when the intent carries an extra keyed by the same
                    // string as the action. It reloads the first page and logs errors so the
                    // receiver doesn't throw.
                    String changedMsg = intent
                            .getStringExtra("com.brirodor.wozhuan3.BC_SMS_CHANGED");
                    if (changedMsg != null) {
                        try {
                            loadSms(null);
                        } catch (Exception ex) {
                            AppLog.error("", ex);
                        }
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                smsChangeReceiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                smsChangeReceiver,
                new IntentFilter("com.brirodor.wozhuan3.BC_SMS_CHANGED"));
    }

    /**
     * OK (button 0) reads the checked radio button's label, shows it in a toast and opens the
     * matching editor. Cancel (1) does nothing. The id is logged even when it is -1, meaning no
     * button was checked.
     */
    private void chooseRuleType() {
        showRuleTypeDialog(getActivity(), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int buttonId) {
                if (buttonId == 0) {
                    int rbId = ruleTypeGroup.getCheckedRadioButtonId();
                    if (rbId != -1) {
                        RadioButton rb = (RadioButton) ruleTypeGroup.findViewById(rbId);
                        if (rb != null) {
                            String selectedRuleName = rb.getText().toString();
                            Toast.makeText(getActivity(), String.format(
                                    getString(R.string.choose_rule_create_info), selectedRuleName),
                                    Toast.LENGTH_SHORT).show();
                            openRuleEditor(selectedRuleName);
                        }
                    }
                    AppLog.logDebug("ruleType:" + rbId);
                }
            }
        });
    }

    /**
     * Matches the chosen label against the localized menu strings and maps it to a ruleType extra:
     * reply-to-all is 1, reply-to-call is 2, reply-to-sms is 3. Any other label returns, so the
     * radio texts must equal these strings exactly.
     */
    private void openRuleEditor(String ruleName) {
        if (StringUtils.isNotEmpty(ruleName)) {
            Intent intent = null;
            int ruleType = 1;

            if (ruleName.equals(getString(R.string.menu_reply_to_all))) {
                // 检查通话记录权限，如果App不是默认SMS
                if (!PermissionUtils.hasAllPermissions(getActivity(), new String[]{Manifest.permission.READ_CALL_LOG}) && !AppStateUtils.isDefaultSmsApp(getActivity())) {
                    PermissionUtils.requestPermission(getActivity(), Manifest.permission.READ_CALL_LOG);
                }
                intent = new Intent(getActivity(), EditReplyRuleActivity.class);
                ruleType = 1;
            } else if (ruleName.equals(getString(R.string.menu_reply_to_sms))) {
                intent = new Intent(getActivity(), EditReplyRuleActivity.class);
                ruleType = 3;
            } else if (ruleName.equals(getString(R.string.menu_reply_to_call))) {
                intent = new Intent(getActivity(), EditReplyRuleActivity.class);
                ruleType = 2;
            } else {
                return;
            }
            intent.putExtra("ruleType", ruleType);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Runs the full SMS import on the io scheduler and delivers its Boolean result on the main
     * thread.
     */
    private void importAllSms() {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(SmsImporter.importAll(SMSConversationFragment.this.getContext()));
            }
        });

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the subscribing thread, here the main thread, so the
                        // progress dialog is shown before the import starts.
                        disposables.add(d);
                        showProgress();
                    }

                    @Override
                    public void onNext(Boolean imported) {
                        onImportResult(imported);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLog.error("", throwable);
                        onImportError(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                })
        ;
    }

    /**
     * Reuses an existing adapter and adds a scroll listener that fetches the next page when the
     * user scrolls to the end.
     */
    private void setupRecyclerView() {
        if (adapter == null)
            adapter = new MessageAdapter(this);

        recyclerView.setAdapter(this.adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging; upward scrolls and layout passes with
                // dy 0 are ignored.
                if (dy > 0)
                {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    int visibleItemCount = layoutManager.getChildCount();
                    int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                    // Example: first visible item 20, 5 items visible and 25 in total gives 25 >=
                    // 25, which requests a page. The last item's time, converted to the compact
                    // format, becomes the cursor for loadSms.
                    if (!loadingMore && (visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        // Do pagination.. i.e. fetch new data
                        String dateTime = adapter.getLastItem().get_datetime();
                        dateTime = TimeUtils.toCompactDateTime(getContext(), dateTime);
                        loadSms(dateTime);
                        // The result arrives on a later main-thread pass, so the flag is set
                        // before onMessagesLoaded clears it.
                        loadingMore = true;
                    }
                }
            }
        });
        // A first page is loaded here only when the adapter is empty, such as on the first
        // creation of the view.
        if (adapter.getItemCount() == 0) {
            loadSms(null);
        }
    }

    /**
     * If the app is the default SMS app, the FAB offers "send SMS", which opens NewSMSActivity, or
     * "add rule", which opens the editor with ruleType 3. Otherwise it shows the rule-type
     * chooser.
     */
    private void setupFab() {
        final Activity activity = getActivity();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStateUtils.isDefaultSmsApp(activity)) {
                    showActionTypeDialog(activity, new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm(int buttonId) {
                            if (buttonId == 0) {
                                int rbId = actionTypeGroup.getCheckedRadioButtonId();
                                if (rbId != -1) {
                                    RadioButton rb = (RadioButton) actionTypeGroup.findViewById(rbId);
                                    if (rb != null) {
                                        String selectedRuleName = rb.getText().toString();
                                        if (selectedRuleName.equals(SMSConversationFragment.this.getActivity().getString(R.string.menu_sendsms))) {
                                            Intent intent = new Intent(SMSConversationFragment.this.getActivity(), NewSMSActivity.class);
                                            SMSConversationFragment.this.getActivity().startActivity(intent);
                                        } else if (selectedRuleName.equals(SMSConversationFragment.this.getActivity().getString(R.string.menu_addrule))) {
                                            Intent intent = new Intent(activity, EditReplyRuleActivity.class);
                                            intent.putExtra("ruleType", 3);
                                            activity.startActivity(intent);
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    chooseRuleType();
                }

            }
        });
    }

    // 更新数据
    private void setupSwipeRefresh() {
        // Enable Swipe-To-Refresh
        swipeRefreshLayout.setOnRefreshListener(this);
        // Set the colors for the loader view
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );

        // Posting waits until the layout is attached so the spinner shows. This is a second
        // first-page load, in addition to the one setupRecyclerView may start.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadSms(null);
            }
        });
    }

    public void setLoadingMore(boolean b) {
        loadingMore = b;
    }

    /**
     * Each opening inflates a new layout and replaces ruleTypeGroup, which the listener reads on
     * OK. OK posts onConfirm(0) to the UI thread; cancel calls onConfirm(1) directly.
     */
    public void showRuleTypeDialog(final Activity activity, final DialogUtils.ConfirmListener listener) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        View createrule = activity.getLayoutInflater().inflate(R.layout.dialog_choosecreaterules, null);
        ruleTypeGroup = (RadioGroup) createrule.findViewById(R.id.rg_choose_rule_type);
        builder.setView(createrule);
        builder.setTitle(activity.getString(R.string.title_choose_rule_type));
        builder.setPositiveButton(activity.getString(R.string.confirm_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onConfirm(0);
                                }
                            });
                        }
                    }
                }
        );
        builder.setNegativeButton(activity.getString(R.string.confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (listener != null) {
                            listener.onConfirm(1);
                        }
                    }
                }
        );

        AlertDialog dialog = builder.create();
        // Keeps the dialog's width wrapped to its content and sets its height to 200 pixels.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 200);

        dialog.show();
    }

    public void showActionTypeDialog(final Activity activity, final DialogUtils.ConfirmListener listener) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        View createrule = activity.getLayoutInflater().inflate(R.layout.dialog_choosecreatemessages, null);
        actionTypeGroup = (RadioGroup) createrule.findViewById(R.id.rg_choose_action_type);
        builder.setView(createrule);
        builder.setTitle(activity.getString(R.string.titleChooseCreateMessage));
        builder.setPositiveButton(activity.getString(R.string.confirm_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onConfirm(0);
                                }
                            });
                        }
                    }
                }
        );
        builder.setNegativeButton(activity.getString(R.string.confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        if (listener != null) {
                            listener.onConfirm(1);
                        }
                    }
                }
        );

        AlertDialog dialog = builder.create();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 200);
        dialog.show();
    }

    /**
     * 加载短信
     */
    public void loadSms(String specificDate) {
        // A non-null date is used as the page cursor and marks the load as a following page. Null
        // uses the current time in compact form and marks a fresh first page that replaces the
        // list.
        final String finalDateTime;
        final boolean isLoadMore;
        if (specificDate != null) {
            finalDateTime = specificDate;
            isLoadMore = true;
        } else {
            finalDateTime = TimeUtils.formatCompactDateTime(getActivity(), System.currentTimeMillis());
            isLoadMore = false;
        }

        // 上下文未生效或者已释放
        if (getContext() == null)
            return;

        Observable<List<SMS>> observable = Observable.create(
                new ObservableOnSubscribe<List<SMS>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<SMS>> listener) throws Exception {
                        // getContext() is read again on the io thread when the subscription runs.
                        List<SMS> messages = MessageLoader.load(
                                getContext(),
                                finalDateTime,
                                pageSize);
                        listener.onNext(messages);
                    }
                }
        );

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SMS>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        // Dismisses any dialog left from an import, so a dialog is never left on
                        // screen during a list reload.
                        hideProgress();
                    }

                    @Override
                    public void onNext(List<SMS> messages) {
                        onMessagesLoaded(messages, isLoadMore);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLog.error("", throwable);
                        onLoadFailed(throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        onLoadComplete(isLoadMore);
                    }
                })
        ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Needs READ_SMS first. After asking, it checks again and stops if access is still missing.
     * Otherwise it marks the action as user-initiated and asks for confirmation before importing.
     */
    @OnClick(R.id.empty_view)
    public void onClickEmptyView() {
        // 检查并申请权限，没得到授权的情况下，短信没有导入不显示
        if (!PermissionUtils.hasAllPermissions(getContext(), new String[]{Manifest.permission.READ_SMS})) {
            Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_LONG).show();
            PermissionUtils.requestPermission(getActivity(), Manifest.permission.READ_SMS);

            if (!PermissionUtils.hasAllPermissions(getContext(), new String[]{Manifest.permission.READ_SMS}))
                return;
        }
        userInitiated = true;
        DialogUtils.showConfirmDialog(getActivity(), R.string.confirm_title, R.string.confirm_importallsms, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int buttonId) {
                if (buttonId == 0) {
                    importAllSms();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smsconvs, container, false);
        ButterKnife.bind(this, view);

        setupFab();
        setupRecyclerView();
        setupSwipeRefresh();
        return view;
    }

    @Override
    public void onDetach() {
        // Null when the fragment never resumed, in which case nothing was registered.
        if (smsChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    smsChangeReceiver);
        }
        // clear() disposes running loads and imports, so their callbacks don't touch views after
        // detach.
        disposables.clear();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks the action as user-initiated so that a failed import shows its toast, then reloads the
     * first page.
     */
    @Override
    public void onRefresh() {
        // 下拉要求刷新，用户主动的行为
        userInitiated = true;
        // 刷新
        loadSms(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume that has READ_SMS starts an import; later resumes skip it.
        if (firstLoad) {
            // 首次加载时导入所有短信
            if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_SMS)) {
                try {
                    importAllSms();
                } finally {
                    firstLoad = false;
                }
            }
        }
        // 短信广播接收
        registerSmsReceiver();
        // Redraws the rows when the fragment comes back to the front.
        adapter.notifyDataSetChanged();
    }
}
