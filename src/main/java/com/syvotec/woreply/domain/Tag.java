/*
 * Defines a message tag that can label incoming messages by rule. match checks a MessageIn against
 * an optional sender rule and an optional content rule; equals and hashCode use only the name, and
 * compareTo puts system tags first. The remaining fields carry times, privacy and popup flags, a
 * temporary selection flag and message count, and three spare ext strings.
 */
package com.syvotec.woreply.domain;

import com.brirodor.base.utils.StringUtils;

import java.io.Serializable;

public class Tag implements Serializable, Comparable<Tag> {
    private long createTime;
    String description;
    String ext1;
    String ext2;
    String ext3;
    private long lastTagTime;
    String name;
    boolean popupNew;
    boolean privacy;
    private String ruleFromAddress;
    private String ruleFromContent;
    private boolean system;
    int tempMessageCount;
    boolean tempSelected;  //临时选中

    /**
     * Only the name is set; times, rules and flags keep their defaults.
     */
    public Tag(String tagName) {
        this.name=tagName;
    }

    /**
     * Matches any Tag, subclasses included, whose name equals this one's; the argument's name must
     * be non-null.
     */
    public boolean equals(Object obj) {
        return (obj != null) && (obj instanceof Tag) && (((Tag) obj).getName().equals(name));
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getExt1() {
        return this.ext1;
    }

    public String getExt2() {
        return this.ext2;
    }

    public String getExt3() {
        return this.ext3;
    }

    public long getLastTagTime() {
        return lastTagTime;
    }

    public String getName() {
        return name;
    }

    public String getRuleFromAddress() {
        return this.ruleFromAddress;
    }

    public String getRuleFromContent() {
        return this.ruleFromContent;
    }

    public int getTempMessageCount() {
        return tempMessageCount;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public boolean isPopupNew() {
        return popupNew;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isTempSelected() {
        return tempSelected;
    }

    /**
     * Blank rules are treated as unset. The sender rule is trimmed and looked for as a substring
     * of the sender address. Example: address rule "955", content rule "bill  due", body "your due
     * date". The address must contain "955"; the content rule has a space, so it splits into
     * "bill" and "due", and "due" is in the body, so the result is true whenever the address
     * matches.
     */
    public boolean match(MessageIn messageIn) {
        if (messageIn == null) {
            return false;
        }
        boolean fromAddressValid = false;
        boolean fromAddressMatch = false;

        boolean contentValid = false;
        boolean contentMatch = false;

        if (StringUtils.isNotBlank(getRuleFromAddress())) {
            fromAddressValid = true;
            if (messageIn.getFromAddress().contains(getRuleFromAddress().trim())) {
                fromAddressMatch = true;
            }
        }

        if (StringUtils.isNotBlank(getRuleFromContent())) {
            contentValid = true;
            //只要包含其中一段即可
            if (getRuleFromContent().trim().contains(" ")) {
                // Splitting the trimmed text on runs of spaces leaves no empty segments, so no
                // empty segment can match every body.
                String[] segs = getRuleFromContent().trim().split(" +");
                for (String seg : segs) {
                    if (messageIn.getBody().contains(seg)) {
                        contentMatch = true;
                        break;
                    }
                }
            } else {
                // A rule without spaces is compared against the body as stored, untrimmed.
                if (messageIn.getBody().contains(getRuleFromContent())) {
                    contentMatch = true;
                }
            }
        }

        // an address rule requires the content rule, when one is set, to match as well
        if (fromAddressValid) {
            return fromAddressMatch && (!contentValid || contentMatch);
        }
        if (contentValid) {
            return contentMatch;
        }
        //如果两个规则均没有配置则视为无效
        return false;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExt1(String s) {
        this.ext1 = s;
    }

    public void setExt2(String s) {
        this.ext2 = s;
    }

    public void setExt3(String s) {
        this.ext3 = s;
    }

    public void setLastTagTime(long lastTagTime) {
        this.lastTagTime = lastTagTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPopupNew(boolean newMessage) {
        this.popupNew = newMessage;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public void setRuleFromAddress(String ruleFromAddress) {
        this.ruleFromAddress = ruleFromAddress;
    }

    public void setRuleFromContent(String ruleFromContent) {
        this.ruleFromContent = ruleFromContent;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setTempMessageCount(int tempMessageCount) {
        this.tempMessageCount = tempMessageCount;
    }

    public void setTempSelected(boolean selected) {
        this.tempSelected = selected;
    }

    /**
     * System tags sort before non-system ones; otherwise the order follows the names' hash codes,
     * so it is stable but not alphabetical, and distinct names with equal hash codes compare as 0.
     */
    @Override
    public int compareTo(Tag tag) {
        if (!this.system && tag.isSystem()) {
            return 1;
        }
        if (this.system && !tag.isSystem()) {
            return -1;
        }
        return Integer.compare(this.name.hashCode(), tag.getName().hashCode());
    }

    public Tag() {
    }
}
