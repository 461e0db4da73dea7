/*
 * Registers the device with a server and applies the server's reply to local settings.
 * registerWithCallback stores the context, mode and callback on the singleton. doRegister then
 * checks privacy consent and the network and starts RegisterAutoReplyTask. It passes this object
 * as the text supplier, whose get2 serializes buildUser to JSON, and as the receiver unless a
 * callback was given. A reply arriving in onText records today's registration in the key-value
 * store, is parsed as RegResponse and goes to handleResponse, whose helpers read the shared
 * context field. Automatic mode skips the request when today is already marked or an attempt
 * started less than a minute ago, as tracked in the static lastRegisterTime.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.R;
import com.syvotec.woreply.ServerUrls;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.Event;
import com.syvotec.woreply.domain.RegResponse;
import com.syvotec.wozhuan3.common.domain.DefaultLicense;
import com.syvotec.wozhuan3.common.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class RegisterManager implements ErrorTextCallback, TextSupplier {
    private static RegisterManager instance = null;
    /**
     * Static, so the one-minute throttle spans every registration attempt in the process.
     * doRegister sets it just before the request goes out, so an attempt that later fails still
     * counts.
     */
    private static long lastRegisterTime;
    /**
     * Set by registerWithCallback and, if still null, by handleResponse. get2, markRegisteredToday
     * and the private helpers read it, so one of those entry points must run before them.
     */
    private Context context;
    private boolean autoMode;
    private static Gson gson = new Gson();
    /**
     * Created lazily by buildUser on its first call and then shared by every later call.
     */
    private static ReplyRuleStore ruleDao = null;

    /**
     * Lazily creates the single instance on the first call. Its fields stay at their defaults
     * until registerWithCallback runs.
     */
    public static RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    private RegisterManager() {
    }

    public static String getMobile(Context context) {
        return KeyValueStore.getInstance(context).getValue("user.mobile");
    }

    public static String getNickname(Context context) {
        return KeyValueStore.getInstance(context).getValue("user.nickname");
    }

    /**
     * Gathers the extra properties sent inside the User: this month's auto-reply count and the
     * stored license hash, which is an empty string when none is stored. It also adds the license
     * key info, Base64-encoded, the web user name only when it is not blank, and fixed client
     * markers.
     */
    private static Properties buildOtherProps(Context context) {
        Properties props = new Properties();
        props.setProperty("monthAutoReplyCount", StatUtils.getAutoReplyCountThisMonth(context) + "");
        AppLog.logRemoteIfEnabled(context, "monthAutoReplyCount:" + props.get("monthAutoReplyCount"));

        String hash = KeyValueStore.getInstance(context).getValue("LC_HASH");
        if (hash==null) {
            hash = "";
        }
        props.setProperty("lc_json_hash", hash);

        String lcKeyInfo =  DefaultLicense.getLcKeyInfo(LicenseManager.loadLicense(context));
        lcKeyInfo = Base64Utils.base64Encode(lcKeyInfo);
        props.setProperty("lc_key_info", lcKeyInfo);

        String webUserName = WebForwardUtils.getWebUserName(context);
        if (StringUtils.isNotBlank(webUserName)) {
            props.setProperty("webUserName", webUserName);
        }
        props.setProperty("clientType", "netty2");
        props.setProperty("isCN", "true");
        props.setProperty("appType", "ar");
        props.setProperty("proEn", String.valueOf(AppStateUtils.isProEnPrefixChannel(context)));

        return props;
    }

    /**
     * Returns {mobile, nickname}, leaving a slot null when that value is not stored. It returns
     * null only if reading the store throws. hasUserInfo relies on this two-slot layout.
     */
    public static String[] getUserInfo(Context context) {
        try {
            String nickname = KeyValueStore.getInstance(context).getValue("user.nickname");
            String mobile = KeyValueStore.getInstance(context).getValue("user.mobile");
            String[] ret = new String[2];
            if (mobile != null) {
                ret[0] = mobile;
            }
            if (nickname != null) {
                ret[1] = nickname;
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Builds the registration payload from device build fields, the app channel, the device id,
     * this month's reply count, the rule count and the current time. That time is used for both
     * creation and last login.
     */
    public static User buildUser(Context context) {
        if (ruleDao == null) {
            ruleDao = new ReplyRuleStore();
        }
        User user = new User();
        user.setOsVersion(System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")");
        user.setOsApiLevel(android.os.Build.VERSION.SDK);
        user.setDevice(android.os.Build.DEVICE);
        user.setBrand(Build.BRAND);
        user.setHardware(Build.HARDWARE);
        user.setManu(Build.MANUFACTURER);
        user.setModel(Build.MODEL);
        user.setProduct(AppStateUtils.getAppChannel(context));
        user.setDeviceId(App.getDeviceId(context));
        user.setFwdCount(StatUtils.getAutoReplyCountThisMonth(context));
        // Reads the rule count through the shared ruleDao created just above.
        user.setRuleCount(ruleDao.count(context));
        user.setCreateTime(System.currentTimeMillis());
        user.setLastLoginTime(System.currentTimeMillis());
        user.setVersion(App.getVersionName(context));
        user.setOtherProps(buildOtherProps(context));
        // A failure while reading the stored user fields is logged, and the payload is still
        // returned without them.
        try {
            String nickname = KeyValueStore.getInstance(context).getValue("user.nickname");
            String mobile = KeyValueStore.getInstance(context).getValue("user.mobile");
            if (mobile != null) {
                user.setMobileNumber(mobile);
            }
            if (nickname != null) {
                user.setUserName(nickname);
            }
        } catch (Exception e) {
            AppLog.logException("", e);
        }
        // Runs after the stored nickname was applied, so the user name in the payload is always
        // cn.
        user.setUserName("cn");
        return user;
    }

    /**
     * True when a mobile number is stored and, if requireNickname is set, a nickname too. A null
     * result from getUserInfo gives false.
     */
    public static boolean hasUserInfo(Context context,boolean requireNickname) {
        String[] info = getUserInfo(context);
        if (info != null && info.length == 2) {
            if (info[0] == null) {
                return false;
            }
            if (requireNickname) {
                if (info[1] == null) {
                    return false;
                }
            } else {
                if (info[0] == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String get2() {
        // Depends on the context field, so registerWithCallback or handleResponse must have set it
        // before text is requested.
        return gson.toJson(buildUser(context));
    }

    private boolean isRegisteredRecently(Context context) {
        // Example: with lastRegisterTime 30 s ago, the difference 30000 is below 60000, so this
        // returns true and auto mode skips the request.
        if (System.currentTimeMillis() - lastRegisterTime < 60 * 1000) {
            return true;
        }
        return false;
    }

    private void doRegister(Context context) {
        // Nothing is sent before the user agrees to the privacy terms. lastRegisterTime stays
        // unchanged, so a later call can try again at once.
        if (!AppStateUtils.isPrivacyAgreed(context)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLog.logDebug("warning ,reg auto reply failed,no network to register.");
            return;
        }
        lastRegisterTime = System.currentTimeMillis();
        String url = ServerUrls.smsWebServiceUrl(context) + "/regAutoReply";
        AppLog.logDebug("registering to server: with deviceId:" + App.getDeviceId(context));
        try {
            // Passes the caller's callback as receiver when one was given, otherwise this object.
            // This object is always passed as the text supplier. Any error while starting the task
            // is swallowed.
            new RegisterAutoReplyTask(context, callback == null ? this : callback, this).execute(url);
        } catch (Throwable t) {

        }
    }

    /**
     * Assigned on every registerWithCallback call, null included, so a callback from an earlier
     * call is never reused.
     */
    private ErrorTextCallback callback;

    @Override
    public void onError(Exception e) {
        AppLog.logException("register error", e);
    }

    @Override
    public void onText(String s) {
        // Marked before parsing, so a reply that is not valid JSON still counts as today's
        // registration.
        markRegisteredToday();
        RegResponse regResp = parseResponse(s);
        if (regResp != null) {
            handleResponse(context, regResp);
        }
    }

    private void markRegisteredToday() {
        String day = TimeUtils.todayString();
        Map<String, Boolean> dateStateMap = null;
        String json = KeyValueStore.getInstance(context).getValue("REGISTER_STATE");
        dateStateMap = JsonUtils.parseStringBooleanMap(json);
        // A stored map lacking today's key is replaced by an empty one, so entries from earlier
        // days are dropped once the date changes. The 100-key check clears any map that has grown
        // beyond that.
        if (dateStateMap == null || dateStateMap.get(day) == null) {
            dateStateMap = new HashMap<String, Boolean>();
        }
        if (dateStateMap.keySet().size() > 100) {
            dateStateMap.clear();
        }
        dateStateMap.put(day, true);
        KeyValueStore.getInstance(context).putValue("REGISTER_STATE", JsonUtils.toJsonStringBooleanMap(dateStateMap));
        // REGISTER_LAST_TIME holds the time the reply arrived, in epoch milliseconds, as a string.
        KeyValueStore.getInstance(context).putValue("REGISTER_LAST_TIME", String.valueOf(System.currentTimeMillis()));
    }

    public boolean isRegisteredToday(Context context) {
        String day = TimeUtils.todayString();
        Map<String, Boolean> dateStateMap = null;
        String json = KeyValueStore.getInstance(context).getValue("REGISTER_STATE");
        dateStateMap = JsonUtils.parseStringBooleanMap(json);
        // True only when today's yyyyMMdd key is stored with true. A missing or unparsable map
        // gives false.
        if (dateStateMap == null || dateStateMap.get(day) == null) {
            return false;
        }
        return dateStateMap.get(day);
    }

    public RegResponse parseResponse(String s) {
        RegResponse regResp = null;
        try {
            // Any parse failure yields null, which onText and handleResponse treat as no reply.
            regResp = gson.fromJson(s, RegResponse.class);
        } catch (Throwable t) {
        }
        return regResp;
    }

    public void handleResponse(Context context, RegResponse regResp) {
        if (regResp == null) {
            return;
        }
        // Keeps a context that is already set. The helper methods below use the field, while the
        // notification and most store writes here use the argument.
        if (this.context == null && context != null) {
            this.context = context;
        }
        // A failure to start the backup is ignored, so the remaining reply fields are still
        // applied.
        if (regResp.isBackup()) {
            try {
                BackupHelper.startBackup(context);
            } catch (Throwable t) {
            }
        }
        String popupMessage = regResp.getPopupMessage();
        if (popupMessage != null && popupMessage.length() > 0) {
            NotificationHelper.showNewMessageNotification(context, context.getString(R.string.a253), popupMessage);
            try {
                KeyValueStore.getInstance(this.context).putValue("POPUP_MESSAGE", popupMessage);
            } catch (Throwable t) {
            }
        }
        boolean allowUploadDebugInfo = regResp.isUploadDebugInfo();
        if (allowUploadDebugInfo) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                int count = AppLog.getLogCount();
                if (count > 0) {
                    List<String> entries = AppLog.getLogEntries();
                    if (entries != null) {
                        String jsonString = JsonUtils.toJsonStringList(entries);
                        Event event = new Event();
                        event.setEventType(4);
                        event.setDeviceId(App.getDeviceId(context));
                        event.setEventName("debug");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("debug", jsonString);
                        event.setEventProps(map);
                        TodoEventStore.addTodoEvent(context, event);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            TodoEventStore.init(context);
                        }
                    }
                }

            }
        }

        boolean disabled = regResp.isDisabled();
        if (disabled) {
            // disable current version
            try {
                disableVersion();
            } catch (Throwable t) {
            }
        }

        // Each otherProps value is cast to String. The keys are read independently, so a missing
        // key only skips its own step.
        if (regResp.getOtherProps() != null) {
            String onlineRuleNumbers = (String) regResp.getOtherProps().get("onlineRuleNumbers");
            if (onlineRuleNumbers != null) {
                // apply onlineRuleNumbers
                List<String> numbers = JsonUtils.parseStringList(onlineRuleNumbers);
                // An empty or unparsable list leaves the previous online map untouched. A
                // non-empty list replaces it, with each number mapped to true.
                if (numbers != null && numbers.size() > 0) {
                    KeyValueStore.getInstance(context).clearValue("FWD_BY_NET_ONLINE_MAP");
                    for (String num : numbers) {
                        KeyValueStore.getInstance(context).putInMap("FWD_BY_NET_ONLINE_MAP", num, "true");
                    }
                }
            }

            String rank = (String) regResp.getOtherProps().get("rank");
            if (rank != null && rank.trim().length() > 0) {
                // apply rank
                KeyValueStore.getInstance(context).putValue("FWD_RANK", rank);
            }

            String lc_json_update = (String) regResp.getOtherProps().get("lc_json_update");
            // Only the exact string true triggers the license save, with the value of lc_json as
            // its content.
            if (lc_json_update != null && lc_json_update.equals("true")) {
                updateLicense((String) regResp.getOtherProps().get("lc_json"));
            }

            String wxExtraInfo = (String) regResp.getOtherProps().get("wxExtraInfo");
            if (StringUtils.isNotBlank(wxExtraInfo)) {
                applyWxExtraInfo(wxExtraInfo);
            }

            String monFwdCount = (String) regResp.getOtherProps().get("monFwdCount");
            if (null != monFwdCount) {
                applyMonthFwdCount(monFwdCount);
            }

            String fwdByNetRemainCount = (String) regResp.getOtherProps().get("fwdByNetRemainCount");
            if (null != fwdByNetRemainCount) {
                handleFwdByNetRemain(fwdByNetRemainCount);
            }

            String fwdByNetTotalCount = (String) regResp.getOtherProps().get("fwdByNetTotalCount");
            if (null != fwdByNetRemainCount) {
                handleFwdByNetTotal(fwdByNetTotalCount);
            }


            String lastRegInfo = (String) regResp.getOtherProps().get("lastRegInfo");
            if (lastRegInfo != null) {
                saveUserInfoFromRegInfo(lastRegInfo);
            }

            // Only whole numbers up to 365 are passed on. Non-numeric text is dropped through the
            // caught exception.
            String lcRemainDays = (String) regResp.getOtherProps().get("LCRemainDays");
            if (StringUtils.isNotBlank(lcRemainDays)) {
                try {
                    int days = Integer.parseInt(lcRemainDays);
                    if (days <= 365) {
                        saveLcRemainDays(days);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void saveUserInfoFromRegInfo(String s) {
        if (s == null) {
            return;
        }
        String nickname = KeyValueStore.getInstance(context).getValue("user.nickname");
        String mobile = KeyValueStore.getInstance(context).getValue("user.mobile");
        // Fills the user fields only when neither is stored yet, so values already on the device
        // are never overwritten by the server.
        if (nickname == null && mobile == null) {
            // format: nickname#$#$mobile
            String[] split = s.split(Pattern.quote("#$#$"));
            if (split != null && split.length == 2) {
                KeyValueStore.getInstance(context).putValue("user.nickname", split[0]);
                KeyValueStore.getInstance(context).putValue("user.mobile", split[1]);
            }
        }
    }

    private void disableVersion() {
        // Kept by version name, so that a newer version runs again.
        KeyValueStore.getInstance(context).putValue("DB_DISABLED_VERSION", App.getVersionName(context));
        LicenseManager.showInvalidDialog(context);
        AppLog.logRemoteIfEnabled(context, "version disabled.");
    }

    private void updateLicense(String jsonStr) {
        LicenseManager.saveLicense(context, jsonStr);
    }

    private void saveLcRemainDays(int remain) {
        String ss = KeyValueStore.getInstance(context).getValue("DB_LC_REMAIN_DAYS");
        try {
            // Keeps the smallest count: with 30 stored, a new 20 is saved and a new 40 leaves 30.
            // A stored value that is not a number makes parseInt throw, and nothing is saved.
            if (ss == null || Integer.parseInt(ss) >= remain) {
                KeyValueStore.getInstance(context).putValue("DB_LC_REMAIN_DAYS", String.valueOf(remain));
            }
        } catch (Exception e) {
        }
    }

    private void handleFwdByNetRemain(String fwdByNetRemainCount) {
    }


    private void handleFwdByNetTotal(String fwdByNetTotalCount) {
    }

    private void applyMonthFwdCount(String monthFwdCountStr) {
        int localCount = StatUtils.getFwdCountThisMonth(context);

        try {
            int serverCount = Integer.parseInt(monthFwdCountStr);
            // The server count is adopted only when the local month count is zero and the server's
            // is larger. For example, local 0 and server 12 saves 12, while local 3 stays 3.
            // Non-numeric server text is ignored.
            if (localCount == 0 && localCount < serverCount) {
                StatUtils.saveFwdCountThisMonth(context, localCount + serverCount);
            }
        } catch (Exception e) {
        }
    }

    private void applyWxExtraInfo(String s) {
        // The expected form is count-wx-days. For example, 5-wx-30 stores count 5 and days 30, and
        // 5-wx--2 stores days 0. Text without the separator deletes both keys.
        if (s.indexOf("-wx-") == -1) {
            KeyValueStore.getInstance(context).deleteValue("DB_WX_EXTRA_COUNT");
            KeyValueStore.getInstance(context).deleteValue("DB_WX_EXTRA_RDAYS");
            return;
        }
        try {
            // A missing days part, as in 5-wx-, makes ss[1] throw before any write, so nothing is
            // changed.
            String[] ss = s.split("-wx-");
            int extraDays = Integer.parseInt(ss[1]);

            KeyValueStore.getInstance(context).putValue("DB_WX_EXTRA_COUNT", ss[0]);
            if (extraDays >= 0) {
                KeyValueStore.getInstance(context).putValue("DB_WX_EXTRA_RDAYS", ss[1]);
            } else {
                KeyValueStore.getInstance(context).putValue("DB_WX_EXTRA_RDAYS", "0");
            }
            AppLog.logDebug("update local wxExtra ok:" + extraDays + ",count=" + ss[0]);
        } catch (Exception e) {
        }
    }

    /**
     * Runs with no caller callback, so this object receives the reply itself.
     */
    public void register(Context context, boolean auto) {
        registerWithCallback(context, auto, null);
    }

    /**
     * The fields are assigned before any check, so even a skipped auto registration replaces the
     * stored context and callback.
     */
    public void registerWithCallback(Context context, boolean auto, ErrorTextCallback callback) {
        this.context = context;
        this.autoMode = auto;
        this.callback = callback;
        // Auto mode needs both checks to pass: not yet registered today and no attempt in the last
        // minute. Manual mode always goes to doRegister, which still applies the privacy and
        // network checks.
        if (autoMode) {
            if (!isRegisteredToday(context)) {
                if (!isRegisteredRecently(context)) {
                    doRegister(context);
                }
            }
        } else {
            doRegister(context);
        }
    }

}
