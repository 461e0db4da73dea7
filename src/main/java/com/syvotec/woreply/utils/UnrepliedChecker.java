/*
 * Decides which stored reply rules apply to an incoming message or call. findMatchingRules loads
 * every rule, skips disabled ones and passes each to matchRule. matchRule runs the type check and
 * then the remaining checks in a fixed order, stopping at the first failure and logging its
 * reason. hasApplicableRule is a cheaper pre-check that looks only at the types of enabled rules,
 * through RuleTypeUtils. Both need setContext first, because the context feeds the key-value
 * store, contact lookups and logging.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.util.Log;

import com.brirodor.base.utils.ContactUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.db.ReplyRuleStore;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyRule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import common.DigestHelper;
import com.brirodor.base.utils.StringUtils;

public class UnrepliedChecker {
    private static Object LOCK = new Object();
    /**
     * Static, so every checker instance shares one rule store.
     */
    private static ReplyRuleStore ruleStore = new ReplyRuleStore();
    /**
     * Set through setContext and read by almost every check. While it is null, findMatchingRules
     * returns an empty list and hasApplicableRule answers true.
     */
    private Context context;

    // object types: 1 message, 2 call, 0 anything else
    private static int getObjectType(IncomingObject incomingObject) {
        if(incomingObject instanceof MessageIn) {
            return 1;
        }
        else if(incomingObject instanceof IncomingCall) {
            return 2;
        }
        return 0;
    }

    private int[] parseTime(String time) {
        String[] args = time.split(":");
        String hour = args[0];
        String minute = args[1];
        while (true) {
            if (!hour.startsWith("0")) break;
            if (hour.length() <= 1) {
                hour = "";
                break;
            }
            hour = hour.substring(1);
        }
        if (StringUtils.isBlank(hour)) hour = "0";
        while (true) {
            if (!minute.startsWith("0")) break;
            if (minute.length() <= 1) {
                minute = "";
                break;
            }
            minute = minute.substring(1);
        }
        if (StringUtils.isBlank(minute)) minute = "0";
        return new int[]{Integer.parseInt(hour), Integer.parseInt(minute)};
    }

    /**
     * Only rules restricted to a SIM slot can reject anything here. Other object kinds, and rules
     * without the restriction, always pass.
     */
    private boolean matchSimCard(ReplyRule replyRule, IncomingObject incomingObj) {
        if (incomingObj instanceof MessageIn) {
            MessageIn msgIn = (MessageIn) incomingObj;
            if (replyRule.isApplySimCard()) {
                // For messages an unknown slot counts as no match, because false is passed as the
                // fallback.
                boolean match = NumberMatcher.matchesSlot(
                        replyRule.getApplySimCardSlotIndex(),
                        msgIn.getSimcardSlotIndex(),
                        false
                );
                AppLog.logRemoteIfEnabled(context, (match ? "match" : "not match") + " applicable sim card :" + replyRule.getApplySimCardSlotIndex() + "," + msgIn.getSimcardSlotIndex());
                return match;
            }
        }
        else if(incomingObj instanceof IncomingCall) {
            IncomingCall call = (IncomingCall)incomingObj;
            if (replyRule.isApplySimCard()) {
                // The stored setting decides for a call whose slot is unknown, whether or not a
                // lookup was made.
                boolean replyWhenUnknown = SimUnknownPolicy.isReplyWhenCallSimUnknown(context);
                boolean match = NumberMatcher.matchesSlot(
                        replyRule.getApplySimCardSlotIndex(),
                        ((IncomingCall) incomingObj).getSimcardSlotIndex(),
                        replyWhenUnknown
                );
                AppLog.logRemoteIfEnabled(context, (match ? "match" : "not match") + " applicable sim card for call:" + replyRule.getApplySimCardSlotIndex() + "," + ((IncomingCall) incomingObj).getSimcardSlotIndex()
                        + ",replyWhenUnknown=" + replyWhenUnknown);
                return match;
            }
        }
        return true;
    }

    /**
     * Reads the global exclusion keywords rather than the rule's own. Here true means the message
     * is excluded. Calls and null objects are never excluded by this check.
     */
    private boolean matchKeywordExcludes(ReplyRule replyRule, IncomingObject incomingObj) {
        if(incomingObj == null) return false;
        if(incomingObj instanceof IncomingCall) return false;

        MessageIn sms = (MessageIn)incomingObj;

        // Exclusion applies only when the flag parses as "true", even if keywords are stored.
        String isSet = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "isSetKeywordsExcludes");
        if(isSet != null && Boolean.parseBoolean(isSet)) {
            String keywordsExcludes = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "theKeywordsExcludes");
            if(StringUtils.isNotBlank(keywordsExcludes)) {
                String[] keywords = keywordsExcludes.split(" ");
                if(keywords == null || keywords.length == 0) return false;
                for(String keyword : keywords) {
                    // Blank tokens come from repeated spaces. They are skipped because
                    // contains("") would be true for every body and would exclude every message.
                    if(StringUtils.isNotBlank(keyword)) {
                        if(sms.getBody().contains(keyword)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Global number exclusions, used for calls and messages alike. As with the keyword list, true
     * means excluded. A filter with "*" is a wildcard pattern; any other filter must equal the
     * whole number, case ignored.
     */
    private boolean matchNumberExcludes(ReplyRule replyRule, IncomingObject incomingObj) {
        String isSet = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "isSetNumbersExcludes");
        if(isSet != null && Boolean.parseBoolean(isSet)) {
            String numbersExcludes = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "theNumbersExcludes");
            if(StringUtils.isNotBlank(numbersExcludes)) {
                String[] numList = numbersExcludes.split(" ");
                if(numList == null || numList.length == 0) return false;
                for(String filter : numList) {
                    if(filter.contains("*")) {
                        // Quoting keeps the filter literal and each "*" becomes ".*". For example,
                        // "106*" becomes \Q106\E.*\Q\E, which matches "10690000" but not "2106".
                        Pattern p = Pattern.compile(Pattern.quote(filter).replace("*", "\\E.*\\Q"));
                        if(p.matcher(incomingObj.getSourceNumber()).matches()) {
                            return true;
                        }
                    }
                    else if(filter.equalsIgnoreCase(incomingObj.getSourceNumber())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only calls can match. Rule types 1 and 2 accept all calls, or just missed or received ones
     * as flagged. Type 4 (answered calls) accepts received calls only.
     */
    private boolean matchCallType(ReplyRule replyRule, IncomingObject incomingObject) {
        if (!(incomingObject instanceof IncomingCall)) {
            return false;
        }
        // Type 1 reaches this method only for calls, because matchRule routes by object kind.
        if(replyRule.getType() == 2 || replyRule.getType() == 1) {
            if (replyRule.isByCallsOfAll()) {
                return true;
            } else {
                IncomingCall callIn = ((IncomingCall) incomingObject);
                if (replyRule.isByCallsOfAll()) {
                    return true;
                }
                if (replyRule.isByCallsOfMissed() && callIn.isMissed()) {
                    return true;
                }
                if (replyRule.isByCallsOfReceived() && callIn.isReceived()) {
                    return true;
                }
            }
        }
        else if(replyRule.getType() == 4) {
            // Type 4 ignores the rule's call-kind flags and accepts received calls only.
            return ((IncomingCall) incomingObject).isReceived();
        }
        return false;
    }

    /**
     * With the all-messages flag any message passes. Otherwise the body must satisfy the rule's
     * keyword settings.
     */
    private boolean matchSmsType(ReplyRule replyRule, IncomingObject incomingObject) {
        if (!(incomingObject instanceof MessageIn)) {
            return false;
        }
        if (replyRule.isByIncomingSmsOfAll()) {
            return true;
        }
        else {
            if (matchSmsKeywords(replyRule, ((MessageIn) incomingObject))) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    // content match types: 0 any keyword, 1 all keywords, 2 exact text
    private boolean matchSmsKeywords(ReplyRule rule, MessageIn msgIn) {
        // Blank keywords never match. Such a rule then matches messages only when its all-messages
        // flag is set. An unknown content match type also never matches.
        if(StringUtils.isBlank(rule.getByIncomingSmsOfKeywords())) return false;

        int contentMatchType = rule.getSmsContentMatchType();
        if (contentMatchType == 0) {
            return matchSmsAnyKeyword(rule, msgIn);
        } else if (contentMatchType == 1) {
            return matchSmsAllKeywords(rule, msgIn);
        } else if (contentMatchType == 2) {
            return matchSmsExact(rule, msgIn);
        }
        return false;
    }

    /**
     * Only surrounding whitespace is ignored and the comparison is case-sensitive. " Hi " equals
     * "Hi", but "hi" does not.
     */
    private boolean matchSmsExact(ReplyRule rule, MessageIn msgIn) {
        String keywords = rule.getByIncomingSmsOfKeywords();
        return msgIn.getBody().trim().equals(keywords.trim());
    }

    private boolean matchSmsAllKeywords(ReplyRule rule, MessageIn msgIn) {
        // Splitting on a single space keeps empty tokens. indexOf("") is 0, so those tokens always
        // pass. For example, "a  b" needs only "a" and "b" in the body.
        String[] keywords = rule.getByIncomingSmsOfKeywords().split(" ");
        if(keywords != null && keywords.length > 0) {
            for(String keyword : keywords) {
                int idx = msgIn.getBody().indexOf(keyword);
                if(idx == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any one keyword found as a substring is enough. Repeated spaces give no empty token.
     */
    private boolean matchSmsAnyKeyword(ReplyRule rule, MessageIn msgIn) {
        String[] keywords = rule.getByIncomingSmsOfKeywords().trim().split(" +");
        if(keywords != null && keywords.length > 0) {
            for(String keyword : keywords) {
                int idx = msgIn.getBody().indexOf(keyword);
                if(idx != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The rule's own exclude keywords, read the same way as the global list. True means excluded,
     * and calls are never excluded here.
     */
    private boolean matchContentExcludes(ReplyRule replyRule, IncomingObject incomingObj) {
        if(incomingObj == null) return false;
        if(incomingObj instanceof IncomingCall) return false;
        MessageIn sms = (MessageIn)incomingObj;

        if(replyRule.isExcludeKeywords()) {
            String content = replyRule.getExcludeKeywordsContent();
            if(StringUtils.isNotBlank(content)) {
                String[] keywords = content.split(" ");
                if(keywords == null || keywords.length == 0) return false;
                for(String keyword : keywords) {
                    if(StringUtils.isNotBlank(keyword)) {
                        if(sms.getBody().contains(keyword)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The rule's own number exclusions. They use the same wildcard and exact-match rules as the
     * global list and apply to calls and messages.
     */
    private boolean matchExcludeNumbers(ReplyRule replyRule, IncomingObject incomingObj) {
        if(replyRule.isExcludeNumbers()) {
            String excludeNumrs = replyRule.getExcludeNumbersContent();
            if(StringUtils.isNotBlank(excludeNumrs)) {
                String[] numList = excludeNumrs.split(" ");
                if(numList == null || numList.length == 0) return false;
                for(String filter : numList) {
                    if(filter.contains("*")) {
                        Pattern p = Pattern.compile(Pattern.quote(filter).replace("*", "\\E.*\\Q"));
                        if(p.matcher(incomingObj.getSourceNumber()).matches()) {
                            return true;
                        }
                    }
                    else if(filter.equalsIgnoreCase(incomingObj.getSourceNumber())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each space-separated token is an inclusive "from~to" day-of-month range. With "1~10 20~31",
     * day 15 fails and day 25 passes. A blank list never matches. A token without "~" or without
     * two integers throws out of matchRule.
     */
    private boolean matchMonthRange(ReplyRule replyRule, long occurTime) {
        if(StringUtils.isBlank(replyRule.getMonthListJson())) return false;
        int day = TimeUtils.getDayOfMonth(occurTime);
        for(String monthRange : replyRule.getMonthListJson().split(" ")) {
            int[] startEndDay = new int[2];
            String[] args = monthRange.split("~");
            startEndDay[0] = Integer.parseInt(args[0]);
            startEndDay[1] = Integer.parseInt(args[1]);
            if(day >= startEndDay[0] && day <= startEndDay[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each condition the rule sets must hold at the same time, and unset conditions add nothing. A
     * rule needing both silence and charging fails when only one of them holds.
     */
    private boolean matchPhoneState(ReplyRule replyRule, IncomingObject incomingObject) {
        if (replyRule.isWhenSilence() && !AppStateUtils.isSilentMode(context)) {
            return false;
        }
        if (replyRule.isWhenCharging() && !AppStateUtils.isBatteryCharging(context)) {
            return false;
        }
        if (replyRule.isWhenVibrate() && !AppStateUtils.isVibrateMode(context)) {
            return false;
        }
        return true;
    }

    /**
     * Rejects only when all three hold: the object is a message, extraction is enabled, and the
     * rule asks not to reply on failure. In every other case the check passes.
     */
    private boolean matchRegexExtract(ReplyRule replyRule, IncomingObject incomingObject) {
        if(!(incomingObject instanceof MessageIn)) {
            return true;
        }
        if(!replyRule.isEnableRegexExtract()) {
            return true;
        }

        if (!replyRule.isNoReplyWhenExtractFail()) {
            return true;
        }

        MessageIn messageIn = (MessageIn)incomingObject;
        // Extraction counts as failed when the extracted value is null or empty.
        String extracted = RegexUtils.extract(replyRule.getRegexExtractPattern(), messageIn.getBody()).value;
        boolean ok = (extracted != null && !extracted.isEmpty());
        if (!ok) {
            AppLog.logRemoteIfEnabled(context, "regex extraction failed and no-reply-on-fail is enabled, rule=" + replyRule.getName() + ",from=" + messageIn.getFromAddress());
        }
        return ok;
    }

    /**
     * Throttles replies per source number, using a millisecond timestamp kept in
     * DB_REPLY_LAST_TIME. It blocks only while fewer whole hours than the rule's window have
     * passed. A window of 0 or less, or no stored time, lets the reply through.
     */
    private boolean matchReplyOnce(Context context,ReplyRule replyRule, IncomingObject incomingObject) {
        if(replyRule.isReplyOnce()) {
            int replyOnceHours = replyRule.getReplyOnceHours();
            if(replyOnceHours > 0) {
                String lastTimeReplied = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_LAST_TIME", incomingObject.getSourceNumber());
                if (lastTimeReplied != null) {
                    try {
                        long lastTime = Long.parseLong(lastTimeReplied);
                        long now = System.currentTimeMillis();
                        long passed = now - lastTime;
                        // Integer division drops partial hours. A reply made 3h59m ago counts as 3
                        // hours, so with a 4-hour window 3 < 4 and this reply is blocked.
                        long passedHours = passed / (1000 * 60 * 60);
                        if (passedHours < replyOnceHours) {
                            return false;
                        }
                    } catch (Exception ex) {
                        // An unparsable stored time is logged and treated as no earlier reply.
                        AppLog.logException("", ex);
                        //continue matching
                    }
                }
            }
        }

        return true;
    }

    /**
     * Looks for an earlier reply to this number with the same content digest. Changing the rule's
     * reply text therefore allows one more reply to the same caller. A failure while digesting or
     * looking up is logged and lets the reply through.
     */
    private boolean matchSameCallerReplyOnce(Context context,ReplyRule replyRule, IncomingObject incomingObject) {
        if(replyRule.isSameCallerReplyOnce()) {
            String fromNum = incomingObject.getSourceNumber();
            String contentPlain = replyRule.getReplyContent();

            try {
                String contentDigest = DigestHelper.getInstance().digest(contentPlain);
                boolean vRet = AppStateUtils.isSameUserReplied(context, fromNum, contentDigest);
                if(vRet) {
                    AppLog.logRemoteIfEnabled(context, "found same user replied record for " + fromNum +",content:" + contentPlain);
                    return false;
                }
            }
            catch (Exception ex) {
                AppLog.logException("", ex);
            }
        }

        return true;
    }

    /**
     * All source filters the rule enables must pass together, so contacts, groups, prefix, suffix
     * and specific numbers combine with AND. A number that is blank passes every filter.
     */
    private boolean matchSourceNumber(ReplyRule replyRule, IncomingObject incomingObject) {
        if(replyRule.isSourceNumberAll()) return true;
        String sourceNum = incomingObject.getSourceNumber();
        if (StringUtils.isBlank(sourceNum)) return true;

        if (replyRule.isSourceNumerInContacts()) {
            if (!ContactUtils.isContactExists(context, sourceNum)) {
                return false;
            }
        }
        if (replyRule.isSourceNumberNotInContacts()) {
            if (ContactUtils.isContactExists(context, sourceNum)) {
                return false;
            }
        }

        if(replyRule.isSourceNumberInContactGroups()) {
            if(!ContactUtils.isAnyNumberInGroups(context, sourceNum, replyRule.getSourceNumberContactGroupsListJson(), " ")) {
                return false;
            }
        }

        // Several prefixes are separated by spaces, and one match is enough. With "138 139",
        // "13912345678" passes. Without a space, the whole text is a single prefix.
        if(replyRule.isSourceNumberPrefix()) {
            if(replyRule.getSourceNumberPrefixContent().contains(" ")) {
                String[] prefixList = replyRule.getSourceNumberPrefixContent().split(" ");
                boolean findPrefix = false;
                for(String prefix : prefixList) {
                    if(sourceNum.startsWith(prefix)) {
                        findPrefix = true;
                        break;
                    }
                }
                if(!findPrefix) {
                    return false;
                }
            }
            else if(!sourceNum.startsWith(replyRule.getSourceNumberPrefixContent())) {
                return false;
            }
        }

        if(replyRule.isSourceNumberSuffix()) {
            if(replyRule.getSourceNumberSuffixContent().contains(" ")) {
                String[] suffixList = replyRule.getSourceNumberSuffixContent().split(" ");
                boolean findSuffix = false;
                for(String suffix : suffixList) {
                    if(sourceNum.endsWith(suffix)) {
                        findSuffix = true;
                        break;
                    }
                }
                if(!findSuffix) {
                    return false;
                }
            }
            else if(!sourceNum.endsWith(replyRule.getSourceNumberSuffixContent())) {
                return false;
            }
        }
        if(replyRule.isSourceNumberSpecific()) {
            // The number only has to appear somewhere in the stored text. With "10086 95555",
            // "955" also passes.
            if(!replyRule.getSourceNumberSpecificContent().contains(sourceNum)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The all-times flag skips every time check. Otherwise the daily spans must match, and each
     * enabled weekly, monthly or yearly filter adds a further requirement.
     */
    private boolean matchTimeRange(ReplyRule replyRule, IncomingObject incomingObj) {
        if(replyRule.isTimeRangeAll()) return true;
        if (!matchTimeRangeJson(replyRule, incomingObj.getOccurTime())) {
            return false;
        }
        if (replyRule.isWeekly()) {
            if (!matchWeekday(replyRule, incomingObj.getOccurTime())) return false;
        }
        if (replyRule.isMonthly()) {
            if (!matchMonthRange(replyRule, incomingObj.getOccurTime())) return false;
        }
        if (replyRule.isYearly()) {
            if (!matchYearDays(replyRule, incomingObj.getOccurTime())) return false;
        }
        return true;
    }

    /**
     * The spans are the JSON list the time screen returns, and one span containing the time is
     * enough. A blank value never matches.
     */
    private boolean matchTimeRangeJson(ReplyRule replyRule, long timestamp) {
        String timeRange = replyRule.getTimeRangeJson();
        if (StringUtils.isBlank(timeRange)) return false;
        // Spans are tried in stored order, and the first span containing the time ends the search.
        for (com.syvotec.woreply.domain.ReplyTimeRange span : JsonUtils.parseReplyTimeRanges(timeRange)) {
            if (TimeUtils.isInHourRange(timestamp, span.getTimeFromHour(), span.getTimeFromMin(),
                    span.getTimeToHour(), span.getTimeToMin())) {
                return true;
            }
        }
        return false;
    }

    private boolean matchWeekday(ReplyRule replyRule, long timestamp) {
        String weeklyList = replyRule.getWeekListJson();
        if (StringUtils.isBlank(weeklyList)) return false;
        // A plain text search for the day-of-week number's digits, so a list containing "3"
        // anywhere matches day 3.
        return weeklyList.indexOf(String.valueOf(TimeUtils.getDayOfWeek(timestamp))) > -1;
    }

    /**
     * Each space-separated token is "start~end". Its two halves go unchanged to
     * TimeUtils.isInMonthDayRange with the current month and day, and one matching token is
     * enough. A blank list never matches.
     */
    private boolean matchYearDays(ReplyRule replyRule, long occurTime) {
        if(StringUtils.isBlank(replyRule.getYearDaysRangeJson())) return false;

        int month = TimeUtils.getMonth(occurTime);
        int day = TimeUtils.getDayOfMonth(occurTime);

        for(String yearDaysRange : replyRule.getYearDaysRangeJson().split(" ")) {
            String[] dateRange = yearDaysRange.split("~");
            if(TimeUtils.isInMonthDayRange(month, day, dateRange[0], dateRange[1])) {
                return true;
            }
        }
        return false;
    }

    // rule types: 1 any incoming, 2 and 4 calls, 3 messages
    private boolean matchRule(ReplyRule replyRule, IncomingObject incomingObject) {
        // The type gate runs first, and the later checks may assume a call or message that fits
        // the rule. Each failed check logs its reason and stops. The four exclusion checks at the
        // end reject without logging.
        if(replyRule.getType() == 2 || replyRule.getType() == 4) {
            if (!matchCallType(replyRule, incomingObject)) {
                AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_notcall));
                return false;
            }
        }
        if(replyRule.getType() == 3) {
            if (!matchSmsType(replyRule, incomingObject)) {
                AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_notsms));
                return false;
            }
        }
        // Type 1 picks the call or message check by object kind. An object of neither kind skips
        // the type check entirely.
        if(replyRule.getType() == 1) {
            if(incomingObject instanceof IncomingCall) {
                if (!matchCallType(replyRule, incomingObject)) {
                    AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_notcall));
                    return false;
                }
            }
            else if(incomingObject instanceof MessageIn) {
                if (!matchSmsType(replyRule, incomingObject)) {
                    AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_notsms));
                    return false;
                }
            }
        }

        //regex extract
        if(!matchRegexExtract(replyRule, incomingObject)) {
            AppLog.logRemoteIfEnabled(context, "not match regex extract conds");
            return false;
        }

        if (!matchTimeRange(replyRule, incomingObject)) {
            AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_timerange));
            return false;
        }
        if (!matchSimCard(replyRule, incomingObject)) {
            AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_simcard));
            return false;
        }
        if(!matchSourceNumber(replyRule, incomingObject)) {
            AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_source_num));
            return false;
        }
        if(!matchPhoneState(replyRule, incomingObject)) {
            AppLog.logRemoteIfEnabled(context, context.getString(R.string.reason_notsilence));
            return false;
        }
        if(!matchReplyOnce(context, replyRule, incomingObject)) {
            AppLog.logRemoteIfEnabled(context, "不匹配只回复一次条件");
            return false;
        }
        if(!matchSameCallerReplyOnce(context, replyRule, incomingObject)) {
            AppLog.logRemoteIfEnabled(context, "不匹配同一人只回复一次条件");
            return false;
        }
        // Global exclusions are checked before the rule's own. For both numbers and keywords, a
        // true result means the object is excluded.
        if(matchNumberExcludes(replyRule, incomingObject)) {
            return false;
        }
        if(matchExcludeNumbers(replyRule, incomingObject)) {
            return false;
        }
        if(matchKeywordExcludes(replyRule, incomingObject)) {
            return false;
        }
        if(matchContentExcludes(replyRule, incomingObject)) {
            return false;
        }

        return true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Without a context this answers true, so callers still go on to full matching. For example,
     * if the enabled rules are all type 3 and a call arrives, the types [3] against object type 2
     * give false.
     */
    public boolean hasApplicableRule(IncomingObject incomingObject) {
        if (this.context == null) {
            Log.w("WoReply2", "context is null,assume applicable rule exists");
            return true;
        }

        List<ReplyRule> enabledRules = ruleStore.getRules(this.context, true);
        List<Integer> ruleTypes = new ArrayList<>();
        if (enabledRules != null) {
            for (ReplyRule rule : enabledRules) {
                ruleTypes.add(rule.getType());
            }
        }

        // Only rule types are compared here; time, number and exclusion conditions are left to
        // findMatchingRules.
        boolean hasRule = RuleTypeUtils.containsApplicableType(ruleTypes, getObjectType(incomingObject));
        AppLog.logRemoteIfEnabled(context, "applicable enabled rule exists=" + hasRule + " for incoming object " + incomingObject);
        return hasRule;
    }

    /**
     * Returns the enabled rules that pass matchRule, in the order the store returns them. The
     * result is an empty list when there is no context or no stored rule.
     */
    public List findMatchingRules(IncomingObject incomingObject) {
        List matchedRules = new ArrayList();
        if(context == null) {
            Log.w("WoReply2","context is null,match replyrule failed");
            return matchedRules;
        }
        // getAll also returns disabled rules, so they are filtered out inside the loop.
        List<ReplyRule> replyRules = ruleStore.getAll(context);
        if(replyRules == null || replyRules.size() == 0) {
            Log.w("WoReply2","no rules found now,match rule cancelled");
            return matchedRules;
        }
        else {
            AppLog.logDebug("got " + replyRules.size() + " replyrules to match.");
        }
        for(ReplyRule replyRule : replyRules) {
            if(!replyRule.isEnable()) continue;
            if(matchRule(replyRule, incomingObject)) {
                matchedRules.add(replyRule);
            }
        }
        return matchedRules;
    }
}
