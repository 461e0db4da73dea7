/*
 * Converts JSON text to and from the app's typed lists and string-keyed maps through one shared
 * Gson instance. Each parse/toJson pair reuses a Type that a TypeToken subclass captures once,
 * because a class literal cannot carry generic arguments and Gson needs the element type to build
 * the right objects. Every method returns null for a null argument instead of calling Gson.
 * toJsonStringList also turns an empty list into null.
 */
package com.syvotec.woreply.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirodor.base.domain.TimeRange;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MonthFwdRankInfo;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.ReplyTimeRange;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.domain.SendWebRequest;
import com.syvotec.woreply.domain.Tag;
import com.syvotec.woreply.domain.TagedMessage;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Holds only static helpers, and the private constructor stops anyone from creating an
     * instance.
     */
    private JsonUtils() {
    }

    /**
     * Each token is built once when the class loads and is reused on every call. The anonymous
     * TypeToken subclass keeps the full type, such as ArrayList<ReplyTimeRange>, at runtime, which
     * erasure would otherwise remove.
     */
    private static final Type replyTimeRangeListType =
            new TypeToken<ArrayList<ReplyTimeRange>>() {}.getType();
    private static final Type smsForwardLogListType =
            new TypeToken<ArrayList<SMSForwardLog>>() {}.getType();

    private static final Type messageInListType =
            new TypeToken<ArrayList<MessageIn>>() {}.getType();
    private static final Type smsListType =
            new TypeToken<ArrayList<ISMS>>() {}.getType();
    private static final Type timeRangeListType =
            new TypeToken<ArrayList<TimeRange>>() {}.getType();
    private static final Type replaceRuleListType =
            new TypeToken<ArrayList<ReplaceRule>>() {}.getType();
    private static final Type tagedMessageListType =
            new TypeToken<ArrayList<TagedMessage>>() {}.getType();
    private static final Type stringListType =
            new TypeToken<ArrayList<String>>() {}.getType();
    private static final Type tagListType =
            new TypeToken<ArrayList<Tag>>() {}.getType();
    private static final Type replyRuleListType =
            new TypeToken<ArrayList<ReplyRule>>() {}.getType();
    /**
     * Captures the nested generic Map<String, List<String>> so that each map value comes back as a
     * list of strings and not as Gson's default untyped structure.
     */
    private static final Type stringListMapType =
            new TypeToken<Map<String, List<String>>>() {}.getType();
    private static final Type booleanMapType =
            new TypeToken<Map<String, Boolean>>() {}.getType();
    private static final Type stringMapType =
            new TypeToken<Map<String, String>>() {}.getType();

    /**
     * One Gson instance with default settings is shared by every conversion in this class.
     */
    private static final Gson gson = new Gson();

    private static HttpTextClient defaults = new HttpTextClient();

    public static List<ReplyTimeRange> parseReplyTimeRanges(String json) {
        // Only a null argument yields null without parsing. Malformed text makes Gson throw
        // JsonSyntaxException, which propagates to the caller.
        return json == null ? null : gson.fromJson(json, replyTimeRangeListType);
    }

    // =========================================================
    //  ReplyRule
    // =========================================================

    public static String toJsonReplyRules(List<ReplyRule> list) {
        return list == null ? null : gson.toJson(list, replyRuleListType);
    }

    public static List<ReplyRule> parseReplyRules(String json) {
        // Reads text in the same list shape that toJsonReplyRules writes, so the output of one
        // method can be passed to the other.
        return json == null ? null : gson.fromJson(json, replyRuleListType);
    }

    public static Map<String, Boolean> parseStringBooleanMap(String json) {
        return json == null ? null : gson.fromJson(json, booleanMapType);
    }

    public static String toJsonStringBooleanMap(Map<String, Boolean> map) {
        return map == null ? null : gson.toJson(map, booleanMapType);
    }

    public static List<TimeRange> parseTimeRanges(String json) {
        return json == null ? null : gson.fromJson(json, timeRangeListType);
    }

    // =========================================================
    // 通用 Map helpers
    // =========================================================

    public static Map<String, String> parseStringMap(String json) {
        return json == null ? null : gson.fromJson(json, stringMapType);
    }

    public static String toJsonStringMap(Map<String, String> map) {
        return map == null ? null : gson.toJson(map, stringMapType);
    }

    public static Map<String, List<String>> parseStringListMap(String json) {
        // Reads the shape written by toJsonStringListMap. Each JSON value must be an array of
        // strings.
        return json == null ? null : gson.fromJson(json, stringListMapType);
    }

    public static String toJsonStringListMap(Map<String, List<String>> map) {
        return map == null ? null : gson.toJson(map, stringListMapType);
    }

    public static String toJsonTimeRanges(List<TimeRange> list) {
        return list == null ? null : gson.toJson(list, timeRangeListType);
    }

    /**
     * These tokens are declared without final, unlike the ones above. They are still assigned once
     * during class initialization and are only read afterwards.
     */
    private static Type sendMailRequestListType =
            new TypeToken<ArrayList<SendMailRequest>>() {}.getType();
    private static Type sendWebRequestListType =
            new TypeToken<ArrayList<SendWebRequest>>() {}.getType();
    private static Type sendWxRequestListType =
            new TypeToken<ArrayList<SendWxRequest>>() {}.getType();
    private static Type wzBotTasksListType =
            new TypeToken<ArrayList<WzBotTasks>>() {}.getType();
    private static Type stringListOutputType =
            new TypeToken<ArrayList<String>>() {}.getType();
    private static Type monthFwdRankInfoListType =
            new TypeToken<ArrayList<MonthFwdRankInfo>>() {}.getType();

    public static List<SendMailRequest> parseSendMailRequests(String json) {
        return json == null ? null : gson.fromJson(json, sendMailRequestListType);
    }

    public static String toJsonStringList(List<String> list) {
        // Both null and an empty list give null, not "[]". As a result, an empty list passed
        // through toJsonStringList and then parseStringList comes back as null, not as an empty
        // list.
        return (list == null || list.size() == 0) ? null : gson.toJson(list, stringListOutputType);
    }

    public static String toJsonSendMailRequests(List<SendMailRequest> list) {
        return list == null ? null : gson.toJson(list, sendMailRequestListType);
    }

    public static String toJsonMessageIns(List<MessageIn> list) {
        return list == null ? null : gson.toJson(list, messageInListType);
    }

    public static List<MessageIn> parseMessageIns(String json) {
        return json == null ? null : gson.fromJson(json, messageInListType);
    }

    public static List<SendWebRequest> parseSendWebRequests(String json) {
        return json == null ? null : gson.fromJson(json, sendWebRequestListType);
    }

    public static String toJsonSendWebRequests(List<SendWebRequest> list) {
        return list == null ? null : gson.toJson(list, sendWebRequestListType);
    }

    public static List<SendWxRequest> parseSendWxRequests(String json) {
        return json == null ? null : gson.fromJson(json, sendWxRequestListType);
    }

    public static String toJsonSendWxRequests(List<SendWxRequest> list) {
        return list == null ? null : gson.toJson(list, sendWxRequestListType);
    }

    public static List<WzBotTasks> parseWzBotTasks(String json) {
        return json == null ? null : gson.fromJson(json, wzBotTasksListType);
    }

    public static String toJsonWzBotTasks(List<WzBotTasks> list) {
        return list == null ? null : gson.toJson(list, wzBotTasksListType);
    }

    /**
     * Declared next to its two methods and captured in the same way as the tokens above.
     */
    private static Type sendNetRequestListType =
            new TypeToken<ArrayList<SendNetRequest>>() {}.getType();

    public static String toJsonSendNetRequests(List<SendNetRequest> list) {
        return list == null ? null : gson.toJson(list, sendNetRequestListType);
    }

    public static List<SendNetRequest> parseSendNetRequests(String json) {
        return json == null ? null : gson.fromJson(json, sendNetRequestListType);
    }

    public static String toJsonReplaceRules(List<ReplaceRule> list) {
        return list == null ? null : gson.toJson(list, replaceRuleListType);
    }

    public static List<ReplaceRule> parseReplaceRules(String json) {
        return json == null ? null : gson.fromJson(json, replaceRuleListType);
    }

    public static List<String> parseStringList(String json) {
        // Parses with the same ArrayList<String> token that toJsonStringList uses to write.
        return json == null ? null : gson.fromJson(json, stringListOutputType);
    }
}
