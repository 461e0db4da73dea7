package com.syvotec.woreply.domain;

import android.content.Context;

import com.syvotec.woreply.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One literal replacement applied to a forwarded message: every occurrence of from becomes to.
 * A rule list is stored as JSON through JsonUtils.toJsonReplaceRules.
 */
public class ReplaceRule implements Serializable {
    private String from;
    private String to;

    /**
     * Renders a JSON list of rules as "from-->to" entries, each followed by two spaces. Returns ""
     * for null or empty input.
     */
    public static String toDesc(Context context, String ruleListJson) {
        if (ruleListJson == null) {
            return "";
        }
        List<ReplaceRule> rules = JsonUtils.parseReplaceRules(ruleListJson);
        StringBuffer buffer = new StringBuffer();
        if (rules != null) {
            for (ReplaceRule r : rules) {
                buffer.append(toString(context, r)).append("  ");
            }
        }
        return buffer.toString();
    }

    public static String toString(Context context, ReplaceRule rule) {
        return rule.getFrom() + "-->" + rule.getTo();
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        return from + "-->" + to;
    }

    /**
     * Both from and to must match for two rules to be equal; either may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReplaceRule rule = (ReplaceRule) o;

        if (from != null ? !from.equals(rule.from) : rule.from != null) return false;
        return to != null ? to.equals(rule.to) : rule.to == null;
    }

    @Override
    public int hashCode() {
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        return result;
    }
}
