package com.syvotec.woreply;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.intake.IntakePayload;
import app.intake.MessageMapper;

import com.syvotec.woreply.host.Device;
import com.syvotec.woreply.intake.IntakeDatabase;
import com.syvotec.woreply.intake.IntakeRecovery;
import com.syvotec.woreply.intake.MessageClaims;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS commands behind the licence, and the intake provider: ingest, recovery
 * after a restart, intake-only mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteIntakeTest {
    /** Consent, quick setup with a reply to every SMS, the master switch on (README's session). */
    private static final String[] SETUP = {"wait 2", "click \"Agree and continue\"", "click btn_skip",
            "dialog positive", "type replycontentinput Busy now", "click \"Save\"", "dialog positive",
            "dialog negative", "check home_autoswitch", "dialog positive"};

    private final Application app = RuntimeEnvironment.getApplication();
    private Device phone;

    @Before
    public void bootPhone() throws Exception {
        FreshProcess.reset();
        phone = new Device();
        phone.boot();
        phone.run(SETUP);
    }

    @After
    public void closePhone() {
        phone.close();
    }

    private static String sms(String eventId, String from) {
        return "{\"eventId\":\"" + eventId + "\",\"address\":\"" + from + "\",\"body\":\"hello\",\"timestamp\":"
                + System.currentTimeMillis() + "}";
    }

    /** The process ends and starts again: its singletons and in-process receivers are gone, its files stay. */
    private void restart() throws Exception {
        FreshProcess.reset();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        app.onCreate();
    }

    @Test
    public void anUnlicensedUserCannotTurnOnSmsCommands() throws Exception {
        // The screen's licence notice takes every tap: its password and switch stay out of reach.
        String screen = phone.run("start com.syvotec.woreply.ui.misc.EditRemoteControlSendSMSActivity", "screen");
        assertTrue(screen, screen.contains("message: This screen is locked."));
        assertTrue(phone.run("check cb_send_sms_state").contains("error:"));
        phone.run("dialog negative");

        // An SMS in the tip's form is answered as any SMS, and not obeyed.
        Matcher tip = Pattern.compile("form: (\\S+)\"").matcher(screen);
        assertTrue(screen, tip.find());
        String command = tip.group(1).replace("text", "Meet at six").replace("number", "13800000000");
        String out = phone.until("sms 10086 " + command, "sms sent to 10086") + phone.run("wait 2");
        assertTrue(out, out.contains("sms sent to 10086: Busy now"));
        assertFalse(out, out.contains("sms sent to 13800000000"));
    }

    @Test
    public void ingestedSmsIsAnsweredAndTheSameEventAgainIsADuplicate() throws Exception {
        String ingest = "intake ingest " + sms("e1", "10030");
        String first = phone.until(ingest, "sms sent to 10030");
        assertTrue(first, first.contains("duplicate=false") && first.contains("sms sent to 10030: Busy now"));

        String again = phone.run(ingest, "wait 2");
        assertTrue(again, again.contains("duplicate=true, intakeId=e1, ok=true"));
        assertFalse(again, again.contains("sms sent"));
    }

    @Test
    public void recoveryAfterARestartReplaysAPendingEventAndThenClosesIt() throws Exception {
        // The last process queued this event past recovery's grace time and ended before handing
        // it on. (Its SMS time stays after the reply rule's, which the rule requires.)
        IntakeDatabase.getInstance(app).enqueue("e2", sms("e2", "10040"), System.currentTimeMillis() - 3 * 60 * 1000L);
        assertTrue(phone.run("intake stats").contains("pending=1"));

        restart();
        assertTrue(phone.until("wait 1", "sms sent to 10040").contains("sms sent to 10040: Busy now"));

        // Once the ledger shows it processed, the next start closes it.
        restart();
        String stats = "";
        for (int i = 0; i < 10 && !stats.contains("pending=0"); i++) {
            stats = phone.run("wait 1", "intake stats");
        }
        assertTrue(stats, stats.contains("pending=0"));
    }

    @Test
    public void recoveryLeavesAMessageThatALiveIngestIsProcessing() throws Exception {
        // An older queued copy of the message is due while this process holds the message's claim.
        String payload = sms("e4", "10060");
        IntakeDatabase.getInstance(app).enqueue("e4", payload, System.currentTimeMillis() - 3 * 60 * 1000L);
        MessageClaims.claim(app, MessageMapper.toMessageIn(IntakePayload.parse(payload)), false);

        IntakeRecovery.startRecovery(app);
        assertFalse(phone.run("wait 3").contains("sms sent to 10060"));
    }

    @Test
    public void inIntakeOnlyModePhoneSmsAreNotAnswered() throws Exception {
        assertTrue(phone.run("intake configure delegateMode=true").contains("delegateMode=true"));

        String out = phone.run("sms 10050 hello", "wait 2");
        assertFalse(out, out.contains("sms sent"));
        assertTrue(phone.until("intake ingest " + sms("e3", "10050"), "sms sent to 10050").contains("sms sent to 10050"));

        // Back out of the mode, the next phone SMS is answered, and not the one the intake had.
        String back = phone.run("intake configure delegateMode=false") + phone.until("sms 10051 hello", "sms sent to 10051");
        assertTrue(back, back.contains("sms sent to 10051") && !back.contains("sms sent to 10050"));
    }
}
