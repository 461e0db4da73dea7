/*
 * Shows a backup as editable text, or takes one back in. In backup mode, loadBackupContent builds
 * the backup string on an io thread, puts it in the text box and hides the restore button; the
 * copy button then copies the trimmed text and updates the daily backup state. In restore mode the
 * box starts empty and the copy button is hidden. After confirmation, restore runs
 * BackupHelper.restoreFromString on an io thread and toasts the result on the main thread. Opening
 * the screen in any mode marks the backup feature as tried.
 */
package com.syvotec.woreply.ui.misc;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.utils.ClipboardUtils;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BackupHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EditBackupStringActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * The three view fields are filled by ButterKnife.bind in onCreate before anything reads them.
     */
    @BindView(R.id.etBackupContent)
    EditText etBackupContent;
    @BindView(R.id.btnCopyString)
    TextView btnCopyString;
    @BindView(R.id.btnRestore)
    TextView btnRestore;

    @OnClick(R.id.btnCopyString)
    public void onClickCopy() {
        // Copying waits for confirmation. Only choice 0 copies, and only then is the daily backup
        // state updated, so dismissing the dialog leaves that state unchanged.
        DialogUtils.showConfirmDialog(EditBackupStringActivity.this, getString(R.string.menu_exit), getString(R.string.warning_text_copy_backup), new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == 0) {
                    ClipboardUtils.copyToClipboard(EditBackupStringActivity.this, etBackupContent.getText().toString().trim());
                    BackupHelper.updateDailyBackupState(EditBackupStringActivity.this);
                    Toast.makeText(EditBackupStringActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @OnClick(R.id.btnRestore)
    public void onClickRestore() {
        // Input that StringUtils.isBlank rejects gets a toast and never reaches the confirmation
        // dialog.
        if (StringUtils.isBlank(etBackupContent.getText().toString())) {
            Toast.makeText(this, R.string.backup_content_empty_msg, Toast.LENGTH_LONG).show();
            return;
        }
        DialogUtils.showConfirmDialog(EditBackupStringActivity.this, R.string.menu_exit, R.string.confirm_restore, new DialogUtils.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                // Only OK (0) restores. The restore runs on the scheduler from Schedulers.io(). The
                // result toast is shown on the main thread.
                if (which != 0) {
                    return;
                }
                // This Observable emits one value and never calls onComplete. If the restore
                // throws, Observable.create routes the exception to onError below.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        emitter.onNext(EditBackupStringActivity.restoreFromInput(EditBackupStringActivity.this));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean restoreResult) {
                        showRestoreResult(restoreResult);
                    }

                    private void showRestoreResult(Boolean restoreResult) {
                        // Both a false result and an error show the same failed toast.
                        if (restoreResult) {
                            Toast.makeText(EditBackupStringActivity.this, R.string.restore_completed, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(EditBackupStringActivity.this, R.string.restore_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EditBackupStringActivity.this, R.string.restore_failed, Toast.LENGTH_LONG).show();
                        // The exception is logged after the user has seen the failure toast.
                        AppLog.logException("", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }

    /**
     * Static entry point used by the restore Observable. It delegates to restoreFromText on the
     * given activity.
     */
    static Boolean restoreFromInput(EditBackupStringActivity activity) {
        return activity.restoreFromText();
    }

    private Boolean restoreFromText() {
        // The text is trimmed so leading and trailing whitespace is not passed to
        // restoreFromString. This matches the trimmed text that onClickCopy places on the
        // clipboard.
        return BackupHelper.restoreFromString(this, etBackupContent.getText().toString().trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding runs before super.onCreate and loadBackupContent, both of which use the bound
        // button and text fields.
        setContentView(R.layout.activity_backup_string);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        loadBackupContent();
        setTitle(getString(R.string.menu_backup_restore));

        // Marking the feature tried here is what later makes
        // EditBackupRestoreSettingsActivity.isSecondaryCheckEnabled return true, unless its
        // channel test returns false first.
        AppStateUtils.markVipFuncTried(this, "VIP_FUNC_BACKUPRESTORE");
    }

    // 未指定模式时按备份处理
    private void loadBackupContent() {
        String mode = getIntent().getStringExtra("mode");
        // A mode other than backup or restore matches neither branch and leaves the layout as
        // inflated.
        if (mode == null || mode.equals("backup")) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    // The backup string is built on Schedulers.io(); only the setText in onNext
                    // runs on the main thread.
                    String str = BackupHelper.buildBackupString(EditBackupStringActivity.this);
                    emitter.onNext(str);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String backupString) {
                    setBackupText(backupString);
                }

                public void setBackupText(String backupString) {
                    etBackupContent.setText(backupString);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the box keeps its layout text and only a log entry is written.
                    AppLog.logException("", e);
                }

                @Override
                public void onComplete() {

                }
            });

            // The restore button is hidden right away, before the backup text arrives.
            btnRestore.setVisibility(View.GONE);
        } else if (mode.equals("restore")){
            etBackupContent.setText("");
            // Enabling the box lets the user type or paste the backup text in restore mode.
            etBackupContent.setEnabled(true);
            btnCopyString.setVisibility(View.GONE);
        }
    }

}
