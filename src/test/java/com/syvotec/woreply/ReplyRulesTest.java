package com.syvotec.woreply;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Reply rules as the user edits them: time ranges, contact groups and the rule test screen,
 * driven on the phone as ./run does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {
    private Device phone;
    /** This hour, and one two hours on, which no SMS received now falls in. */
    private int hour;
    private int later;

    @Before
    public void startWithQuickRule() throws Exception {
        // The ranges are whole hours, so a test does not start in the last minutes of one.
        while (Calendar.getInstance().get(Calendar.MINUTE) >= 57) {
            Thread.sleep(10000);
        }
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        later = (hour + 2) % 24;
        FreshProcess.reset();
        phone = new Device();
        phone.boot();
        phone.run("wait 2", "click \"Agree and continue\"", "click btn_skip", "dialog positive",
                "type replycontentinput Busy now", "click \"Save\"", "dialog positive", "dialog negative",
                "check home_autoswitch", "dialog positive");
    }

    @After
    public void close() {
        phone.close();
    }

    /** Runs the lines and returns what the phone printed, the replies sent meanwhile included. */
    private String run(String... lines) throws Exception {
        return phone.run(lines) + phone.run("wait 1");
    }

    /** Opens the quick rule's editor from the home tab. */
    private void editRule() throws Exception {
        run("row rulesList 0 Edit", "dialog 2");
    }

    /** On the time screen: picks From and To as the user types them into the clock, then Add. */
    private void addRange(int fromHour, int toHour) throws Exception {
        run("click tv_time_from", "click toggle_mode", "type input_hour " + fromHour, "type input_minute 0",
                "click \"Save\"", "click tv_time_to", "click toggle_mode", "type input_hour " + toHour,
                "type input_minute 59", "click \"Save\"", "click \"Add\"");
    }

    @Test
    public void timeRangedRuleAnswersInsideItsRangesOnlyAndReopensWithThem() throws Exception {
        editRule();
        run("check cb_time_all", "click \"Set the times\"");
        addRange(later, later);
        run("click \"Save\"", "click \"Save\"");
        assertFalse(run("sms 10086 hello").contains("sms sent to 10086"));

        editRule();
        String times = run("click \"Set the times\"", "screen");
        assertTrue(times, times.contains("row 0: (" + later + ":0~" + later + ":59)"));
        addRange(hour, hour);
        run("click \"Save\"", "click \"Save\"");
        assertTrue(run("sms 10010 hello").contains("sms sent to 10010: Busy now"));

        editRule();
        String reopened = run("screen");
        assertTrue(reopened, reopened.contains("(" + hour + ":0~" + hour + ":59)  (" + later + ":0~" + later + ":59)"));
    }

    @Test
    public void groupRuleAnswersMembersOfTheGroupOnly() throws Exception {
        run("contact Ann 13800000001 Team", "contact Bob 13800000002");

        editRule();
        String refused = run("check cb_source_all", "click \"Save\"");
        assertTrue(refused, refused.contains("toast: Choose which senders the rule answers, or tick All senders."));
        run("check cb_source_groups", "click \"Choose contact groups\"", "row lv_choose_contacts 0", "click \"Save\"");
        run("click \"Save\"");
        assertTrue(run("sms 13800000001 hi").contains("sms sent to 13800000001: Busy now"));
        assertFalse(run("sms 13800000002 hi").contains("sms sent to 13800000002"));

        editRule();
        String reopened = run("screen");
        assertTrue(reopened, reopened.contains("cb_source_groups CheckBox \"Contacts in these groups\" [x]")
                && reopened.contains("et_source_groups EditText \"Team"));
    }

    @Test
    public void keywordsSplitByTwoSpacesAnswerOnlySmsHoldingOne() throws Exception {
        editRule();
        run("check cb_sms_all", "type et_sms_keywords \"pay  now\"", "click \"Save\"");
        assertFalse(run("sms 10086 hello").contains("sms sent to 10086"));
        assertTrue(run("sms 10010 please pay").contains("sms sent to 10010: Busy now"));
    }

    @Test
    public void testScreenTestsTheRuleAtTheTimeEntered() throws Exception {
        editRule();
        run("check cb_time_all", "click \"Set the times\"");
        addRange(later, later);
        run("click \"Save\"", "click \"Save\"");

        long inTwoHours = System.currentTimeMillis() + 2 * 3600 * 1000L;
        String out = run("row rulesList 0 Edit", "dialog 3", "type et_sender_number 10086",
                "type et_message_content hello",
                "type et_receive_time " + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(inTwoHours)),
                "click \"Test\"", "dialog positive");
        assertTrue(out, out.contains("sms sent to 10086: Busy now"));
    }

    @Test
    public void disabledRuleStaysOffAfterItsEditorSaves() throws Exception {
        run("row rulesList 0 Edit", "dialog 0", "dialog positive");
        editRule();
        run("click \"Save\"");
        assertFalse(run("sms 10086 hello").contains("sms sent to 10086"));
    }

    @Test
    public void replySettingsAutoReplyBoxIsTheMasterSwitch() throws Exception {
        String shown = run("start com.syvotec.woreply.ui.reply.EditReplySettingsActivity", "screen");
        assertTrue(shown, shown.contains("cb_use_auto_reply CheckBox \"Auto-reply\" [x]"));
        run("check cb_use_auto_reply", "click \"Save\"");
        assertFalse(run("sms 10086 hello").contains("sms sent to 10086"));
        assertNull(KeyValueStore.getInstance(RuntimeEnvironment.getApplication()).getValue("DB_SSL_TRUSTED"));
    }
}
