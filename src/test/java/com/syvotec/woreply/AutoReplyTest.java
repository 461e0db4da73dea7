package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;

import com.syvotec.woreply.db.DelayReplyTaskDao;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.DelayReplyTask;
import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.host.Device;
import com.syvotec.woreply.ui.reply.EditReplyRuleActivity;
import com.syvotec.woreply.utils.StatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Auto-replies as a new user gets them: quick setup, the master switch on, then SMS, calls and
 * notifications on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
    private static final String REPLY = "Busy now, will call back";
    private final Application app = RuntimeEnvironment.getApplication();
    private Device phone;

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @After
    public void switchOff() {
        if (phone != null) {
            phone.close();
        }
    }

    /** The first start: quick setup answering with REPLY, the master switch on, then the lines. */
    private void start(String... lines) throws Exception {
        phone = new Device();
        phone.boot();
        phone.run("wait 2", "click \"Agree and continue\"", "click btn_skip", "dialog positive",
                "type replycontentinput " + REPLY, "click \"Save\"", "dialog positive", "dialog negative",
                "check home_autoswitch", "dialog positive");
        phone.run(lines);
    }

    /** The reply logs once count are written (at most 10 seconds), as sorted "to=rule" entries. */
    private String logs(int count) throws Exception {
        List<ReplyLog> logs = ReplyLogDao.getInstance(app).getAll();
        for (int i = 0; i < 10 && logs.size() < count; i++) {
            phone.run("wait 1");
            logs = ReplyLogDao.getInstance(app).getAll();
        }
        List<String> entries = new ArrayList<>();
        for (ReplyLog log : logs) {
            entries.add(log.getReplyTo() + "=" + (log.isFailed() ? "failed: " + log.getFailedMessage() : log.getRuleName()));
        }
        Collections.sort(entries);
        return entries.toString();
    }

    /** A rule the free plan's editor would not let the user add next to the quick one. */
    private void addRule(int type, String name, String reply) {
        ReplyRule rule = new ReplyRule();
        rule.setType(type);
        rule.setName(name);
        rule.setReplyContent(reply);
        rule.setEnable(true);
        rule.setSourceNumberAll(true);
        rule.setTimeRangeAll(true);
        rule.setByCallsOfAll(true);
        rule.setByIncomingSmsOfAll(true);
        new ReplyRuleStore().add(app, rule);
    }

    @Test
    public void sameCallerOnceLeavesTheSecondSmsUnanswered() throws Exception {
        start("row rulesList 0 Edit", "dialog 2", "check cb_same_caller_once", "click \"Save\"");

        assertTrue(phone.until("sms 10086 hello", "sms sent to").contains("sms sent to 10086: " + REPLY));
        assertFalse(phone.until("sms 10086 again", "sms sent to").contains("sms sent to"));
    }

    @Test
    public void twoRulesAnsweringOneSmsLeaveTwoLogs() throws Exception {
        start();
        addRule(3, "Second", "Second reply");

        phone.run("sms 10086 hello");
        assertEquals("[10086=Quick reply, 10086=Second]", logs(2));
    }

    @Test
    public void answeredCallIsAnsweredByTheAnsweredCallsRuleOnly() throws Exception {
        // the quick rule answers missed calls only; a type-4 rule answers answered ones
        start("row rulesList 0 Edit", "dialog 2", "check cb_calls_all", "check cb_calls_missed", "click \"Save\"");
        addRule(4, "Answered", "Thanks for calling");

        assertTrue(phone.until("call 10011 answered", "sms sent to").contains("sms sent to 10011: Thanks for calling"));
        phone.until("call 10012 missed", "sms sent to 10012");
        assertEquals("[10011=Answered, 10012=Quick reply]", logs(3));
    }

    @Test
    public void answeredCallsEditorShowsTheReplyText() {
        Intent intent = new Intent(app, EditReplyRuleActivity.class).putExtra("ruleType", 4);
        EditReplyRuleActivity editor = Robolectric.buildActivity(EditReplyRuleActivity.class, intent).setup().get();

        assertTrue(editor.findViewById(R.id.rl_reply_content).isShown());
    }

    @Test
    public void delayedReplyGoesOutAfterItsMinuteAndIsRecordedSent() throws Exception {
        start("row rulesList 0 Edit", "dialog 2", "check cb_reply_delay", "click \"Save\"");

        assertFalse(phone.run("sms 10086 hello", "wait 5").contains("sms sent to"));
        DelayReplyTaskDao tasks = DelayReplyTaskDao.getInstance(app);
        String task = (String) tasks.getTaskIdsByRule(new ReplyRuleStore().getAll(app).get(0).getId()).get(0);
        assertTrue(phone.until("wait 60", "sms sent to").contains("sms sent to 10086: " + REPLY));
        assertEquals(DelayReplyTask.STATUS_DONE, tasks.getTaskById(task).getStatus());
    }

    @Test
    public void notificationReplyGoesOutThroughItsAction() throws Exception {
        start();

        assertTrue(phone.until("notify com.android.dialer 10012 \"Missed call\"", "reply sent")
                .contains("reply sent to com.android.dialer (10012): " + REPLY));
    }

    @Test
    public void callOfAnUnknownSimIsNotAnsweredByASimOneRuleWhenTheSettingSaysSo() throws Exception {
        start();
        ReplyRule rule = new ReplyRuleStore().getAll(app).get(0);
        rule.setApplySimCard(true);
        rule.setApplySimCardSlotIndex("0");
        new ReplyRuleStore().update(app, rule);
        KeyValueStore.getInstance(app).putInMap("DB_REPLY_SETTINGS_MAP", "replyWhenCallSimUnknown", "false");

        // a call notification tells no SIM
        assertFalse(phone.run("notify com.android.dialer 10012 \"Missed call\"", "wait 3").contains("reply sent"));
    }

    @Test
    public void seventhReplyOfTheMonthIsRefusedOnTheNotificationPath() throws Exception {
        start();
        for (int i = 1; i <= 6; i++) {
            phone.until("sms 1000" + i + " hello", "sms sent to 1000" + i);
        }
        for (int i = 0; i < 10 && StatUtils.getAutoReplyCountThisMonth(app) < 6; i++) {
            phone.run("wait 1");
        }

        String out = phone.until("notify com.android.dialer 10012 \"Missed call\"", "used up");
        assertFalse(out.contains("reply sent"));
        assertTrue(out.contains("This month's free automatic replies are used up"));
        assertTrue(logs(7).contains("10012=failed: The automatic reply was not sent: this month's free replies are used up."));
    }

    @Test
    public void upgradeKeepsOldReplyLogsAndTakesTwoOfOneMoment() {
        // an install of version 74, where log_datetime was the key
        app.deleteDatabase("wozhuan.sqlite");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wozhuan.sqlite"), null);
        old.execSQL("CREATE TABLE reply_logs (log_datetime integer primary key,log_reply_to TEXT,log_rule_name TEXT,"
                + "  log_content TEXT,log_messagetype TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT);");
        old.execSQL("INSERT INTO reply_logs (log_datetime,log_reply_to,log_rule_name) VALUES (1000,'10086','Old')");
        old.setVersion(74);
        old.close();

        ReplyLog log = new ReplyLog();
        log.setDatetime(1000);
        log.setReplyTo("10086");
        log.setRuleName("New");
        ReplyLogDao.getInstance(app).insert(app, log);

        List<String> rules = new ArrayList<>();
        for (ReplyLog row : ReplyLogDao.getInstance(app).getAll()) {
            rules.add(row.getDatetime() + " " + row.getRuleName());
        }
        Collections.sort(rules);
        assertEquals("[1000 New, 1000 Old]", rules.toString());
    }

    @Test
    public void failedSmsIsToldToTheUser() throws Exception {
        Intent sent = new Intent("com.wozhuan.SMS_SENT").setPackage(app.getPackageName())
                .putExtra("LAST_PART", "true").putExtra("toPhoneNumber", "10086");
        PendingIntent.getBroadcast(app, 1, sent, PendingIntent.FLAG_IMMUTABLE)
                .send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        ShadowLooper.idleMainLooper();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("The SMS to 10086 was not sent (radio result 4).", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
