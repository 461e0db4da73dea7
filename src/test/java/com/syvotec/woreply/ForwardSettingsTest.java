package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.host.Device;
import com.syvotec.woreply.utils.SmsForwardHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forwarding tab's settings screens and the alerts they set up, driven on the phone as
 * `./run` does: app notifications, low battery and the daily digest, each to an SMS number and
 * the local mail server.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardSettingsTest {
    private static final String[] TARGETS = {"check cb_fwd_target_sms", "type tv_fwd_target_sms 13800",
            "check cb_fwd_target_email", "type et_fwd_target_email me@example.com"};
    private Device phone;

    @Before
    public void startOnForwardingTab() throws Exception {
        FreshProcess.reset();
        phone = new Device();
        phone.boot();
        phone.run("wait 2", "click \"Agree and continue\"", "click btn_skip", "dialog positive",
                "type replycontentinput Busy", "click \"Save\"", "dialog positive", "dialog negative",
                "menu tab_forwarder");
    }

    @After
    public void close() {
        phone.close();
    }

    /** Lets time pass until all the texts were printed (at most 20 seconds), then one more. */
    private String waitFor(String out, String... texts) throws Exception {
        StringBuilder all = new StringBuilder(out);
        for (int i = 0; i < 20 && !containsAll(all.toString(), texts); i++) {
            all.append(phone.run("wait 1"));
        }
        return all.append(phone.run("wait 1")).toString();
    }

    private static boolean containsAll(String out, String... texts) {
        for (String text : texts) {
            if (!out.contains(text)) {
                return false;
            }
        }
        return true;
    }

    private static int count(String out, String text) {
        return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void notificationFromAChosenAppWithTheFilterWordIsForwarded() throws Exception {
        phone.run("click rl_fwd_notif", "check switchFwdNotif", "check checkboxNotifWx",
                "type editFwdNotifFilterContent urgent", "type editFwdNotifExcludeContent spam");
        phone.run(TARGETS);
        phone.run("click \"Save\"", "dialog positive");
        String out = waitFor(phone.run("notify com.tencent.mm Alice \"urgent: call me\"",
                "notify org.telegram.messenger Carol \"urgent too\"", "notify com.tencent.mm Bob lunch?",
                "notify com.tencent.mm Dan \"urgent spam\""), "sms sent to 13800", "mail to me@example.com");
        assertTrue(out, out.contains("sms sent to 13800: Alice: urgent: call me (notification from com.tencent.mm)"));
        assertEquals(out, 1, count(out, "sms sent to 13800"));
        assertEquals(out, 1, count(out, "mail to me@example.com: Forwarded message:Alice"));
        assertEquals(out, 1, count(out, "  mail to "));
    }

    @Test
    public void batteryDropBelowTheLevelSendsTheAlertOnce() throws Exception {
        phone.run("click rl_low_battery_fwd", "check switchFwdLowBattery");
        phone.run(TARGETS);
        phone.run("click \"Save\"", "dialog positive", "dialog positive");
        assertFalse(phone.run("battery 50").contains("battery is low"));
        String out = waitFor(phone.run("battery 10", "battery 9", "battery 8"), "sms sent to 13800", "mail to me@example.com");
        assertEquals(out, 1, count(out, "sms sent to 13800: robolectric: battery is low"));
        assertEquals(out, 1, count(out, "mail to me@example.com: Forwarded message:robolectric: battery"));
    }

    @Test
    public void missedCallAlertReachesItsWeChatReceiver() throws Exception {
        phone.run("click rl_missed_call_fwd", "check switchFwdMissedCall", "check cb_fwd_target_wx", "click \"Manage\"",
                "click \"Manage receivers\"", "type targetInput alice", "click addButton", "click saveButton", "back",
                "click \"Choose\"", "row wxListView 0", "click \"Save\"", "click \"Save\"", "dialog positive");
        String out = waitFor(phone.run("call 10010 missed"), "WeChat relay to alice");
        assertTrue(out, out.contains("server: POST /appwebssl/mc/sendWx -> 200: WeChat relay to alice"));
    }

    @Test
    public void weChatRetryCountBeyondRangeIsRefused() throws Exception {
        String out = phone.run("start com.syvotec.woreply.ui.wx.EditFwdWxActivity",
                "type delayInput 99999999999", "click \"Save\"");
        assertTrue(out, out.contains("toast: Only numbers can be added."));
    }

    @Test
    public void forwardingSwitchAsksForTheServiceAndActsOnTapsOnly() throws Exception {
        String out = phone.run("check cb_sms_fwd_switch", "screen");
        assertTrue(out, out.contains("title: Background service"));
        assertTrue(out, out.contains("tv_title_sms_fwd_rules_detail TextView \"SMS forwarding is on\""));
        assertTrue(phone.run("dialog positive").contains("service started: BriroDorCoreService"));
        phone.run("menu tab_home", "check home_autoswitch");
        out = phone.run("menu tab_forwarder", "screen");
        assertFalse(out, out.contains("service started"));
        assertTrue(out, out.contains("cb_sms_fwd_switch CheckBox \"Forward messages\" [ ]"));
    }

    @Test
    public void dailyMailGoesOutOnceAtItsHour() throws Exception {
        phone.run("sms 10086 hello there", "menu tab_home", "check home_autoswitch", "dialog positive",
                "menu tab_forwarder", "click rl_sms_fwd_daily", "check switch_button", "type edit_hour 0",
                "type edit_email me@example.com", "click \"Save\"");
        // The background job comes every 15 minutes; later service starts send nothing more.
        String out = waitFor(phone.run("wait 900"), "mail to me@example.com")
                + phone.run("start com.syvotec.woreply.BriroDorCoreService", "wait 2");
        assertTrue(out, out.contains("job 1637001 runs"));
        assertEquals(out, 1, count(out, "mail to me@example.com: Daily e-mail digest (1)"));
        assertNotNull(KeyValueStore.getInstance(RuntimeEnvironment.getApplication())
                .getFromMap("DB_FWDDAILY_MAP", "DB_FWDDAILY_LASTTIME"));
    }

    @Test
    public void contentScreenChoicesDecideWhetherTheSenderIsInTheForward() throws Exception {
        String out = phone.run("click rl_sms_fwd_advance", "click rl_fwd_content", "row cbSourceNumberSpinner 1", "click \"Save\"");
        assertTrue(out, out.contains("activity finished: EditFwdContentActivity"));
        assertFalse(SmsForwardHelper.buildForwardText(RuntimeEnvironment.getApplication(), "hello", "10086").contains("10086"));
        phone.run("click rl_fwd_content", "row cbSourceNumberSpinner 0", "click \"Save\"");
        assertTrue(SmsForwardHelper.buildForwardText(RuntimeEnvironment.getApplication(), "hello", "10086").contains("10086"));
    }

    @Test
    public void settingsScreensReadBackWhatWasSaved() throws Exception {
        // With cloud mail on, Save closes the screen without asking for an SMTP account.
        String out = phone.run("click rl_sms_fwd_mail", "click \"Save\"");
        assertTrue(out, out.contains("toast: Saved."));
        assertFalse(out, out.contains("Please enter the e-mail account."));
        phone.run("click rl_sms_fwd_mail", "check cloudForwardCheck", "check smtpSwitchCheck", "type hostEdit 127.0.0.1",
                "type portEdit " + phone.smtpPort(), "type accountEdit me@example.com", "click \"Save\"");
        assertTrue(phone.run("click rl_sms_fwd_mail", "screen", "back").contains("smtpSwitchCheck CheckBox \"Forward by e-mail (SMTP)\" [x]"));

        assertTrue(phone.run("click rl_sms_fwd_wx", "screen").contains("forward_target_wx CheckBox \"Forward to WeChat\" [ ]"));
        phone.run("check forward_target_wx", "click \"Save\"");
        assertTrue(phone.run("click rl_sms_fwd_wx", "screen", "back").contains("forward_target_wx CheckBox \"Forward to WeChat\" [x]"));

        String ongoing = "checkboxFwdOngoing CheckBox \"Keep an ongoing notification while forwarding\" ";
        assertTrue(phone.run("click rl_notify", "screen").contains(ongoing + "[x]"));
        phone.run("check checkboxFwdOngoing", "back");
        assertTrue(phone.run("click rl_notify", "screen").contains(ongoing + "[ ]"));
    }
}
