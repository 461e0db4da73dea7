package com.syvotec.woreply.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.app.role.RoleManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.CallLog;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import phone.CallLogProvider;
import phone.ContactsProvider;
import phone.SmsStoreProvider;
import server.AppServer;

/**
 * The phone for `./run`: starts the app under Robolectric from its launcher activity and then does
 * Android's part for one command a line from standard input (see README). After each command it
 * prints what left the app. Not a test: JUnit only hosts Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    private Application app;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<ActivityController<? extends Activity>, Intent> startIntents = new HashMap<>();
    private final Set<Notification> seenNotifications = new HashSet<>();
    /** The notifications in the shade at the last look, by id, to tell when one goes. */
    private final Map<Integer, String> shownNotifications = new HashMap<>();
    /** What the phone prints goes to standard output and is kept, so that {@link #run} can return it. */
    private final StringBuilder printed = new StringBuilder();
    private final Out out = new Out();
    private int seenToasts;
    private final Map<String, Integer> seenMails = new HashMap<>();
    private GreenMail mail;
    private AppServer server;
    private int seenRequests;
    private static final List<String> NOT_TO_MANIFEST = java.util.Arrays.asList(
            ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY);
    private ContactsProvider contacts;
    private SmsStoreProvider smsStore;
    private static final String MESSAGING = "com.android.messaging";
    /** How far the phone's clock has gone past the real one while the app waited. */
    private long clockAhead;
    /** The command line as typed, for a command that takes its text as it is. */
    private String typed = "";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                out.println("> " + line);
                break;
            }
            run(line);
        }
        close();
    }

    /**
     * Switches the phone on and starts the app from its launcher, as `./run` does; tests call it
     * inside their own Robolectric sandbox and then feed commands to {@link #run}.
     */
    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The user has allowed what the app asks for.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        startServers();
        // Android 8 and later no longer hand these implicit broadcasts to receivers that a manifest
        // declares (Robolectric registers those as if the app had); only receivers the app
        // registers while running get them.
        for (String action : NOT_TO_MANIFEST) {
            Set<String> declared = new HashSet<>();
            for (android.content.pm.ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(
                    new Intent(action).setPackage(app.getPackageName()), 0)) {
                declared.add(ri.activityInfo.name);
            }
            for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(action))) {
                if (declared.contains(r.getClass().getName())) {
                    app.unregisterReceiver(r);
                }
            }
        }
        // A phone always has the battery's state as a sticky broadcast.
        app.sendStickyBroadcast(batteryChanged(battery));
        smsStore = Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
        // The phone's own messaging app is the default SMS app until the user picks another.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGING);
        PhoneSms.SENT.clear();
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                String text = results == null ? null : String.valueOf(results.getCharSequence("reply"));
                out.println("  reply sent to " + intent.getStringExtra("package") + " (" + intent.getStringExtra("title") + "): " + text);
            }
        }, new IntentFilter("phone.NOTIFICATION_REPLY"), Context.RECEIVER_EXPORTED);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(launch);
        settle();

    }

    /** Does the command lines and what follows from them; returns what the phone printed meanwhile. */
    public String run(String... lines) throws Exception {
        int from = printed.length();
        for (String line : lines) {
            out.println("> " + line);
            typed = line;
            try {
                command(split(line));
            } catch (Throwable t) {
                out.println("  error: " + t);
            }
            settle();
        }
        return printed.substring(from);
    }

    /** Does the line, then lets seconds pass until the phone has printed the text, at most 10. */
    public String until(String line, String text) throws Exception {
        String printedSince = run(line);
        for (int i = 0; i < 10 && !printedSince.contains(text); i++) {
            printedSince += run("wait 1");
        }
        return printedSince;
    }

    private final class Out {
        void println(String line) {
            System.out.println(line);
            printed.append(line).append('\n');
        }
    }

    public int smtpPort() {
        return mail.getSmtp().getPort();
    }

    public void close() {
        mail.stop();
        server.stop();
    }

    private void startServers() throws Exception {
        int smtpPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            smtpPort = socket.getLocalPort();
        }
        // Any user and password may log in, as the app always logs in.
        mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        out.println("mail server (SMTP): 127.0.0.1:" + smtpPort);
        server = new AppServer();
        server.start(0);
        server.setSmtpRelay("127.0.0.1", smtpPort);
        System.setProperty("woreply.server", server.baseUrl());
        out.println("app server: " + server.baseUrl());
    }

    /** Words of a command line; "quoted words" stay one. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    /** The words from index i on, joined: the free text at the end of a command. */
    private static String rest(List<String> w, int i) {
        return String.join(" ", w.subList(Math.min(i, w.size()), w.size()));
    }

    private void command(List<String> w) throws Exception {
        switch (w.get(0)) {
            case "screen":
                printScreen();
                break;
            case "click":
                find(w.get(1)).performClick();
                break;
            case "longclick":
                find(w.get(1)).performLongClick();
                break;
            case "type":
                ((TextView) find(w.get(1))).setText(rest(w, 2));
                break;
            case "check":
                find(w.get(1)).performClick();
                break;
            case "row":
            case "longrow":
                row(find(w.get(1)), Integer.parseInt(w.get(2)), w.get(0).equals("longrow"), w.size() > 3 ? rest(w, 3) : null);
                break;
            case "menu":
                menu(rest(w, 1));
                break;
            case "dialog":
                dialog(w.get(1));
                break;
            case "back":
                Dialog d = openDialog();
                if (d != null) {
                    d.onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "start":
                start(w);
                break;
            case "sms":
                receiveSms(w.get(1), rest(w, 2));
                break;
            case "call":
                call(w.get(1), "answered".equals(w.get(2)));
                break;
            case "notify":
                notifyFrom(w.get(1), w.get(2), rest(w, 3));
                break;
            case "intake":
                intake(w.get(1), typed.trim().split(" +", 3).length > 2 ? typed.trim().split(" +", 3)[2] : null);
                break;
            case "contact":
                contacts.addContact(w.get(1), w.get(2), w.size() > 3 ? rest(w, 3) : null);
                out.println("  contact added: " + w.get(1) + " " + w.get(2) + (w.size() > 3 ? ", in group " + rest(w, 3) : ""));
                break;
            case "battery":
                battery(Integer.parseInt(w.get(1)));
                break;
            case "net":
                net("on".equals(w.get(1)));
                break;
            case "wait":
                waitSeconds(Double.parseDouble(w.get(1)));
                break;
            default:
                out.println("  unknown command: " + w.get(0));
        }
    }

    // ----- the screen -----

    private Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /**
     * The last dialog still open over the top screen, or null. One left open on a screen below
     * stays there, under the top screen.
     */
    private Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) {
                continue;
            }
            Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (!(c instanceof Activity) || c == top()) {
                return d;
            }
        }
        return null;
    }

    private View root() {
        Dialog d = openDialog();
        if (d != null && d.getWindow() != null) {
            return d.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A view of the open dialog or, when none is open, of the top screen, by id name or by its
     * "text": a dialog takes every tap while it is open.
     */
    private View find(String key) {
        View r = root();
        // A button or other view on the screen first; a toolbar title with the same text last.
        for (boolean titles : new boolean[]{false, true}) {
            titlesToo = titles;
            if (r != null) {
                layOut(r, top() != null && r == top().getWindow().getDecorView());
                View v = find(r, key);
                if (v != null) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("no view " + key + (openDialog() != null ? " in the open dialog" : " on the screen"));
    }

    /**
     * Measures and lays out a window on the phone's screen, as its next frame would, so that a
     * list has made the rows that are on the screen.
     */
    private void layOut(View root, boolean fullScreen) {
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        int mode = fullScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, mode),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, mode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private boolean titlesToo = true;

    private View find(View v, String key) {
        // What is not shown cannot be tapped.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        boolean title = !titlesToo && v.getParent() instanceof android.widget.Toolbar;
        if (key.equals(idName(v)) || (v instanceof TextView && !title && key.equals(String.valueOf(((TextView) v).getText())))
                || (v.getContentDescription() != null && key.equals(v.getContentDescription().toString()))) {
            return v;
        }
        // A list's rows are searched too (row N names them by position): first the rows on the
        // screen, then the ones the list would make when scrolled to.
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        if (v instanceof AdapterView && !(v instanceof Spinner) && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                int shown = i - list.getFirstVisiblePosition();
                if (shown < 0 || shown >= list.getChildCount()) {
                    View found = find(((android.widget.Adapter) list.getAdapter()).getView(i, null, list), key);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private void printScreen() {
        Activity a = top();
        if (a == null) {
            out.println("  (no screen: the app is closed)");
            return;
        }
        out.println("  screen: " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        // The screen's own views; the title above stands for the window's action bar.
        View content = a.getWindow().getDecorView().findViewById(android.R.id.content);
        printView(content == null ? a.getWindow().getDecorView() : content, "    ");
        Dialog d = openDialog();
        if (d != null) {
            out.println("  dialog:");
            if (d instanceof AlertDialog) {
                AlertDialog ad = (AlertDialog) d;
                CharSequence title = shadowOf(ad).getTitle();
                CharSequence message = shadowOf(ad).getMessage();
                if (title != null && title.length() > 0) {
                    out.println("    title: " + title);
                }
                if (message != null && message.length() > 0) {
                    out.println("    message: " + message);
                }
                if (ad.getListView() != null && ad.getListView().getAdapter() != null) {
                    ListAdapter adapter = ad.getListView().getAdapter();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        out.println("    item " + i + ": " + adapter.getItem(i));
                    }
                }
                String[] names = {"positive", "negative", "neutral"};
                int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
                for (int i = 0; i < 3; i++) {
                    View b = ad.getButton(which[i]);
                    if (b != null && b.getVisibility() == View.VISIBLE && ((TextView) b).getText().length() > 0) {
                        out.println("    [" + names[i] + "] " + ((TextView) b).getText());
                    }
                }
            }
            if (d instanceof AlertDialog) {
                // Title, message, items and buttons are above; what the app put in is below.
                View custom = d.findViewById(android.R.id.custom);
                if (custom != null && custom.getParent() instanceof View) {
                    printView((View) custom.getParent(), "    ");
                }
            } else if (d.getWindow() != null) {
                printView(d.getWindow().getDecorView(), "    ");
            }
        }
        Menu menu = optionsMenu(a);
        if (menu.size() > 0) {
            out.println("  options menu:");
            printMenu(menu, "    ");
        }
    }

    private void printMenu(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                out.println(indent + name(item.getItemId()) + " \"" + item.getTitle() + "\"");
                if (item.hasSubMenu()) {
                    printMenu(item.getSubMenu(), indent + "  ");
                }
            }
        }
    }

    /** The item of a menu or of its sub-menus with the given id name or title. */
    private MenuItem findItem(Menu menu, String key) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (key.equals(name(item.getItemId())) || key.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? findItem(item.getSubMenu(), key) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** A resource's name; an id that no resource has (such as a menu item's plain number) as it is. */
    private String name(int id) {
        if ((id >>> 24) == 0) {
            return String.valueOf(id);
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return String.valueOf(id);
        }
    }

    private void printView(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                sb.append(" \"").append(t.getText()).append('"');
            }
            if (v instanceof EditText && t.getHint() != null && t.getText().length() == 0) {
                sb.append(" hint \"").append(t.getHint()).append('"');
            }
            if (v instanceof CompoundButton) {
                sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            }
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            sb.append(" (image)");
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            sb.append(" \"").append(((Spinner) v).getSelectedItem()).append('"');
        }
        try {
            Object title = v.getClass().getMethod("getTitle").invoke(v);
            if (title != null) {
                sb.append(" title \"").append(title).append('"');
            }
        } catch (Exception ignored) {
            // a view without a title
        }
        if (id != null || sb.length() > 0) {
            out.println(indent + (id == null ? "" : id + " ") + v.getClass().getSimpleName() + sb);
        }
        String inner = id == null ? indent : indent + "  ";
        if (v instanceof AdapterView && !(v instanceof Spinner)) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = ((android.widget.Adapter) list.getAdapter()).getView(i, null, list);
                    out.println(inner + "row " + i + ": " + texts(row));
                }
            }
        } else if (v.getClass().getName().endsWith("RecyclerView")) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.println(inner + "row " + i + ": " + texts(g.getChildAt(i)));
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printView(g.getChildAt(i), inner);
            }
        }
    }

    private String texts(View v) {
        List<String> out = new ArrayList<>();
        collectTexts(v, out);
        return String.join(" | ", out);
    }

    private void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText() + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : ""));
        } else if (v instanceof CompoundButton) {
            out.add(((CompoundButton) v).isChecked() ? "[x]" : "[ ]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Taps row N of a list, or the view ID inside it. A tap on a row whose content handles taps
     * itself lands there, as a finger would; otherwise the list's item listener gets it.
     */
    private void row(View list, int n, boolean longTap, String inner) {
        if (list instanceof Spinner) {
            ((Spinner) list).setSelection(n);
            return;
        }
        View row;
        AdapterView<?> a = list instanceof AdapterView ? (AdapterView<?>) list : null;
        if (a != null) {
            int shown = n - a.getFirstVisiblePosition();
            row = shown >= 0 && shown < a.getChildCount() ? a.getChildAt(shown)
                    : ((android.widget.Adapter) a.getAdapter()).getView(n, null, a);
        } else {
            row = ((ViewGroup) list).getChildAt(n);
        }
        if (row == null) {
            throw new IllegalArgumentException("no row " + n);
        }
        if (inner != null) {
            View v = find(row, inner);
            if (v == null) {
                throw new IllegalArgumentException("no view " + inner + " in row " + n);
            }
            if (longTap) {
                v.performLongClick();
            } else {
                v.performClick();
            }
            return;
        }
        if (a != null && (longTap ? a.getOnItemLongClickListener() != null : a.getOnItemClickListener() != null)) {
            if (longTap) {
                a.getOnItemLongClickListener().onItemLongClick(a, row, n, a.getAdapter().getItemId(n));
            } else {
                a.performItemClick(row, n, a.getAdapter().getItemId(n));
            }
            return;
        }
        View target = handler(row, longTap);
        if (target == null && a != null && !longTap) {
            a.performItemClick(row, n, a.getAdapter().getItemId(n));
        } else if (target != null && longTap) {
            target.performLongClick();
        } else if (target != null) {
            target.performClick();
        }
    }

    /** The outermost shown view of a row that handles a tap (or a long tap) itself. */
    private static View handler(View row, boolean longTap) {
        Deque<View> queue = new ArrayDeque<>();
        queue.add(row);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (longTap ? v.hasOnLongClickListeners() : v.hasOnClickListeners()) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    private Menu optionsMenu(Activity a) {
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** An options menu item (or "home", the up button), else a drawer or bottom-bar item shown as a view. */
    private void menu(String key) {
        Activity a = top();
        if (key.equals("home")) {
            a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            return;
        }
        MenuItem item = findItem(optionsMenu(a), key);
        if (item != null) {
            a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            return;
        }
        find(key).performClick();
    }

    private void dialog(String which) {
        Dialog d = openDialog();
        if (d == null) {
            throw new IllegalStateException("no dialog is open");
        }
        if (!(d instanceof AlertDialog)) {
            // The app's own dialog: item N is row N of its list; its buttons are tapped with click.
            View list = firstList(d.getWindow().getDecorView());
            if (list == null || !which.matches("\\d+")) {
                throw new IllegalStateException("the dialog has no " + which + ": tap its views with click");
            }
            row(list, Integer.parseInt(which), false, null);
            return;
        }
        AlertDialog ad = (AlertDialog) d;
        switch (which) {
            case "positive":
                ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "negative":
                ad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "neutral":
                ad.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                break;
            default:
                shadowOf(ad).clickOnItem(Integer.parseInt(which));
        }
    }

    private static View firstList(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof AdapterView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ----- Android's side of activities and services -----

    private ComponentName component(String name) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        List<android.content.pm.ComponentInfo> all = new ArrayList<>();
        if (info.activities != null) {
            all.addAll(java.util.Arrays.asList(info.activities));
        }
        if (info.services != null) {
            all.addAll(java.util.Arrays.asList(info.services));
        }
        for (android.content.pm.ComponentInfo c : all) {
            if (c.name.equals(name) || c.name.endsWith("." + name)) {
                return new ComponentName(app.getPackageName(), c.name);
            }
        }
        throw new IllegalArgumentException("no activity or service " + name + " in the manifest");
    }

    private void start(List<String> w) throws Exception {
        ComponentName cn = component(w.get(1));
        Intent intent = new Intent().setComponent(cn);
        for (String kv : w.subList(2, w.size())) {
            int eq = kv.indexOf('=');
            intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        if (Service.class.isAssignableFrom(Class.forName(cn.getClassName()))) {
            app.startService(intent);
        } else {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @SuppressWarnings("unchecked")
    private boolean followActivities() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            ComponentName cn = next.getComponent();
            if (cn == null) {
                android.content.pm.ResolveInfo ri = app.getPackageManager().resolveActivity(next, 0);
                if (ri != null && ri.activityInfo != null && ri.activityInfo.packageName.equals(app.getPackageName())) {
                    cn = new ComponentName(app.getPackageName(), ri.activityInfo.name);
                }
            }
            if (cn == null && asksForSmsApp(next)) {
                askDefaultSmsApp(next);
                continue;
            }
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                out.println("  intent to another app: " + next.getAction()
                        + (next.getData() == null ? "" : " " + next.getData()));
                continue;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            out.println("  activity started: " + cls.getSimpleName());
            ActivityController<? extends Activity> below = activities.peek();
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next);
            activities.push(c);
            startIntents.put(c, next);
            c.setup();
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
        }
        // Finished screens leave the stack; a result goes back to the screen that asked for it.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                changed = true;
                boolean wasTop = c == activities.peek();
                activities.remove(c);
                out.println("  activity finished: " + c.get().getClass().getSimpleName());
                ActivityController<? extends Activity> caller = activities.peek();
                if (caller != null) {
                    try {
                        shadowOf(caller.get()).receiveResult(startIntents.get(c),
                                shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    } catch (Exception notForResult) {
                        // the screen was not started for a result
                    }
                }
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
                if (wasTop && caller != null && !caller.get().isFinishing()) {
                    caller.restart().resume();
                }
            }
        }
        return changed;
    }

    /**
     * A request for the SMS role, which makes an app the default SMS app. Android 10 and later
     * answer no other request (the older change-default intent finds no screen).
     */
    private static boolean asksForSmsApp(Intent intent) {
        return RoleManager.ACTION_REQUEST_ROLE.equals(intent.getAction())
                && RoleManager.ROLE_SMS.equals(intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
    }

    /** The phone asks the user, and answers the asking screen with the choice. */
    private void askDefaultSmsApp(Intent request) {
        Activity asking = top();
        CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
        android.content.DialogInterface.OnClickListener answer = (dialog, which) -> {
            boolean yes = which == android.content.DialogInterface.BUTTON_POSITIVE;
            if (yes) {
                ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
                shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
                out.println("  default SMS app: " + label);
            }
            try {
                shadowOf(asking).receiveResult(request, yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            } catch (Exception notForResult) {
                // the screen did not wait for the answer
            }
        };
        new AlertDialog.Builder(asking).setTitle("Change SMS app?")
                .setMessage("Use " + label + " instead of Messaging as your SMS app?")
                .setPositiveButton("Yes", answer).setNegativeButton("No", answer).show();
    }

    @SuppressWarnings("unchecked")
    private boolean followServices() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            ComponentName cn = next.getComponent();
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            ServiceController<? extends Service> c = services.get(cn.getClassName());
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), next).create();
                services.put(cn.getClassName(), c);
                out.println("  service started: " + c.get().getClass().getSimpleName());
            }
            c.withIntent(next).startCommand(0, 1);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            changed = true;
            stopService(next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                changed = true;
                stopService(name);
            }
        }
        return changed;
    }

    private void stopService(String name) {
        ServiceController<? extends Service> c = name == null ? null : services.remove(name);
        if (c != null) {
            c.destroy();
            out.println("  service stopped: " + c.get().getClass().getSimpleName());
        }
    }

    /** Runs what the app posted to the main thread and follows what it started, until it is quiet. */
    private void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            ShadowLooper.idleMainLooper();
            boolean changed = followActivities() | followServices();
            report();
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(25);
        }
    }

    /** Prints what left the app since the last look: SMS, notifications, toasts, e-mails. */
    private void report() {
        noteJobs();
        while (!PhoneSms.SENT.isEmpty()) {
            PhoneSms.Sent sent = PhoneSms.SENT.remove(0);
            out.println("  sms sent to " + sent.to + ": " + sent.text);
            storeSent(sent.to, sent.text);
            for (PendingIntent p : sent.results) {
                sendResult(p);
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Integer> active = new HashSet<>();
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            active.add(sbn.getId());
            shownNotifications.put(sbn.getId(), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            if (seenNotifications.add(n)) {
                out.println("  notification " + sbn.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Integer id : new ArrayList<>(shownNotifications.keySet())) {
            if (!active.contains(id)) {
                out.println("  notification " + id + " removed: " + shownNotifications.remove(id));
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; seenToasts < toasts.size(); seenToasts++) {
            Object shadow = Shadow.extract(toasts.get(seenToasts));
            out.println("  toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
        List<AppServer.Received> requests = server.received();
        for (; seenRequests < requests.size(); seenRequests++) {
            out.println("  server: " + requests.get(seenRequests));
        }
        // Each mailbox's new mails, in the order they arrived: one line for each recipient.
        List<Object[]> arrived = new ArrayList<>();
        for (GreenMailUser user : mail.getManagers().getUserManager().listUser()) {
            try {
                List<StoredMessage> inbox = mail.getManagers().getImapHostManager().getInbox(user).getMessages();
                int seen = seenMails.getOrDefault(user.getEmail(), 0);
                for (StoredMessage m : inbox.subList(Math.min(seen, inbox.size()), inbox.size())) {
                    arrived.add(new Object[]{user.getEmail(), m});
                }
                seenMails.put(user.getEmail(), inbox.size());
            } catch (Exception e) {
                out.println("  mail: " + e);
            }
        }
        arrived.sort(java.util.Comparator.comparing(a -> ((StoredMessage) a[1]).getReceivedDate()));
        for (Object[] a : arrived) {
            try {
                out.println("  mail to " + a[0] + ": " + ((StoredMessage) a[1]).getMimeMessage().getSubject());
            } catch (Exception e) {
                out.println("  mail: " + e);
            }
        }
    }

    /**
     * Android writes what an app that is not the default SMS app sends into the SMS store's sent
     * box (the default SMS app writes its own).
     */
    private void storeSent(String to, String body) {
        if (isDefaultSmsApp()) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("address", to);
        v.put("body", body);
        v.put("date", now);
        v.put("date_sent", now);
        v.put("read", 1);
        v.put("type", 2);
        smsStore.store(Telephony.Sms.Sent.CONTENT_URI, v);
    }

    /** The radio reports a sent SMS as sent. */
    private void sendResult(PendingIntent sent) {
        if (sent != null) {
            try {
                sent.send(app, Activity.RESULT_OK, null);
            } catch (PendingIntent.CanceledException ignored) {
                // nobody waits for it any more
            }
        }
    }

    // ----- the phone's events -----

    private boolean isDefaultSmsApp() {
        return app.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(app));
    }

    private void receiveSms(String from, String body) {
        long now = System.currentTimeMillis();
        if (!isDefaultSmsApp()) {
            // With another SMS app as default, that app stores the message as it arrives.
            ContentValues v = new ContentValues();
            v.put("address", from);
            v.put("body", body);
            v.put("date", now);
            v.put("date_sent", now);
            v.put("type", 1);
            smsStore.store(Telephony.Sms.Inbox.CONTENT_URI, v);
            out.println("  sms from " + from + " stored in the phone's inbox");
        }
        Object[] pdus = Pdu.deliver(from, body, now);
        String[] actions = isDefaultSmsApp()
                ? new String[]{Telephony.Sms.Intents.SMS_DELIVER_ACTION, Telephony.Sms.Intents.SMS_RECEIVED_ACTION}
                : new String[]{Telephony.Sms.Intents.SMS_RECEIVED_ACTION};
        for (String action : actions) {
            Intent intent = new Intent(action);
            intent.putExtra("pdus", pdus);
            intent.putExtra("format", "3gpp");
            intent.putExtra("subscription", 1);
            List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
            out.println("  broadcast " + action.substring(action.lastIndexOf('.') + 1) + ": "
                    + (receivers.isEmpty() && !hasManifestReceiver(intent) ? "nothing answered" : "delivered"));
            app.sendBroadcast(intent);
        }
    }

    /** Sends a broadcast as the system does and prints whether a receiver of the app got it. */
    private void broadcast(Intent intent, boolean sticky) {
        String action = intent.getAction();
        boolean answered = !shadowOf(app).getReceiversForIntent(intent).isEmpty()
                || (!NOT_TO_MANIFEST.contains(action) && hasManifestReceiver(intent));
        out.println("  broadcast " + action.substring(action.lastIndexOf('.') + 1) + ": "
                + (answered ? "delivered" : "nothing answered"));
        if (sticky) {
            app.sendStickyBroadcast(intent);
        } else {
            app.sendBroadcast(intent);
        }
    }

    private boolean hasManifestReceiver(Intent intent) {
        Intent probe = new Intent(intent).setPackage(app.getPackageName());
        return !app.getPackageManager().queryBroadcastReceivers(probe, 0).isEmpty();
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
    }

    private void call(String from, boolean answered) throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, from);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, from);
        settle();
        if (answered) {
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, from);
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, from);
            settle();
        }
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, from);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis());
        v.put(CallLog.Calls.DURATION, answered ? 30 : 0);
        v.put(CallLog.Calls.TYPE, answered ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, from);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, from);
        out.println("  call from " + from + " " + (answered ? "answered" : "missed") + ", in the call log");
    }

    private final Map<String, Object> systemBound = new HashMap<>();

    /** The app's service bound with the given permission, created once as the system would. */
    @SuppressWarnings("unchecked")
    private Object boundService(String permission) throws Exception {
        if (!systemBound.containsKey(permission)) {
            Object service = null;
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo s : info.services == null ? new ServiceInfo[0] : info.services) {
                if (permission.equals(s.permission)) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(s.name)).create().get();
                }
            }
            systemBound.put(permission, service);
        }
        return systemBound.get(permission);
    }

    private void notifyFrom(String pkg, String title, String text) throws Exception {
        Intent replyIntent = new Intent("phone.NOTIFICATION_REPLY").setPackage(app.getPackageName())
                .putExtra("package", pkg).putExtra("title", title);
        PendingIntent reply = PendingIntent.getBroadcast(app, (int) SystemClock.uptimeMillis(), replyIntent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The posting app made the action's intent, as on a phone.
        shadowOf(reply).setCreatorPackage(pkg);
        Notification.Action action = new Notification.Action.Builder(null, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("reply").setLabel("Reply").build()).build();
        Notification n = new Notification.Builder(app, "messages")
                .setContentTitle(title).setContentText(text).setTicker(title + ": " + text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.sym_action_chat).addAction(action).build();
        boolean reached = false;
        Object listener = boundService(android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
        if (listener != null) {
            StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, (int) (SystemClock.uptimeMillis() % 100000),
                    null, 10123, 0, n, UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
            ((NotificationListenerService) listener).onNotificationPosted(sbn);
            reached = true;
        }
        Object accessibility = boundService(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE);
        if (accessibility != null) {
            AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            event.setPackageName(pkg);
            event.setClassName(Notification.class.getName());
            event.getText().add(title + ": " + text);
            event.setParcelableData(n);
            event.setEventTime(SystemClock.uptimeMillis());
            ((android.accessibilityservice.AccessibilityService) accessibility).onAccessibilityEvent(event);
            reached = true;
        }
        out.println("  notification from " + pkg + ": " + (reached ? "delivered" : "nothing answered"));
    }

    private void intake(String method, String payload) throws Exception {
        android.content.pm.ProviderInfo intake = null;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo p : info.providers == null ? new android.content.pm.ProviderInfo[0] : info.providers) {
            intake = p;
        }
        if (intake == null) {
            out.println("  no intake provider: nothing answered");
            return;
        }
        String authority = intake.authority.split(";")[0];
        android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
        if (client == null) {
            @SuppressWarnings("unchecked")
            Class<? extends android.content.ContentProvider> cls =
                    (Class<? extends android.content.ContentProvider>) Class.forName(intake.name);
            Robolectric.setupContentProvider(cls, authority);
        } else {
            client.close();
        }
        ShadowBinder.setCallingUid(2000);
        try {
            Bundle answer = app.getContentResolver().call(android.net.Uri.parse("content://" + authority), method, null,
                    extras(payload));
            out.println("  intake answered: " + bundle(answer));
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
    }

    /**
     * The extras of `adb shell content call`: KEY=VALUE words as typed extras (true/false a boolean,
     * digits a long), any other text as the "payload" extra, as it was typed.
     */
    private static Bundle extras(String payload) {
        Bundle extras = new Bundle();
        if (payload == null) {
            return extras;
        }
        if (!payload.matches("\\w+=\\S+( +\\w+=\\S+)*")) {
            extras.putString("payload", payload);
            return extras;
        }
        for (String kv : payload.split(" +")) {
            String key = kv.substring(0, kv.indexOf('='));
            String value = kv.substring(kv.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) {
                extras.putBoolean(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                extras.putLong(key, Long.parseLong(value));
            } else {
                extras.putString(key, value);
            }
        }
        return extras;
    }

    private static String bundle(Bundle b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : new java.util.TreeSet<>(b.keySet())) {
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(b.get(key));
        }
        return sb.append('}').toString();
    }

    private int battery = 100;

    /** The battery's level in BatteryManager and the sticky BATTERY_CHANGED that tells it. */
    private Intent batteryChanged(int percent) {
        BatteryManager bm = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        changed.putExtra(BatteryManager.EXTRA_LEVEL, percent);
        changed.putExtra(BatteryManager.EXTRA_SCALE, 100);
        changed.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        return changed;
    }

    private void battery(int percent) {
        out.println("  battery at " + percent + "%");
        broadcast(batteryChanged(percent), true);
        if (percent <= 15 && battery > 15) {
            broadcast(new Intent(Intent.ACTION_BATTERY_LOW), false);
        } else if (percent > 15 && battery <= 15) {
            broadcast(new Intent(Intent.ACTION_BATTERY_OKAY), false);
        }
        battery = percent;
    }

    @SuppressWarnings("deprecation")
    private void net(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        out.println("  network " + (on ? "connected (Wi-Fi)" : "lost"));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (on) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(org.robolectric.shadows.ShadowNetwork.newInstance(1));
            }
        }
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on);
        broadcast(intent, false);
    }

    /**
     * Time passes: the main thread's delayed tasks, due alarms and due jobs run. Time goes on in
     * steps of a second (longer waits in a hundred steps), and after each step the app settles.
     */
    private void waitSeconds(double seconds) throws Exception {
        long ms = (long) (seconds * 1000);
        long size = Math.max(1000, ms / 100);
        while (ms > 0) {
            long step = Math.min(ms, size);
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            clockAhead += step;
            ms -= step;
            fireDueAlarms();
            runDueJobs();
            settle();
        }
    }

    /** When each pending job is next due (elapsed realtime), counted from when it was seen first. */
    private final Map<JobInfo, Long> jobsDue = new HashMap<>();

    private void noteJobs() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> pending = scheduler.getAllPendingJobs();
        jobsDue.keySet().retainAll(pending);
        for (JobInfo job : pending) {
            if (!jobsDue.containsKey(job)) {
                jobsDue.put(job, SystemClock.elapsedRealtime() + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis()));
            }
        }
    }

    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wall ? System.currentTimeMillis() + clockAhead : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Runs the jobs that are due: a periodic one once in each of its intervals, another once. */
    @SuppressWarnings("unchecked")
    private void runDueJobs() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Long due = jobsDue.get(job);
            if (due == null || due > SystemClock.elapsedRealtime()) {
                continue;
            }
            jobsDue.put(job, due + job.getIntervalMillis());
            JobService service = (JobService) Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
            out.println("  job " + job.getId() + " runs: " + service.getClass().getSimpleName());
            service.onStartJob(jobParameters(job));
            if (!job.isPeriodic()) {
                scheduler.cancel(job.getId());
            }
        }
    }

    /** JobParameters has no public constructor: fill the framework's own with the job's values. */
    private static JobParameters jobParameters(JobInfo job) throws Exception {
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (longest == null || c.getParameterCount() > longest.getParameterCount()) {
                longest = c;
            }
        }
        Class<?>[] types = longest.getParameterTypes();
        Object[] values = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                values[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                values[i] = false;
            } else if (types[i] == android.os.PersistableBundle.class) {
                values[i] = job.getExtras();
            } else if (types[i] == Bundle.class) {
                values[i] = job.getTransientExtras();
            }
        }
        longest.setAccessible(true);
        return (JobParameters) longest.newInstance(values);
    }

    /** GSM SMS-DELIVER PDUs as the radio hands them over (UCS-2 text; long text in several parts). */
    static final class Pdu {
        static Object[] deliver(String from, String body, long time) {
            int per = body.length() > 70 ? 67 : 70;
            int parts = Math.max(1, (body.length() + per - 1) / per);
            Object[] pdus = new Object[parts];
            for (int i = 0; i < parts; i++) {
                String part = body.substring(i * per, Math.min(body.length(), (i + 1) * per));
                pdus[i] = one(from, part, time, parts > 1 ? new int[]{(int) (time & 0xff), parts, i + 1} : null);
            }
            return pdus;
        }

        private static byte[] one(String from, String text, long time, int[] concat) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0x00); // no service centre address
            out.write(concat == null ? 0x04 : 0x44);
            String digits = from.replaceAll("[^0-9]", "");
            out.write(digits.length());
            out.write(from.startsWith("+") ? 0x91 : 0x81);
            semiOctets(out, digits);
            out.write(0x00); // protocol identifier
            out.write(0x08); // UCS-2
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            semiOctets(out, String.format("%02d%02d%02d%02d%02d%02d00", c.get(Calendar.YEAR) % 100,
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
            byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
            if (concat == null) {
                out.write(ud.length);
            } else {
                out.write(ud.length + 6);
                out.write(new byte[]{5, 0, 3, (byte) concat[0], (byte) concat[1], (byte) concat[2]}, 0, 6);
            }
            out.write(ud, 0, ud.length);
            return out.toByteArray();
        }

        private static void semiOctets(ByteArrayOutputStream out, String digits) {
            String d = digits.length() % 2 == 1 ? digits + "F" : digits;
            for (int i = 0; i < d.length(); i += 2) {
                int lo = Character.digit(d.charAt(i), 16);
                int hi = Character.digit(d.charAt(i + 1), 16);
                out.write((hi << 4) | lo);
            }
        }
    }
}
