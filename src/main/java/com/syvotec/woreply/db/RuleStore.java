/*
 * Keeps lists of Rule objects as JSON arrays under KeyValueStore keys, with user.rules as the key
 * used by getAll, save, count, findByTo and replace. Every read parses the whole array and sorts
 * it, and every write drops duplicates by equals and stores the whole array again. All members are
 * static, and the store field holds the KeyValueStore from the latest call.
 */
package com.syvotec.woreply.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.domain.Rule;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RuleStore {
    /**
     * Gson needs this reflected ArrayList<Rule> type to read and write the array with its element
     * type.
     */
    public static final Type ruleListType = new TypeToken<ArrayList<Rule>>() {
    }.getType();
    private static final Gson gson = new Gson();
    private static KeyValueStore store;

    /**
     * Returns false for a null rule or when an equal rule is already stored; otherwise it appends
     * the rule and saves the whole list under ruleKey.
     */
    public static boolean add(Context context, Rule rule, String ruleKey) {
        if (rule == null) {
            return false;
        }
        List<Rule> rules = getRules(context, ruleKey);
        if (rules == null) {
            rules = new ArrayList<Rule>();
        }
        if (!rules.contains(rule)) {
            rules.add(rule);
            return saveRules(context, rules, ruleKey);
        }
        return false;
    }

    public static int count(Context context) {
        List<Rule> rules = RuleStore.getAll(context);
        return rules == null ? 0 : rules.size();
    }

    /**
     * Returns the first rule, in sorted order, whose MD5 text equals md5, or null if none does.
     */
    public static Rule findByMd5(Context context, String md5, String ruleKey) {
        List<Rule> rules = RuleStore.getRules(context, ruleKey);
        if (rules != null && rules.size() > 0) {
            for (Rule rule : rules) {
                if (rule.getRuleMD5().equals(md5)) {
                    return rule;
                }
            }
        }
        return null;
    }

    public static List<Rule> getAll(Context context) {
        return getRules(context, "user.rules");
    }

    /**
     * Returns null when the key is missing or holds only whitespace. The sort puts enabled rules
     * before disabled ones, then larger updateTime first, then larger createTime first; for
     * example, a disabled rule with updateTime 9 still sorts after an enabled one with updateTime
     * 1.
     */
    public static List<Rule> getRules(Context context, String ruleKey) {
        store = KeyValueStore.getInstance(context);
        String value = store.getValue(ruleKey);
        List<Rule> list = null;
        if (value != null && value.trim().length() > 0) {
            list = gson.fromJson(value, ruleListType);
        }
        if (list != null) {
            Collections.sort(list, new Comparator<Rule>() {
                @Override
                public int compare(Rule rule, Rule rule2) {
                    boolean enable1 = rule.isEnable();
                    boolean enable2 = rule2.isEnable();
                    if (enable1 != enable2) {
                        // For a disabled rule and an enabled rule2 this gives 1 - 0 = 1, placing
                        // rule after rule2.
                        return (enable2 ? 1 : 0) - (enable1 ? 1 : 0);
                    } else {
                        long c1 = rule.getUpdateTime();
                        long c2 = rule2.getUpdateTime();
                        if (c1 != c2) {
                            return Long.compare(c2, c1);
                        } else {
                            return Long.compare(rule2.getCreateTime(), rule.getCreateTime());
                        }
                    }
                }
            });
        }
        return list;
    }

    /**
     * Checks only rules with type 3 and a non-empty to field. The to field may list several
     * senders separated by single spaces, so "100 200" matches sender "200" but not "20".
     */
    public static Rule findByTo(Context context, String sender) {
        List<Rule> rules = RuleStore.getAll(context);
        if (rules == null || rules.size() == 0) {
            return null;
        }
        for (Rule rule : rules) {
            if (!StringUtils.isEmpty(rule.getTo())
                    && rule.getType() == 3) {
                if (rule.getTo().indexOf(" ") == -1) {
                    if (rule.getTo().equals(sender)) {
                        return rule;
                    }
                } else {
                    String[] senders = rule.getTo().split(" ");
                    for (String s : senders) {
                        if (s.equals(sender)) {
                            return rule;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 去重
     */
    private static List<Rule> removeDuplicates(List<Rule> rules) {
        if (rules == null || rules.size() == 0) {
            return rules;
        }
        // Keeps the first of each group of equal rules in their original order, using a linear
        // contains check on the growing result; null or empty input is returned as it is.
        List<Rule> uniqueRules = new ArrayList<Rule>();
        for (Rule rule : rules) {
            if (!uniqueRules.contains(rule)) {
                uniqueRules.add(rule);
            }
        }
        return uniqueRules;
    }

    public static boolean save(Context context, List<Rule> rules) {
        return saveRules(context, rules, "user.rules");
    }

    /**
     * Always returns true. A null list, or serialization that yields empty text, stores an empty
     * string, which getRules reads back as null.
     */
    public static boolean saveRules(Context context, List<Rule> rules,
                                    String ruleKey) {
        if (rules != null) {
            List<Rule> list = removeDuplicates(rules);
            store = KeyValueStore.getInstance(context);
            String value = gson.toJson(list, ruleListType);
            if (value != null && value.length() > 0) {
                store.putValue(ruleKey, value);
            } else {
                store.putValue(ruleKey, "");
            }
        } else {
            store = KeyValueStore.getInstance(context);
            store.putValue(ruleKey, "");
        }
        return true;
    }

    /**
     * Removes every stored rule whose MD5 equals md5, appends replaceRule, and saves under
     * user.rules. When nothing is stored yet, the method does nothing.
     */
    public static void replace(Context context, String md5, Rule replaceRule) {
        List<Rule> list = RuleStore.getAll(context);
        if (list != null) {
            Iterator<Rule> iterator = list.iterator();
            while (iterator.hasNext()) {
                Rule rule = iterator.next();
                if (rule.getRuleMD5().equals(md5)) {
                    iterator.remove();
                }
            }
            list.add(replaceRule);
            save(context, list);
        }
    }

}
