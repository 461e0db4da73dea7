package com.syvotec.woreply;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.service.IncomingMessageReceiver;
import com.syvotec.woreply.domain.IAppExitListener;
import com.syvotec.woreply.domain.SimcardInfo;
import com.syvotec.woreply.intake.IntakeRecovery;
import com.syvotec.woreply.utils.AppLog;
import com.syvotec.woreply.utils.AppStateUtils;
import com.syvotec.woreply.utils.BroadcastHelper;
import com.syvotec.woreply.utils.CallLogHelper;
import com.syvotec.woreply.utils.RegisterManager;
import com.syvotec.woreply.utils.SimCardHelper;
import com.syvotec.woreply.utils.SmsForwardHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The application. It holds what the whole process shares (the SIM cards, the content observers,
 * the exit listeners, the WeChat payment API) and the app-wide notices that screens and threads
 * send when SMS, permissions or the master switch change.
 */
public class App extends Application {
    /**
     * The WeChat app id, the same one EditVIPActivity puts on its payment requests.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * The phone's SIM cards by slot index; reloaded by SimCardHelper and refresh.
     */
    public static Map<Integer, SimcardInfo> simCardMap;

    private static App instance;
    private static IWXAPI wxApi;
    private static final List<IAppExitListener> appExitListeners = new ArrayList<IAppExitListener>();

    private SmsObserver smsObserver;
    private CallLogWatcher callLogWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        KeyValueStore.getInstance(this);
        IncomingMessageReceiver.register(this);
        SmsForwardHelper.registerSmsSentReceiver(this);
        IntakeRecovery.startRecovery(this);
        AppLog.logDebug("app created, version " + getVersionName(this));
    }

    public SmsObserver getSmsObserver() {
        return smsObserver;
    }

    public void setSmsObserver(SmsObserver smsObserver) {
        this.smsObserver = smsObserver;
    }

    public CallLogWatcher getCallLogWatcher() {
        return callLogWatcher;
    }

    /**
     * Called by the reply threads after each incoming message or call is handled, so that the
     * message lists show its new state.
     */
    public void onIncomingProcessed(Context context) {
        notifySmsChanged(context);
    }

    /**
     * A random id made on first use and then kept in KeyValueStore, so it stays the same for this
     * installation.
     */
    public static synchronized String getDeviceId(Context context) {
        KeyValueStore kvs = KeyValueStore.getInstance(context);
        String deviceId = kvs.getValue("DB_DEVICE_ID");
        if (StringUtils.isBlank(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            kvs.putValue("DB_DEVICE_ID", deviceId);
        }
        return deviceId;
    }

    /**
     * The versionName of this package, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logException("", e);
            return "";
        }
    }

    /**
     * The signed-in user's mobile number, null when nobody signed in.
     */
    public static String getMobileNumber(Context context) {
        return RegisterManager.getMobile(context);
    }

    /**
     * The user name offered for the web account: the nickname when one is stored, else the device
     * id.
     */
    public static String getDefaultUserName(Context context) {
        String nickname = RegisterManager.getNickname(context);
        if (StringUtils.isNotBlank(nickname)) {
            return nickname;
        }
        return getDeviceId(context);
    }

    /**
     * True when this build cannot run its jobs at all, or the server's registration answer
     * disabled this version (RegisterManager stores its name); the reply and forward threads then
     * stop.
     */
    public static boolean isAppDisabled(Context context) {
        String disabledVersion = KeyValueStore.getInstance(context).getValue("DB_DISABLED_VERSION");
        return !AppStateUtils.isSupported(context) || getVersionName(context).equals(disabledVersion);
    }

    /**
     * True when the build's extra features are turned off; their switches stay visible but
     * disabled.
     */
    public static boolean isRestricted(Context context) {
        return AppStateUtils.isDisabledFeature(context);
    }

    /**
     * Sets up the WeChat payment API once.
     */
    public static synchronized void init(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID);
        }
    }

    public static synchronized boolean isInitialized(Context context) {
        return wxApi != null;
    }

    public static synchronized IWXAPI getWxApi() {
        if (wxApi == null && instance != null) {
            init(instance);
        }
        return wxApi;
    }

    public static void registerExitListener(IAppExitListener listener) {
        synchronized (appExitListeners) {
            if (listener != null && !appExitListeners.contains(listener)) {
                appExitListeners.add(listener);
            }
        }
    }

    /**
     * A copy, so a listener may register another while the list is walked.
     */
    public static List<IAppExitListener> getAppExitListeners() {
        synchronized (appExitListeners) {
            return new ArrayList<IAppExitListener>(appExitListeners);
        }
    }

    /**
     * Tells the message lists that the phone's SMS store changed.
     */
    public static void notifySmsChanged(Context context) {
        BroadcastHelper.sendBroadcast(context, "com.brirodor.wozhuan3.BC_SMS_CHANGED");
    }

    /**
     * Picks up newly granted permissions: the SMS and call-log observers are registered again
     * (each needs its permission) and the SIM cards are read again.
     */
    public static void refresh(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof App) {
            App app = (App) appContext;
            SmsForwardHelper.registerSmsObserver(app, appContext);
            CallLogHelper.registerCallLogObserver(app, appContext);
        }
        simCardMap = SimCardHelper.loadSimCards(context);
    }

    /**
     * Tells the running services that the master switch is now on, as the home screen's switch
     * does.
     */
    public static void onAutoSwitchEnabled(Context context) {
        Intent intent = new Intent("com.syvotec.woreplyen.SWITCH_CHANGED");
        intent.putExtra("com.syvotec.woreplyen.SWITCH_CHANGED", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
