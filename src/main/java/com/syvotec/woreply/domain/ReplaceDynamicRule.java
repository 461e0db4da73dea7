/*
 * Rule that rewrites text matching fromPattern to the value in to. Static helpers turn a JSON form
 * or an instance into an "from-->to" description using a shared Gson.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

public class ReplaceDynamicRule implements Serializable {
    private String fromPattern;
    private String to;

    /**
     * Parses s with Gson; example: {"fromPattern":"a","to":"b"} gives "a-->b". Gson returns null
     * for null or empty input, and this method then returns null.
     */
    public static String toDesc(Context context, String s) {
        ReplaceDynamicRule rule = gson.fromJson(s, ReplaceDynamicRule.class);
        if (rule != null)
            return rule.getFromPattern() + "-->" + rule.getTo();
        else
            return null;
    }

    /**
     * Builds the same text as the instance toString, reading both fields through their getters.
     */
    public static String toString(Context context, ReplaceDynamicRule rule) {
        return rule.getFromPattern() + "-->" + rule.getTo();
    }
    /**
     * Static initialisers run before any static method can be called, so toDesc can use this even
     * though it is declared later.
     */
    private static Gson gson = new Gson();

    public String getFromPattern() {
        return fromPattern;
    }

    public String getTo() {
        return to;
    }

    public void setFromPattern(String fromPattern) {
        this.fromPattern = fromPattern;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String toString() {
        return fromPattern + "-->" + to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReplaceDynamicRule rule = (ReplaceDynamicRule) o;

        // Null-safe on both fields: two null fromPattern values count as equal.
        if (fromPattern != null ? !fromPattern.equals(rule.fromPattern) : rule.fromPattern != null) return false;
        return to != null ? to.equals(rule.to) : rule.to == null;

    }

    @Override
    public int hashCode() {
        // Combines both fields with the multiplier 31, treating null as 0, consistent with equals.
        int result = fromPattern != null ? fromPattern.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        return result;
    }
}
