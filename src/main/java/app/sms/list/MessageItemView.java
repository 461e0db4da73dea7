package app.sms.list;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of the SMS list, looked up once and kept as the row's tag. A row holds an
 * incoming message (mainItem) or a sent one (sendItem); the other is hidden.
 */
public class MessageItemView {
    RelativeLayout mainItem;
    RelativeLayout sendItem;
    RelativeLayout extra;
    /** Incoming: sender, body, received time. */
    public TextView label;
    public TextView body;
    public TextView date;
    /** Sent: recipient, body, sent time. */
    public TextView sendLabel;
    public TextView sendBody;
    public TextView sendDate;
    TextView sendDateLabel;
    CheckBox checkBox;
    RelativeLayout checkBoxContainer;
    /** The "forwarded to" line. */
    public TextView fwd;
    /** The "forwarded to WeChat" line. */
    public TextView fwdWx;
    /** The "auto-replied" mark. */
    public TextView iconStatus;
    TextView sendStatus;
    TextView outTime;
    TextView sendSms;
    TextView resendSms;
    TextView msgCtrl;
    public ImageView icon;
    FrameLayout sendIconFrame;
    RelativeLayout fwdEtc;

    /**
     * The incoming-message part of the row.
     */
    public RelativeLayout getMainItem() {
        return mainItem;
    }
}
