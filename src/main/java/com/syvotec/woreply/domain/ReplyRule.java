/*
 * Holds the full configuration of one auto-reply rule as a serializable bean: a numeric trigger
 * type, source-number and SMS-content filters, date and time windows kept as JSON text, reply text
 * with once-only, delay and regex-extraction options, SIM card selection and forwarding targets.
 * Most members are plain getters and setters with no checks on what they store. The logic lies in
 * building localized display text. getRuleTypeString maps the type number to a string resource.
 * getOtherInfo fills a summary template from four private helpers, each of which turns a few flags
 * into a phrase.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.syvotec.woreply.R;

import java.io.Serializable;

/**
 * 回复规则
 *
 */
public class ReplyRule implements IdBasedObject, Comparable<ReplyRule>, Serializable {
    /**
     * Identity exposed through getId and setId for IdBasedObject; ReplyRuleTimerStatusManager uses
     * it to look up this rule's timer state on every call.
     */
    private String id;
    private String name;
    private String description;
    /**
     * Rule kind as a number; both getRuleTypeString methods name only 1 to 4 and return null for
     * any other value, including the 0 a new rule starts with.
     */
    private int type;
    /**
     * These date and time conditions are kept as raw JSON text; nothing in this class parses or
     * validates them.
     */
    private String timeRangeJson;
    private String weekListJson;
    private String monthListJson;
    private String dayRangeJson;
    private String yearDaysRangeJson;
    private String replyContent;
    /**
     * Hour and minute counts whose setters do no range check; both stay 0 on a new rule until set.
     */
    private int replyOnceHours;
    private int replyDelayMins;
    /**
     * Stored only as text here; this class never compiles the pattern, so a malformed expression
     * is not detected when it is set.
     */
    private String regexExtractPattern;
    private boolean enableRegexExtract;
    /**
     * Apart from enable, this is the only flag that starts true, so a newly built rule has it
     * switched on before any setter runs.
     */
    private boolean noReplyWhenExtractFail = true;
    /**
     * These raw keyword and number lists are separate from the excludeKeywords and excludeNumbers
     * switches, and setting one does not change the other.
     */
    private String excludeKeywordsContent;
    private String excludeNumbersContent;
    private boolean replyOnce;
    private boolean replyDelay;
    private boolean sameCallerReplyOnce;
    private boolean excludeKeywords;
    private boolean excludeNumbers;
    private String sourceNumberSpecificContent;
    private String sourceNumberPrefixContent;
    private String sourceNumberSuffixContent;
    private String sourceNumberRegexContent;
    /**
     * Stored as-is with default 0; this class gives no meaning to its values.
     */
    private int smsContentMatchType;
    private boolean originToPrefix;
    private boolean originToSuffix;

    // 时间范围
    private boolean timeRangeAll;
    // 星期范围
    private boolean weekly;
    // 月份范围
    private boolean monthly;
    //一年中的某些天
    private boolean yearly;
    /**
     * Source-number switches are independent booleans; nothing here keeps them mutually exclusive,
     * and the summary from getSourceNumberConditionDesc reads only sourceNumberAll.
     */
    private boolean sourceNumberAll;
    private boolean sourceNumberSpecific;
    private boolean sourceNumberRegex;
    private boolean sourceNumberPrefix;
    private boolean sourceNumberSuffix;
    private boolean sourceNumerInContacts;
    private boolean sourceNumberInContactGroups;
    /**
     * Contact group selection kept as raw JSON text alongside the sourceNumberInContactGroups
     * switch.
     */
    private String sourceNumberContactGroupsListJson;
    private boolean sourceNumberNotInContacts;
    private boolean byIncomingSms;
    private boolean byIncomingSmsOfAll;
    /**
     * Inserted verbatim into the keyword summary by getSmsContentConditionDesc whenever
     * byIncomingSmsOfAll is false.
     */
    private String byIncomingSmsOfKeywords;
    /**
     * Call-type switches read by getIncomingCallTypeConditionDesc, where byCallsOfAll takes
     * precedence over the received and missed flags.
     */
    private boolean byCallsOfAll;
    private boolean byCallsOfMissed;
    private boolean byCallsOfReceived;
    private boolean whenSilence;
    private boolean whenVibrate;
    private boolean whenCharging;
    /**
     * The applySimCard switch, the simCard text and applySimCardSlotIndex are stored
     * independently; no setter keeps them in step.
     */
    private boolean applySimCard;
    private String simCard;

    /**
     * 应用到哪个SIM卡编号
     */
    private String applySimCardSlotIndex = "-1";

    /**
     * Plain long timestamps that this class never fills in; they stay 0 until a caller sets them.
     */
    private long createTime;
    private long updateTime;
    /**
     * Forwarding targets kept as JSON text, each paired with its own on/off flag below.
     */
    private String fwdToSmsListJson;
    private String fwdToEmailListJson;
    private boolean fwdToSms;
    private boolean fwdToEmails;
    /**
     * New rules start enabled; a caller has to clear this explicitly to switch a rule off.
     */
    private boolean enable = true;

    /**
     * Stored independently of simCardSlotIndex; this class does not tie the switch to the slot
     * value.
     */
    private boolean bySimCard;

    /**
     * 此规则的短信，来自哪个SIM卡编号
     */
    private String simCardSlotIndex = "-1";


    public boolean isBySimCard() {
        return bySimCard;
    }

    public void setBySimCard(boolean bySimCard) {
        this.bySimCard = bySimCard;
    }

    public String getSimCardSlotIndex() {
        return simCardSlotIndex;
    }

    public void setSimCardSlotIndex(String simCardSlotIndex) {
        this.simCardSlotIndex = simCardSlotIndex;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFwdToSmsListJson() {
        return fwdToSmsListJson;
    }

    public void setFwdToSmsListJson(String fwdToSmsListJson) {
        this.fwdToSmsListJson = fwdToSmsListJson;
    }

    public String getFwdToEmailListJson() {
        return fwdToEmailListJson;
    }

    public void setFwdToEmailListJson(String fwdToEmailListJson) {
        this.fwdToEmailListJson = fwdToEmailListJson;
    }

    public boolean isFwdToSms() {
        return fwdToSms;
    }

    public void setFwdToSms(boolean fwdToSms) {
        this.fwdToSms = fwdToSms;
    }

    public boolean isFwdToEmails() {
        return fwdToEmails;
    }

    public void setFwdToEmails(boolean fwdToEmails) {
        this.fwdToEmails = fwdToEmails;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isApplySimCard() {
        return applySimCard;
    }

    public String getApplySimCardSlotIndex() {
        return applySimCardSlotIndex;
    }

    public void setApplySimCardSlotIndex(String applySimCardSlotIndex) {
        this.applySimCardSlotIndex = applySimCardSlotIndex;
    }

    public void setApplySimCard(boolean applySimCard) {
        this.applySimCard = applySimCard;
    }

    public boolean isWhenCharging() {
        return whenCharging;
    }

    public void setWhenCharging(boolean whenCharging) {
        this.whenCharging = whenCharging;
    }

    public boolean isWeekly() {
        return weekly;
    }

    public void setWeekly(boolean weekly) {
        this.weekly = weekly;
    }

    public boolean isMonthly() {
        return monthly;
    }

    public void setMonthly(boolean monthly) {
        this.monthly = monthly;
    }

    public boolean isYearly() {
        return yearly;
    }

    public void setYearly(boolean yearly) {
        this.yearly = yearly;
    }

    public String getWeekListJson() {
        return weekListJson;
    }

    public void setWeekListJson(String weekListJson) {
        this.weekListJson = weekListJson;
    }

    public String getMonthListJson() {
        return monthListJson;
    }

    public void setMonthListJson(String monthListJson) {
        this.monthListJson = monthListJson;
    }

    public String getDayRangeJson() {
        return dayRangeJson;
    }

    public void setDayRangeJson(String dayRangeJson) {
        this.dayRangeJson = dayRangeJson;
    }

    public boolean isTimeRangeAll() {
        return timeRangeAll;
    }

    public void setTimeRangeAll(boolean timeRangeAll) {
        this.timeRangeAll = timeRangeAll;
    }

    public String getYearDaysRangeJson() {
        return yearDaysRangeJson;
    }

    public void setYearDaysRangeJson(String yearDaysRangeJson) {
        this.yearDaysRangeJson = yearDaysRangeJson;
    }

    public int getSmsContentMatchType() {
        return smsContentMatchType;
    }

    public int getReplyOnceHours() {
        return replyOnceHours;
    }

    public void setReplyOnceHours(int replyOnceHours) {
        this.replyOnceHours = replyOnceHours;
    }

    public int getReplyDelayMins() {
        return replyDelayMins;
    }

    public void setReplyDelayMins(int replyDelayMins) {
        this.replyDelayMins = replyDelayMins;
    }

    public void setSmsContentMatchType(int smsContentMatchType) {
        this.smsContentMatchType = smsContentMatchType;
    }

    public boolean isOriginToPrefix() {
        return originToPrefix;
    }

    public void setOriginToPrefix(boolean originToPrefix) {
        this.originToPrefix = originToPrefix;
    }

    public boolean isOriginToSuffix() {
        return originToSuffix;
    }

    public void setOriginToSuffix(boolean originToSuffix) {
        this.originToSuffix = originToSuffix;
    }

    public String getTimeRangeJson() {
        return timeRangeJson;
    }

    public void setTimeRangeJson(String timeRangeJson) {
        this.timeRangeJson = timeRangeJson;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSourceNumberAll() {
        return sourceNumberAll;
    }

    public void setSourceNumberAll(boolean sourceNumberAll) {
        this.sourceNumberAll = sourceNumberAll;
    }

    public boolean isSourceNumberSpecific() {
        return sourceNumberSpecific;
    }

    public void setSourceNumberSpecific(boolean sourceNumberSpecific) {
        this.sourceNumberSpecific = sourceNumberSpecific;
    }

    public boolean isSourceNumberRegex() {
        return sourceNumberRegex;
    }

    public void setSourceNumberRegex(boolean sourceNumberRegex) {
        this.sourceNumberRegex = sourceNumberRegex;
    }

    public boolean isByIncomingSms() {
        return byIncomingSms;
    }

    public void setByIncomingSms(boolean byIncomingSms) {
        this.byIncomingSms = byIncomingSms;
    }

    public boolean isByCallsOfAll() {
        return byCallsOfAll;
    }

    public void setByCallsOfAll(boolean byCallsOfAll) {
        this.byCallsOfAll = byCallsOfAll;
    }

    public boolean isByCallsOfMissed() {
        return byCallsOfMissed;
    }

    public void setByCallsOfMissed(boolean byCallsOfMissed) {
        this.byCallsOfMissed = byCallsOfMissed;
    }

    /**
     * Leaves every field at its declared default: enable and noReplyWhenExtractFail true, both
     * slot indexes "-1", all other flags false, numbers 0 and strings null.
     */
    public ReplyRule() {
    }


    // 根据规则类型返回其显示名称
    public static String getRuleTypeString(Context context, int type) {
        String ruleTypeString = null;
        if (type == 1) {
            ruleTypeString = context.getString(R.string.autoreply_type_missedcall);
        } else if (type == 2) {
            ruleTypeString = context.getString(R.string.autoreply_type_mt_sms);
        } else if (type == 3) {
            ruleTypeString = context.getString(R.string.autoreply_type_mt_smsALL);
        } else if (type == 4) {
            ruleTypeString = context.getString(R.string.autoreply_type_mt_phoneCall_receive);
        }
        return ruleTypeString;
    }


    /**
     * Same mapping as the static method but on this rule's type field; the two if-chains are
     * separate copies, so a new type number has to be added to both.
     */
    public String getRuleTypeString(Context context) {
        String s = null;
        if (type == 1) {
            //1- 未接电话
            s = context.getString(R.string.autoreply_type_missedcall);
        } else if (type == 2) {
            //2- 收到短信
            s = context.getString(R.string.autoreply_type_mt_sms);
        } else if (type == 3) {
            //3- 收到短信（全部）
            s = context.getString(R.string.autoreply_type_mt_smsALL);
        } else if (type == 4) {
            //4- 接听电话
            s = context.getString(R.string.autoreply_type_mt_phoneCall_receive);
        }
        return s;
    }

    /**
     * Builds a condition summary where index picks the template and its argument list,
     * independently of this rule's type field. Index 1 passes call type, source number, SMS
     * content and date/time; 2 drops SMS content; 3 drops call type; 4 passes only source number
     * and date/time. Each resource's placeholders must match that count and order, and any other
     * index returns null.
     */
    public String getOtherInfo(Context context, int index) {
        String s = null;
        if (index == 1) {
            s = String.format(
                    context.getString(R.string.gui_other_condition_mt_sms),
                    getIncomingCallTypeConditionDesc(context),
                    getSourceNumberConditionDesc(context),
                    getSmsContentConditionDesc(context),
                    getDatetimeConditionDesc(context)
            ).toString();
        } else if (index == 2) {
            s = String.format(
                    context.getString(R.string.gui_other_condition_mt_call),
                    getIncomingCallTypeConditionDesc(context),
                    getSourceNumberConditionDesc(context),
                    getDatetimeConditionDesc(context)

            ).toString();
        } else if (index == 3) {
            s = String.format(
                    context.getString(R.string.gui_other_condition_mt_smsall),
                    getSourceNumberConditionDesc(context),
                    getSmsContentConditionDesc(context),
                    getDatetimeConditionDesc(context)

            ).toString();

        } else if (index == 4) {
            s = String.format(
                    context.getString(R.string.gui_other_condition_mt_call_receive),
                    getSourceNumberConditionDesc(context),
                    getDatetimeConditionDesc(context)

            ).toString();
        }
        return s;
    }

    /**
     * Picks one of two fixed texts from timeRangeAll alone, without listing the actual ranges.
     * String.format with no arguments returns the resource unchanged unless it holds % sequences;
     * for example, %% becomes %.
     */
    private String getDatetimeConditionDesc(Context context) {
        if (isTimeRangeAll()) {
            return String.format(
                    context.getString(R.string.gui_other_condition_datetime_all)
            );
        } else {
            return String.format(
                    context.getString(R.string.gui_other_condition_datetime_specific)
            );
        }
    }

    /**
     * When byIncomingSmsOfAll is false the keyword text embeds the stored keyword string verbatim;
     * with a %s placeholder a null keyword string appears as the word null.
     */
    private String getSmsContentConditionDesc(Context context) {
        if (isByIncomingSmsOfAll()) {
            return String.format(
                    context.getString(R.string.gui_other_condition_sms_content_all)
            );
        } else {
            return String.format(
                    context.getString(R.string.gui_other_condition_sms_content_keyword),
                    getByIncomingSmsOfKeywords()
            );
        }


    }

    /**
     * Only sourceNumberAll is consulted, so the specific, prefix, suffix, regex and contact modes
     * all produce the same specific text, without their content.
     */
    private String getSourceNumberConditionDesc(Context context) {
        if (isSourceNumberAll()) {
            return String.format(
                    context.getString(R.string.gui_other_condition_source_number_all)
            );
        } else {
            return String.format(
                    context.getString(R.string.gui_other_condition_source_number_specific)
            );
        }
    }

    /**
     * byCallsOfAll wins outright. Otherwise the received and missed texts are concatenated, with a
     * space always placed before the missed text. Received plus missed gives "received missed",
     * missed alone gives " missed" with a leading space, and neither gives an empty string.
     */
    private String getIncomingCallTypeConditionDesc(Context context) {
        if (isByCallsOfAll()) {
            return String.format(
                    context.getString(R.string.gui_other_condition_call_all)
            );
        } else {
            StringBuffer sb = new StringBuffer();
            if (isByCallsOfReceived()) {
                sb.append(
                        String.format(
                                context.getString(R.string.gui_other_condition_call_received)
                        )
                );
            }
            if (isByCallsOfMissed()) {
                sb.append(" ")
                        .append(
                                String.format(
                                        context.getString(R.string.gui_other_condition_call_missed)
                                )
                        );
            }
            return sb.toString();
        }
    }

    public String getSourceNumberSpecificContent() {
        return sourceNumberSpecificContent;
    }

    public void setSourceNumberSpecificContent(String sourceNumberSpecificContent) {
        this.sourceNumberSpecificContent = sourceNumberSpecificContent;
    }

    public String getSourceNumberPrefixContent() {
        return sourceNumberPrefixContent;
    }

    public void setSourceNumberPrefixContent(String sourceNumberPrefixContent) {
        this.sourceNumberPrefixContent = sourceNumberPrefixContent;
    }

    public String getSourceNumberSuffixContent() {
        return sourceNumberSuffixContent;
    }

    public void setSourceNumberSuffixContent(String sourceNumberSuffixContent) {
        this.sourceNumberSuffixContent = sourceNumberSuffixContent;
    }

    public String getSourceNumberRegexContent() {
        return sourceNumberRegexContent;
    }

    public void setSourceNumberRegexContent(String sourceNumberRegexContent) {
        this.sourceNumberRegexContent = sourceNumberRegexContent;
    }

    public boolean isByIncomingSmsOfAll() {
        return byIncomingSmsOfAll;
    }

    public void setByIncomingSmsOfAll(boolean byIncomingSmsOfAll) {
        this.byIncomingSmsOfAll = byIncomingSmsOfAll;
    }

    public String getByIncomingSmsOfKeywords() {
        return byIncomingSmsOfKeywords;
    }

    public void setByIncomingSmsOfKeywords(String byIncomingSmsOfKeywords) {
        this.byIncomingSmsOfKeywords = byIncomingSmsOfKeywords;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getRegexExtractPattern() {
        return regexExtractPattern;
    }

    public void setRegexExtractPattern(String regexExtractPattern) {
        this.regexExtractPattern = regexExtractPattern;
    }

    public String getExcludeKeywordsContent() {
        return excludeKeywordsContent;
    }

    public String getExcludeNumbersContent() {
        return excludeNumbersContent;
    }

    public void setExcludeNumbersContent(String excludeNumbersContent) {
        this.excludeNumbersContent = excludeNumbersContent;
    }

    public boolean isEnableRegexExtract() {
        return enableRegexExtract;
    }

    public void setEnableRegexExtract(boolean enableRegexExtract) {
        this.enableRegexExtract = enableRegexExtract;
    }

    public boolean isNoReplyWhenExtractFail() {
        return noReplyWhenExtractFail;
    }

    public void setNoReplyWhenExtractFail(boolean noReplyWhenExtractFail) {
        this.noReplyWhenExtractFail = noReplyWhenExtractFail;
    }

    public void setExcludeKeywordsContent(String excludeKeywordsContent) {
        this.excludeKeywordsContent = excludeKeywordsContent;
    }

    public boolean isReplyOnce() {
        return replyOnce;
    }

    public void setReplyOnce(boolean replyOnce) {
        this.replyOnce = replyOnce;
    }

    public boolean isReplyDelay() {
        return replyDelay;
    }

    public void setReplyDelay(boolean replyDelay) {
        this.replyDelay = replyDelay;
    }

    public boolean isExcludeKeywords() {
        return excludeKeywords;
    }

    public void setExcludeKeywords(boolean excludeKeywords) {
        this.excludeKeywords = excludeKeywords;
    }

    public boolean isExcludeNumbers() {
        return excludeNumbers;
    }

    public void setExcludeNumbers(boolean excludeNumbers) {
        this.excludeNumbers = excludeNumbers;
    }

    public boolean isSameCallerReplyOnce() {
        return sameCallerReplyOnce;
    }

    public void setSameCallerReplyOnce(boolean sameCallerReplyOnce) {
        this.sameCallerReplyOnce = sameCallerReplyOnce;
    }

    /**
     * The manager reads this again on each call, so changing the id after tasks are scheduled
     * makes later calls reach a different status entry while the earlier tasks stay in the old
     * one.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getSimCard() {
        return simCard;
    }

    public void setSimCard(String simCard) {
        this.simCard = simCard;
    }

    public void setSourceNumerInContacts(boolean sourceNumerInContacts) {
        this.sourceNumerInContacts = sourceNumerInContacts;
    }

    public boolean isSourceNumerInContacts() {
        return sourceNumerInContacts;
    }

    public boolean isSourceNumberInContactGroups() {
        return sourceNumberInContactGroups;
    }

    public void setSourceNumberInContactGroups(boolean sourceNumberInContactGroups) {
        this.sourceNumberInContactGroups = sourceNumberInContactGroups;
    }

    public String getSourceNumberContactGroupsListJson() {
        return sourceNumberContactGroupsListJson;
    }

    public void setSourceNumberContactGroupsListJson(String sourceNumberContactGroupsListJson) {
        this.sourceNumberContactGroupsListJson = sourceNumberContactGroupsListJson;
    }

    public boolean isSourceNumberNotInContacts() {
        return sourceNumberNotInContacts;
    }

    public void setSourceNumberNotInContacts(boolean sourceNumberNotInContacts) {
        this.sourceNumberNotInContacts = sourceNumberNotInContacts;
    }

    public boolean isSourceNumberPrefix() {
        return sourceNumberPrefix;
    }

    public void setSourceNumberPrefix(boolean sourceNumberPrefix) {
        this.sourceNumberPrefix = sourceNumberPrefix;
    }

    public boolean isSourceNumberSuffix() {
        return sourceNumberSuffix;
    }

    public void setSourceNumberSuffix(boolean sourceNumberSuffix) {
        this.sourceNumberSuffix = sourceNumberSuffix;
    }

    public boolean isByCallsOfReceived() {
        return byCallsOfReceived;
    }

    public void setByCallsOfReceived(boolean byCallsOfReceived) {
        this.byCallsOfReceived = byCallsOfReceived;
    }

    public boolean isWhenSilence() {
        return whenSilence;
    }

    public void setWhenSilence(boolean whenSilence) {
        this.whenSilence = whenSilence;
    }

    public boolean isWhenVibrate() {
        return whenVibrate;
    }

    public void setWhenVibrate(boolean whenVibrate) {
        this.whenVibrate = whenVibrate;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(ReplyRule o) {
        // Returns 0 for every argument, so any two rules compare equal: a stable sort such as
        // Collections.sort leaves the list order unchanged, and a sorted set or map keyed by rules
        // keeps only one of them.
        return 0;
    }
}
