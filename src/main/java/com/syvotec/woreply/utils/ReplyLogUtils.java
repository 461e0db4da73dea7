/*
 * Two stateless helpers for reply logs: one cuts a reply text at its first half-width or
 * full-width opening parenthesis, the other keeps the logs whose message type is among the given
 * types.
 */
package com.syvotec.woreply.utils;

import com.syvotec.woreply.domain.ReplyLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ReplyLogUtils {

    private ReplyLogUtils() {
    }

    /**
     * 去掉 reply 中从第一个半角 '(' 或全角 '（' 开始的部分
     * 如果没有括号则原样返回（但会 trim）
     */
    public static String stripAnnotation(String reply) {
        // Null input gives an empty string rather than null.
        if (reply == null) {
            return "";
        }
        // "OK (auto)" gives "OK", and "a（b(c" gives "a" because the full-width bracket comes
        // first. Text with neither bracket is only trimmed.
        int start = reply.indexOf('(');
        int alt = reply.indexOf('（');
        // 以先出现的为准
        if (start < 0 || (alt >= 0 && alt < start)) {
            start = alt;
        }

        if (start < 0) {
            return reply.trim();
        }

        return reply.substring(0, start).trim();
    }

    /**
     * Allowed types and each log's type are trimmed before comparison, blank allowed types are
     * dropped, and null logs or logs with null types are skipped. Null or empty input, or only
     * blank types, yields a new empty list rather than null.
     */
    public static List<ReplyLog> filterByMessageType(List<ReplyLog> logs, Collection<String> messageTypes) {
        List<ReplyLog> result = new ArrayList<ReplyLog>();
        if (logs == null || messageTypes == null || messageTypes.isEmpty()) {
            return result;
        }

        Set<String> allowedTypes = new HashSet<String>();
        for (String type : messageTypes) {
            if (type != null && type.trim().length() > 0) {
                allowedTypes.add(type.trim());
            }
        }
        if (allowedTypes.isEmpty()) {
            return result;
        }

        for (ReplyLog log : logs) {
            if (log != null && log.getMessageType() != null && allowedTypes.contains(log.getMessageType().trim())) {
                result.add(log);
            }
        }

        return result;
    }
}
