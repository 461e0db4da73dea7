/*
 * Holds one template string read from JSON with Gson; toDesc parses a rule and returns its
 * template, or null when Gson produces no object.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.google.gson.Gson;

public class CustomTemplateRule {

    private String template;

    public static final String KEY_CONTENT = "{SMSContent}";
    public static final String KEY_PHONENUMBER = "{phoneNumber}";
    public static final String KEY_CONTACTNAME = "{contactName}";
    public static final String KEY_RECVDATETIME = "{recvDateTime}";

    private static Gson gson = new Gson();
    /**
     * The context argument is unused; per Gson, a null or empty string yields null, while
     * malformed JSON throws and is not caught here.
     */
    public static String toDesc(Context context, String ruleJsonStr) {
        CustomTemplateRule rule= gson.fromJson(ruleJsonStr,CustomTemplateRule.class);
        if(rule != null){
            return rule.getTemplate();
        }else{
            return null;
        }
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
