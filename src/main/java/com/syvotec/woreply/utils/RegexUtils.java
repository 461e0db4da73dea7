/*
 * Applies a regular expression to text and pulls out one value. extract compiles the pattern on
 * each call and takes the first match. It returns capture group 1 when the pattern has any group
 * and the whole match otherwise, and counts the matches in the text. isValidPattern checks only
 * that a non-empty pattern compiles.
 */
package com.syvotec.woreply.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexUtils {
    
    /**
     * For "Y(\d{4})" on "Y7412 and Y1111" the value is "7412" and matchCount is 2. Empty input, no
     * match, a bad pattern or any other error each give a null value and a count of 0.
     */
    public static RegexResult extract(String regex, String text) {
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(text)) {
            AppLog.logDebug("RegexExtractUtils: extract: regex or text is empty");
            return new RegexResult(null, 0);
        }
        
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            
            if (matcher.find()) {
                String extracted;
                if (matcher.groupCount() > 0) {
                    extracted = matcher.group(1);
                    AppLog.logDebug("RegexExtractUtils: extract: extracted from group 1: " + extracted);
                } else {
                    extracted = matcher.group(0);
                    AppLog.logDebug("RegexExtractUtils: extract: extracted full match: " + extracted);
                }
                
                // Group 1 is null when it took no part, as with "(a)?b" on "b"; such a match
                // reports count 1 with no value and never counts later matches.
                if (TextUtils.isEmpty(extracted)) {
                    AppLog.logDebug("RegexExtractUtils: extract: extracted content is empty");
                    return new RegexResult(null, 1);
                }
                
                // Counting resumes after each match, so overlapping occurrences are not counted:
                // "\d{4}" on "123456" gives 1.
                int matchCount = 1;
                while (matcher.find()) {
                    matchCount++;
                }
                
                RegexResult result = new RegexResult(extracted, matchCount);
                AppLog.logDebug("RegexExtractUtils: extract: success, matches=" + matchCount + ", extracted=" + extracted);
                return result;
            } else {
                AppLog.logDebug("RegexExtractUtils: extract: no match found for pattern: " + regex);
                return new RegexResult(null, 0);
            }
        } catch (PatternSyntaxException e) {
            AppLog.logDebug("RegexExtractUtils: extract: invalid regex pattern: " + regex);
            Log.e("RegexExtractUtils", "Regex syntax error", e);
            return new RegexResult(null, 0);
        } catch (Exception e) {
            AppLog.logDebug("RegexExtractUtils: extract: unexpected error");
            Log.e("RegexExtractUtils", "Extraction error", e);
            return new RegexResult(null, 0);
        }
    }
    
    public static boolean isValidPattern(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        try {
            Pattern.compile(pattern);
            return true;
        } catch (PatternSyntaxException e) {
            AppLog.logDebug("RegexExtractUtils: isValidPattern: invalid regex: " + pattern);
            return false;
        }
    }
    
    public static class RegexResult {
        public String value;
        public int matchCount;
        public boolean found;
        
        public RegexResult(String value, int matchCount) {
            this.value = value;
            this.matchCount = matchCount;
            this.found = matchCount > 1;
        }
    }
}
