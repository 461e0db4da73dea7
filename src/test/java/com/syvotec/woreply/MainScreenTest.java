package com.syvotec.woreply;

import static com.syvotec.woreply.LaunchPathTest.findText;
import static com.syvotec.woreply.LaunchPathTest.startedScreen;
import static com.syvotec.woreply.LaunchPathTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toolbar;

import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyLogDao;
import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.ui.email.EditEmailActivity;
import com.syvotec.woreply.ui.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The main screen: its bottom bar, master switch, options menu and forwarding rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    /** Lets the app's background threads post back to the main thread, for at most 5 seconds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 100);
    }

    private static void waitFor(Callable<Boolean> done, int rounds) throws Exception {
        for (int i = 0; i < rounds && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void pressOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** What the tab container shows. */
    private static View shownTab(MainActivity main) {
        return main.findViewById(R.id.fragment_container);
    }

    @Test
    public void bottomBarTapShowsItsTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertNotNull(shownTab(main).findViewById(R.id.home_autoswitch));

        tap(main, main.getString(R.string.tab_forwarder));
        assertNotNull(shownTab(main).findViewById(R.id.rl_sms_fwd_mail));
        assertNull(shownTab(main).findViewById(R.id.home_autoswitch));

        // The tab shown survives a re-creation of the screen.
        main = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(shownTab(main).findViewById(R.id.rl_sms_fwd_mail));

        tap(main, main.getString(R.string.tab_logs));
        assertNotNull(shownTab(main).findViewById(R.id.lvSMSIn));
        assertNull(shownTab(main).findViewById(R.id.rl_sms_fwd_mail));
    }

    @Test
    public void masterSwitchStartsAndStopsTheForegroundService() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View autoSwitch = shownTab(main).findViewById(R.id.home_autoswitch);
        autoSwitch.performClick();
        ShadowLooper.idleMainLooper();
        // The one-time consent to a background service.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(findText(consent.getWindow().getDecorView(),
                main.getString(R.string.dialog_fore_ground_service_message)));
        pressOk(consent);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("nothing started", started);
        assertEquals(LanrenGoingService.class.getName(), started.getComponent().getClassName());
        ServiceController<LanrenGoingService> service =
                Robolectric.buildService(LanrenGoingService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(1637));
        // It soon shows the status: rules, and forwards today.
        String status = app.getString(R.string.main_rule_count_stat_today, "0", "0");
        waitFor(() -> status.equals(shownText(notifications)));
        assertEquals(status, shownText(notifications));

        autoSwitch.performClick();
        ShadowLooper.idleMainLooper();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("nothing stopped", stopped);
        assertEquals(LanrenGoingService.class.getName(), stopped.getComponent().getClassName());
        assertNull(notifications.getNotification(1637));
        service.destroy();
    }

    @Test
    public void clearingLogsFromTheMenuEmptiesTheReplyLogs() {
        ReplyLog log = new ReplyLog();
        log.setDatetime(System.currentTimeMillis());
        log.setReplyTo("+15550100");
        log.setReplyContent("Busy, will call back");
        ReplyLogDao.getInstance(app).insert(app, log);
        assertFalse(ReplyLogDao.getInstance(app).getAll().isEmpty());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_main_clear_logs, 0);
        ShadowLooper.idleMainLooper();
        pressOk(ShadowDialog.getLatestDialog());
        assertTrue(ReplyLogDao.getInstance(app).getAll().isEmpty());
    }

    @Test
    public void forwardingRowOpensItsScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tap(main, main.getString(R.string.tab_forwarder));
        shownTab(main).findViewById(R.id.rl_sms_fwd_mail).performClick();
        assertEquals(EditEmailActivity.class.getName(), startedScreen(main));
    }

    /** The message the server's registration answer can carry. */
    @Test
    public void serverPopupMessageIsShownOnce() throws Exception {
        KeyValueStore.getInstance(app).putValue("POPUP_MESSAGE", "Service window tonight");
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> popupShowing("Service window tonight"));
        assertTrue(popupShowing("Service window tonight"));
        pressOk(ShadowDialog.getLatestDialog());

        // The next start does not show it again.
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> popupShowing("Service window tonight"), 20);
        assertFalse(popupShowing("Service window tonight"));
    }

    private static String shownText(ShadowNotificationManager notifications) {
        Notification status = notifications.getNotification(1637);
        return status == null ? null : String.valueOf(status.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static boolean popupShowing(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && findText(dialog.getWindow().getDecorView(), message) != null;
    }
}
