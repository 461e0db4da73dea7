/*
 * Shows the stored reply log entries in a RecyclerView and lets the user delete them all. onCreate
 * builds the views, stores the ReplyLogDao from getInstance in a static field and starts loadLogs.
 * loadLogs reads getAll on an RxJava io thread and hands the list to showLogs on the main thread.
 * A progress dialog opens when the subscription starts and is closed by showLogs, onComplete,
 * showError or onDestroy, and the Disposable kept from onSubscribe is disposed in onDestroy. The
 * clear menu action asks for confirmation, then deletes every row and empties the adapter without
 * reloading.
 */
package com.syvotec.woreply.ui.reply;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableOnSubscribe;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.utils.DialogUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.utils.AppLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReplyLogsActivity extends BaseSubActivity {
    private ReplyLogAdapter logAdapter;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Static so the background subscribe callback can reach it through getLogDatabase; initViews
     * assigns it, and that must happen before loadLogs runs.
     */
    private static ReplyLogDao logDatabase;
    private TextView emptyView;
    private Disposable logsDisposable;

    private void setupRecyclerView() {
        // The adapter is created once and reused if setup runs again.
        if (logAdapter == null) {
            logAdapter = new ReplyLogAdapter(this);
        }
        recyclerView.setAdapter(logAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerview);
        // Assigned before loadLogs below, because the background read dereferences it.
        logDatabase = ReplyLogDao.getInstance(this);
        emptyView = findViewById(R.id.empty_view);
        setupRecyclerView();
        loadLogs();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showError(String msg) {
        if (progressDialog != null) {
            // Failures from dismiss are swallowed so the error toast is still shown.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // no op
            }
        }
        Toast.makeText(this, getString(R.string.reply_error) + ":" + msg, Toast.LENGTH_LONG).show();
    }

    private void showProgress() {
        // Any previous dialog is dismissed first so only one is open; the new one uses the same
        // string as title and message and is indeterminate and cancelable.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog
                .show(this, getString(R.string.dlg_msg_backupping), getString(R.string.dlg_msg_backupping), true, true);
    }

    private void showLogs(List logs) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Null and an empty list both show the empty view; the adapter receives the list
        // unchanged, null included.
        if (logs == null || logs.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        logAdapter.setReplyLogs(logs);
    }

    static ReplyLogDao getLogDatabase() {
        return logDatabase;
    }

    @Override
    protected String[] getPermissions() {
        return new String[0];
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_log_logs);
        super.onCreate(saveInstanceState);
        initViews();
        setTitle(getString(R.string.reply_logs));

    }

    private void showClearConfirm() {
        DialogUtils.showConfirmDialog(this, R.string.dlg_msg_warn, R.string.dlg_msg_clear_logs,
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int item) {
                        // Only item 0 from the confirm listener triggers the delete; any other
                        // value leaves the logs intact.
                        if (item == 0) {
                            clearLogs();
                        }
                    }
                });
    }

    private void clearLogs() {
        // deleteAll runs synchronously on the main thread, and the screen is then updated directly
        // instead of calling loadLogs again.
        logDatabase.deleteAll();
        Toast.makeText(ReplyLogsActivity.this, R.string.msg_logs_cleared, Toast.LENGTH_SHORT).show();
        logAdapter.setReplyLogs(new ArrayList());
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps a read still in flight from calling showLogs or showError on the views
        // of a destroyed activity.
        if (logsDisposable != null) {
            logsDisposable.dispose();
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_clear_logs: {
                showClearConfirm();
                break;
            }
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so ids not handled above are consumed here instead of
        // reaching the superclass.
        return true;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * 在后台读取日志，在主线程显示
     */
    public void loadLogs() {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                // The whole list is emitted as a single onNext, and showLogs dismisses the
                // progress dialog itself when it arrives.
                emitter.onNext(getLogDatabase().getAll());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void onLogs(List logs) {
                        showLogs(logs);
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.logException("", e);
                        // The exception is logged before its message is toasted; a null message
                        // appears as the text "null" after the prefix.
                        showError(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable is kept for onDestroy, and the progress dialog opens here
                        // on the subscribing thread before the io work starts.
                        logsDisposable = d;
                        showProgress();
                    }

                    @Override
                    public void onNext(Object t) {
                        // The raw Observer type makes this cast necessary; a value that is not a
                        // List would throw ClassCastException here.
                        onLogs((List) t);
                    }
                });
    }

}
