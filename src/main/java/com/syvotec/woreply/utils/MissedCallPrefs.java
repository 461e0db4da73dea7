/*
 * Reads and writes missed-call settings as strings in KeyValueStore. Boolean switches are stored
 * as "true" or "false" text and parsed back, and forward targets are stored as Gson JSON of
 * IncludeTargetsBean. Every call goes through KeyValueStore.getInstance, so readers and writers
 * meet on the same keys, and nothing is cached here apart from the Gson instance.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;

/**
 * 未接来电相关开关与配置读写工具。
 */
public class MissedCallPrefs {

    /**
     * One shared Gson instance serves both target methods, so JSON written by the setter is read
     * back by the same converter.
     */
    private static final Gson gson = new Gson();

    // ── 转发总开关 ─────────────────────────────────────────────────────────────

    public static boolean isForwardSwitchOn(Context context) {
        // Boolean.parseBoolean is case-insensitive, so "TRUE" reads as on, while anything else,
        // such as "1" or "yes", reads as off.
        String value = KeyValueStore.getInstance(context).getValue("MISSED_CALL_FWD_SWITCH");
        // 默认关闭
        return Boolean.parseBoolean(value == null ? "false" : value);
    }

    // ── 通用开关 ───────────────────────────────────────────────────────────────

    /**
     * 未接来电挂断开关（默认 false）。
     */
    public static boolean isHangupOnMissedCall(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("DB_MISSED_CALL_HANGUP");
        // Null or empty text yields false, as does any text other than a case-insensitive "true".
        return StringUtils.isNotEmpty(value) && Boolean.parseBoolean(value);
    }

    public static void setHangupOnMissedCall(Context context, boolean hangup) {
        // Stored as the text "true" or "false", the form the getter above parses.
        KeyValueStore.getInstance(context).putValue("DB_MISSED_CALL_HANGUP", String.valueOf(hangup));
    }

    /**
     * 仅处理通讯录内号码的未接来电（默认 false）。
     */
    public static boolean isMissedCallOnlyInContact(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("DB_MISSED_CALL_ONLY_IN_CONTACT");
        return StringUtils.isNotEmpty(value) && Boolean.parseBoolean(value);
    }

    // ── 转发目标 ──────────────────────────────────────────────────────────────

    public static IncludeTargetsBean getForwardTargets(Context context) {
        // Returns null when nothing is stored or the stored text is empty, so callers must handle
        // null. A null passed to setForwardTargets is stored as the JSON text "null", which also
        // reads back as null.
        String json = KeyValueStore.getInstance(context).getValue("DB_MISSED_CALL_FWD_TARGETS");
        if (StringUtils.isNotEmpty(json)) {
            return gson.fromJson(json, IncludeTargetsBean.class);
        }
        return null;
    }

    public static void setForwardTargets(Context context, IncludeTargetsBean targets) {
        KeyValueStore.getInstance(context).putValue("DB_MISSED_CALL_FWD_TARGETS", gson.toJson(targets));
    }
}
