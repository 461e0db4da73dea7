/*
 * Gathers usage and SMS statistics for the app. Counters live in KeyValueStore maps keyed by the
 * current day, month or year string produced by the three formatters, so each new period reads 0
 * until its first increment and needs no reset step. The record methods increment these counters,
 * and the count getters read them back and turn a missing entry into 0. Inbox figures come from
 * SmsQueryUtils, and rule figures come from scanning the list that RuleStore returns.
 * collectUseStat combines these with settings from other helpers into one UseStat, and
 * collectSmsStat wraps the SMS counts together with that UseStat in an SMSStat.
 */
package com.syvotec.woreply.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.brirodor.base.utils.PermissionUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.db.ForwardLogDao;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.domain.SMSStat;
import com.syvotec.wozhuan3.common.domain.UseStat;

import app.util.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatUtils {

    /**
     * These patterns produce the period keys for every counter map: 8 digits for a day, 6 for a
     * month and 4 for a year. They format in the device's default time zone, so the day key
     * changes at local midnight.
     */
    static final SimpleDateFormat dayKeyFormat = new SimpleDateFormat("yyyyMMdd");
    static final SimpleDateFormat monthKeyFormat = new SimpleDateFormat("yyyyMM");
    static final SimpleDateFormat yearKeyFormat = new SimpleDateFormat("yyyy");

    private static int getRuleCount(Context context) {
        return RuleStore.count(context);
    }

    /**
     * 获取总短信数目，如果没有权限则返回0
     */
    public static int getInboxTotalCount(Context context) {
        // Without READ_SMS the query is skipped and 0 is reported. With the permission, -1 is
        // passed for both time bounds, whereas the per-period counts below pass computed
        // millisecond bounds.
        return PermissionUtils.hasAllPermissions(context, new String[]{Manifest.permission.READ_SMS}) ? SmsQueryUtils.countInboxSms(context, -1L, -1L) : 0;
    }

    public static int getAutoReplyCountThisMonth(Context context) {
        String replyCount = KeyValueStore.getInstance(context).getFromMap("AUTOREPLY_STAT_BY_MONTH", getThisMonthKey());
        // recordAutoReplyStat writes this month entry. A missing entry gives 0. A stored value
        // that is not a number makes parseInt throw NumberFormatException, which
        // getTestSmsPromptCount catches but this getter does not.
        return replyCount == null ? 0 : Integer.parseInt(replyCount);
    }

    /**
     * The stored count of test SMS prompts; 0 when none is stored or it is not a number.
     */
    public static int getTestSmsPromptCount(Context context) {
        String count = KeyValueStore.getInstance(context).getValue("TEST_SMS_PROMPT_COUNT");
        try {
            return count == null ? 0 : Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getTotalRepliedCount(Context context) {
        // Counts rows in the forward log table rather than reading a KeyValueStore counter, so the
        // result does not depend on any period key.
        return ForwardLogDao.getInstance(context).count();
    }

    public static int getFwdCountThisMonth(Context context) {
        // recordFwdStat increments this month entry on every forward, and saveFwdCountThisMonth
        // replaces it.
        String fwdCount = KeyValueStore.getInstance(context).getFromMap("FWD_STAT_BY_MONTH_MAP", getThisMonthKey());
        return fwdCount == null ? 0 : Integer.parseInt(fwdCount);
    }

    public static int getFwdCountToday(Context context) {
        String fwdCount = KeyValueStore.getInstance(context).getFromMap("FWD_STAT_BY_DAY_MAP", getTodayKey());
        return fwdCount == null ? 0 : Integer.parseInt(fwdCount);
    }

    public static int getReplyCountToday(Context context) {
        // Reads the day map that recordReplyStat increments.
        String replyCount = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_STAT_BY_DAY", getTodayKey());
        return replyCount == null ? 0 : Integer.parseInt(replyCount);
    }

    /**
     * 本月收到短信数目
     */
    public static int getSmsThisMonthCount(Context context) {
        // The two returned dates become the start and end millisecond bounds of the inbox query,
        // with index 0 as the start and index 1 as the end.
        List<Date> range = TimeUtils.getCurrentFieldRange(5);
        return SmsQueryUtils.countInboxSms(context, range.get(0).getTime(), range.get(1).getTime());
    }

    /**
     * 今年收到短信数目
     */
    public static int getSmsThisYearCount(Context context) {
        List<Date> range = TimeUtils.getCurrentFieldRange(6);
        return SmsQueryUtils.countInboxSms(context, range.get(0).getTime(), range.get(1).getTime());
    }

    /**
     * 获取今日收到的短信数目
     */
    public static int getSmsTodayCount(Context context) {
        List<Date> range = TimeUtils.getCurrentFieldRange(11);
        return SmsQueryUtils.countInboxSms(context, range.get(0).getTime(), range.get(1).getTime());
    }

    public static int getWebFwdCountThisMonth(Context context) {
        String value = KeyValueStore.getInstance(context).getFromMap("DB_FWD_WEB_STAT_BY_MONTH", getThisMonthKey());
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static int getWxFwdCountThisMonth(Context context) {
        String value = KeyValueStore.getInstance(context).getFromMap("DB_FWD_WX_STAT_BY_MONTH", getThisMonthKey());
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static String getTodayKey() {
        // A new day produces a new key, so today's counters start from a missing entry, which the
        // getters read as 0.
        return dayKeyFormat.format(new Date());
    }

    public static String getThisMonthKey() {
        return monthKeyFormat.format(new Date());
    }

    private static boolean isAutoSwitchOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("autoswitch");
        // Boolean.valueOf is true only for "true" in any letter case, and every other stored text
        // means off.
        return v == null ? false : Boolean.valueOf(v);
    }

    /**
     * Slots 0 to 3 hold the target totals for phone, email, wx and net across enabled rules. The
     * method returns null when there are no rules, and collectUseStat then skips these setters.
     */
    private static int[] countRuleTargets(List<Rule> rules, Context context) {
        if (rules == null || rules.size() == 0) {
            return null;
        }

        int[] result = new int[4];
        for (Rule rule : rules) {
            if (!rule.isEnable()) {
                continue;
            }

            // 电话 tophoneNumber
            if (StringUtils.isNotEmpty(rule.getTo())) {
                // Targets are separated by single spaces, so "a b" adds 2. A doubled space yields
                // an empty piece between the two targets, and that piece is counted as well.
                result[0] += rule.getTo().split(" ").length;
            }
            // email toEmailAddresses
            else if (StringUtils.isNotEmpty(rule.getToEmailAddresses())) {
                result[1] += rule.getToEmailAddresses().split(" ").length;
            }
            // wx fwdWxNumbers
            else if (StringUtils.isNotEmpty(rule.getFwdWxNumbersJson())) {
                List<String> wxNumbers = JsonUtils.parseStringList(rule.getFwdWxNumbersJson());
                // The JSON list's size is the count, so ["a","b"] adds 2.
                result[2] += wxNumbers.size();
            }
            // network fwdByNetNumbers
            else if (StringUtils.isNotEmpty(rule.getFwdByNetNumberJson())) {
                List<String> wxNumbers = JsonUtils.parseStringList(rule.getFwdByNetNumberJson());
                result[3] += wxNumbers.size();
            }
        }
        return result;
    }

    /**
     * Counts are indexed in the order RULE_TYPE_NUMBER, RULE_TYPE_CONTENT,
     * RULE_TYPE_NUMBER_AND_CONTENT, type 3, or null is returned when there are no rules. Unlike the other rule scans, isEnable is not checked here.
     * A type outside these four is not counted anywhere.
     */
    private static int[] countRulesByType(List<Rule> rules, Context context) {
        if (rules == null || rules.size() == 0) {
            return null;
        }

        int[] result = new int[4];

        for (Rule rule : rules) {
            if (rule.getType() == PermissionConfig.RULE_TYPE_NUMBER) {
                result[0]++;
            } else if (rule.getType() == PermissionConfig.RULE_TYPE_CONTENT) {
                result[1]++;
            } else if (rule.getType() == PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT) {
                result[2]++;
            } else if (rule.getType() == 3) {
                result[3]++;
            }
        }
        return result;
    }

    private static boolean isSaveMoneyModeOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("DB_SAVEMONEY_SWITCH");
        // A missing or empty value means off. Any other value goes through Boolean.parseBoolean,
        // which is true only for "true" in any letter case.
        return StringUtils.isNotEmpty(v) ? Boolean.parseBoolean(v) : false;
    }

    public static UseStat collectUseStat(Context context) {
        UseStat useStat = new UseStat();

        // 基础信息
        if (AppStateUtils.isPrivacyAgreed(context)) {
            useStat.setDeviceId(App.getDeviceId(context));
        }
        useStat.setMobileNumber(App.getMobileNumber(context));
        useStat.setWebUsername(WebForwardUtils.getWebUserName(context));
        useStat.setVersion(App.getVersionName(context));
        useStat.setOsVersion(String.valueOf(AppStateUtils.getSdkVersion(context)));
        useStat.setManu(Build.BRAND);
        useStat.setInboxTotalCount(getInboxTotalCount(context));
        useStat.setEn(AppStateUtils.isProEnPrefixChannel(context));
        useStat.setFwdCountThisMonth(getFwdCountThisMonth(context));
        useStat.setFwdEmailCountThisMonth(getEmailFwdCountThisMonth(context));
        useStat.setFwdWebCountThisMonth(getWebFwdCountThisMonth(context));
        useStat.setFwdWxCountThisMonth(getWxFwdCountThisMonth(context));
        useStat.setFwdNetCountThisMonth(getNetFwdCountThisMonth(context));
        useStat.setFwdWzbotCountThisMonth(getWzBotFwdCountThisMonth(context));

        // The total comes from the forward-log row count, not from any period counter.
        useStat.setFwdCountTotal(getTotalRepliedCount(context));
        // 规则信息
        useStat.setRuleCount(getRuleCount(context));
        useStat.setRuleGlobalSwitch(isAutoSwitchOn(context));
        // Uses the same month pattern as getThisMonthKey, so statMonth matches the key that the
        // monthly counters above were read under.
        useStat.setStatMonth(monthKeyFormat.format(new Date()));

        // The rules are loaded once and passed to every scan below, so all rule figures come from
        // the same list.
        List<Rule> rules = RuleStore.getAll(context);

        // 规则类型
        int[] counts = countRulesByType(rules, context);
        // A null result means no rules were found, and the four per-type setters are then not
        // called.
        if (counts != null) {
            useStat.setRuleType0Count(counts[0]);
            useStat.setRuleType1Count(counts[1]);
            useStat.setRuleType2Count(counts[2]);
            useStat.setRuleType3Count(counts[3]);
        }

        // 是否仅有电话target
        useStat.setRuleOnlyTargetPhone(isOnlyPhoneTargetRules(rules, context));

        // 各种target
        counts = countRuleTargets(rules, context);
        if (counts != null) {
            useStat.setRuleTargetPhoneCount(counts[0]);
            useStat.setRuleTargetEmailCount(counts[1]);
            useStat.setRuleTargetWxCount(counts[2]);
            useStat.setRuleTargetNetCount(counts[3]);
        }

        // web target
        useStat.setRuleTargetWeb(hasWebRule(rules, context));
        useStat.setRuleTargetNet(hasFwdByNetRule(rules, context));

        // 只针对“未读短信”
        useStat.setRuleUseX(hasOnlyFwdUnreadRule(rules, context));

        // 内容替换
        useStat.setRuleUseReplace(hasReplaceRule(rules, context));

        // 时间范围
        useStat.setRuleUseRange(hasTimeRangeRule(rules, context));

        // 是否有“转发了立即标为已读”的
        useStat.setRuleUseSetRead(hasReadAfterFwdRule(rules, context));

        // 是否有删除原文选项
        useStat.setRuleUseDel(hasDeleteOriginRule(rules, context));

        // mail client 设置
        useStat.setEmailSmtpSet(EmailHelper.hasCompleteCredentials(context));

        // mail client 设置
        useStat.setEmailWifiSet(EmailHelper.isWifiForwardEnabled(context));

        // smtp server
        useStat.setEmailSmtpServer(EmailHelper.getSmtpHost(context));

        // 是否测试过邮件发送
        useStat.setEmailSmtpTested(EmailHelper.hasTestTarget(context));

        // web 是否全局开启
        useStat.setWebAllFwd(WebForwardUtils.isWebSwitchOn(context));

        // web wifi 设置
        useStat.setWebWifiSet(WebForwardUtils.isWebWifiSwitchOn(context));

        // 微信设置
        // 不输出具体微信号或群
        useStat.setWxSwitchSet(WxForwarder.isAvailable(context));

        // 微信转发目标数目
        useStat.setWxTargetCount(WxForwarder.getNumberCount(context));

        // 是否配置了wozhuanbot
        useStat.setWzBotOn(hasTelegramRule(rules,context));

        // 如果配置了电报，则获取wzbot转发目标数目
        if(useStat.isWzBotOn()){
            // Computed only when some enabled rule lists Telegram usernames. Otherwise the target
            // count is never set.
            useStat.setWzBotTargetCount(countTelegramTargets(rules,context));
        }

        // 设置开关
        useStat.setSaveMoneyModeOpen(isSaveMoneyModeOn(context));
        useStat.setRetryModeOpen(RetrySettings.isSwitchOn(context));

        // 设置
        useStat.setPopupOn(isPopupOn(context));
        useStat.setLowBatteryOn(isLowBatteryFwdOn(context));
        useStat.setLowBatteryLevel(getLowBatteryRate(context));
        useStat.setLowBatteryInterval(getLowBatteryInterval(context));

        useStat.setMissedCallOn(MissedCallPrefs.isForwardSwitchOn(context));
        useStat.setMissedCallOnlyInContacts(MissedCallPrefs.isMissedCallOnlyInContact(context));

        // 远程回复
        useStat.setNetRemoteControlOn(RemoteReplyUtils.isSwitchOn(context));

        // 短信远程控制
        useStat.setSmsRemoteControlOn(RemoteControlUtils.isRemoteControlEnabled(context));

        // 锁定开关
        useStat.setLockOn(isLockOn(context));

        return useStat;
    }

    public static String getThisYearKey() {
        return yearKeyFormat.format(new Date());
    }

    public static void recordAutoReplyStat(Context context) {
        // Only a month map is kept for auto-replies, and getAutoReplyCountThisMonth reads it back.
        KeyValueStore.getInstance(context).increment("AUTOREPLY_STAT_BY_MONTH", getThisMonthKey(), 1);
    }

    /**
     * 收集短信统计信息
     */
    public static SMSStat collectSmsStat(Context context) {
        // 收件箱短信总数
        int totalSms = getInboxTotalCount(context);
        // 累计回复的短信数
        int totalReplied = getTotalRepliedCount(context);

        // 今日收到短信数
        int smsToday = getSmsTodayCount(context);

        // 本月收到短信数
        int smsThisMonth = getSmsThisMonthCount(context);

        int smsThisYear = getSmsThisYearCount(context);

        // 今日回复短信数
        int replyToday = getReplyCountToday(context);
        // 本月自动回复短信数
        int replyThisMonth = getAutoReplyCountThisMonth(context);

        SMSStat smsStat = new SMSStat();
        // The forward fields are filled from reply counters. The month value comes from the
        // auto-reply map and the day value from the DB_REPLY day map that recordReplyStat
        // increments.
        smsStat.setSmsFwdThisMonth(replyThisMonth);
        // The yearly forward figure is set to 0 and is not read from storage.
        smsStat.setSmsFwdThisYear(0);
        smsStat.setSmsFwdToday(replyToday);
        smsStat.setSmsThisMonth(smsThisMonth);
        smsStat.setSmsThisYear(smsThisYear);
        smsStat.setSmsToday(smsToday);
        smsStat.setTotalSMS(totalSms);
        smsStat.setTotalReplied(totalReplied);
        // Building the embedded UseStat repeats the rule load and the inbox-total query, so one
        // call to this method queries the inbox total twice.
        smsStat.setUseStat(StatUtils.collectUseStat(context));
        return smsStat;
    }

    public static void saveFwdCountThisMonth(Context context, int count) {
        // Replaces this month's forward entry with the given count, which is the value that
        // getFwdCountThisMonth reads back afterwards.
        KeyValueStore.getInstance(context).putInMap("FWD_STAT_BY_MONTH_MAP", getThisMonthKey(), String.valueOf(count));
    }

    public static void recordFwdByNetStat(Context context) {
        // Net forwards are tallied in day and month maps and under a single "all" key. The general
        // totals are then bumped through recordFwdStat.
        KeyValueStore.getInstance(context).increment("FWDBYNET_STAT_BY_DAY", getTodayKey(), 1);
        KeyValueStore.getInstance(context).increment("FWDBYNET_STAT_BY_MONTH", getThisMonthKey(), 1);
        KeyValueStore.getInstance(context).increment("FWDBYNET_STAT_ALL", "all", 1);
        // Each channel recorder ends with recordFwdStat, so the general day, month and year totals
        // include forwards from every channel.
        StatUtils.recordFwdStat(context);
    }

    public static void recordFwdEmailStat(Context context) {
        KeyValueStore.getInstance(context).increment("DB_FWD_EMAIL_STAT_BY_MONTH", getThisMonthKey(), 1);
        StatUtils.recordFwdStat(context);
    }

    public static void recordFwdStat(Context context) {
        KeyValueStore.getInstance(context).increment("FWD_STAT_BY_DAY_MAP", getTodayKey(), 1);
        KeyValueStore.getInstance(context).increment("FWD_STAT_BY_MONTH_MAP", getThisMonthKey(), 1);
        KeyValueStore.getInstance(context).increment("FWD_STAT_BY_YEAR_MAP", getThisYearKey(), 1);
    }

    public static void recordFwdLogStat(Context context, SMSForwardLog log) {
        StatUtils.recordFwdStat(context);
        if (log != null) {
            String ext1 = log.getExt1();
            // A log counts as a net forward only when its ext1, after trimming, is exactly "true".
            // Because recordFwdByNetStat calls recordFwdStat again, such a log adds 2 to each
            // general total, while any other log adds 1.
            if (ext1 != null && ext1.trim().equals("true")) {
                StatUtils.recordFwdByNetStat(context);
                // Sends a remote log line with the message id only when remote logging is enabled.
                AppLog.logRemoteIfEnabled(context, "stat fwdbynet count by one:" + log.getMsgId());
            }
        }
    }

    public static void recordFwdWebStat(Context context) {
        KeyValueStore.getInstance(context).increment("DB_FWD_WEB_STAT_BY_MONTH", getThisMonthKey(), 1);
        StatUtils.recordFwdStat(context);
    }

    public static void recordFwdWxStat(Context context) {
        KeyValueStore.getInstance(context).increment("DB_FWD_WX_STAT_BY_MONTH", getThisMonthKey(), 1);
        StatUtils.recordFwdStat(context);
    }

    public static void recordFwdWzBotStat(Context context) {
        KeyValueStore.getInstance(context).increment("DB_FWD_WZBOT_STAT_BY_MONTH", getThisMonthKey(), 1);
        StatUtils.recordFwdStat(context);
    }

    public static void recordReplyStat(Context context) {
        KeyValueStore.getInstance(context).increment("DB_REPLY_STAT_BY_DAY", getTodayKey(), 1);
        KeyValueStore.getInstance(context).increment("DB_REPLY_STAT_BY_MONTH", getThisMonthKey(), 1);
        KeyValueStore.getInstance(context).increment("DB_REPLY_STAT_BY_YEAR", getThisYearKey(), 1);
    }

    private static boolean isLockOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("DB_LOCK_SWITCH");
        // Requires an exact, case-sensitive match, so "TRUE" reads as off, unlike the
        // Boolean-based switch checks in this class.
        return v == null ? false : v.equals("true");
    }

    private static int getLowBatteryInterval(Context context) {
        int i = 0;
        String v = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_INTERVAL");
        try {
            // parseInt(null) also throws NumberFormatException, so a missing value falls into the
            // catch and yields 0.
            i = Integer.parseInt(v);
        } catch (Exception ex) {
            i = 0;
        }
        return i;
    }

    private static int getLowBatteryRate(Context context) {
        int i = -1;
        String v = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_RATE");
        try {
            // A missing or non-numeric value gives -1 here, while the interval setting falls back
            // to 0.
            i = Integer.parseInt(v);
        } catch (Exception ex) {
            i = -1;
        }
        return i;
    }

    private static boolean isLowBatteryFwdOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("LOW_BATTERY_FWD_SWITCH");
        // A null value is treated as "false". parseBoolean accepts "true" in any letter case.
        return Boolean.parseBoolean(v == null ? "false" : v);
    }

    private static boolean isPopupOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("db_popup_switch");
        return v == null ? false : Boolean.parseBoolean(v);
    }

    /**
     * Returns false when there are no rules. Otherwise it returns true unless an enabled rule uses
     * net, wx, email or web. It never checks that any rule has a phone target, so a list made only
     * of disabled rules gives true.
     */
    private static boolean isOnlyPhoneTargetRules(List<Rule> ruleList, Context context) {
        if (ruleList == null || ruleList.size() == 0) {
            return false;
        }
        for (Rule rule : ruleList) {
            if (rule.isEnable() && (rule.isFwdByNet() || rule.isFwdWx() || StringUtils.isNotEmpty(rule.getToEmailAddresses()) || rule.isToWeb())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the same pattern as the scans below: a null or empty list gives false, and otherwise
     * the loop stops at the first enabled rule that has the option. Disabled rules never count.
     */
    private static boolean hasDeleteOriginRule(List<Rule> ruleList, Context context) {
        boolean b = false;

        if (ruleList == null || ruleList.size() == 0) {
            return b;
        }
        for (Rule rule : ruleList) {
            if (rule.isEnable() && rule.isDeleteOriginSMS()) {
                b = true;
                break;
            }
        }
        return b;
    }

    private static boolean hasReadAfterFwdRule(List<Rule> ruleList, Context context) {
        boolean b = false;

        if (ruleList == null || ruleList.size() == 0) {
            return b;
        }
        for (Rule rule : ruleList) {
            if (rule.isEnable() && rule.isReadAfterFwd()) {
                b = true;
                break;
            }
        }
        return b;
    }

    private static boolean hasFwdByNetRule(List<Rule> ruleList, Context context) {
        boolean b = false;

        if (ruleList == null || ruleList.size() == 0) {
            return b;
        }
        for (Rule rule : ruleList) {
            // Requires both the net flag and a non-empty number JSON, which is stricter than
            // countRuleTargets, where the JSON alone decides.
            if (rule.isEnable() && rule.isFwdByNet() && StringUtils.isNotEmpty(rule.getFwdByNetNumberJson())) {
                b = true;
                break;
            }
        }
        return b;
    }

    private static boolean hasWebRule(List<Rule> ruleList, Context context) {
        boolean b = false;

        if (ruleList == null || ruleList.size() == 0) {
            return b;
        }
        for (Rule rule : ruleList) {
            if (rule.isEnable() && rule.isToWeb()) {
                b = true;
                break;
            }
        }
        return b;
    }

    private static boolean hasTimeRangeRule(List<Rule> ruleList, Context context) {
        boolean b = false;

        if (ruleList == null || ruleList.size() == 0) {
            return b;
        }
        for (Rule rule : ruleList) {
            // Any non-empty time-range JSON counts, and its contents are not parsed.
            if (rule.isEnable() && StringUtils.isNotEmpty(rule.getTimeRangeJsonString())) {
                b = true;
                break;
            }
        }
        return b;
    }

    private static boolean hasReplaceRule(List<Rule> ruleList, Context context) {
        boolean b = false;

        if (ruleList == null || ruleList.size() == 0) {
            return b;
        }
        for (Rule rule : ruleList) {
            // Only checks that replace-rule JSON is present, without parsing it.
            if (rule.isEnable() && StringUtils.isNotEmpty(rule.getReplaceRuleJsonString())) {
                b = true;
                break;
            }
        }
        return b;
    }

    private static boolean hasOnlyFwdUnreadRule(List<Rule> ruleList, Context context) {
        boolean b = false;

        if (ruleList == null || ruleList.size() == 0) {
            return b;
        }
        for (Rule rule : ruleList) {
            if (rule.isEnable() && rule.isOnlyFwdUnRead()) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * 判断有没有配置woztbot
     */
    private static boolean hasTelegramRule(List<Rule> ruleList, Context context) {
        if (CollectionUtils.isNotEmpty(ruleList)) {
            for (Rule rule : ruleList) {
                // Returns at the first enabled rule that has usernames, using the same test as
                // countTelegramTargets so that the count is only taken when this returns true.
                if (rule.isEnable() && StringUtils.isNotBlank(rule.getFwdTelegramTargetUsernames())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取wozhuanbot转发目标个数，去重
     */
    private static int countTelegramTargets(List<Rule> ruleList, Context context) {
        // A HashSet removes duplicates across rules, so "a b" in one rule and "b" in another give
        // 2.
        Set<String> usernames = new HashSet<>();
        if (CollectionUtils.isNotEmpty(ruleList)) {
            for (Rule rule : ruleList) {
                if (rule.isEnable() && StringUtils.isNotBlank(rule.getFwdTelegramTargetUsernames())) {
                    // Splits on a single space, like the other target lists in this class.
                    String[] split = rule.getFwdTelegramTargetUsernames().split(" ");
                    for (String username : split) {
                        usernames.add(username);
                    }
                }
            }
        }
        return usernames.size();
    }

    public static int getEmailFwdCountThisMonth(Context mContext) {
        // Reads the month map that recordFwdEmailStat increments.
        String value = KeyValueStore.getInstance(mContext).getFromMap("DB_FWD_EMAIL_STAT_BY_MONTH", getThisMonthKey());
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static int getWzBotFwdCountThisMonth(Context mContext) {
        // Reads the month map that recordFwdWzBotStat increments.
        String value = KeyValueStore.getInstance(mContext).getFromMap("DB_FWD_WZBOT_STAT_BY_MONTH", getThisMonthKey());
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static int getNetFwdCountThisMonth(Context mContext) {
        // Reads the month map that recordFwdByNetStat increments, so it also covers logs that
        // recordFwdLogStat marked as net forwards.
        String value = KeyValueStore.getInstance(mContext).getFromMap("FWDBYNET_STAT_BY_MONTH", getThisMonthKey());
        return value == null ? 0 : Integer.parseInt(value);
    }
}
