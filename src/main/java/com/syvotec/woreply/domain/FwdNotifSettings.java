/*
 * Mutable settings bean with an on/off switch, a set of boolean forwarding flags, two text fields
 * and a nested IncludeTargetsBean; it has no logic of its own. The booleans start false, and the
 * strings and targets start null until set, so readers must handle a null targets object.
 */
package com.syvotec.woreply.domain;

public class FwdNotifSettings {
    private boolean switchOn;
    private boolean fwdAll;
    private boolean fwdWhatsApp;
    private boolean fwdTelegram;
    private boolean fwdWx;
    private boolean fwdQQ;
    /**
     * Stored as given; nothing here parses or splits these strings.
     */
    private String filterContent;
    private String excludeContent;
    /**
     * getTargets hands back this same instance, so changes made through it alter these settings.
     */
    private IncludeTargetsBean targets;

    public String getExcludeContent() {
        return excludeContent;
    }

    public String getFilterContent() {
        return filterContent;
    }

    public IncludeTargetsBean getTargets() {
        return targets;
    }

    public boolean isFwdAll() {
        return fwdAll;
    }

    public boolean isFwdQQ() {
        return fwdQQ;
    }

    public boolean isFwdTelegram() {
        return fwdTelegram;
    }

    public boolean isFwdWhatsApp() {
        return fwdWhatsApp;
    }

    public boolean isFwdWx() {
        return fwdWx;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setExcludeContent(String excludeContent) {
        this.excludeContent = excludeContent;
    }

    public void setFilterContent(String filterContent) {
        this.filterContent = filterContent;
    }

    public void setFwdAll(boolean fwdAll) {
        this.fwdAll = fwdAll;
    }

    public void setFwdQQ(boolean fwdQQ) {
        this.fwdQQ = fwdQQ;
    }

    public void setFwdTelegram(boolean fwdTelegram) {
        this.fwdTelegram = fwdTelegram;
    }

    public void setFwdWhatsApp(boolean fwdWhatsApp) {
        this.fwdWhatsApp = fwdWhatsApp;
    }

    public void setFwdWx(boolean fwdWx) {
        this.fwdWx = fwdWx;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public void setTargets(IncludeTargetsBean targets) {
        this.targets = targets;
    }
}
