/*
 * Decides which stored rules apply to an incoming message and rewrites the message body for the
 * rules that do. matchRules loads all rules from RuleStore, skips disabled ones and runs
 * matchRuleInternal on each in list order. matches runs the same test on a single rule, without
 * the enabled check. A rule must pass the receive-time and time-range gates, its type test, the
 * exclusion lists and the optional contact and group limits. On a match the body is changed in
 * place, first by literal and then by dynamic replacements, so rules tested later see the
 * rewritten text.
 */
package com.syvotec.woreply.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.PermissionConfig;
import com.syvotec.woreply.db.RuleStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplaceDynamicRule;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.domain.Rule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RuleMatcher2 {
    /**
     * Shared Gson used to read the dynamic replacement rules.
     */
    private static Gson gson = new Gson();
    /**
     * Needed for the time ranges, contact lookups and logging; matchRules returns an empty list
     * when it is null.
     */
    private final Context context;


    public RuleMatcher2(Context context) {
        this.context = context;
    }

    /**
     * 是否符合排除规则
     */
    private boolean isExcluded(Rule rule, String from, String content) {
        // exclude numbers
        boolean excluded = false;
        // Exclude numbers are separated by spaces, and "__" inside an entry stands for a space.
        // Each entry goes through matchNumberPattern, so "*" works as a wildcard.
        if (rule.getExcludeNumbers() != null && rule.getExcludeNumbers().length() > 0 && from != null) {
            String[] excludeNumbers = rule.getExcludeNumbers().split(" ");
            if (excludeNumbers != null && excludeNumbers.length > 0) {
                for (String number : excludeNumbers) {
                    if (number.length() > 0 && matchNumberPattern(from, restoreSpaces(number))) {
                        excluded = true; // has excluded number
                        break;
                    }
                }
            }
        }

        // exclude keywords
        if (!excluded && rule.getExcludeKeywords() != null && rule.getExcludeKeywords().length() > 0 && content != null) {
            // Keywords are checked only when no number has excluded the message. The test is a
            // plain case-sensitive contains, even for rules whose content match is
            // case-insensitive.
            String[] excludeKeywords = rule.getExcludeKeywords().split(" ");
            if (excludeKeywords != null && excludeKeywords.length > 0) {
                for (String keyword : excludeKeywords) {
                    if (keyword.length() > 0 && content.contains(keyword)) {
                        excluded = true; // has excluded keyword
                        break;
                    }
                }
            }
        }
        return excluded;
    }


    /**
     * Type 0 is substring, 1 is equality with both sides trimmed, 2 is prefix, 3 is suffix, and
     * anything else falls back to substring. For types 0, 2 and 3 only the source is trimmed, so "
     * 10086 " with target "100" and type 2 matches.
     */
    private static boolean matchByType(String itemSrc, String itemTarget, int type) {
        boolean matched = false;
        switch (type) {
            case 0:
                matched = itemSrc.trim().indexOf(itemTarget) != -1;
                break;
            case 1:
                matched = itemSrc.trim().equals(itemTarget.trim());
                break;
            case 2:
                matched = itemSrc.trim().startsWith(itemTarget);
                break;
            case 3:
                matched = itemSrc.trim().endsWith(itemTarget);
                break;
            default:
                matched = itemSrc.trim().indexOf(itemTarget) != -1;

        }
        return matched;
    }


    /**
     * Case-insensitive rules lowercase both sides. When the rule text holds spaces, type 0 needs
     * any part and type 1 needs all parts, and other types fail. A single-word rule is a plain
     * substring test whatever the type. With rule "code otp", case-insensitive, type 1, and body
     * "Your OTP code is 1234", both "code" and "otp" are found, so the result is true. Unlike
     * number lists, "__" is not turned into a space here.
     */
    private static boolean matchContent(Rule rule, String content) {
        int fromContentMatchType = rule.getFromContentMatchType();
        String ruleContent = rule.getFromContent();
        String srcContent = content;
        if (rule.isFromContentCaseInsensitive() && ruleContent != null && content != null) {
            ruleContent = ruleContent.toLowerCase();
            srcContent = content.toLowerCase();
        }
        if (ruleContent != null && ruleContent.trim().length() > 0 && srcContent != null) {
            // several parts separated by spaces, check each part
            if (ruleContent.indexOf(" ") != -1) {
                String[] parts = ruleContent.trim().split(" ");
                if (fromContentMatchType == 0) {
                    // matches any
                    for (String p : parts) {
                        if (p.trim().length() == 0) {
                            continue;
                        }
                        if (srcContent.trim().indexOf(p) != -1) {
                            // matched
                            return true;
                        }
                    }
                } else if (fromContentMatchType == 1) {
                    // matches all
                    for (String p : parts) {
                        if (p.trim().length() == 0) {
                            continue;
                        }
                        if (srcContent.trim().indexOf(p) == -1) {
                            // no match, break
                            return false;
                        }
                    }
                    // all parts matched
                    return true;
                } else {
                    return false;
                }
            } else {
                // single part, just match
                // matchType is ignored here
                if (srcContent.trim().indexOf(ruleContent) != -1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Any space-separated part may match; each is compared with the rule's number match type after
     * "__" becomes a space. With rule "10086 95555" and type 0, sender "+8610086" matches because
     * it contains "10086".
     */
    private static boolean matchFromNumber(Rule rule, String fromAddress) {
        String fromNumber = rule.getFrom();
        if (fromNumber != null && fromNumber.trim().length() > 0 && fromAddress != null) {
            // several parts separated by spaces, check each part
            if (fromNumber.indexOf(" ") != -1) {
                String[] parts = fromNumber.trim().split(" ");
                for (String p : parts) {
                    if (p.trim().length() == 0) {
                        continue;
                    }
                    if (matchByType(fromAddress, restoreSpaces(p), rule.getFromNumberMatchType())) {
                        return true;
                    }
                }
            } else {
                // single part, just match
                if (matchByType(fromAddress, rule.getFrom(), rule.getFromNumberMatchType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查一个号码是否满足号码规则中的正则表达式
     * 号码规则 例如 +86136*8 其中*为通配符
     *
     * @param numberToCheck 要校验的号码
     * @param numberPattern 排除号码中的正则表达式，例如 +86136*8 其中*为通配符
     * @return true 如果 numberToCheck 符合 pattern，否则为false
     */
    private boolean matchNumberPattern(String numberToCheck, String numberPattern) {

        if (StringUtils.isEmpty(numberToCheck)) {
            // 传入的号码为空，默认是不匹配的
            return false;
        }
        if (StringUtils.isEmpty(numberPattern)) {
            // 规则为空，视为匹配
            return true;
        }
        // '*' becomes ".*", the rest is taken literally, and the whole number, as returned by
        // stripCountryCode, must match. E.g. "+86136*8" becomes "136.*8" and matches "13612348".
        if (numberPattern.contains("*")) {
            String guiRegexStr = "\\Q" + CallLogHelper.stripCountryCode(numberPattern).replace("*", "\\E.*\\Q") + "\\E";
            Pattern guiPattern = null;
            try {
                guiPattern = Pattern.compile(guiRegexStr);
                // The checked number also goes through stripCountryCode, so both sides are
                // compared in the same form.
                Matcher matcher = guiPattern.matcher(CallLogHelper.stripCountryCode(numberToCheck));
                if (matcher.matches()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // A pattern that fails to compile counts as no match.
                return false;
            }
        } else {
            // 没有*，用传统的包含字符串逻辑即可.
            return numberToCheck.contains(numberPattern);
        }

    }

    /**
     * The gates run in order. A message received before rule.getRuleTime(), or outside the rule's
     * time ranges, never matches. After the type test, the exclusions, the contacts-only limit and
     * the contact-group limit can each only turn a match off. Only a matched message is rewritten:
     * literal replacements come first, then the dynamic one, which therefore sees the already
     * replaced body.
     */
    private boolean matchRuleInternal(Rule rule, MessageIn message) {
        String srcAddress = message.getFromAddress();
        String srcContent = message.getBody();
        long recvDate = message.getRecvDate();
        long ruleUpdateTime = rule.getRuleTime();
        boolean matched = false;
        // With a rule time of 1000 and a receive time of 999 the message is rejected; equal times
        // pass.
        if (recvDate < ruleUpdateTime) {
            AppLog.logDebug("message too old to fwd," + recvDate + "," + rule.getUpdateTime());
            matched = false;
        } else if (!TimeUtils.isInTimeRanges(context, recvDate, rule)) {
            AppLog.logDebug("message " + message.getMessageId() + " not in rule " + rule.getDescription() + " timeRange,realMatchRule false:recvTime:" + recvDate);
            matched = false;

        } else {

            // Rule type picks the test: RULE_TYPE_NUMBER checks number only, 3 matches everything,
            // RULE_TYPE_CONTENT checks content only, RULE_TYPE_NUMBER_AND_CONTENT needs both.
            if ((rule.getType() == PermissionConfig.RULE_TYPE_NUMBER)) {
                if (matchFromNumber(rule, srcAddress)) {
                    matched = true;
                }
            }
            if (rule.getType() == 3) {
                matched = true;
            }
            if (rule.getType() == PermissionConfig.RULE_TYPE_CONTENT) {
                if (matchContent(rule, srcContent)) {
                    matched = true;
                }
            }
            if (rule.getType() == PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT) {
                // match from and content
                if (matchFromNumber(rule, srcAddress)) {
                    if (matchContent(rule, srcContent)) {
                        matched = true;
                    }
                }
            }
            //被排除
            if (matched && isExcluded(rule, srcAddress, srcContent)) {
                matched = false; // rule excluded
                AppLog.logRemoteIfEnabled(context, "message" + message.getMessageId() + " in rule " + rule.getDescription() + " excludes");
            }

            // The contacts-only limit looks up the sender's raw from address in the contacts.
            if (matched && rule.isOnlyFwdContacts()) {

                if (!ContactUtils.isContactExists(context, message.getFromAddress())) {
                    AppLog.logRemoteIfEnabled(context, "message" + message.getMessageId() + " not match rule " + rule.getDescription() + ",because  " + message.getFromAddress() + " not in contacts.");
                    matched = false;
                }
            }
            if (matched && rule.isOnlyFwdContactGroups()) {

                // The rule's group names are passed as one string separated by spaces.
                if (!ContactUtils.isAnyNumberInGroups(context, message.getFromAddress(), rule.getGroups(), " ")) {
                    AppLog.logRemoteIfEnabled(context, "message" + message.getMessageId() + " not match rule " + rule.getDescription() + ",because  " + message.getFromAddress() + " not in contact groups.");
                    matched = false;
                }
            }


        }
        if (matched) {
            if (StringUtils.isNotEmpty(rule.getReplaceRuleJsonString())) {
                AppLog.logRemoteIfEnabled(context, "found replace rule for message " + message.getMessageId());
                applyReplaceRules(context, rule, message);
            }
            if (StringUtils.isNotEmpty(rule.getReplaceRuleDynamicJsonString())) {
                AppLog.logRemoteIfEnabled(context, "found dynamic replace rule for message " + message.getMessageId());
                applyDynamicReplace(context, rule, message);
            }
        }
        return matched;
    }

    /**
     * Parses the dynamic rule from JSON and builds a regex from its pattern through
     * RegexPatternUtils.buildWildcardRegex. The matched part is replaced with the rule's target
     * text. A JSON string that parses to null, a null result from replaceGroup, or any exception
     * leaves the body unchanged; each case is logged.
     */
    private void applyDynamicReplace(Context context, Rule rule, MessageIn message) {
        try {
            ReplaceDynamicRule rdRule = gson.fromJson(rule.getReplaceRuleDynamicJsonString(), ReplaceDynamicRule.class);
            if (rdRule == null) {
                AppLog.logRemoteIfEnabled(context, "rule json " + rule.getReplaceRuleDynamicJsonString() + " can not convert to obbject.");
                return;
            }
            String content = message.getBody();

            String wildcardRuleStr = RegexPatternUtils.buildWildcardRegex("(dynamic_content)", rdRule.getFromPattern());

            String regexRuleStr = wildcardRuleStr;

            Pattern pattern = Pattern.compile(regexRuleStr);
            Matcher matcher = pattern.matcher(content);

            String contentToDisplay = null;

            contentToDisplay = RegexPatternUtils.replaceGroup(matcher, content, rdRule.getTo());

            if (contentToDisplay != null) {
                message.setBody(contentToDisplay);
            } else {
                AppLog.logRemoteIfEnabled(context, "mi " + message.getKey() + " not match pattern " + rdRule.getFromPattern());
            }
        } catch (Exception e) {
            AppLog.logException("error when replace dynamic keywords for message:" + message.getMessageId() + ",pattern:" + rule.getReplaceRuleDynamicJsonString(), e);
        }
    }


    /**
     * Plain String.replace, so every occurrence is replaced and characters such as '.' or '*' have
     * no special meaning.
     */
    private String replaceText(Context context, String src, String ruleFrom, String ruleTo) {
        return src.replace(ruleFrom, ruleTo);
    }

    /**
     * Rules apply in list order, each to the previous result, so order matters: "a" to "b"
     * followed by "b" to "c" turns "a" into "c". The body is set only after every rule succeeds,
     * so an exception discards any partial result.
     */
    private void applyReplaceRules(Context context, Rule rule, MessageIn message) {
        try {
            List<ReplaceRule> replaceRules = JsonUtils.parseReplaceRules(rule.getReplaceRuleJsonString());
            String content = message.getBody();
            for (ReplaceRule r : replaceRules) {
                content = replaceText(context, content, r.getFrom(), r.getTo());
            }
            message.setBody(content);
        } catch (Exception e) {
            AppLog.logException("error when replace keywords for message:" + message.getMessageId(), e);
        }

    }

    /**
     * Turns each "__" into a space, so "010__1234" becomes "010 1234". This lets one list entry
     * contain a space even though entries are separated by spaces.
     */
    private static String restoreSpaces(final String content) {
        String contentToProcess = content;
        if (contentToProcess != null && contentToProcess.indexOf("__") != -1) {
            contentToProcess = contentToProcess.replace("__", " ");
        }
        return contentToProcess;
    }

    /**
     * 查找一条短信符合的规则
     *
     * @param message 要检查的短信
     * @return 符合规则的规则列表
     */
    public List matchRules(MessageIn message) {
        // The result is never null: a null context or an empty rule store gives an empty list.
        List<Rule> matchedRules = new ArrayList<Rule>();
        // check parameters
        if (context == null) {
            Log.w("WoReply2", "context is null,match rule failed");
            return matchedRules;
        }
        List<Rule> ruleList = RuleStore.getAll(context);
        // no rules
        if (ruleList == null || ruleList.size() == 0) {
            Log.w("WoReply2", "no rules found now,match rule cancelled");
            return matchedRules;
        }

        // check message

        for (Rule rule : ruleList) {
            // Disabled rules are skipped only here; matches() tests a rule whatever its enabled
            // state.
            if (!rule.isEnable()) {
                continue;
            }
            // A matching rule may rewrite the message body before the next rule is tested.
            if (matchRuleInternal(rule, message)) {
                matchedRules.add(rule);
            }
        }
        return matchedRules;
    }

    /**
     * Tests one rule directly, without the enabled check, and rewrites the message body on a match
     * just as matchRules does.
     */
    public boolean matches(MessageIn message, Rule rule) {
        return matchRuleInternal(rule, message);

    }
}
