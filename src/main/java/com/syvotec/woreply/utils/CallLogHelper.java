package com.syvotec.woreply.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.CallLogWatcher;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.IncomingCall;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.engine.AutoReplyEngine;

/**
 * Reads missed, rejected and answered calls from the system call log, triggers auto-replies for
 * them and keeps one call-log observer registered.
 */
public class CallLogHelper {
    private static Uri callLogUri = Uri.parse("content://call_log/calls");
    private static ReplyRuleStore dbHelper = new ReplyRuleStore();

    private static Pattern phonePattern = Pattern.compile("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");

    /**
     * Places the call directly through ACTION_CALL. Without CALL_PHONE granted it returns silently
     * and nothing is dialed.
     */
    public static void call(Context context, String number) {
        if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.CALL_PHONE})) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK is required because context need not be an Activity.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
        );

        // '#' must be encoded, otherwise the dialer cuts the number off there
        if (number.contains("#")) {
            number = number.replace("#", Uri.encode("#"));
        }

        intent.setData(Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * Runs only when the "autoswitch" value parses as true, case-insensitively. A missing value
     * counts as off. Calls already replied to are skipped, so repeated retries do not reply twice
     * to the same call.
     */
    public static void retryUnrepliedMissedCalls(Context context, int minutesBack) {
        String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (autoSwitch != null && Boolean.valueOf(autoSwitch)) {
            List<IncomingCall> callList = getRecentMissedCalls(context, minutesBack);
            AppLog.logRemoteIfEnabled(context, "there are " + callList.size() + "  missed calls to check unreplied");
            for (IncomingCall call : callList) {
                if (!AutoReplyEngine.isObjectReplied(context, call)) {
                    AutoReplyEngine.autoReply(context, call, true);
                }
            }
        } else {
            AppLog.logDebug("master switch is off,retry aborted.");
        }
    }

    /**
     * Only a leading "+86" is removed, e.g. "+86123456" becomes "123456". Other prefixes and null
     * come back unchanged.
     */
    public static String stripCountryCode(String fromAddress) {
        if (fromAddress != null && fromAddress.startsWith("+86")) {
            return fromAddress.substring(3);
        } else {
            return fromAddress;
        }
    }

    /**
     * Blank or null input gives an empty string, never null.
     */
    public static String formatNumber(String fromAddress) {
        if (StringUtils.isNotBlank(fromAddress)) {
            return PhoneNumberUtils.formatNumber(fromAddress);
        } else {
            return "";
        }
    }

    public static boolean isGlobalPhoneNumber(String number) {
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    /**
     * Returns missed, rejected and answered incoming calls newer than minutesBack, newest first. A
     * negative minutesBack returns null instead of a list.
     */
    public static List<IncomingCall> getRecentMissedCalls(Context context, int minutesBack) {
        if (minutesBack < 0) return null;

        if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG})) {
            AppLog.logInfo("Read call log permission not granted");
        }

        List<IncomingCall> callList = new ArrayList<IncomingCall>();
        long time = System.currentTimeMillis();
        // This is int arithmetic. For example, 30 minutes subtracts 1,800,000 ms, but a
        // minutesBack above 35791 exceeds the int range before the long subtraction.
        time = time - minutesBack * 60 * 1000;

        Cursor callLogCursor = null;

        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION
        };
        // The SIM column is added so the same cursor can be handed to getSimSlot below.
        projection = CallLogUtils.appendSubscriptionColumn(projection);

        String selection = CallLog.Calls.DATE + ">=" + time;

        // Any exception, including a null cursor, ends the scan. The calls collected up to that
        // point are still returned.
        try {
            callLogCursor = context.getContentResolver().query(
                    callLogUri,
                    projection,
                    selection,
                    null,
                    CallLog.Calls.DATE + " DESC"
            );

            while (callLogCursor.moveToNext()) {

                String callId = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls._ID));
                String phoneNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
                String callTime = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
                String callType = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
                int duration = Integer.parseInt(callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.DURATION)));

                // MISSED_TYPE, REJECTED_TYPE and INCOMING_TYPE (answered, or missed when it lasted
                // 0 s) become IncomingCall entries; outgoing calls are dropped.
                if (Integer.parseInt(callType) == CallLog.Calls.MISSED_TYPE ||
                        Integer.parseInt(callType) == CallLog.Calls.REJECTED_TYPE ||
                        Integer.parseInt(callType) == CallLog.Calls.INCOMING_TYPE) {
                    IncomingCall call = new IncomingCall();
                    call.setCallId(callId);
                    call.setOccurTime(Long.parseLong(callTime));
                    call.setFromAddress(phoneNumber);
                    call.setDuration(duration);
                    IncomingCall.setCallType(call, Integer.parseInt(callType));

                    int simcardSlotIndex = CallLogUtils.getSimSlot(context, callLogCursor, callId);
                    call.setSimcardSlotIndex(simcardSlotIndex);
                    call.setSimSlotResolved(true);

                    callList.add(call);
                }
            }
        } catch (Exception ex) {
            Log.e("WoReply2", "ERROR: " + ex.toString(), ex);
        } finally {
            if(callLogCursor != null)
                callLogCursor.close();
        }

        return callList;
    }

    /**
     * Does nothing without READ_CALL_LOG. An existing observer is unregistered first so two
     * observers do not both react to one change.
     */
    public static void registerCallLogObserver(App app, Context context) {
        if (!PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG})) {
            AppLog.logInfo("regiterPhoneObserver abort due to lack of the read call log permission");
            return;
        }
        CallLogWatcher watcher = app.getCallLogWatcher();
        if (watcher != null) {
            try {
                context.getContentResolver().unregisterContentObserver(watcher.getObserver());
            }catch (Exception ignored){

            }finally {
                // Because registration happens in finally, a failed unregister still leaves a
                // fresh observer in place. The true flag also reports changes on descendant URIs.
                watcher = new CallLogWatcher(app, context);
                context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, watcher.getObserver());

            }
        }else{
            watcher = new CallLogWatcher(app, context);
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, watcher.getObserver());

        }

    }


}
