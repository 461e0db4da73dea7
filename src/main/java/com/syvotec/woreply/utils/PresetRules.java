/*
 * Holds a fixed list of ready-made extraction rules, each a display name, a regular expression and
 * a description with an example.
 */
package com.syvotec.woreply.utils;

public class PresetRules {
    
    public static class RuleItem {
        public String name;
        public String pattern;
        public String description;
        
        public RuleItem(String name, String pattern, String description) {
            this.name = name;
            this.pattern = pattern;
            this.description = description;
        }
    }
    
    /**
     * The authorization-code pattern alone has a capture group, Y(\d{4}), so an extractor that
     * prefers group 1, such as RegexUtils.extract, gives "7412" from "Y7412".
     */
    public static final RuleItem[] rules = new RuleItem[]{
        new RuleItem("6位验证码", "\\d{6}", "提取6位数字验证码，如：123456"),
        new RuleItem("4位验证码", "\\d{4}", "提取4位数字验证码，如：1234"),
        new RuleItem("授权码", "Y(\\d{4})", "提取Y+4位数字的授权码，如：Y7412 → 提取 7412"),
        new RuleItem("订单号", "订单\\d+", "提取订单开头的订单号，如：订单123456"),
        new RuleItem("快递单号", "[A-Z]{2}\\d{10}", "提取2个字母+10位数字的快递单号"),
        new RuleItem("手机号", "1[3-9]\\d{9}", "提取中国手机号码"),
        new RuleItem("金额", "\\d+\\.\\d{2}元", "提取金额，如：123.45元"),
    };
    
    /**
     * Returns the rule at index 0 to 6, or null for any index outside the array.
     */
    public static RuleItem getRule(int index) {
        if (index >= 0 && index < rules.length) {
            return rules[index];
        }
        return null;
    }
}
