/*
 * Shows stored reply log entries in a RecyclerView, fetching them from ReplyLogDao on an IO thread
 * and handing the list to ReplyLogAdapter on the main thread. onCreateView inflates the layout and
 * binds views, then initData fetches the DAO, attaches the adapter and starts the first load.
 * While the fragment is resumed, a local broadcast receiver reloads the list each time a matching
 * broadcast arrives, and onPause unregisters it. tvEmptyView is shown or hidden according to
 * whether the loaded list has any entries.
 */
package com.syvotec.woreply.ui.reply;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.sub.SubFragment;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.utils.AppLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ReplyLogsFragment extends SubFragment {

    /**
     * Static, so every instance of this fragment shares it. It is reassigned on each initData call
     * and must be set before loadLogs runs, or the background lookup fails.
     */
    private static ReplyLogDao database;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.recyclerViewLog)
    RecyclerView mRecyclerView;
    @BindView(R.id.tvEmptyView)
    TextView tvEmptyView;
    /**
     * Created once per fragment instance and kept when the view is recreated, so setupRecyclerView
     * attaches the same adapter to each new RecyclerView.
     */
    private ReplyLogAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Built lazily in onResume and reused afterwards. It stays null if onResume has not yet run.
     */
    private BroadcastReceiver receiver;

    public ReplyLogsFragment() {
    }

    /**
     * Safe to call repeatedly: the adapter is reused, but a new LinearLayoutManager is created
     * each time. The broadcast receiver calls this before each reload.
     */
    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new ReplyLogAdapter(getActivity());
        }
        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
    }

    /**
     * The DAO must be assigned before loadLogs, because the subscription reads the static field
     * when it runs.
     */
    private void initData() {
        database = ReplyLogDao.getInstance(getActivity());
        setupRecyclerView();
        loadLogs();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A failure while dismissing is swallowed so the toast is still shown. For example, a message
     * of "timeout" shows the query_error text followed by ":timeout", and a null message is
     * concatenated as "null".
     */
    private void showError(String s) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
        Toast.makeText(getActivity(), getString(R.string.query_error) + ":" + s, Toast.LENGTH_LONG).show();
    }


    /**
     * A null or empty list makes the empty view visible. The list is passed to the adapter either
     * way, so a null list also reaches setReplyLogs.
     */
    private void showReplyLogs(List logs) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (logs != null && logs.size() > 0) {
            tvEmptyView.setVisibility(View.GONE);
        } else {
            tvEmptyView.setVisibility(View.VISIBLE);
        }

        adapter.setReplyLogs(logs);
    }

    /**
     * getAll runs on the IO scheduler and the result is delivered on the main thread, where the
     * views may be touched. Only onNext is emitted, and an exception thrown by getAll is routed to
     * onError by RxJava.
     */
    public void loadLogs() {
        AppLog.logRemoteIfEnabled(getActivity(), "updating reply logs...");
        // load the logs off the main thread and show them on the main thread
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) {
                // RxJava 2 rejects a null value passed to onNext and reports it through onError,
                // so a null from getAll shows the error toast instead of the empty view.
                e.onNext(database.getAll());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    public void onLogsLoaded(List value) {
                        showReplyLogs(value);
                    }

                    @Override
                    public void onNext(Object value) {
                        // The Observer is raw, so the value arrives as Object and is cast back to
                        // the List emitted above.
                        onLogsLoaded((List) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception is logged first, and then the user sees its message in a
                        // toast.
                        AppLog.logException("", e);
                        showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissDialog();
                    }
                });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must come before initData, because setupRecyclerView uses
        // mRecyclerView.
        View view = inflater.inflate(R.layout.activity_reply_logs, container, false);
        ButterKnife.bind(this, view);
        initData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because the receiver is only created in onResume.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A reload happens only when the broadcast carries a string extra under this
                    // key. The extra's value is not used.
                    String s = intent.getStringExtra("com.brirodor.wozhuan3.replylogschanged");
                    if (s != null) {
                        try {
                            // The adapter is reattached before reloading. Any exception is logged
                            // rather than thrown from onReceive.
                            setupRecyclerView();
                            if (adapter != null) {
                                loadLogs();
                            }
                        } catch (Exception e) {
                            AppLog.logException("", e);
                        }
                    }
                }
            };
        }

        // LocalBroadcastManager adds a further entry each time the same receiver is registered, so
        // unregistering first keeps a single registration and a single reload per broadcast.
        // Unregistering a receiver that is not registered does nothing.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("com.brirodor.wozhuan3.replylogschanged"));

    }
}
