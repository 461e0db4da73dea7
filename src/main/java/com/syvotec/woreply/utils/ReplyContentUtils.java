/*
 * Assembles the text of an auto-reply from the rule's reply content and the optional global prefix
 * and suffix from the reply settings. For SMS input only, it can also add the original message
 * body and a regex extraction from it. The parts are joined with single spaces in a fixed order:
 * prefix, body if the rule asks for it first, reply content, body if asked for last, suffix.
 */
package com.syvotec.woreply.utils;

import android.content.Context;

import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.db.KeyValueStore;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyRule;

public final class ReplyContentUtils {
    /**
     * With prefix "A", suffix "Z", reply "OK", both body flags set and the message "hi", the
     * result is "A hi OK hi Z". A call contributes no body.
     */
    public static String buildReplyContent(Context context, ReplyRule replyRule, IncomingObject incoming) {
        StringBuffer stringBuffer = new StringBuffer();
        String numberPrefix = getNumbersPrefix(context);
        if (StringUtils.isNotBlank(numberPrefix)) {
            stringBuffer.append(numberPrefix);
            stringBuffer.append(" ");
        }
        if (incoming instanceof MessageIn) {
            MessageIn messageIn = (MessageIn) incoming;
            if (replyRule.isOriginToPrefix()) {
                stringBuffer.append(messageIn.getBody());
                stringBuffer.append(" ");
            }
        }
        String replyContent = replyRule.getReplyContent();

        // 处理正则表达式提取
        if (replyRule.isEnableRegexExtract() && incoming instanceof MessageIn) {
            MessageIn messageIn = (MessageIn) incoming;
            RegexUtils.RegexResult regexResult = RegexUtils.extract(replyRule.getRegexExtractPattern(), messageIn.getBody());

            // An empty or null extraction leaves the rule's content untouched. A value of "1234"
            // turns "Code: {extracted}" into "Code: 1234", and String.replace fills every
            // placeholder.
            if (regexResult.value != null && !regexResult.value.isEmpty()) {
                AppLog.logDebug("ReplyContentUtils: Successfully extracted: " + regexResult.value + " (matches: " + regexResult.matchCount + ")");
                // 如果原内容中包含 {extracted} 占位符，则替换；否则直接使用提取的内容
                if (replyContent != null && replyContent.contains("{extracted}")) {
                    replyContent = replyContent.replace("{extracted}", regexResult.value);
                    AppLog.logDebug("ReplyContentUtils: Replaced placeholder with: " + regexResult.value);
                } else {
                    replyContent = regexResult.value;
                    AppLog.logDebug("ReplyContentUtils: Using extracted content as reply: " + regexResult.value);
                }
                if (regexResult.found) {
                    AppLog.logDebug("ReplyContentUtils: Warning: pattern matched " + regexResult.matchCount + " times, using first match");
                }
            } else {
                AppLog.logDebug("ReplyContentUtils: Extraction failed, using original reply content");
            }
        }

        stringBuffer.append(replyContent);

        if (incoming instanceof MessageIn) {
            MessageIn messageIn = (MessageIn) incoming;
            if (replyRule.isOriginToSuffix()) {
                stringBuffer.append(" ");
                stringBuffer.append(messageIn.getBody());
            }
        }
        String numbersSuffix = getNumbersSuffix(context);
        if (StringUtils.isNotBlank(numbersSuffix)) {
            stringBuffer.append(" ");
            stringBuffer.append(numbersSuffix);
        }
        return stringBuffer.toString();
    }

    private static String getNumbersPrefix(Context context) {
        String isSetNumbersPrefix = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "isSetNumbersPrefix");
        // Returns the stored prefix only while isSetNumbersPrefix is "true", and otherwise the
        // empty string. buildReplyContent skips an empty or null prefix along with its space.
        if (isSetNumbersPrefix != null && Boolean.parseBoolean(isSetNumbersPrefix)) {
            return KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "theNumbersPrefix");
        } else {
            return "";
        }
    }

    private static String getNumbersSuffix(Context context) {
        String isSetNumbersSuffix = KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "isSetNumbersSuffix");
        // The suffix follows the same rule as the prefix: it is used only when its flag is "true"
        // and the stored text is not blank.
        if (isSetNumbersSuffix != null && Boolean.parseBoolean(isSetNumbersSuffix)) {
            return KeyValueStore.getInstance(context).getFromMap("DB_REPLY_SETTINGS_MAP", "theNumbersSuffix");
        } else {
            return "";
        }
    }
}
