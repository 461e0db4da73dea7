/*
 * Builds wildcard regexes from text templates and rewrites the text captured by their first group.
 */
package com.syvotec.woreply.utils;

import java.util.regex.Matcher;

public class RegexPatternUtils {

    public static String buildWildcardRegex(String placeholder, String input) {
        int pos = input.indexOf(placeholder);
        int end = pos + placeholder.length();

        // 构造动态规则
        String regex = input.replace("(dynamic_content)", "(.*)");

        // 边界处理
        if (pos == 0) { // 占位符在开头
            return "(?s)^" + regex + ".*";
        } else if (end == input.length()) { // 占位符在结尾
            // (?s) lets the dots match newlines too. For example, "Code (dynamic_content)" with
            // that placeholder ends at the input's end and gives "(?s).*Code (.*)$".
            return "(?s).*" + regex + "$";
        }

        // 中间位置双端扩展
        return "(?s).*" + regex + ".*";
    }

    public static String replaceGroup(Matcher matcher, String originText, String group1Replacement) {
        // 保存原始捕获组文本
        if (matcher == null || !matcher.matches()) return null;
        // Every occurrence of the captured text in originText is replaced. Null comes back unless
        // the matcher matches the whole input.
        String originalGroup1 = matcher.group(1);
        String updatedText = originText.replace(
                originalGroup1,
                group1Replacement
        );
        return updatedText;
    }
}
