package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.Telephony;

import com.syvotec.woreply.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages: replying from a message's detail, the inbox row's long-press, and the app as the
 * default SMS app with its conversation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Device phone;

    @Before
    public void bootPhone() throws Exception {
        FreshProcess.reset();
        phone = new Device();
        phone.boot();
        phone.run("wait 2");
        phone.run("click \"Agree and continue\"");
    }

    @After
    public void closePhone() {
        phone.close();
    }

    /** The main screen's inbox tab, holding one SMS from 10086. */
    private void inboxWithOneSms() throws Exception {
        phone.run("sms 10086 hello");
        phone.run("start com.syvotec.woreply.ui.main.MainActivity");
        phone.run("menu tab_logs");
    }

    /** How many messages of the phone's SMS store have this address and text. */
    private static int stored(String address, String body) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                null, "address=? AND body=?", new String[]{address, body}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void replyOnDetailSendsTheTypedTextToTheSender() throws Exception {
        inboxWithOneSms();
        assertTrue(phone.run("row lvSMSIn 0").contains("activity started: NewMessageDetailActivity"));
        phone.run("type edt_message_detail_reply Thanks, got it");
        assertTrue(phone.run("click \"Reply\"").contains("sms sent to 10086: Thanks, got it"));
    }

    @Test
    public void longPressNewMessageSendsToTheSender() throws Exception {
        inboxWithOneSms();
        phone.run("longrow lvSMSIn 0");
        assertTrue(phone.run("dialog 1").contains("activity started: NewSMSActivity"));
        assertTrue(phone.run("screen").contains("etNewSMSTo EditText \"10086\""));
        phone.run("type etNewSMSContent See you soon");
        assertTrue(phone.run("click \"Send\"").contains("sms sent to 10086: See you soon"));
    }

    @Test
    public void sendWithNoTextSendsNothingAndTheNextSendGoesOut() throws Exception {
        phone.run("start com.syvotec.woreply.ui.defaultsms.ConversationActivity");
        phone.run("type et_conversation_phone 5550100");
        assertFalse(phone.run("click btn_conversation_send").contains("sms sent"));
        phone.run("type et_conversation_message See you at six");
        assertTrue(phone.run("click btn_conversation_send").contains("sms sent to 5550100: See you at six"));
    }

    @Test
    public void asDefaultSmsAppIncomingIsStoredOnceAndNewConversationSends() throws Exception {
        phone.run("start com.syvotec.woreply.ui.misc.AboutActivity");
        phone.run("click \"Set as default SMS app\"");
        phone.run("dialog positive");
        phone.run("dialog positive");
        assertTrue(phone.run("sms 10086 hello").contains("SMS_DELIVER: delivered"));
        assertEquals(1, stored("10086", "hello"));

        phone.run("start com.syvotec.woreply.ui.defaultsms.ConversationActivity");
        phone.run("type et_conversation_phone 555 0100");
        phone.run("type et_conversation_message See you at six");
        assertTrue(phone.run("click btn_conversation_send").contains("toast: Please enter a valid phone number."));
        phone.run("type et_conversation_phone 5550100");
        assertTrue(phone.run("click btn_conversation_send").contains("sms sent to 5550100: See you at six"));
        assertEquals(1, stored("5550100", "See you at six"));
        // No contact has the number: the title is the number itself.
        assertTrue(phone.run("screen").contains("toolbar Toolbar title \"5550100\""));
    }
}
