/*
 * Holds the settings of one forwarding rule: which incoming messages it matches (sender numbers,
 * content text, match modes) and where matches are sent (SMS numbers, email, web and other
 * channels). Most fields are flags or raw strings, several holding JSON, kept here without
 * parsing. Identity comes from getRuleMD5, which hashes the fields that matter for the rule's
 * type, and both equals and hashCode rely on it. The setters for from, to, fromContent,
 * description and enable stamp updateTime, which getRuleTime weighs against createTime. compareTo
 * sorts disabled rules first and enabled rules newest first, and two display methods turn numbers
 * into contact names.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.brirodor.base.utils.ContactUtils;
import com.brirodor.base.utils.StringUtils;
import com.syvotec.woreply.R;
import com.syvotec.woreply.utils.Md5Util;
import com.syvotec.woreply.PermissionConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serializable so a rule can travel as one object; every field is a primitive or a String, so
 * nothing else needs to be serializable.
 */
public class Rule implements Comparable<Rule>, Serializable {
    /**
     * Number match mode; getMatchTypeStr labels 0 to 3 with separate string resources and labels
     * any other value the same way as 0.
     */
    private int fromNumberMatchType = 0;
    private int fromContentMatchType = 0;
    private boolean fromContentCaseInsensitive; //判断是否区分大小写
    /**
     * One sender number, or several separated by single spaces, as getFromWithContacts splits it;
     * part of the MD5 identity for every hashed type except 3.
     */
    private String from;
    /**
     * SMS target numbers, space-separated like from; getToWithContacts shows them only while toSms
     * is true.
     */
    private String to;
    private String toEmailAddresses;
    private String fwdWxNumbersJson;
    private String fwdByNetNumberJson;
    private boolean deleteOriginSMS;
    /**
     * Defaults to true, so a new rule lists its SMS targets unless this is switched off.
     */
    private boolean toSms = true;
    private boolean toWeb;
    private boolean fwdWx;
    private boolean fwdByNet;
    private boolean fwdByNetOld;
    private boolean notFwdByNet;
    private boolean checkUnFwdHistory;
    private String fwdContentSettingsJson;
    private boolean fwdContentSettings;
    private String groups;
    private boolean onlyFwdUnRead;
    private boolean fromNumberLike;
    private boolean customTemplate;
    private String customTemplateContent;
    private int unReadTimeLimit;
    private boolean onlyFwdContacts;
    private boolean onlyFwdContactGroups;
    private boolean fwdTelegram;
    private String fwdTelegramTargetUsernames;
    private String description;
    /**
     * Rule kind code; it selects which fields getRuleMD5 hashes and which label getRuleTypeString
     * returns.
     */
    private int type;
    private String fromContent;
    private String replaceRuleJsonString;
    private String replaceRuleDynamicJsonString;
    /**
     * Selection state only: it is not hashed by getRuleMD5, so toggling it never changes equality
     * or the hash code.
     */
    private boolean checked;
    private boolean readAfterFwd;
    /**
     * Set from the clock when the object is built; setCreateTime can overwrite it.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Stays 0 until a stamping setter runs, so getRuleTime then falls back to createTime.
     */
    private long updateTime;
    /**
     * Defaults to true; compareTo uses this flag before any time.
     */
    private boolean enable = true;
    private int manuFwdCount;
    private String excludeNumbers;
    private String excludeKeywords;
    private String timeRangeJsonString;

    public boolean isCheckUnFwdHistory() {
        return checkUnFwdHistory;
    }

    public void setCheckUnFwdHistory(boolean checkUnFwdHistory) {
        this.checkUnFwdHistory = checkUnFwdHistory;
    }

    public boolean isNotFwdByNet() {
        return notFwdByNet;
    }

    public void setNotFwdByNet(boolean notFwdByNet) {
        this.notFwdByNet = notFwdByNet;
    }

    public String getExcludeKeywords() {
        return excludeKeywords;
    }

    public void setExcludeKeywords(String excludeKeywords) {
        this.excludeKeywords = excludeKeywords;
    }

    public String getExcludeNumbers() {
        return excludeNumbers;
    }

    public void setExcludeNumbers(String excludeNumbers) {
        this.excludeNumbers = excludeNumbers;
    }

    public boolean isFwdByNetOld() {
        return fwdByNetOld;
    }

    public void setFwdByNetOld(boolean fwdByNetOld) {
        this.fwdByNetOld = fwdByNetOld;
    }

    public boolean isFwdContentSettings() {
        return fwdContentSettings;
    }

    public void setFwdContentSettings(boolean fwdContentSettings) {
        this.fwdContentSettings = fwdContentSettings;
    }

    public String getFwdContentSettingsJson() {
        return fwdContentSettingsJson;
    }

    public void setFwdContentSettingsJson(String fwdContentSettingsJson) {
        this.fwdContentSettingsJson = fwdContentSettingsJson;
    }

    public boolean isFwdWx() {
        return fwdWx;
    }

    public void setFwdWx(boolean fwdWx) {
        this.fwdWx = fwdWx;
    }

    public String getFwdWxNumbersJson() {
        return fwdWxNumbersJson;
    }

    public void setFwdWxNumbersJson(String fwdWxNumbersJson) {
        this.fwdWxNumbersJson = fwdWxNumbersJson;
    }

    public boolean isFwdByNet() {
        return fwdByNet;
    }

    public void setFwdByNet(boolean fwdByNet) {
        this.fwdByNet = fwdByNet;
    }

    public String getFwdByNetNumberJson() {
        return fwdByNetNumberJson;
    }

    public void setFwdByNetNumberJson(String fwdByNetNumberJson) {
        this.fwdByNetNumberJson = fwdByNetNumberJson;
    }

    public int getManuFwdCount() {
        return manuFwdCount;
    }

    public void setManuFwdCount(int manuFwdCount) {
        this.manuFwdCount = manuFwdCount;
    }

    public boolean isOnlyFwdContacts() {
        return onlyFwdContacts;
    }

    public void setOnlyFwdContacts(boolean onlyFwdContacts) {
        this.onlyFwdContacts = onlyFwdContacts;
    }

    public boolean isOnlyFwdContactGroups() {
        return onlyFwdContactGroups;
    }

    public void setOnlyFwdContactGroups(boolean onlyFwdContactGroups) {
        this.onlyFwdContactGroups = onlyFwdContactGroups;
    }


    public boolean isDeleteOriginSMS() {
        return deleteOriginSMS;
    }

    public void setDeleteOriginSMS(boolean deleteOriginSMS) {
        this.deleteOriginSMS = deleteOriginSMS;
    }

    public boolean isFwdTelegram() {
        return fwdTelegram;
    }

    public void setFwdTelegram(boolean fwdTelegram) {
        this.fwdTelegram = fwdTelegram;
    }

    public String getFwdTelegramTargetUsernames() {
        return fwdTelegramTargetUsernames;
    }

    public void setFwdTelegramTargetUsernames(String fwdTelegramTargetUsernames) {
        this.fwdTelegramTargetUsernames = fwdTelegramTargetUsernames;
    }

    public int getUnReadTimeLimit() {
        return unReadTimeLimit;
    }

    public void setUnReadTimeLimit(int unReadTimeLimit) {
        this.unReadTimeLimit = unReadTimeLimit;
    }

    public boolean isCustomTemplate() {
        return customTemplate;
    }

    public void setCustomTemplate(boolean customTemplate) {
        this.customTemplate = customTemplate;
    }

    public String getCustomTemplateContent() {
        return customTemplateContent;
    }

    public void setCustomTemplateContent(String customTemplateContent) {
        this.customTemplateContent = customTemplateContent;
    }

    public boolean isFromNumberLike() {
        return fromNumberLike;
    }

    public void setFromNumberLike(boolean fromNumberLike) {
        this.fromNumberLike = fromNumberLike;
    }

    public boolean isOnlyFwdUnRead() {
        return onlyFwdUnRead;
    }

    public void setOnlyFwdUnRead(boolean onlyFwdUnRead) {
        this.onlyFwdUnRead = onlyFwdUnRead;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public boolean isReadAfterFwd() {
        return readAfterFwd;
    }

    public void setReadAfterFwd(boolean readAfterFwd) {
        this.readAfterFwd = readAfterFwd;
    }

    public boolean isToSms() {
        return toSms;
    }

    public void setToSms(boolean toSms) {
        this.toSms = toSms;
    }

    public boolean isToWeb() {
        return toWeb;
    }

    public void setToWeb(boolean toWeb) {
        this.toWeb = toWeb;
    }

    public String getTimeRangeJsonString() {
        return timeRangeJsonString;
    }

    public void setTimeRangeJsonString(String timeRangeJsonString) {
        this.timeRangeJsonString = timeRangeJsonString;
    }

    public String getFromContent() {
        return fromContent;
    }

    public void setFromContent(String fromContent) {
        this.fromContent = fromContent;
        // Changing the content counts as an edit, so the update stamp moves forward; setters such
        // as setType or setToEmailAddresses do not stamp.
        this.setUpdateTime(System.currentTimeMillis());
    }

    public String getReplaceRuleJsonString() {
        return replaceRuleJsonString;
    }

    public void setReplaceRuleJsonString(String replaceRuleJsonString) {
        this.replaceRuleJsonString = replaceRuleJsonString;
    }

    public String getReplaceRuleDynamicJsonString() {
        return replaceRuleDynamicJsonString;
    }

    public void setReplaceRuleDynamicJsonString(String replaceRuleDynamicJsonString) {
        this.replaceRuleDynamicJsonString = replaceRuleDynamicJsonString;
    }

    public boolean isFromContentCaseInsensitive() {
        return fromContentCaseInsensitive;
    }

    public void setFromContentCaseInsensitive(boolean fromContentCaseInsensitive) {
        this.fromContentCaseInsensitive = fromContentCaseInsensitive;
    }

    public int getFromNumberMatchType() {
        return fromNumberMatchType;
    }

    public void setFromNumberMatchType(int fromNumberMatchType) {
        this.fromNumberMatchType = fromNumberMatchType;
    }

    public int getFromContentMatchType() {
        return fromContentMatchType;
    }

    public void setFromContentMatchType(int fromContentMatchType) {
        this.fromContentMatchType = fromContentMatchType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // Enabling or disabling also stamps updateTime, which moves getRuleTime but not the
        // compareTo order.
        this.setUpdateTime(System.currentTimeMillis());
    }

    public Rule() {
    }

    /**
     * Returns the later of the two stamps, e.g. createTime 1000 and updateTime 0 give 1000, and
     * after setTo at 5000 it gives 5000.
     */
    public long getRuleTime() {
        if (getUpdateTime() > getCreateTime()) {
            return getUpdateTime();
        } else {
            return getCreateTime();
        }
    }

    @Override
    public String toString() {
        // Only type, from, fromContent and to appear; null fields print as "null".
        return String.format("Rule(type=%d,from=%s,fromContent=%s,to=%s)", type, from, fromContent, to);
    }

    public void toggleChecked() {
        // Goes through setChecked and leaves updateTime unchanged.
        setChecked(!checked);
    }

    /**
     * Assigns the field directly instead of calling setDescription, so updateTime stays 0.
     */
    public Rule(String aDescription) {
        description = aDescription;
    }

    /**
     * Demo of the sort order: r2 is disabled and prints first; r1 and r3 follow newest first, and
     * if both were created in the same millisecond they compare equal and the stable sort keeps r1
     * before r3.
     */
    public static void main(String[] args) {
        Rule r1 = new Rule("r1");
        Rule r2 = new Rule("r2");
        Rule r3 = new Rule("r3");

        r2.setEnable(false);
        List<Rule> list = new ArrayList<>();
        list.add(r1);
        list.add(r2);
        list.add(r3);

        Collections.sort(list);
        for (Rule r : list) {
            System.out.println(r.getDescription());
        }
    }

    public String getFrom() {
        return from;
    }

    /**
     * Compares MD5 strings, so two rules whose type is in no branch of getRuleMD5 both yield ""
     * and count as equal.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof Rule) {
            Rule r = (Rule) o;
            return r.getRuleMD5().equals(this.getRuleMD5());
        } else {
            return false;
        }
    }

    // 获取规则唯一标识
    public String getRuleMD5() {
        // Fields are joined as text, and null ones become "null", e.g. from "123" with everything
        // else unset and toWeb false hashes "123nullnullfalsefalsenullnull".
        if (type == PermissionConfig.RULE_TYPE_NUMBER) {
            return Md5Util.md5(from + to + toEmailAddresses + String.valueOf(toWeb) + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
        } else if (type == 3) {
            // Type 3 hashes a fixed "*" in place of any sender or content and leaves out
            // toEmailAddresses and toWeb.
            return Md5Util.md5("*" + to + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
        } else if (type == PermissionConfig.RULE_TYPE_CONTENT) {
            return Md5Util.md5(fromContent + to + toEmailAddresses + String.valueOf(toWeb) + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
        } else if (type == PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT) {
            // Flags such as toSms, fwdByNet, fwdTelegram and enable appear in no branch, so rules
            // differing only in those are equal.
            return Md5Util.md5(from + fromContent + to + toEmailAddresses + String.valueOf(toWeb) + fwdWx + fwdWxNumbersJson + fwdByNetNumberJson);
        }
        // Any other type code yields the empty string instead of a hash.
        return "";
    }

    /**
     * Matches equals, but editing any hashed field changes the value, so a rule kept in a
     * hash-based set or map key must be removed before such an edit and added back after.
     */
    public int hashCode() {
        return this.getRuleMD5().hashCode();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFromWithContacts(Context context) {
        // A rule without a sender shows as an empty string.
        if (from == null) return "";
        if (from.indexOf(" ") == -1){
            String contName = ContactUtils.findContactName(context, from);
            // A blank contact name counts as no match, so the bare number is shown.
            if (contName != null && contName.trim().length() != 0) {
                return String.format("%s(%s)", contName, from);
            } else {
                return from;
            }
        } else {

            // Each space-separated number is shown on its own and followed by a space, e.g. "111
            // 222" with 222 saved as Home gives "111 Home(222) ", trailing space included.
            String[] tos = from.split(" ");
            StringBuffer str = new StringBuffer();
            for (String to2 : tos) {
                String contName = ContactUtils.findContactName(context, to2);
                if (contName != null && contName.trim().length() != 0) {
                    str.append(String.format("%s(%s)", contName, to2) + " ");
                } else {
                    str.append(to2 + " ");
                }
            }
            return str.toString();
        }
    }

    public String getTo() {
        return to;
    }

    public String getToEmailAddresses() {
        return toEmailAddresses;
    }

    public void setToEmailAddresses(String toEmailAddresses) {
        this.toEmailAddresses = toEmailAddresses;
    }

    /**
     * Builds a multi-line summary of every target: SMS numbers, then emails, then WEB, then one
     * line per extra channel, e.g. to "123", an email list E and toWeb give "123\nE\nWEB".
     */
    public String getToWithContacts(Context context) {
        StringBuffer str = new StringBuffer();
        // SMS numbers are listed only when the SMS channel is on and to holds text; they use the
        // same contact lookup as getFromWithContacts.
        if (isToSms() && StringUtils.isNotEmpty(to)) {
            if (to.indexOf(" ") == -1) {
                String contName = ContactUtils.findContactName(context, to);
                if (contName != null && contName.trim().length() != 0) {
                    str.append(String.format("%s(%s)", contName, to));
                } else {
                    str.append(to);
                }
            } else {
                String[] tos = to.split(" ");
                for (String to2 : tos) {
                    String contName = ContactUtils.findContactName(context, to2);
                    if (contName != null && contName.trim().length() != 0) {
                        str.append(String.format("%s(%s)", contName, to2) + " ");
                    } else {
                        str.append(to2 + " ");
                    }
                }
            }
        }
        // A newline separates the SMS part from what follows, added only when something was
        // written before it.
        if (str.length() > 0) str.append("\n");
        if (StringUtils.isNotEmpty(this.getToEmailAddresses())) str.append(this.getToEmailAddresses());
        // Checked again after the emails, so WEB starts on a new line whenever anything precedes
        // it.
        if (str.length() > 0) str.append("\n");
        if (isToWeb()) str.append("WEB");
        // Each extra channel starts on its own line and shows its raw stored string in
        // parentheses, unparsed; a null string shows as "null".
        if (this.fwdWx) {
            str.append("\n");
            str.append(context.getString(R.string.label_fwd_by_wx) + "(" + this.fwdWxNumbersJson + ")");
        }
        if (this.fwdByNet) {
            str.append("\n");
            str.append(context.getString(R.string.label_fwd_by_net) + "(" + this.fwdByNetNumberJson + ")");
        }
        if (this.fwdTelegram) {
            str.append("\n");
            str.append("telegram" + "(" + this.fwdTelegramTargetUsernames + ")");
        }
        return str.toString();
    }

    public int getType() {
        return type;
    }

    /**
     * 根据type返回类型的字符串。
     */
    public String getRuleTypeString(Context context) {
        return getRuleTypeString(context, type);
    }

    /**
     * Static so a label can be resolved from a bare type code; type 3 is compared as a literal and
     * unknown codes give "".
     */
    public static String getRuleTypeString(Context context, int type) {
        if (type == PermissionConfig.RULE_TYPE_NUMBER) {
            return context.getString(R.string.rule_disabled);
        } else if (type == PermissionConfig.RULE_TYPE_CONTENT) {
            return context.getString(R.string.rule_enabled);
        } else if (type == 3) {
            return context.getString(R.string.rule_silent);
        } else if (type == PermissionConfig.RULE_TYPE_NUMBER_AND_CONTENT) {
            return context.getString(R.string.rule_custom);
        } else {
            return "";
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 外面的直接调用stringsxml里的。
     */
    public String getMatchTypeStr(Context context) {
        // Labels fromNumberMatchType; fromContentMatchType is not read here.
        switch (fromNumberMatchType) {
            case 0:
                return context.getString(R.string.number_precise_match);
            case 1:
                return context.getString(R.string.number_regex_match);
            case 2:
                return context.getString(R.string.number_prefix_match);
            case 3:
                return context.getString(R.string.number_postfix_match);
            default:
                return context.getString(R.string.number_precise_match);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        this.setUpdateTime(System.currentTimeMillis());
    }

    public void setFrom(String aFrom) {
        from = aFrom;
        this.setUpdateTime(System.currentTimeMillis());
    }

    public void setTo(String to) {
        this.to = to;
        this.setUpdateTime(System.currentTimeMillis());
    }

    @Override
    public int compareTo(Rule arg0) {
        // A disabled rule sorts before an enabled one and ties with another disabled one, whatever
        // their creation times.
        if (!this.isEnable()) {
            return arg0.isEnable() ? -1 : 0;
        }

        // Here this rule is enabled, so a disabled argument sorts before it.
        if (!arg0.isEnable()) {
            return 1;
        }

        // Both enabled: newer first, e.g. this created at 1000 and arg0 at 2000 gives
        // compare(2000, 1000) = 1, so this sorts after.
        return Long.compare(arg0.getCreateTime(), this.getCreateTime());
    }


    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Raw setter with no stamping of its own; the stamping setters call it with the current time.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
