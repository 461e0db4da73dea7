package com.syvotec.woreply.utils;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.domain.IncludeTargetsBean;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The forward-targets block (layout_forward_targets) shared by the notification, missed-call and
 * low-battery screens: one checkbox a channel, with the SMS numbers (space-separated), the WeChat
 * and net targets (JSON string lists) and the e-mail address. The views are kept in static fields,
 * so only the screen that called bindViews last is served; MyBaseTargetsActivity writes the
 * pickers' results into them.
 */
public class ForwardTargetsForm {
    public static CheckBox smsCheckBox;
    public static TextView smsTargetsView;
    public static CheckBox wxCheckBox;
    public static EditText wxTargetsEdit;
    public static CheckBox webCheckBox;
    public static CheckBox emailCheckBox;
    public static EditText emailTargetsEdit;
    public static CheckBox netCheckBox;
    public static EditText netTargetsEdit;

    private ForwardTargetsForm() {
    }

    /**
     * Finds the block's views inside the view with containerId, which must already be in the
     * activity's content view.
     */
    public static void bindViews(Activity activity, int containerId) {
        View container = activity.findViewById(containerId);
        smsCheckBox = (CheckBox) container.findViewById(R.id.cb_fwd_target_sms);
        smsTargetsView = (TextView) container.findViewById(R.id.tv_fwd_target_sms);
        wxCheckBox = (CheckBox) container.findViewById(R.id.cb_fwd_target_wx);
        wxTargetsEdit = (EditText) container.findViewById(R.id.et_fwd_target_wx);
        webCheckBox = (CheckBox) container.findViewById(R.id.cb_fwd_target_web);
        emailCheckBox = (CheckBox) container.findViewById(R.id.cb_fwd_target_email);
        emailTargetsEdit = (EditText) container.findViewById(R.id.et_fwd_target_email);
        netCheckBox = (CheckBox) container.findViewById(R.id.cb_fwd_target_net);
        netTargetsEdit = (EditText) container.findViewById(R.id.et_fwd_target_net);
    }

    /**
     * A null bean leaves the views as they are.
     */
    public static void fillFromBean(IncludeTargetsBean bean) {
        if (bean == null) {
            return;
        }
        smsCheckBox.setChecked(bean.isFwdToSMS());
        smsTargetsView.setText(bean.getFwdToSMSTargets());
        wxCheckBox.setChecked(bean.isFwdToWx());
        wxTargetsEdit.setText(bean.getFwdToWxTargets());
        webCheckBox.setChecked(bean.isFwdToWeb());
        emailCheckBox.setChecked(bean.isFwdToEmail());
        emailTargetsEdit.setText(bean.getFwdToEmailTargets());
        netCheckBox.setChecked(bean.isFwdToNet());
        netTargetsEdit.setText(bean.getFwdToNetTargets());
    }

    /**
     * At least one channel must be ticked, and every ticked channel that has a target field needs
     * a non-blank target.
     */
    public static boolean isValid() {
        boolean any = smsCheckBox.isChecked() || wxCheckBox.isChecked() || webCheckBox.isChecked()
                || emailCheckBox.isChecked() || netCheckBox.isChecked();
        if (!any) {
            return false;
        }
        if (smsCheckBox.isChecked() && StringUtils.isBlank(text(smsTargetsView))) {
            return false;
        }
        if (wxCheckBox.isChecked() && StringUtils.isBlank(text(wxTargetsEdit))) {
            return false;
        }
        if (emailCheckBox.isChecked() && StringUtils.isBlank(text(emailTargetsEdit))) {
            return false;
        }
        if (netCheckBox.isChecked() && StringUtils.isBlank(text(netTargetsEdit))) {
            return false;
        }
        return true;
    }

    /**
     * Targets are stored only for ticked channels; the others are left null. A ticked WeChat
     * channel turns WeChat forwarding on, as the rule editor does.
     */
    public static IncludeTargetsBean buildTargets() {
        IncludeTargetsBean bean = new IncludeTargetsBean();
        bean.setFwdToSMS(smsCheckBox.isChecked());
        if (smsCheckBox.isChecked()) {
            bean.setFwdToSMSTargets(text(smsTargetsView));
        }
        bean.setFwdToWx(wxCheckBox.isChecked());
        if (wxCheckBox.isChecked()) {
            bean.setFwdToWxTargets(text(wxTargetsEdit));
            WxForwarder.enableSwitch(wxCheckBox.getContext());
        }
        bean.setFwdToWeb(webCheckBox.isChecked());
        bean.setFwdToEmail(emailCheckBox.isChecked());
        if (emailCheckBox.isChecked()) {
            bean.setFwdToEmailTargets(text(emailTargetsEdit));
        }
        bean.setFwdToNet(netCheckBox.isChecked());
        if (netCheckBox.isChecked()) {
            bean.setFwdToNetTargets(text(netTargetsEdit));
        }
        return bean;
    }

    /**
     * Splits the view's text at runs of spaces; blank text gives an empty list.
     */
    public static ArrayList<String> splitTargets(TextView view) {
        ArrayList<String> list = new ArrayList<>();
        String s = text(view);
        if (s.length() > 0) {
            list.addAll(Arrays.asList(s.split(" +")));
        }
        return list;
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }
}
