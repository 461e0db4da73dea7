/*
 * Flags an incoming SMS as a repeat when the same address-and-body key was last saved within 10
 * seconds of its receive time, keeping the times in DB_TODAY_SMS_BUFFER_MAP. isDuplicateSms only
 * reads, so nothing is ever found until saveSmsTimestamp records a message.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;

/**
 * 用于判断短时间内重复收到的短信
 */
public final class SmsDuplicateChecker {

    // 10 秒内存在记录就判为重复
    private static final long DUPLICATE_WINDOW_MS = 10000L;


    private SmsDuplicateChecker() {
    }

    /* ====================== 短信重复拦截 ====================== */
    public static boolean isDuplicateSms(Context context, MessageIn messageIn) {
        boolean ret = false;
        String key = messageIn.getAddressBodyKey();
        try {
            KeyValueStore store = KeyValueStore.getInstance(context);
            String lastTimeStr = store.getFromMap("DB_TODAY_SMS_BUFFER_MAP", key);
            if (StringUtils.isNotEmpty(lastTimeStr)) {
                // A stored value that fails Long.parseLong is swallowed, and the message counts as
                // new.
                long lastReceiveDate = Long.parseLong(lastTimeStr);
                // The absolute value treats earlier and later times alike: saved 1000 and incoming
                // 9000 differ by 8000, a repeat, while incoming 12000 differs by 11000 and is not.
                long diffTime = Math.abs(lastReceiveDate - messageIn.getRecvDate());
                if (diffTime < DUPLICATE_WINDOW_MS) {
                    AppLog.logRemoteIfEnabled(context, "tsb find too close mi:" + messageIn.getKey() + "," + lastReceiveDate + "," + messageIn.getRecvDate());
                    ret = true;
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                cleanupSmsBuffer(context);
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    // 目前不做任何清理
    private static void cleanupSmsBuffer(Context context) {
    }

    public static void saveSmsTimestamp(Context context, MessageIn messageIn) {
        // Overwrites any earlier time for the same key, so the window runs from the most recently
        // saved copy.
        String recvDateStr = String.valueOf(messageIn.getRecvDate());
        try {
            String key = messageIn.getAddressBodyKey();
            KeyValueStore.getInstance(context).putInMap("DB_TODAY_SMS_BUFFER_MAP", key, recvDateStr);
        } catch (Exception e) {
        }
    }


}
