package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.host.Device;
import com.syvotec.woreply.utils.BackupHelper;
import com.syvotec.woreply.utils.RemoteControlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Account, server and licence: locked screens, the rule limit, the kill switch, restore and the
 * update check, driven on the phone as ./run does.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device phone = new Device();

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @After
    public void off() {
        phone.close();
        System.clearProperty("woreply.server.disabledVersions");
        System.clearProperty("woreply.server.version");
    }

    /** The first start up to the main screen, with one quick-reply rule. */
    private void firstStart() throws Exception {
        phone.boot();
        phone.run("wait 2", "click \"Agree and continue\"", "click btn_skip", "dialog positive",
                "type replycontentinput Busy now", "click \"Save\"", "dialog positive");
    }

    @Test
    public void lockedScreenClosesByItsButtonsAndByBack() throws Exception {
        phone.boot();
        phone.run("start EditRemoteControlActivity");
        assertTrue(phone.run("screen").contains("message: This screen is locked."));
        assertTrue(phone.run("dialog negative").contains("activity finished: EditRemoteControlActivity"));
        phone.run("start EditRemoteControlActivity");
        assertTrue(phone.run("back").contains("activity finished: EditRemoteControlActivity"));
    }

    @Test
    public void quickReplyRouteRefusesASecondUnlicensedRule() throws Exception {
        firstStart();
        phone.run("dialog negative");
        phone.run("menu tab_logs");
        phone.run("click fab_sms_in");
        phone.run("click \"I am driving and will call you back.\"");
        assertFalse(phone.run("dialog positive").contains("rule added"));
        assertTrue(phone.run("screen").contains(app.getString(R.string.maxrulehint)));
        assertEquals(1, new ReplyRuleStore().count(app));
    }

    @Test
    public void quickSetupRefusesASecondUnlicensedRule() throws Exception {
        firstStart();
        phone.run("dialog negative", "back", "back");
        phone.run("type replycontentinput Second rule");
        phone.run("click \"Save\"");
        assertTrue(phone.run("screen").contains(app.getString(R.string.maxrulehint)));
        assertEquals(1, new ReplyRuleStore().count(app));
    }

    @Test
    public void disabledVersionStopsReplying() throws Exception {
        System.setProperty("woreply.server.disabledVersions", "0.9, 1.0");
        firstStart();
        assertTrue(phone.run("screen").contains(app.getString(R.string.version_disabled)));
        phone.run("dialog positive", "dialog negative", "check home_autoswitch");
        assertTrue(phone.run("dialog positive").contains("service started: LanrenGoingService"));
        assertFalse(phone.run("sms 10086 hello").contains("sms sent to 10086"));
    }

    @Test
    public void restoreBringsBackWhatWasBackedUpOnOk() throws Exception {
        firstStart();
        KeyValueStore store = KeyValueStore.getInstance(app);
        RemoteControlUtils.saveSendCallSettings(app, "call2468", true);
        String backup = BackupHelper.buildBackupString(app).replace("\n", "");
        // Settings the backup does not hold, and a later change that the restore undoes.
        store.putValue("LOW_BATTERY_FWD_SWITCH", "true");
        store.putValue("DB_LOW_BATTERY_RATE", "15");
        RemoteControlUtils.saveSendCallSettings(app, "other", false);

        phone.run("start EditBackupStringActivity mode=restore");
        phone.run("type etBackupContent " + backup);
        phone.run("click btnRestore");
        phone.run("dialog negative");
        assertEquals("other", RemoteControlUtils.getSendCallPassword(app));
        phone.run("click btnRestore");
        assertTrue(phone.run("dialog positive").contains("toast: " + app.getString(R.string.restore_completed)));
        assertEquals("call2468", RemoteControlUtils.getSendCallPassword(app));
        assertTrue(RemoteControlUtils.isSendCallEnabled(app));
        assertEquals("true", store.getValue("LOW_BATTERY_FWD_SWITCH"));
        assertEquals("15", store.getValue("DB_LOW_BATTERY_RATE"));
        assertNull(store.getValue("DB_NET_NUMBERS"));
    }

    @Test
    public void updateCheckShowsTheServersVersion() throws Exception {
        System.setProperty("woreply.server.version", "1.1");
        phone.boot();
        phone.run("start AboutActivity");
        phone.run("click \"Check for updates\"");
        phone.run("dialog positive");
        assertTrue(phone.run("screen").contains("title: Confirm 1.1"));
    }

    @Test
    public void updateCheckWithNoVersionSetFindsNoNewVersion() throws Exception {
        phone.boot();
        phone.run("start AboutActivity");
        phone.run("click \"Check for updates\"");
        assertTrue(phone.run("dialog positive").contains("toast: " + app.getString(R.string.prompt_no_new_version)));
    }
}
