/*
 * Backs a ListView that shows incoming and outgoing messages, network-delivered ones included, one
 * row layout per item with an inbox half and an outbox half. Pages are read from the SMS store on
 * an io thread, shown at once, and then passed through a second io step that attaches forwarding
 * and auto-reply states to incoming messages before those entries are put back in the list.
 * refreshData starts from the newest page and replaces the list, while loadOlder reads the page
 * before the last loaded item and appends it. getView copies the bound row's views into fields
 * that the show*View helpers and the checkbox code then use. Long presses open a rebuilt options
 * dialog, and selection mode keeps checkbox states by message id.
 */
package app.sms.list;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Observer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.background.SmsChangeThread;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.DialogUtils;
import com.brirodor.base.utils.PermissionUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.StubLogger;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MessageOut;
import com.syvotec.woreply.domain.NetMessageIn;
import com.syvotec.woreply.domain.NetMessageOut;
import com.syvotec.woreply.ui.NewSMSActivity;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.misc.NewMessageDetailActivity;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.CallLogHelper;
import com.syvotec.woreply.utils.ClipboardUtils;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.syvotec.woreply.utils.SmsReader;
import com.syvotec.woreply.utils.TimeUtils;
import dialogs.ActivityDialog;
import app.engine.AutoReplyEngine;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import sms.ui.MessageStatusBinder;
import ui.sub.SubFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are not enabled as list items, so every click or long press is handled by listeners on
 * child views, which getView sets again on each bind.
 */
public class SmsListAdapter extends BaseAdapter {
    static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Static and shared by all instances; each constructor overwrites it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater = null;
    /**
     * These view fields point at the row that getView bound most recently; showInboxView and
     * showOutboxView act on whatever they hold at that moment.
     */
    RelativeLayout smsInLayout;
    RelativeLayout smsOutLayout;
    RelativeLayout replyLayout;
    TextView fromView;
    TextView bodyView;
    ListView optionsList;
    private Activity activity;
    /**
     * Items in display order, with the last element treated as the oldest: loadOlder passes it as
     * the anchor for the next page.
     */
    private List messages = null;
    private Context context = null;
    /**
     * Anchor of the load in progress; null means a first page, so both load stages replace
     * messages instead of adding to it.
     */
    private ISMS oldestSms;
    private boolean selectionMode = false;
    private boolean allSelected = false;
    /**
     * Keyed by message id rather than position, so a check survives row recycling and list
     * reloads; ids never seen count as unchecked.
     */
    private Map<String, Boolean> selectedStates = new HashMap<String, Boolean>(); // 存储选中状态的Map
    private RelativeLayout checkBoxContainer;
    CheckBox checkBox;

    /**
     * Built once per process from the first constructor's context; the order here fixes the
     * indexes that onInboxOptionSelected and onOutboxOptionSelected switch on.
     */
    static List<String> inboxMenuItems = null;
    static List<String> outboxMenuItems = null;


    /**
     * Read by showLoading when a load subscribes; each load call sets it before subscribing.
     */
    private boolean showProgress;
    private ProgressDialog progressDialog;
    TextView receivedDateView;
    TextView sentDateView;
    TextView outBodyView;
    TextView toView;
    TextView forwardedView;
    TextView outStatusView;
    TextView outTimeView;
    TextView outSendView;
    TextView outResendView;

    ImageView iconView;
    Dialog optionsDialog;
    ArrayAdapter optionsAdapter;

    public SmsListAdapter(Context context, SubFragment fragment, Activity mainActivity) {
        this.activity = mainActivity;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Filled only while null, so later instances reuse the strings resolved by the first one.
        if (inboxMenuItems == null) {
            inboxMenuItems = new ArrayList<String>();
            inboxMenuItems.add(context.getString(R.string.menuitem_copy));
            inboxMenuItems.add(context.getString(R.string.forward));
            inboxMenuItems.add(context.getString(R.string.menuitem_delete));
            inboxMenuItems.add(context.getString(R.string.menuitem_info));
        }
        if (outboxMenuItems == null) {
            outboxMenuItems = new ArrayList<String>();
            outboxMenuItems.add(context.getString(R.string.menuitem_copy));
            outboxMenuItems.add(context.getString(R.string.menuitem_delete));
            outboxMenuItems.add(context.getString(R.string.menuitem_info));
        }

        // The dialog built here is replaced each time an options menu opens, because
        // showInboxOptions and showOutboxOptions call initOptionsDialog again.
        initOptionsDialog();
        selectedStates.clear();
    }

    // 启用多选模式
    public void setSelectionMode(boolean enabled) {
        // selectedStates is kept when the mode is switched off, so checks made earlier come back
        // when it is switched on again.
        this.selectionMode = enabled;

        notifyDataSetChanged(); // 刷新列表以更新视图
    }



    /**
     * A recycled row may still show status views and child views from the message it held before,
     * so all of them are hidden or emptied before MessageStatusBinder binds the states of this
     * message.
     */
    private void resetItemViews(MessageItemView messageItemView, MessageIn smsIn) {
        if (messageItemView.fwd != null) {
            messageItemView.fwd.setVisibility(View.GONE);
        }
        if (messageItemView.fwdWx != null) {
            messageItemView.fwdWx.setVisibility(View.GONE);
        }
        if (messageItemView.iconStatus != null) {
            messageItemView.iconStatus.setVisibility(View.GONE);
        }
        if (messageItemView.sendStatus != null) {
            messageItemView.sendStatus.setVisibility(View.GONE);
        }
        if (messageItemView.outTime != null) {
            messageItemView.outTime.setVisibility(View.GONE);
        }
        if (messageItemView.sendSms != null) {
            messageItemView.sendSms.setVisibility(View.GONE);
        }
        if (messageItemView.resendSms != null) {
            messageItemView.resendSms.setVisibility(View.GONE);
        }
        if (messageItemView.fwdEtc != null) {
            messageItemView.fwdEtc.removeAllViews();
        }
        if (messageItemView.extra != null) {
            messageItemView.extra.removeAllViews();

        }
        if (messageItemView.icon != null) {
            messageItemView.icon.setVisibility(View.GONE);
        }
        new MessageStatusBinder(context, messageItemView, smsIn).bindStates();
    }

    /**
     * Reloads from the newest page with no progress dialog.
     */
    public void refresh() {
        refreshData(false);
    }

    public void refreshData(boolean showProgress) {
        AppLog.logDebug("updateData " + showProgress);
        this.showProgress = showProgress;
        // Clearing the anchor makes onLoadedAppend and onLoadedReplace overwrite messages with the
        // new page.
        oldestSms = null;
        ObservableOnSubscribe<ISMS[]> source = new ObservableOnSubscribe<ISMS[]>() {
            @Override
            public void subscribe(ObservableEmitter<ISMS[]> emitter) {
                ISMS[] smses = loadMoreFromDb(null);
                emitter.onNext(smses);
            }
        };

        Observable<ISMS[]> task = Observable.create(source);
        task.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ISMS[]>() {

                    @Override
                    public void onNext(ISMS[] value) {
                        // An empty page, including the empty array returned without READ_SMS
                        // permission, only closes the dialog and leaves messages as they were.
                        if (value == null || value.length <= 0) {
                            dismissProgress("Empty SMS");
                        } else {
                            onSmsLoaded(value);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Called when the subscription is made, before any result comes back, so
                        // the dialog is up while the io work runs.
                        showLoading();

                    }

                    @Override
                    public void onError(Throwable t) {
                        dismissProgress(t.getMessage());
                        AppLog.logException("", t);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Second load stage: the state-attached items replace their earlier copies through
     * onLoadedReplace, using the anchor of the current load.
     */
    public void onMoreLoaded(final ISMS[] value) {
        ArrayList<ISMS> list = new ArrayList<ISMS>(Arrays.asList(value));
        onLoadedReplace(oldestSms, list, null);

    }

    public void showLoading() {
        if (showProgress) {
            try {
                progressDialog = ProgressDialog.show(context,
                        context.getString(R.string.app_name),
                        context.getString(R.string.load_sms_progress), true, true);
            } catch (Exception e) {
                // A failure to show the dialog is only logged, and loading goes on without it.
                Log.e("WoReply2", e.getMessage(), e);
            }
        }
    }

    /**
     * Runs on the main thread from a load's onNext. The items are shown first by the
     * onLoadedAppend call at the end; the state pass below reaches onMoreLoaded only later,
     * because observeOn posts its result to the main thread, which is still busy in this method.
     */
    public void onSmsLoaded(final ISMS[] sms) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
            progressDialog = null;
        }
        // Copied before the state pass, but it holds the same MessageIn objects that
        // attachStatesTo later gives states to.
        ArrayList<ISMS> list = new ArrayList<ISMS>(Arrays.asList(sms));
        ObservableOnSubscribe<ISMS[]> source = new ObservableOnSubscribe<ISMS[]>() {
            @Override
            public void subscribe(ObservableEmitter<ISMS[]> emitter) {
                ISMS[] smses = attachStatesTo(sms);
                emitter.onNext(smses);
            }
        };

        Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ISMS[]>() {
                    @Override
                    public void onError(Throwable e) {

                        AppLog.logException("", e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ISMS[] iSMSres) {
                        // A null or empty result from the state pass leaves the displayed list
                        // unchanged.
                        if (iSMSres != null && iSMSres.length > 0)
                            onMoreLoaded(iSMSres);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        onLoadedAppend(oldestSms, list, null);
    }

    /**
     * Repeat calls do nothing because the field is cleared after the first dismiss.
     */
    public void dismissProgress(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
            progressDialog = null;
        }
    }

    /**
     * Returns null for an empty input, or else a new array with the same elements in the same
     * order, where only MessageIn items get states. For example, [in, out, in] gives states to
     * elements 0 and 2. The forwarding setting is read once for the whole batch.
     */
    private ISMS[] attachStatesTo(final ISMS[] value) {
        List<ISMS> list = new ArrayList<ISMS>();
        if (value == null || value.length <= 0) {
            return null;
        } else {
            boolean startFwdSms = isFwdSmsEnabled();
            for (int i = 0; i < value.length; i++) {
                ISMS smsIn = value[i];
                if (smsIn instanceof MessageIn) {
                    MessageIn smsIn1 = (MessageIn) smsIn;
                    // A null map means building failed, and the message keeps whatever states it
                    // already had.
                    Map<String, Object> states = buildStates(smsIn1, startFwdSms);
                    if (states != null) {
                        smsIn1.setStates(states);
                    }
                }
                list.add(smsIn);
            }
        }
        ISMS[] smses = new ISMS[list.size()];
        list.toArray(smses);
        return smses;
    }

    /**
     * With forwarding disabled this returns an empty map, which still replaces earlier states.
     * With it enabled the map holds the "fwd" names and the "isAutoReplied" flag. Any exception
     * gives null instead of a partial map.
     */
    private Map<String, Object> buildStates(MessageIn smsIn, boolean startFwdSms) {
        try {
            Map<String, Object> result = new HashMap<>();
            if (startFwdSms) {
                result.put("fwd", SmsForwardHelper.getForwardedToNames(context, smsIn));
                result.put("isAutoReplied", AutoReplyEngine.isObjectReplied(context, smsIn));
            }
            return result;
        } catch (Exception e) {
            AppLog.logException("", e);
            return null;
        }
    }

    /**
     * Holder pattern: a new row is inflated and its views looked up once, then kept in the tag; a
     * recycled row reuses that holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        MessageItemView messageItemView = null;
        if (convertView == null) {
            // Inflated with no parent, so the layout is not attached here; the ListView adds the
            // returned view itself.
            convertView = inflater.inflate(R.layout.sms_list, null);
            messageItemView = new MessageItemView();
            messageItemView.mainItem = (RelativeLayout) convertView.findViewById(R.id.mainitem);
            messageItemView.sendItem = (RelativeLayout) convertView
                    .findViewById(R.id.send_sms_item_id);
            messageItemView.extra = (RelativeLayout) convertView
                    .findViewById(R.id.extra);
            messageItemView.label = (TextView) convertView.findViewById(R.id.label);
            messageItemView.body = (TextView) convertView.findViewById(R.id.sms_body);
            messageItemView.date = (TextView) convertView.findViewById(R.id.date);
            messageItemView.sendDate = (TextView) convertView
                    .findViewById(R.id.send_out_date);
            messageItemView.sendBody = (TextView) convertView
                    .findViewById(R.id.send_sms_body);
            messageItemView.sendLabel = (TextView) convertView
                    .findViewById(R.id.send_out_label);

            // 多选框初始化
            messageItemView.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_sms);
            messageItemView.checkBoxContainer = (RelativeLayout) convertView.findViewById(R.id.checkbox_container);


            messageItemView.fwd = (TextView) convertView.findViewById(R.id.fwd);
            messageItemView.fwdWx = (TextView) convertView.findViewById(R.id.fwd_wx);
            messageItemView.sendStatus = (TextView) convertView.findViewById(R.id.sendstatus);
            messageItemView.sendDateLabel = (TextView) convertView.findViewById(R.id.send_out_date_label);
            messageItemView.iconStatus = (TextView) convertView.findViewById(R.id.icon_status);

            messageItemView.sendSms = (TextView) convertView.findViewById(R.id.sendSMS);
            messageItemView.resendSms = (TextView) convertView.findViewById(R.id.resendSMS);
            messageItemView.msgCtrl = (TextView) convertView.findViewById(R.id.msgctrl);

            messageItemView.icon = (ImageView) convertView.findViewById(R.id.icon);

            messageItemView.sendIconFrame = (FrameLayout) convertView.findViewById(R.id.fl_send_icon);
            messageItemView.fwdEtc = (RelativeLayout) convertView.findViewById(R.id.fwdetc);
            convertView.setTag(messageItemView);
        } else {
            messageItemView = (MessageItemView) convertView.getTag();
        }

        // These assignments must come before showInboxView, showOutboxView and the checkbox code,
        // which read the fields rather than the holder.
        fromView = messageItemView.label;
        bodyView = messageItemView.body;
        receivedDateView = messageItemView.date;
        sentDateView = messageItemView.sendDate;
        outBodyView = messageItemView.sendBody;
        toView = messageItemView.sendLabel;

        checkBox = messageItemView.checkBox;
        checkBoxContainer = messageItemView.checkBoxContainer;

        forwardedView = messageItemView.fwd;
        outStatusView = messageItemView.sendStatus;
        outTimeView = messageItemView.outTime;
        outSendView = messageItemView.sendSms;
        outResendView = messageItemView.resendSms;


        iconView = messageItemView.icon;
        smsInLayout = messageItemView.mainItem;
        smsOutLayout = messageItemView.sendItem;
        replyLayout = messageItemView.extra;
        // Listeners are set on every bind because they capture position, and a recycled row would
        // otherwise act on the item it showed before.
        bodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
                StubLogger.logInfo("sms clicked");
            }
        });
        bodyView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showInboxOptions(position);
                StubLogger.logInfo("smsin long click");
                return true;
            }
        });
        outBodyView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOutboxOptions(position);
                StubLogger.logInfo("smsout long click");
                return true;
            }
        });
        if (forwardedView != null) {
            forwardedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                    StubLogger.logInfo("sms fwded click");
                }
            });
        }
        ISMS sms = null;
        try {
            // A position outside the list is logged, and the row is then returned with the content
            // from its last bind.
            sms = (ISMS) messages.get(position);
        } catch (Exception e) {
            AppLog.logException("pos is " + position, e);
        }
        if (sms != null) {
            if (sms instanceof MessageIn) {
                showInboxView();
                final MessageIn smsIn = (MessageIn) sms;
                String name = ContactUtils.findContactName(context,
                        smsIn.getFromAddress());
                boolean hasContact = true;
                // A blank or missing contact name falls back to the formatted number and marks the
                // address as having no contact.
                if (name == null || name.trim().length() == 0) {
                    hasContact = false;
                    fromView.setText(CallLogHelper.formatNumber(smsIn
                            .getFromAddress()));
                } else {
                    fromView.setText(name);
                }
                bindCopyMenu(fromView, smsIn.getFromAddress(), hasContact);
                // Plain incoming messages get the sms_from prefix; network messages skip it and
                // get sms_from_by_user added further down instead.
                if (!(smsIn instanceof NetMessageIn))
                    fromView.setText(context.getString(R.string.sms_from) + fromView.getText());

                bodyView.setText(smsIn.getBody());
                if (smsIn.isUnRead()) {
                    bodyView.setTextAppearance(context,
                            R.style.UnReadMessageTextAppearance);
                } else {
                    bodyView.setTextAppearance(context,
                            R.style.ReadMessageTextAppearance);
                }
                receivedDateView.setText(TimeUtils.formatTimeAgo(context,
                        smsIn.getRecvDate()));

                // Runs after the text is set so the status views are reset and rebound for this
                // message on every bind.
                resetItemViews(messageItemView, smsIn);

                // The plain bubble is set every time, because a recycled row may still carry the
                // network bubble.
                bodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_bkg_normalmsg_left));
                if (sms instanceof NetMessageIn) {
                    fromView.setText(context.getString(R.string.sms_from_by_user) + fromView.getText());
                    bodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_bkg_netmsg_left));
                }
            } else if (sms instanceof MessageOut) {
                showOutboxView();
                final MessageOut smsOut = (MessageOut) sms;
                String name = ContactUtils.findContactName(context,
                        smsOut.getToAddress());
                if (name == null || name.trim().length() == 0) {
                    toView.setText(smsOut.getToAddress());
                } else {
                    toView.setText(name);
                }
                // For NetMessageOut both prefixes stack, giving sms_to_by_user, then sms_to, then
                // the name or address.
                toView.setText(context.getString(R.string.sms_to) + toView.getText());

                outBodyView.setText(smsOut.getBody());
                sentDateView.setText(
                        TimeUtils.formatDateTimeWithContext(context, smsOut.getSentDate()));
                outBodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_bkg_normalmsg_right));

                if (sms instanceof NetMessageOut) {
                    toView.setText(context.getString(R.string.sms_to_by_user) + toView.getText());
                    outBodyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_bkg_netmsg_right));
                }
            }

            if (selectionMode) {
                checkBoxContainer.setVisibility(View.VISIBLE); // 显示多选框

                // 设置多选框监听器
                final ISMS currentSms = sms;  // 当前的sms对象
                // The listener is replaced before setChecked. Otherwise setChecked would fire the
                // listener left by the row's previous message and store this value under that
                // message's id. With this order it writes back the restored value, or an explicit
                // false, under the current id.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        selectedStates.put(currentSms.getMessageId(), isChecked); // 存储选中状态
                    }
                });

                // 恢复之前保存的多选状态
                boolean isChecked = (selectedStates.get(sms.getMessageId()) != null) ?
                        selectedStates.get(sms.getMessageId()) : false;
                checkBox.setChecked(isChecked); // 恢复选中状态
            } else {
                checkBoxContainer.setVisibility(View.GONE); // 隐藏多选框
            }

        }
        return convertView;
    }

    /**
     * The menu resource depends on AppStateUtils.isProEnPrefixChannel, but in both menus only
     * menu_copy does anything; every item click is consumed by returning true.
     */
    private void bindCopyMenu(final TextView textView, final String text, final boolean hasContact) {
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(v.getContext(), textView);
                if (AppStateUtils.isProEnPrefixChannel(textView.getContext())) {
                    popup.getMenuInflater().inflate(R.menu.menu_copy_and_update_contact, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            if (id == R.id.menu_copy) {
                                ClipboardUtils.copyToClipboard(context, text);
                                Toast.makeText(context, context.getString(R.string.message_report_tip_copied) + ":" + text, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                } else {
                    popup.getMenuInflater().inflate(R.menu.menu_copy_only, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            if (id == R.id.menu_copy) {
                                ClipboardUtils.copyToClipboard(context, text);
                                Toast.makeText(context, context.getString(R.string.message_report_tip_copied) + ":" + text, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                }


                popup.show();
                return true;
            }
        });
    }

    @Override
    public boolean isEnabled(int position) {
        // False for every row, so the ListView does not handle row clicks itself.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Passes the message itself as the "smsIn" extra; a failure to start the activity is
     * swallowed. getSmsAt does not check the range.
     */
    private void openDetail(int position) {
        Intent intent = new Intent(context, NewMessageDetailActivity.class);
        ISMS smsIn = getSmsAt(position);

        intent.putExtra("smsIn", smsIn);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
        return;
    }

    private void confirmDeleteSms(final ISMS sms) {
        DialogUtils.showConfirmDialog(activity, R.string.confirm_title_delete_sms,
                R.string.confirm_statement_delete_sms, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm(int requestId) {
                        // Only request id 0 starts the deletion thread; the adapter's list is not
                        // changed here.
                        if (requestId == 0) {
                            SmsChangeThread lm = new SmsChangeThread(sms, context);
                            lm.start();
                        }
                    }
                });
    }

    @Override
    public int getCount() {
        if (messages == null)
            return 0;
        return messages.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Any position outside 0..size-1, or a null list, gives null, which both option handlers treat
     * as nothing to do.
     */
    public ISMS getItemAt(int pos) {
        if (messages == null)
            return null;
        if (pos >= messages.size() || pos < 0) {
            return null;
        }
        ISMS smsIn = (ISMS) messages.get(pos);

        return smsIn;
    }

    /**
     * Unlike getItemAt there is no range check, so a bad position goes straight to messages.get.
     */
    public ISMS getSmsAt(int pos) {
        if (messages == null)
            return null;
        ISMS smsIn = (ISMS) messages.get(pos);
        return smsIn;
    }

    public List getMessages() {
        // Returns the live list, so any change the caller makes shows on the next refresh.
        return messages;
    }

    public void setActivity(Activity a) {
        // Only these two fields change; the static inflater keeps the context of the last
        // constructor call.
        this.context = a;
        this.activity = a;
    }

    /**
     * Acts on the layouts of the row that getView is binding, since that is what the fields point
     * to at this point.
     */
    public void showInboxView() {
        if (smsInLayout != null)
            smsInLayout.setVisibility(View.VISIBLE);
        if (smsOutLayout != null)
            smsOutLayout.setVisibility(View.GONE);
    }

    public void showOutboxView() {
        if (smsInLayout != null)
            smsInLayout.setVisibility(View.GONE);
        if (smsOutLayout != null)
            smsOutLayout.setVisibility(View.VISIBLE);
    }

    public void setMessages(List smsca) {
        // Adopts the caller's list itself, so later appends and replacements change that same
        // list.
        this.messages = smsca;
        notifyDataSetChanged();
    }

    /**
     * The last loaded item is the anchor; with nothing loaded the anchor stays null, and the load
     * then works like refreshData. For example, with 20 items the anchor is element 19, and the
     * page read before it is appended after it.
     */
    public void loadOlder(boolean showProgress) {
        this.showProgress = showProgress;
        if (messages == null || messages.size() == 0) {
            oldestSms = null;
        } else {
            oldestSms = (ISMS) messages
                    .get(messages.size() - 1);
        }

        ObservableOnSubscribe<ISMS[]> source = new ObservableOnSubscribe<ISMS[]>() {
            @Override
            public void subscribe(ObservableEmitter<ISMS[]> emitter) {
                ISMS[] ISMS = loadMoreFromDb(oldestSms);
                emitter.onNext(ISMS);
            }
        };

        Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ISMS[]>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();

                    }

                    @Override
                    public void onNext(ISMS[] ISMS) {
                        if (ISMS == null || ISMS.length <= 0) {
                            dismissProgress(context.getString(R.string.empty_sms));

                        } else {
                            onSmsLoaded(ISMS);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress(e.getMessage());
                        AppLog.logException("", e);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private ISMS[] loadMoreFromDb(ISMS oldestSms) {
        // Without READ_SMS permission no read is tried, and the empty array makes the observers
        // end the load with no change.
        if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_SMS})) {
            AppLog.logDebug("permission not granted yet, load more sms task aborted");
            return new ISMS[0];
        }
        if (oldestSms != null) {
            AppLog.logDebug("oldestSMS " + oldestSms.getBody() + "," + oldestSms.getOccurTime());
        }
        AppLog.logDebug("start loading more sms...");
        List<ISMS> loadedMessages = SmsReader.readSmsPageBefore(context, oldestSms);
        AppLog.logDebug("got newMessages:" + (loadedMessages == null ? "0" : loadedMessages.size()));

        // A null or empty page from SmsReader becomes an empty array so that callers only have to
        // check the length.
        if (loadedMessages == null || loadedMessages.size() <= 0) {
            return new ISMS[0];
        }
        ISMS[] msgs = new ISMS[loadedMessages.size()];
        loadedMessages.toArray(msgs);
        AppLog.logDebug("end load more sms ");

        return msgs;
    }

    private boolean isFwdSmsEnabled() {
        // Only the exact stored string "true" turns forwarding states on; a missing key or any
        // other value counts as off.
        String state = KeyValueStore.getInstance(context).getValue("NOTIFY_FWDSMS_STATE");
        if (state == null || !state.equals("true")) {
            return false;
        }
        return true;
    }

    /**
     * With a null anchor the list is replaced by list itself, even if list is null. Otherwise a
     * non-empty list is appended and a null or empty one is ignored. The callers in this class
     * pass a null exception. notifyDataSetChanged runs in every case, including the error case.
     */
    public void onLoadedAppend(ISMS oldest, List list, Exception exception) {
        if (exception != null) {
            Log.e("WoReply2", exception.getMessage(), exception);
            Toast.makeText(context, context.getString(R.string.toast_load_old_sms_failed),
                    Toast.LENGTH_LONG).show();
        } else {
            if (oldest == null) {
                messages = list;
            } else {
                if (list == null) {

                } else if (list.size() > 0) {
                    messages.addAll(list);
                } else {
                    AppLog.logDebug("no new smsin to display.");
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * With an anchor, entries equal to the new ones are removed and the new versions appended. For
     * example, [a,b,c,d,e] with list [d,e] becomes [a,b,c] and then [a,b,c,d,e] with the
     * state-attached d and e at the end. How entries are matched depends on the equals of the
     * message class.
     */
    public void onLoadedReplace(ISMS oldest, List list, Exception exception) {
        if (exception != null) {
            Log.e("WoReply2", exception.getMessage(), exception);
            Toast.makeText(context, context.getString(R.string.toast_load_old_sms_failed),
                    Toast.LENGTH_LONG).show();
        } else {
            if (oldest == null) {
                messages = list;
            } else {
                if (list == null) {

                } else if (list.size() > 0) {
                    messages.removeAll(list);
                    messages.addAll(list);
                } else {
                    AppLog.logDebug("no new smsin to display.");
                }
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // 安全检查
        if (messages == null) {
            return;
        }

        // 遍历所有消息，切换它们的选中状态
        for (ISMS iSMS : (List<ISMS>) messages) {
            selectedStates.put(iSMS.getMessageId(), !allSelected);
        }
        allSelected = !allSelected;

        // 刷新视图，更新复选框的显示状态
        notifyDataSetChanged();
    }


    /**
     * Builds a new dialog, list and adapter each time it runs, so the options methods always fill
     * and show a fresh dialog instead of the one from the constructor.
     */
    private void initOptionsDialog() {
        optionsDialog = new ActivityDialog(context);
        optionsDialog.setContentView(R.layout.modelist);
        optionsList = (ListView) optionsDialog.findViewById(R.id.listView);
        optionsAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,
                android.R.id.text1);
        optionsList.setAdapter(optionsAdapter);
        optionsDialog.setCancelable(true);
        optionsDialog.setTitle(R.string.popup_more_title);

    }

    private void showInboxOptions(final int position) {
        initOptionsDialog();
        optionsAdapter.clear();
        // The position comes from the bind that set the long-press listener and goes to
        // messages.get with no range check.
        ISMS smsIn = (ISMS) messages.get(position);
        if (smsIn != null) {
            for (String s : inboxMenuItems) {
                optionsAdapter.add(s);
            }
        }

        // the click listener should be set every time in case the position changes
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int groupPosition, long id) {
                // groupPosition is the row's index in the menu, which matches the order of
                // inboxMenuItems.
                onInboxOptionSelected(position, groupPosition);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show();
    }

    private void showOutboxOptions(final int position) {
        initOptionsDialog();
        optionsAdapter.clear();
        // Same flow as the inbox menu, but filled from outboxMenuItems, and clicks go to
        // onOutboxOptionSelected.
        ISMS smsOut = (ISMS) messages.get(position);

        if (smsOut != null) {
            for (String s : outboxMenuItems) {
                optionsAdapter.add(s);
            }
        }

        // the click listener should be set every time in case the position changes
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int groupPosition, long id) {
                onOutboxOptionSelected(position, groupPosition);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show();
    }

    /**
     * The case numbers are indexes into inboxMenuItems: 0 copy, 1 new message to the sender,
     * 2 delete, 3 info.
     * Reordering that list without changing these cases runs the wrong action.
     */
    public void onInboxOptionSelected(final int position, int menuid) {
        // The item is looked up again at click time, so a position no longer in the list does
        // nothing.
        ISMS smsIn = getItemAt(position);
        if (smsIn == null)
            return;
        switch (menuid) {
            case 0:
                copySms(smsIn);
                StubLogger.logInfo("copy sms content");
                break;
            case 1:
                // Only the sender's address is passed, as "replyTo"; the message body is not
                // handed to the compose screen.
                Intent intent = new Intent(context, NewSMSActivity.class);
                intent.putExtra("replyTo", smsIn.getFromAddress());
                context.startActivity(intent);
                StubLogger.logInfo("fwd a sms in smsin");
                break;
            case 2:
                confirmDeleteSms(smsIn);
                break;
            case 3:
                openDetail(position);
                break;
            default:
                break;
        }
    }

    /**
     * Indexes into outboxMenuItems: 0 copy, 1 delete, 2 info.
     */
    public void onOutboxOptionSelected(final int position, int menuid) {
        // As for incoming messages, a stale position gives null and the menu click does nothing.
        ISMS smsOut = getItemAt(position);
        if (smsOut == null)
            return;
        switch (menuid) {
            case 0:
                copySms(smsOut);
                break;
            case 1:
                confirmDeleteSms(smsOut);
                break;
            case 2:
                openDetail(position);
                break;

            default:
                break;
        }
    }

    private void copySms(ISMS smsObject) {
        // The toast appears only when the helper reports that the copy worked.
        if (SmsForwardHelper.copyToClipboard(context, smsObject)) {
            Toast.makeText(context, R.string.chat_record_copied, Toast.LENGTH_LONG).show();
        }
    }
}
