/*
 * Shows a paged list of SMS messages in a RecyclerView, supports pull-to-refresh and paging back
 * by scrolling, and offers actions through a floating button. loadMessages is the single load
 * path. It runs MessageLoader on a background scheduler from a start timestamp, which is either
 * now or the last shown item's time. It then hands the page to handleMessages on the main thread,
 * which feeds the adapter. The loading flag blocks overlapping scroll-triggered loads, and
 * manualRefresh decides whether progress dialogs and toasts appear. Tapping the empty view checks
 * READ_SMS and SMS availability before loading, and every subscription is collected so onDetach
 * can dispose them together.
 */
package com.syvotec.woreply.utm.ui;

import rules.ReplyRuleHelper;

import adapters.MessageAdapter;

import rx.Emitter;
import rx.ObservableOnSubscribe;
import rx.RxObservable;
import rx.RxObserver;

import loader.MessageLoader;
import sms.SmsSource;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirodor.base.ui.StatefulRecyclerView;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.TimeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import ui.sub.SubFragment;

public class SMSConversationFragment extends SubFragment implements SwipeRefreshLayout.OnRefreshListener {
    
    /**
     * Number of messages requested from MessageLoader on each load, both for the first page and
     * for each further page fetched on scroll.
     */
    private int pageSize = 25;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    /**
     * Read by the fab confirm callback; showConfirmDialog resets it to null each time that dialog
     * is built.
     */
    private RadioGroup choiceRadioGroup;
    /**
     * Assigned by showRuleDialog from its inflated layout and read by the rule callback in
     * handleMenuAction when OK is pressed, so the dialog must be built before that callback runs.
     */
    private RadioGroup ruleRadioGroup;
    /**
     * Stays true until onResume finds READ_SMS granted.
     */
    private boolean firstResume = true;
    /**
     * When true, showProgress shows a dialog and the error, availability and finished toasts
     * appear; set by onRefresh and onClickEmptyView.
     */
    private boolean manualRefresh = false;
    /**
     * Guards the scroll listener so a new page request is not started while one is outstanding;
     * set after a scroll-triggered load starts and cleared by handleMessages, handleLoadError and
     * onDetach.
     */
    private boolean loading;
    private ProgressDialog progressDialog;
    /**
     * Holds the load and availability subscriptions so onDetach can dispose them in one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    
    @BindView(R.id.recycler_view)
    StatefulRecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Scroll snapshot of the last visible adapter position and the total item count, refreshed on
     * each downward scroll.
     */
    private int lastVisiblePosition;
    private int lastItemCount;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tv_empty_view)
    TextView tvEmptyView;
    
    /**
     * The fab opens the confirm dialog. Only an OK result (0), together with a non-null choice
     * group that has a checked button, reaches handleMenuAction, which receives that button's
     * label text.
     */
    private void setupFabListener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showConfirmDialog(new DialogUtils.ConfirmListener() {
                    @Override
                    public void onResult(int result) {
                        if (result == 0 && choiceRadioGroup != null) {
                            int checkedId = choiceRadioGroup.getCheckedRadioButtonId();
                            RadioButton rbtChoice;
                            // RadioGroup reports -1 when no button is checked.
                            if (checkedId != -1) {
                                rbtChoice = choiceRadioGroup.findViewById(checkedId);
                                if (rbtChoice != null) {
                                    String choiceText = rbtChoice.getText().toString();
                                    handleMenuAction(choiceText);
                                }
                            }
                        }
                    }
                });
            }
        });

    }


    /**
     * The posted runnable waits until the layout is attached, so setRefreshing(true) shows the
     * spinner before the newest page is loaded.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // 手动刷新
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

                loadMessages(null);       // 真正执行加载数据的回调
            }
        });
    }

    private void dismissDialog() {
        if (progressDialog != null) {

            progressDialog.dismiss();
        }
    }

    /**
     * The parameter shadows the field. loadMessages passes its paging flag here, so the finished
     * toast depends on whether the load began from a given timestamp.
     */
    private void finishLoading(boolean manualRefresh) {
        if (progressDialog != null) {

            progressDialog.dismiss();
        }
        if (manualRefresh) {
            Toast.makeText(getActivity(), R.string.refresh_list_finished, Toast.LENGTH_LONG).show();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Any exception thrown while dismissing is ignored so the toast step still runs; unlike
     * handleLoadError, the toast appears only for user-started refreshes.
     */
    private void showErrorToast(String message) {

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }
        if (manualRefresh) {
            Toast.makeText(getActivity(), getString(R.string.error) + ":" + message,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Error path of loadMessages. It clears loading so a later scroll can retry, stops the spinner
     * and always toasts the message.
     */
    private void handleLoadError(String message) {

        if (progressDialog != null) {

            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }
        setLoading(false);
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getActivity(), getString(R.string.error) + ":" + message,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces any existing dialog with a new cancelable, indeterminate one, but only during a
     * user-started refresh, so other loads stay silent.
     */
    private void showProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (manualRefresh) {

            progressDialog = ProgressDialog.show(getActivity(),
                    getString(R.string.loading),
                    getString(R.string.loading),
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
     * True hides the empty view and starts a fresh load from now; false shows the empty view so
     * the user can tap it again.
     */
    private void handleCheckResult(Boolean smsAvailability) {
        if (progressDialog != null) {

            progressDialog.dismiss();
        }
        if (smsAvailability) {

            tvEmptyView.setVisibility(View.GONE);
            if (manualRefresh) {
                Toast.makeText(getContext(), R.string.sms_availability, Toast.LENGTH_LONG).show();
            }
            loadMessages(null);
        } else {
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends a load by clearing loading and the spinner. The empty view is shown only when both the
     * new page and the adapter are empty, so an empty page after 50 loaded items leaves it hidden.
     * The parameter is the paging flag, which is passed to adapter.setMessages together with the
     * list, even when the list is null or empty.
     */
    private void handleMessages(List messages, boolean manualRefresh) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        setLoading(false);
        swipeRefreshLayout.setRefreshing(false);
        if (messages == null || messages.size() <= 0) {
            if (adapter.getItemCount() <= 0) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {

            tvEmptyView.setVisibility(View.GONE);
        }


        adapter.setMessages(messages, manualRefresh);
        // Uses the field rather than the parameter, so this toast follows user-started refreshes.
        if (this.manualRefresh) {
            Toast.makeText(getActivity(), R.string.refresh_list_finished, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the fab's two-button dialog. OK reports 0 through a runOnUiThread post, and Cancel
     * reports 1 directly.
     */
    private void showConfirmDialog(DialogUtils.ConfirmListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 获取解析器 此类可以将布局文件解析成对应的view对象
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // 设置dialog的布局
        View dialogView = null;
        choiceRadioGroup = null;

        builder.setView(dialogView);

        String title = getString(R.string.new_message_dialog_title);
        builder.setTitle(title);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                if (listener != null) {

                    getActivity().runOnUiThread(new Runnable() {

                        @Override

                        public void run() {

                            listener.onResult(0);

                        }

                    });
                }
            }

        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                if (listener != null) {

                    listener.onResult(1);

                }

            }

        });


        AlertDialog alertDialog = builder.create();// 创建Dialog

        // Sized to wrap its width and stand 200 pixels high before it is shown; Window.setLayout
        // takes raw pixels.
        Window window = alertDialog.getWindow();

        // 设置Dialog的宽高

        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 200);

        alertDialog.show();// 显示dialog

    }

    /**
     * Same shape as showConfirmDialog but with an inflated rule chooser. Its RadioGroup is stored
     * in ruleRadioGroup before the buttons are wired, because the OK callback reads it.
     */
    private void showRuleDialog(DialogUtils.ConfirmListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 获取解析器 此类可以将布局文件解析成对应的view对象
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // 设置dialog的布局
        View dialogView = inflater.inflate(R.layout.rule_select_dialog, null, false);

        ruleRadioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_rule_choice);

        builder.setView(dialogView);

        String title = getString(R.string.tv_choose_rule_title);
        builder.setTitle(title);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                if (listener != null) {

                    getActivity().runOnUiThread(new Runnable() {

                        @Override

                        public void run() {

                            listener.onResult(0);

                        }

                    });
                }
            }

        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                if (listener != null) {

                    listener.onResult(1);

                }

            }

        });


        AlertDialog alertDialog = builder.create();// 创建Dialog

        Window window = alertDialog.getWindow();

        // 设置Dialog的宽高

        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 200);

        alertDialog.show();// 显示dialog

    }

    /**
     * Copies only when StringUtils.isNotEmpty accepts the text.
     */
    private void copyToClipboard(String choiceText) {

        if (StringUtils.isNotEmpty(choiceText)) {

            //将内容复制到粘贴板
            ReplyRuleHelper.copyText(getActivity(), choiceText);
        }
    }

    /**
     * Picks the action by comparing the label with localized strings, so labels must match those
     * resources exactly. new_message_title opens NewSMSActivity, and set_reply_rule_title opens
     * the rule chooser.
     */
    private void handleMenuAction(String choiceText) {

        if (StringUtils.isNotEmpty(choiceText)) {

            if (choiceText.equals(getString(R.string.new_message_title))) {

                // 在上下文中启动新建短信界面
                startActivity(new Intent(getActivity(), NewSMSActivity.class));
            } else if (choiceText.equals(getString(R.string.set_reply_rule_title))) {
                // The activity is captured now so the later logging call has a context.
                Context context = getActivity();

                showRuleDialog(new DialogUtils.ConfirmListener() {
                    @Override
                    public void onResult(int result) {
                        // On OK, the checked rule's label is toasted and copied, and the checked
                        // id is logged even when it is -1.
                        if (result == 0) {
                            int ruleId = ruleRadioGroup.getCheckedRadioButtonId();
                            RadioButton rbtChoice;
                            if (ruleId != -1) {
                                rbtChoice = ruleRadioGroup.findViewById(ruleId);
                                if (rbtChoice != null) {
                                    String ruleText = rbtChoice.getText().toString();
                                    Toast.makeText(getActivity(), String.format(getString(R.string.tip_copy_rule_content), ruleText), Toast.LENGTH_SHORT).show();
                                    copyToClipboard(ruleText);
                                }
                            }
                            AppLog.logRemoteIfEnabled(context, "ruleType:" + ruleId);

                        }
                    }
                });
            }
        }

    }

    /**
     * Queries SmsSource.isAvailable on a background scheduler and handles the answer on the main
     * thread. onSubscribe shows the progress dialog (only for user-started refreshes), and
     * onComplete dismisses it.
     */
    private void checkSmsAvailability() {
        RxObservable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(Emitter<Boolean> e) {
                e.onNext(SmsSource.isAvailable(getContext()));
            }
        })
                .subscribeOn(Schedulers.c())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 观察者接收事件前，默认最先调用复写的 onSubscribe（）
                        // 显示进度条
                        disposables.add(d);
                        showProgress();
                    }

                    @Override
                    public void onNext(Boolean smsAvailability) {
                        // 1. 当发送事件e.onNext();之后回调
                        // 2. 此方法可以接收可发射的数据
                        // 处理数据结果
                        handleCheckResult(smsAvailability);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 3. 当发送事件执行过程中出现异常时，则执行e.onError()，该方法回调
                        // 处理错误信息
                        AppLog.logException("", e);
                        // The error is always logged but shown to the user only when manualRefresh
                        // is set.
                        showErrorToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // 4. 若没有发送onError事件，则当全部事件完成后，回调该方法
                        // 关闭进度条
                        dismissDialog();
                    }
                });
    }

    /**
     * The adapter is created only when null, so it and its items survive view recreation, while
     * the layout manager is new each time.
     */
    private void setupRecyclerView() {
        // Create adapter
        if (adapter == null) {
            adapter = new MessageAdapter(this);
        }
        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Set layout manager to position the items
        recyclerView.setLayoutManager(layoutManager);
        // That means that changes in the data in adapter should not change the height of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // 滚动事件
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load. The next page starts once the visible
                // window reaches the end; for example, first visible 20 plus 5 visible rows gives
                // 25, which is at least 25 items, so a load starts.
                if (dy > 0) {//向下滚动
                    lastItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    int visibleItemCount = layoutManager.getChildCount();
                    int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (!loading && (visibleItemCount + firstVisibleItem) >= lastItemCount) {
                        // The last item's datetime is converted by TimeUtils.toCompactDateTime
                        // into the string that loadMessages uses as its start time.
                        String datetime = adapter.getLastItem().get_datetime();
                        loadMessages(TimeUtils.toCompactDateTime(getContext(), datetime));
                        // Set after the request is issued; handleMessages or handleLoadError
                        // clears it.
                        loading = true;
                    }
                }
            }
        });
        // 第一次加载不能使用onScrolled,只能第一次调一次loadMessages(null);
        if (adapter.getItemCount() == 0) {
            // onScrolled does not fire on an empty list, so the first page is requested here when
            // the adapter holds nothing.
            loadMessages(null);
        }
    }

    public void setLoading(boolean loading2act) {
        loading = loading2act;
    }

    /**
     * A null argument means the load starts from now, formatted by
     * TimeUtils.formatCompactDateTime, and is marked as not paging. Any given string is used
     * unchanged and marks the load as paging. The flag goes to handleMessages and finishLoading.
     * Without a context, nothing is scheduled.
     */
    public void loadMessages(String beginDatetimeStrBy2d) {
        boolean nostart = true;
        if (beginDatetimeStrBy2d == null) {
            Date nowDate = new Date();
            beginDatetimeStrBy2d = TimeUtils.formatCompactDateTime(getActivity(), nowDate.getTime());
            nostart = false;
        }
        // Copied into finals so the anonymous classes below can capture them.
        final String since = beginDatetimeStrBy2d;
        final boolean paging = nostart;
        if (getContext() == null) {
            return;
        }

        RxObservable.create(new ObservableOnSubscribe<List>() {

            @Override
            public void subscribe(Emitter<List> e) {
                // Runs on the background scheduler and passes the start time and pageSize to
                // MessageLoader.
                e.onNext(MessageLoader.load(getContext(), since, pageSize));
            }
        })
                // 建立连接
                .subscribeOn(Schedulers.c())
                .observeOn(AndroidSchedulers.mainThread())   // 消费事件在UI线程
                .subscribe(new RxObserver<List>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // 观察者接收事件前，默认最先调用复写的 onSubscribe（）
                        disposables.add(d);
                        // Load subscriptions only dismiss an open progress dialog and never show
                        // one.
                        hideProgress();
                    }

                    @Override
                    public void onNext(List messages) {
                        // 1. 当发送事件e.onNext();之后回调
                        // 2. 此方法可以接收可发射的数据
                        // 处理数据结果
                        handleMessages(messages, paging);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 3. 当发送事件执行过程中出现异常时，则执行e.onError()，该方法回调
                        // 处理错误信息
                        AppLog.logException("", e);
                        handleLoadError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // 4. 若没有发送onError事件，则当全部事件完成后，回调该方法
                        // 关闭进度条
                        finishLoading(paging);
                    }
                });
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    /**
     * Tapping the empty view requires READ_SMS, then asks for confirmation before checking
     * availability.
     */
    @OnClick(R.id.tv_empty_view)
    public void onClickEmptyView() {
        String readSmsPermission = Manifest.permission.READ_SMS;
        boolean hasReadSmsPermission = PermissionUtils.hasAllPermissions(getContext(), new String[]{readSmsPermission});
        if (!hasReadSmsPermission) {
            Toast.makeText(getContext(), R.string.require_read_sms_permission, Toast.LENGTH_LONG).show();
            PermissionUtils.requestPermission(getActivity(), readSmsPermission);
            // Checked again right after the request; if the permission is still missing, this tap
            // does nothing more.
            hasReadSmsPermission = PermissionUtils.hasAllPermissions(getContext(), new String[]{readSmsPermission});
            if (!hasReadSmsPermission) {
                return;
            }
        }
        // Set before the dialog so the availability check and the load that follows show progress
        // and toasts.
        manualRefresh = true;
        DialogUtils.showConfirmDialog(getActivity(), R.string.sms_hint, R.string.msg_determine, new DialogUtils.ConfirmListener() {
            @Override
            public void onResult(int result) {
                if (result == 0) {

                    checkSmsAvailability();
                }

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 返回一个定义在XML文件中的View视图，或者用setContentView(View)进行显示的View视图
        // 如果该Fragment没有提供View视图，返回null
        View view = inflater.inflate(R.layout.fragment_sms_conversation, container, false);
        // Binding must come first because the setup methods below dereference the bound fab,
        // recycler view and refresh layout.
        ButterKnife.bind(this, view);
        setupFabListener();
        setupRecyclerView();
        // Called last, so the swipe layout's posted load runs after the adapter is attached.
        setupSwipeRefresh();
        return view;
    }

    @Override
    public void onDetach() {
        // clear disposes every current subscription but keeps the container usable if the fragment
        // attaches again. Resetting loading lets a later scroll request pages.
        disposables.clear();
        setLoading(false);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads from now and marks the refresh as user-started.
        manualRefresh = true;
        loadMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {

            // Only a granted READ_SMS clears firstResume, so this check repeats on later resumes
            // until then.
            boolean sendSmsPermission = PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_SMS);
            if (sendSmsPermission) {
                firstResume = false;
            }
        }
    }

}
