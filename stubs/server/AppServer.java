// Stand-in for the app's own server (registration, sign-in, licence, VIP orders, backup and
// restore, cloud mail, relays to WeChat, Telegram and push, feedback, version check), which this
// host cannot reach. It answers the paths and JSON shapes that the app's code sends and parses,
// keeps what it is sent in memory, and does the work with that data: a backup is restored as it was
// backed up, a relayed message is recorded and printed, a signed-in user must have registered.
// The licence server part always refuses and an order is never paid. Three settings, read as
// system properties at each request, stand for what the operator publishes:
// woreply.server.disabledVersions (version names, comma-separated, that registration disables),
// woreply.server.popupMessage (the message registration passes on) and woreply.server.version
// (the version the update check offers; unset, the build's own).
package server;

import android.app.ActivityThread;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.RegResponse;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.domain.VersionInfo;
import com.syvotec.wozhuan3.common.domain.BackupRequest;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;
import com.syvotec.wozhuan3.common.domain.LoginRequest;
import com.syvotec.wozhuan3.common.domain.LoginResponse;
import com.syvotec.wozhuan3.common.domain.LoginWrapperRequest;
import com.syvotec.wozhuan3.common.domain.LoginWrapperResponse;
import com.syvotec.wozhuan3.common.domain.OrderRequest;
import com.syvotec.wozhuan3.common.domain.PriceRequest;
import com.syvotec.wozhuan3.common.domain.PriceResponse;
import com.syvotec.wozhuan3.common.domain.Reg3Req;
import com.syvotec.wozhuan3.common.domain.RegAllRequest;
import com.syvotec.wozhuan3.common.domain.RegAllResponse;
import com.syvotec.wozhuan3.common.domain.RestoreRequest;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.UnRegRequest;
import com.syvotec.wozhuan3.common.domain.UnRegResponse;
import com.syvotec.wozhuan3.common.domain.UnregUserWrapperRequest;
import com.syvotec.wozhuan3.common.domain.UnregUserWrapperResponse;
import com.syvotec.wozhuan3.common.domain.User;
import com.syvotec.wozhuan3.common.domain.VipRequest;
import com.syvotec.wozhuan3.common.domain.VipResponse;
import com.syvotec.wozhuan3.common.domain.VipResponseWrapper;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import app.util.CryptoUtils2;

/**
 * The server stand-in. The host starts it with start(port) on a loopback port and points the app
 * at baseUrl() through the "woreply.server" system property; received() shows what reached it.
 */
public final class AppServer {

    /**
     * Keys of the app's protocol payloads (see the CryptoUtils2 callers).
     */
    static final String REG_KEY = "YOUR_REG_KEY";
    static final String REQUEST_KEY = "YOUR_REQUEST_KEY";
    static final String RESPONSE_KEY = "YOUR_RESPONSE_KEY";
    static final String BACKUP_KEY = "YOUR_BACKUP_KEY";
    static final String LOGIN_KEY = "login";
    static final String LOGIN_RESPONSE_KEY = "loginResponse";
    static final String UNREG_KEY = "";

    private static final String SERVICE = "/appwebssl/mc";
    private static final String REPLY = "/appwebssl/ar";
    private static final String PAY = "/appwebssl/pay";

    /**
     * One request that reached the server, with what the server made of it.
     */
    public static final class Received {
        public final long time;
        public final String method;
        public final String path;
        public final String body;
        public final int status;
        public final String summary;

        Received(long time, String method, String path, String body, int status, String summary) {
            this.time = time;
            this.method = method;
            this.path = path;
            this.body = body;
            this.status = status;
            this.summary = summary;
        }

        @Override
        public String toString() {
            return method + " " + path + " -> " + status + (summary.isEmpty() ? "" : ": " + summary);
        }
    }

    /**
     * A message the server relayed: channel is "wechat", "telegram", "push", "web" or "mail".
     */
    public static final class Relayed {
        public final long time;
        public final String channel;
        public final String deviceId;
        public final String target;
        public final String text;

        Relayed(String channel, String deviceId, String target, String text) {
            this.time = System.currentTimeMillis();
            this.channel = channel;
            this.deviceId = deviceId;
            this.target = target;
            this.text = text;
        }

        @Override
        public String toString() {
            return channel + " to " + target + ": " + text;
        }
    }

    private static final class Account {
        String userName;
        String password;
        String nickName;
        String phone;
        String deviceId;
    }

    private static final class Backup {
        String deviceId;
        String username;
        long date;
        String backupString;
    }

    private final Gson gson = new Gson();
    private final Object lock = new Object();
    private final List<Received> received = new ArrayList<>();
    private final List<Relayed> relayed = new ArrayList<>();
    private final List<Backup> backups = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, User> devices = new LinkedHashMap<>();
    private final Map<String, OrderRequest> orders = new LinkedHashMap<>();
    private final Map<String, String> prices = new LinkedHashMap<>();
    private final AtomicLong orderCounter = new AtomicLong();
    private volatile String smtpHost;
    private volatile int smtpPort;
    private HttpServer http;
    private ExecutorService executor;

    public AppServer() {
        prices.put("ar_test_cn", "0.01");
        prices.put("ar_732_cn", "68");
        prices.put("ar_732_cn_ent", "198");
        prices.put("ar_ever_cn", "128");
    }

    /**
     * Starts listening on the loopback address; port 0 takes a free port. Returns the bound port.
     */
    public synchronized int start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    /**
     * The address to put in the "woreply.server" property, such as "http://127.0.0.1:8081".
     */
    public synchronized String baseUrl() {
        if (http == null) {
            throw new IllegalStateException("not started");
        }
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /**
     * Where cloud mail is delivered by SMTP (the host's mail server); without it cloud mail is
     * only recorded.
     */
    public void setSmtpRelay(String host, int port) {
        this.smtpHost = host;
        this.smtpPort = port;
    }

    public List<Received> received() {
        synchronized (lock) {
            return new ArrayList<>(received);
        }
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * The answer to one request: status, content type and body.
     */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String summary;

        Answer(int status, String type, byte[] body, String summary) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.summary = summary;
        }
    }

    private Answer text(String text, String summary) {
        return new Answer(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), summary);
    }

    private Answer json(Object value, String summary) {
        return new Answer(200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8), summary);
    }

    private Answer notFound(String summary) {
        return new Answer(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), summary);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = readBody(exchange.getRequestBody());
        Answer answer;
        try {
            answer = dispatch(method, path, parseQuery(query), body);
        } catch (Exception e) {
            answer = new Answer(400, "text/plain; charset=utf-8",
                    ("failed: " + e).getBytes(StandardCharsets.UTF_8), "bad request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer.body);
        }
        Received r = new Received(System.currentTimeMillis(), method,
                path + (query == null ? "" : "?" + query), body, answer.status, answer.summary);
        synchronized (lock) {
            received.add(r);
        }
    }

    private Answer dispatch(String method, String path, Map<String, String> query, String body) {
        switch (path) {
            case SERVICE + "/regAutoReply":
                return register(body);
            case SERVICE + "/regall":
                return registerAccount(body);
            case SERVICE + "/login":
                return login(body);
            case SERVICE + "/regweb":
                return registerWebAccount(body);
            case SERVICE + "/unRegReplyUser":
                return unregisterUser(body);
            case SERVICE + "/feedback":
            case SERVICE + "/feedbackAr":
                return printFeedback(body);
            case SERVICE + "/backup3":
                return backup(body);
            case SERVICE + "/restore3":
                return restore(body);
            case SERVICE + "/versionEn":
                return versionCheck(query);
            case SERVICE + "/emailSave":
                return cloudMail(body);
            case SERVICE + "/fwdweb":
                return relayWeb(body);
            case SERVICE + "/sendWx":
                return relayWeChat(body);
            case SERVICE + "/sendNet":
                return relayPush(body);
            case SERVICE + "/sendTelebot":
                return relayTelegram(body);
            case SERVICE + "/checkLicense":
                return checkLicense(body);
            case SERVICE + "/regAutoReplyVipP2":
            case REPLY + "/regAutoReplyVipP2":
            case REPLY + "/regAutoReplyVipP2Ent":
                return activate(body);
            case SERVICE + "/unregVipAutoReply":
                return text("failed: no licence for this device", "VIP cancel refused: no licence issued");
            case PAY + "/queryPrice":
                return queryPrice(body);
            case PAY + "/arOrderInfo":
                return alipayOrder(body);
            case PAY + "/wxOrderInfo":
                return wechatOrder(body);
            case PAY + "/queryOrder":
                return queryOrder(body);
            case PAY + "/sendCodes":
                return sendCodes(body);
            default:
                return notFound("unknown path");
        }
    }

    // ------------------------------------------------------------------ registration and accounts

    private Answer register(String body) {
        Reg3Req req = gson.fromJson(body, Reg3Req.class);
        User user = gson.fromJson(CryptoUtils2.crypt(req.getReqJson(), REG_KEY), User.class);
        Map<String, String> props = new HashMap<>();
        RegResponse resp = new RegResponse();
        resp.setDeviceId(user.getDeviceId());
        synchronized (lock) {
            devices.put(user.getDeviceId(), user);
            Account account = accountOfDevice(user.getDeviceId());
            if (account != null && account.nickName != null && account.phone != null) {
                props.put("lastRegInfo", account.nickName + "#$#$" + account.phone);
            }
            props.put("monFwdCount", String.valueOf(relayedThisMonth(user.getDeviceId())));
        }
        resp.setOtherProps(props);
        String disabled = System.getProperty("woreply.server.disabledVersions", "");
        resp.setDisabled(Arrays.asList(disabled.trim().split(" *, *")).contains(user.getVersion()));
        resp.setPopupMessage(System.getProperty("woreply.server.popupMessage"));
        return json(resp, "device " + user.getDeviceId() + " registered (" + user.getBrand() + " " + user.getModel()
                + ", version " + user.getVersion() + ")" + (resp.isDisabled() ? ", version disabled" : "")
                + (isBlank(resp.getPopupMessage()) ? "" : ", popup sent"));
    }

    private Account accountOfDevice(String deviceId) {
        Account found = null;
        for (Account a : accounts.values()) {
            if (deviceId != null && deviceId.equals(a.deviceId)) {
                found = a;
            }
        }
        return found;
    }

    private int relayedThisMonth(String deviceId) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        int count = 0;
        for (Relayed r : relayed) {
            if (r.time >= start.getTimeInMillis() && deviceId != null && deviceId.equals(r.deviceId)) {
                count++;
            }
        }
        return count;
    }

    private Answer registerAccount(String body) {
        RegAllRequest req = gson.fromJson(body, RegAllRequest.class);
        RegAllResponse resp = new RegAllResponse();
        if (isBlank(req.getUserName()) || isBlank(req.getUserPasswd()) || req.getUserPasswd().length() < 6) {
            resp.setCode(4);
            resp.setMessage("user name and a password of 6 or more characters are needed");
            return json(resp, "account refused: invalid parameters");
        }
        synchronized (lock) {
            Account existing = accounts.get(req.getUserName());
            if (existing != null && !existing.password.equals(req.getUserPasswd())) {
                resp.setCode(1);
                resp.setMessage("user name taken");
                return json(resp, "account " + req.getUserName() + " refused: name taken");
            }
            Account account = existing != null ? existing : new Account();
            account.userName = req.getUserName();
            account.password = req.getUserPasswd();
            account.nickName = req.getNickName();
            account.phone = req.getPhoneNumber();
            account.deviceId = req.getDeviceId();
            accounts.put(account.userName, account);
        }
        resp.setSuccessful(true);
        return json(resp, "account " + req.getUserName() + " registered");
    }

    private Answer registerWebAccount(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        String deviceId = string(o, "a");
        String userName = string(o, "b");
        String password = string(o, "c");
        if (isBlank(userName) || isBlank(password)) {
            return text("failed: user name and password needed", "web account refused: invalid parameters");
        }
        synchronized (lock) {
            Account existing = accounts.get(userName);
            if (existing != null && !existing.password.equals(password)) {
                return text("failed: user name taken", "web account " + userName + " refused: name taken");
            }
            Account account = existing != null ? existing : new Account();
            account.userName = userName;
            account.password = password;
            account.deviceId = deviceId;
            accounts.put(userName, account);
        }
        return text("ok", "web account " + userName + " registered");
    }

    private Answer login(String body) {
        LoginWrapperRequest wrapper = gson.fromJson(body, LoginWrapperRequest.class);
        LoginRequest req = gson.fromJson(CryptoUtils2.crypt(wrapper.getLoginRequest(), LOGIN_KEY), LoginRequest.class);
        LoginResponse resp = new LoginResponse();
        String summary;
        synchronized (lock) {
            Account account = accounts.get(req.getUserName());
            if (account == null) {
                resp.setCode(1);
                summary = "sign-in of " + req.getUserName() + " refused: unknown user";
            } else if (!account.password.equals(req.getUserPasswd())) {
                resp.setCode(2);
                summary = "sign-in of " + req.getUserName() + " refused: wrong password";
            } else {
                resp.setSuccessful(true);
                resp.setNickName(account.nickName);
                resp.setMobileNumber(account.phone);
                resp.setHasBackup(latestBackup(req.getDeviceId(), req.getUserName()) != null);
                summary = "user " + req.getUserName() + " signed in";
            }
        }
        LoginWrapperResponse out = new LoginWrapperResponse();
        out.setLoginResponse(CryptoUtils2.crypt(gson.toJson(resp), LOGIN_RESPONSE_KEY));
        return json(out, summary);
    }

    private Answer unregisterUser(String body) {
        UnregUserWrapperRequest wrapper = gson.fromJson(body, UnregUserWrapperRequest.class);
        String plain = CryptoUtils2.crypt(new String(Base64.getMimeDecoder().decode(wrapper.getRequest()),
                StandardCharsets.UTF_8), UNREG_KEY);
        UnRegRequest req = gson.fromJson(plain, UnRegRequest.class);
        UnRegResponse resp = new UnRegResponse();
        String summary;
        synchronized (lock) {
            String deviceId = req.getDeviceId();
            boolean known = devices.remove(deviceId) != null;
            for (java.util.Iterator<Backup> it = backups.iterator(); it.hasNext(); ) {
                if (deviceId != null && deviceId.equals(it.next().deviceId)) {
                    it.remove();
                    known = true;
                }
            }
            for (java.util.Iterator<Account> it = accounts.values().iterator(); it.hasNext(); ) {
                if (deviceId != null && deviceId.equals(it.next().deviceId)) {
                    it.remove();
                    known = true;
                }
            }
            if (known) {
                resp.setSuccessful(true);
                summary = "data of device " + deviceId + " deleted";
            } else {
                resp.setCode(2);
                summary = "delete refused: device " + deviceId + " not registered";
            }
        }
        UnregUserWrapperResponse out = new UnregUserWrapperResponse();
        out.setResponse(CryptoUtils2.crypt(gson.toJson(resp), UNREG_KEY));
        return json(out, summary);
    }

    private Answer printFeedback(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("deviceId", string(o, "deviceId"));
        entry.put("userName", string(o, "userName"));
        entry.put("mobileNumber", string(o, "mobileNumber"));
        entry.put("feedback", string(o, "feedback"));
        String text = entry.get("feedback") == null ? "" : entry.get("feedback");
        print("feedback from " + entry.get("deviceId") + ": " + shorten(text, 200));
        return text("ok", "feedback received (" + text.length() + " characters)");
    }

    // ------------------------------------------------------------------ backup and restore

    private Answer backup(String body) {
        BackupRequest req = gson.fromJson(body, BackupRequest.class);
        if (isBlank(req.getBackupString())) {
            return text("failed: empty backup", "backup refused: empty");
        }
        // the backup must be readable, or a later restore could not give it back
        settingsOf(req.getBackupString());
        Backup b = new Backup();
        b.deviceId = req.getDeviceId();
        b.username = req.getUsername();
        b.date = req.getBackupDate();
        b.backupString = req.getBackupString();
        synchronized (lock) {
            backups.add(b);
        }
        return text("ok", "backup of device " + b.deviceId + (isBlank(b.username) ? "" : " (" + b.username + ")")
                + " stored");
    }

    private Answer restore(String body) {
        RestoreRequest req = gson.fromJson(body, RestoreRequest.class);
        Backup b;
        synchronized (lock) {
            b = latestBackup(req.getDeviceId(), req.getUsername());
        }
        if (b == null) {
            // an empty answer: the app then restores nothing
            return new Answer(200, "text/plain; charset=utf-8", new byte[0], "restore: no backup for device "
                    + req.getDeviceId());
        }
        return text(settingsOf(b.backupString), "backup of " + TimeFormat.format(b.date) + " restored to device "
                + req.getDeviceId());
    }

    /**
     * The latest backup of the web user, or else of the device.
     */
    private Backup latestBackup(String deviceId, String username) {
        Backup best = null;
        for (Backup b : backups) {
            boolean mine = !isBlank(username) ? username.equals(b.username) : deviceId != null && deviceId.equals(b.deviceId);
            if (mine && (best == null || b.date >= best.date)) {
                best = b;
            }
        }
        return best;
    }

    /**
     * The settings JSON inside a backup string (Base64 of the encrypted JSON).
     */
    private String settingsOf(String backupString) {
        String encrypted = new String(Base64.getMimeDecoder().decode(backupString), StandardCharsets.UTF_8);
        String settings = CryptoUtils2.crypt(encrypted, BACKUP_KEY);
        JsonParser.parseString(settings).getAsJsonObject();
        return settings;
    }

    // ------------------------------------------------------------------ version check

    /**
     * Offers the version that the "woreply.server.version" setting publishes; without it, the
     * build's own version, as the latest one.
     */
    private Answer versionCheck(Map<String, String> query) {
        String version = System.getProperty("woreply.server.version");
        if (isBlank(version)) {
            version = App.getVersionName(ActivityThread.currentApplication());
        }
        VersionInfo info = new VersionInfo();
        info.setVersion(version.trim());
        info.setDesc("");
        return json(info, "version check from " + query.get("deviceId") + ": version " + info.getVersion());
    }

    // ------------------------------------------------------------------ relays

    private Answer cloudMail(String body) {
        SendMailRequest req = gson.fromJson(body, SendMailRequest.class);
        if (isBlank(req.getTo())) {
            return text("failed: no recipient", "cloud mail refused: no recipient");
        }
        String host = smtpHost;
        if (host != null) {
            try {
                for (String to : req.getTo().trim().split(" +")) {
                    deliverMail(host, smtpPort, to, req.getSubject(), req.getBody());
                }
            } catch (Exception e) {
                return text("failed: " + e.getMessage(), "cloud mail to " + req.getTo() + " not delivered: " + e.getMessage());
            }
        }
        record(new Relayed("mail", req.getDeviceId(), req.getTo(), req.getSubject()));
        return text("ok", "cloud mail to " + req.getTo() + (host != null ? " delivered" : " recorded"));
    }

    private static void deliverMail(String host, int port, String to, String subject, String body) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        Session session = Session.getInstance(props);
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress("cloudmail@localhost"));
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        msg.setSubject(subject == null ? "" : subject, "UTF-8");
        msg.setText(body == null ? "" : body, "UTF-8", "html");
        Transport.send(msg);
    }

    private Answer relayWeb(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        JsonObject props = o.has("otherProps") && o.get("otherProps").isJsonObject() ? o.getAsJsonObject("otherProps") : new JsonObject();
        String user = string(props, "webUserName");
        synchronized (lock) {
            if (user == null || !accounts.containsKey(user)) {
                return json(failure(2, "no such web account"), "web forward refused: no web account " + user);
            }
        }
        record(new Relayed("web", string(o, "deviceId"), user, string(o, "body")));
        return json(success(), "web forward to " + user);
    }

    private Answer relayWeChat(String body) {
        SendWxRequest req = gson.fromJson(body, SendWxRequest.class);
        if (isBlank(req.getWxNumber())) {
            return json(failure(4, "no WeChat target"), "WeChat relay refused: no target");
        }
        record(new Relayed("wechat", req.getDeviceId(), req.getWxNumber(), req.getBody()));
        return json(success(), "WeChat relay to " + req.getWxNumber());
    }

    private Answer relayPush(String body) {
        SendNetRequest req = gson.fromJson(body, SendNetRequest.class);
        if (isBlank(req.getTargetNumber())) {
            return json(failure(4, "no push target"), "push relay refused: no target");
        }
        record(new Relayed("push", req.getDeviceId(), req.getTargetNumber(), req.getBody()));
        return json(success(), "push relay to " + req.getTargetNumber());
    }

    private Answer relayTelegram(String body) {
        WzBotTasks task = gson.fromJson(body, WzBotTasks.class);
        if (isBlank(task.getTargetUsernames())) {
            return json(failure(4, "no Telegram user"), "Telegram relay refused: no user");
        }
        for (String user : task.getTargetUsernames().trim().split(" +")) {
            record(new Relayed("telegram", task.getDeviceId(), user, task.getMessageContent()));
        }
        return json(success(), "Telegram relay to " + task.getTargetUsernames());
    }

    private void record(Relayed r) {
        synchronized (lock) {
            relayed.add(r);
        }
        print("relayed " + r.channel + " to " + r.target + ": " + shorten(r.text, 200));
    }

    private IFaceResponse success() {
        IFaceResponse r = new IFaceResponse();
        r.setSuccess(true);
        r.setMessage("ok");
        return r;
    }

    private IFaceResponse failure(int code, String message) {
        IFaceResponse r = new IFaceResponse();
        r.setCode(code);
        r.setMessage(message);
        return r;
    }

    // ------------------------------------------------------------------ licence and VIP

    private Answer checkLicense(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        return json(failure(1, "licence not valid"), "licence of device " + string(o, "deviceId") + " refused");
    }

    private Answer activate(String body) {
        VipRequest req = gson.fromJson(body, VipRequest.class);
        String code = req.getVp() == null ? "" : new String(Base64.getMimeDecoder().decode(req.getVp()), StandardCharsets.UTF_8);
        VipResponse resp = new VipResponse();
        resp.setVipResult("failed");
        VipResponseWrapper out = new VipResponseWrapper();
        out.setVipResponseEncrypted(CryptoUtils2.crypt(gson.toJson(resp), RESPONSE_KEY));
        return json(out, "activation of code " + code + " for device " + req.getDeviceId() + " refused");
    }

    private Answer queryPrice(String body) {
        PriceRequest req = gson.fromJson(body, PriceRequest.class);
        PriceResponse resp = new PriceResponse();
        synchronized (lock) {
            resp.setPriceMap(new LinkedHashMap<>(prices));
        }
        resp.setOrderNo("AR" + System.currentTimeMillis() + "-" + orderCounter.incrementAndGet());
        return json(resp, "prices of " + req.getSubjectType() + " (" + req.getBuildType() + "), order " + resp.getOrderNo());
    }

    private OrderRequest storeOrder(String body) {
        OrderRequest order = gson.fromJson(body, OrderRequest.class);
        if (isBlank(order.getOrderNo())) {
            throw new IllegalArgumentException("order without number");
        }
        String price;
        synchronized (lock) {
            price = prices.get(order.getSubjectCode());
        }
        if (price == null) {
            throw new IllegalArgumentException("unknown product " + order.getSubjectCode());
        }
        order.setOrderAmount(new java.math.BigDecimal(price).multiply(new java.math.BigDecimal(order.getOrderCount())).toPlainString());
        order.setIpnResult(0);
        synchronized (lock) {
            orders.put(order.getOrderNo(), order);
        }
        return order;
    }

    private Answer alipayOrder(String body) {
        OrderRequest order = storeOrder(body);
        String info = "out_trade_no=" + order.getOrderNo() + "&total_amount=" + order.getOrderAmount()
                + "&subject=" + order.getSubjectCode() + "&quantity=" + order.getOrderCount();
        return text(info, "Alipay order " + order.getOrderNo() + " (" + order.getOrderAmount() + ") made, unpaid");
    }

    private Answer wechatOrder(String body) {
        OrderRequest order = storeOrder(body);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("result", "true");
        params.put("prepayid", "wx" + order.getOrderNo());
        params.put("noncestr", Long.toHexString(System.nanoTime()));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", common.DigestHelper.getInstance().md5(params.get("prepayid") + params.get("noncestr")
                + params.get("timestamp")).toUpperCase());
        return json(params, "WeChat order " + order.getOrderNo() + " (" + order.getOrderAmount() + ") made, unpaid");
    }

    private Answer queryOrder(String body) {
        OrderRequest asked = gson.fromJson(body, OrderRequest.class);
        OrderRequest order;
        synchronized (lock) {
            order = asked.getOrderNo() == null ? null : orders.get(asked.getOrderNo());
        }
        if (order == null) {
            return text("failed: no such order", "order query: " + asked.getOrderNo() + " unknown");
        }
        return json(order, "order query: " + order.getOrderNo() + " unpaid");
    }

    private Answer sendCodes(String body) {
        OrderRequest asked = gson.fromJson(body, OrderRequest.class);
        return text("failed: order not paid", "codes of order " + asked.getOrderNo() + " not sent: unpaid");
    }

    // ------------------------------------------------------------------ helpers

    private static void print(String line) {
        System.out.println("[server] " + line);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String shorten(String s, int max) {
        if (s == null) {
            return "";
        }
        s = s.replace('\n', ' ');
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }

    private static final class TimeFormat {
        static String format(long millis) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
        }
    }
}
