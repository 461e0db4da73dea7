package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.host.Device;
import com.syvotec.woreply.utils.TimeUtils;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SMS forwarding by rules: on arrival, by the rule's channels, within the free quota and on the
 * rule's weekdays.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Device phone;

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
        // Consent given and quick setup skipped: the app opens on its main screen.
        KeyValueStore.getInstance(app).putValue("DB_PRIVACY_AGREED", "true");
        KeyValueStore.getInstance(app).putValue("SKIP_QS", "true");
        phone = new Device();
        phone.boot();
    }

    @After
    public void close() {
        phone.close();
        System.clearProperty("woreply.server.disabledVersions");
    }

    /**
     * A rule for every message, forwarding to 13800000000 by SMS when toSms, and to the e-mail by
     * SMTP; then the master switch on, on the main screen.
     */
    private void addRule(boolean toSms, String email) throws Exception {
        Rule rule = new Rule();
        rule.setType(3);
        rule.setDescription("all");
        rule.setEnable(true);
        rule.setTo("13800000000");
        rule.setToSms(toSms);
        rule.setToEmailAddresses(email);
        RuleStore.add(app, rule, "user.rules");
        // SMTP as the e-mail screen stores it, pointed at the phone's mail server.
        String[] smtp = {"EMAIL_SMTP_SWITCH", "true", "DB_SMTP_HOSTADDR", "127.0.0.1", "DB_SMTP_HOSTADDR_PORT",
                String.valueOf(phone.smtpPort()), "EMAIL_SMTP_USER_NAME", "me@example.com", "EMAIL_SMTP_USER_PASSWD", "secret"};
        for (int i = 0; i < smtp.length; i += 2) {
            KeyValueStore.getInstance(app).putValue(smtp[i], smtp[i + 1]);
        }
        phone.run("wait 2", "check home_autoswitch", "dialog positive");
    }

    @Test
    public void ruleMadeOnItsScreensForwardsAtOnceBySmsAndMailAndOnlyOnce() throws Exception {
        phone.run("wait 2", "check home_autoswitch", "dialog positive",
                "menu tab_forwarder", "click rl_sms_fwd_mail", "check smtpSwitchCheck", "type hostEdit 127.0.0.1",
                "type portEdit " + phone.smtpPort(), "type accountEdit me@example.com", "type passwordEdit secret",
                "check cloudForwardCheck", "click \"Save\"",
                "menu tab_logs", "menu \"Forwarding rules\"", "menu \"By sender number\"",
                "click etRuleFrom", "type etInputNewNumber 10086", "click btnInsertNewNumber", "click tvSaveRuleNumbers",
                "check cbFwdBySms", "click etRuleTo", "type etInputNewNumber 13800000000", "click btnInsertNewNumber",
                "click tvSaveRuleNumbers", "check cb_fwd_to_email_addresses", "type etRuleToEmailAddresses boss@example.com");
        assertTrue(phone.run("click \"Save\"").contains("toast: Rule updated."));

        String out = phone.run("sms 10086 hello", "wait 2");
        assertTrue(out, out.contains("sms sent to 13800000000: hello -- from  10086 "));
        assertTrue(out, out.contains("mail to boss@example.com: hello"));
        out = phone.run("sms 10010 other", "wait 900");
        assertFalse(out, out.contains("sms sent to"));
        assertFalse(out, out.contains("mail to"));
    }

    @Test
    public void seventhForwardOfTheMonthIsNotSentWithoutLicence() throws Exception {
        addRule(true, "");
        for (int i = 1; i <= 7; i++) {
            String out = phone.run("sms 10086 note " + i, "wait 2");
            assertEquals(out, i < 7, out.contains("sms sent to 13800000000: note " + i));
        }
    }

    /** A rule forwarding every SMS to 13800000000 but those from the exclude numbers, and the switch on. */
    private void forwardEverySmsToSmsExcept(String excludeNumbers) throws Exception {
        Rule rule = new Rule();
        rule.setType(3);
        rule.setDescription("all");
        rule.setEnable(true);
        rule.setTo("13800000000");
        rule.setToSms(true);
        rule.setExcludeNumbers(excludeNumbers);
        RuleStore.add(app, rule, "user.rules");
        phone.run("wait 2", "check home_autoswitch", "dialog positive");
    }

    @Test
    public void excludeNumbersTypedWithADoubleSpaceStillForwardOthers() throws Exception {
        forwardEverySmsToSmsExcept("10010  10011");
        String out = phone.run("sms 10086 hello", "wait 2");
        assertTrue(out, out.contains("sms sent to 13800000000: hello"));
        assertFalse(phone.run("sms 10010 other", "wait 2").contains("sms sent to"));
    }

    @Test
    public void excludeNumberWithACountryCodeAndAWildcardKeepsThatNumberOut() throws Exception {
        forwardEverySmsToSmsExcept("+86136*8");
        assertFalse(phone.run("sms +8613612348 hello", "wait 2").contains("sms sent to"));
        assertTrue(phone.run("sms 10086 other", "wait 2").contains("sms sent to 13800000000: other"));
    }

    @Test
    public void ruleWithoutSmsTickedSendsNoSms() throws Exception {
        addRule(false, "boss@example.com");
        String out = phone.run("sms 10086 hello", "wait 2");
        assertTrue(out, out.contains("mail to boss@example.com: hello"));
        assertFalse(out, out.contains("sms sent to"));
    }

    @Test
    public void forwardingTabSwitchTurnsForwardingOffAndOn() throws Exception {
        addRule(true, "");
        phone.run("menu tab_forwarder", "check cb_sms_fwd_switch", "dialog positive");
        assertFalse(phone.run("sms 10086 off", "wait 2").contains("sms sent to"));
        String out = phone.run("check cb_sms_fwd_switch", "sms 10086 on", "wait 2");
        assertTrue(out, out.contains("sms sent to 13800000000: on"));
    }

    @Test
    public void ruleWithATemplateForwardsInThatTemplate() throws Exception {
        phone.run("wait 2", "check home_autoswitch", "dialog positive", "menu tab_logs", "menu \"Forwarding rules\"",
                "menu \"Every message\"", "dialog positive", "check cbFwdBySms", "click etRuleTo",
                "type etInputNewNumber 13800000000", "click btnInsertNewNumber", "click tvSaveRuleNumbers",
                "check cb_custom_template", "click tvCustomTemplate",
                "type etCustomTemplate FWD [{phoneNumber}] {SMSContent}", "click \"Save\"", "click \"Save\"");
        String out = phone.run("sms 95577 BANK code 77 ready", "wait 2");
        assertTrue(out, out.contains("sms sent to 13800000000: FWD [95577] BANK code 77 ready\n"));
    }

    @Test
    public void nothingIsForwardedWhileTheServerHasDisabledTheVersion() throws Exception {
        System.setProperty("woreply.server.disabledVersions", "1.0");
        // The server's notice that the version is disabled comes first.
        phone.run("wait 2", "dialog positive");
        addRule(true, "boss@example.com");
        String out = phone.run("sms 10086 hello", "wait 2");
        assertFalse(out, out.contains("sms sent to"));
        assertFalse(out, out.contains("mail to"));
    }

    @Test
    public void cloudMailReachesEachAddressOfTheRuleOnce() throws Exception {
        addRule(false, "boss@example.com carol@example.com");
        String out = phone.run("sms 10086 first", "wait 2", "sms 10010 second", "wait 2");
        assertEquals(out, 4, out.split("  mail to ").length - 1);
        for (String mail : new String[]{"boss@example.com: first", "carol@example.com: first",
                "boss@example.com: second", "carol@example.com: second"}) {
            assertTrue(out, out.contains("mail to " + mail + "\n"));
        }
    }

    @Test
    public void templateTestWithoutMatchingContactLeavesTheNameEmpty() throws Exception {
        phone.run("start com.syvotec.woreply.ui.rule.EditCustomTemplateActivity",
                "type etCustomTemplate {contactName}: {SMSContent}");
        String out = phone.run("click \"Test\"", "screen");
        assertTrue(out, out.contains("tvTestResult TextView \": test content\""));
    }

    @Test
    public void weekdayRangeMatchesOnItsOwnDayOnly() {
        Rule rule = new Rule();
        // As the time range editor stores it: Calendar's Thursday, all day.
        rule.setTimeRangeJsonString("[{\"weekDays\":[" + Calendar.THURSDAY
                + "],\"timeFromHour\":0,\"timeFromMin\":0,\"timeToHour\":23,\"timeToMin\":59}]");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        assertTrue(TimeUtils.isInTimeRanges(app, day.getTimeInMillis(), rule));
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(TimeUtils.isInTimeRanges(app, day.getTimeInMillis(), rule));
    }

    @Test
    public void overnightRangeMatchesLateEvening() {
        Rule rule = new Rule();
        // Every day from 22:00 to 6:00, as the time range editor stores it.
        rule.setTimeRangeJsonString("[{\"weekDays\":[1,2,3,4,5,6,7],\"timeFromHour\":22,\"timeFromMin\":0,"
                + "\"timeToHour\":6,\"timeToMin\":0}]");
        Calendar night = Calendar.getInstance();
        night.set(Calendar.HOUR_OF_DAY, 23);
        night.set(Calendar.MINUTE, 30);
        assertTrue(TimeUtils.isInTimeRanges(app, night.getTimeInMillis(), rule));
    }
}
