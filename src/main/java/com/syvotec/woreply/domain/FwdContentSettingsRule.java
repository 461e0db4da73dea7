/*
 * Holds the options for how forwarded content is assembled and reads them from JSON with a shared
 * Gson instance. Gson fills the private fields by name, so the JSON keys must match the field
 * names exactly.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.google.gson.Gson;

public final class FwdContentSettingsRule {
    private static Gson gson = new Gson();
    private boolean includeSourcePhoneNumber;
    private boolean includeLocalPhoneNumber;
    private boolean includeSourceContactName;    // 是否包含来源联系人名称
    private boolean useCustomSuffix;    // 是否使用自定义短信内容
    private String customSuffix;
    
    public String getCustomSuffix() {
        return customSuffix;
    }

    public boolean isIncludeLocalPhoneNumber() {
        return includeLocalPhoneNumber;
    }

    public boolean isIncludeSourceContactName() {
        return includeSourceContactName;
    }

    public boolean isIncludeSourcePhoneNumber() {
        return includeSourcePhoneNumber;
    }

    public boolean isUseCustomSuffix() {
        return useCustomSuffix;
    }

    public void setCustomSuffix(String customSuffix) {
        this.customSuffix = customSuffix;
    }

    public void setIncludeLocalPhoneNumber(boolean includeLocalPhoneNumber) {
        this.includeLocalPhoneNumber = includeLocalPhoneNumber;
    }

    public void setIncludeSourceContactName(boolean includeSourceContactName) {
        this.includeSourceContactName = includeSourceContactName;
    }

    public void setIncludeSourcePhoneNumber(boolean includeSourcePhoneNumber) {
        this.includeSourcePhoneNumber = includeSourcePhoneNumber;
    }

    public void setUseCustomSuffix(boolean useCustomSuffix) {
        this.useCustomSuffix = useCustomSuffix;
    }

    /**
     * Returns null for null input and throws Gson's JsonSyntaxException on malformed input.
     */
    public static FwdContentSettingsRule getInstance(String json){
        return gson.fromJson(json, FwdContentSettingsRule.class);
    }

    /**
     * Returns the input string itself when it parses to a non-null rule, so the result is either
     * the same JSON or null; malformed JSON throws just as it does in getInstance.
     */
    public static String toDesc(Context context, String json){
    	FwdContentSettingsRule wp = gson.fromJson(json, FwdContentSettingsRule.class);
    	if (wp != null) {
    		return json;
    	}
    	return null;
    }
}
