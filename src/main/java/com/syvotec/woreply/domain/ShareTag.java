/*
 * Describes a shareable tag with a name, description, count and new and VIP-only flags, identified
 * solely by tagName in equals and hashCode.
 */
package com.syvotec.woreply.domain;

public class ShareTag {
    private int count;
    private boolean hasNew;
    private String tagDesc;
    private String tagName;
    private boolean vipOnly;

    /**
     * No constructor sets tagName, so setTagName must run before this or hashCode; with a null
     * tagName on this instance both throw NullPointerException. Other fields are ignored.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;

        ShareTag other = (ShareTag) obj;
        if (!tagName.equals(other.tagName)) {
            return false;
        }

        return true;
    }

    public int getCount() {
        return count;
    }

    public String getTagDesc() {
        return tagDesc;
    }

    public String getTagName() {
        return tagName;
    }

    public int hashCode() {
        return tagName.hashCode();
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public boolean isVipOnly() {
        return vipOnly;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public void setTagDesc(String tagDesc) {
        this.tagDesc = tagDesc;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setVipOnly(boolean vipOnly) {
        this.vipOnly = vipOnly;
    }

}
