package com.syvotec.wozhuan3.common.domain;

import java.io.Serializable;

/**
 * Usage figures reported with the SMS statistics: counters, rule make-up and which features are
 * switched on. Fields left unset keep Java's defaults.
 */
public class UseStat implements Serializable {
    private String deviceId;
    private String emailSmtpServer;
    private boolean emailSmtpSet;
    private boolean emailSmtpTested;
    private boolean emailWifiSet;
    private boolean en;
    private int fwdCountThisMonth;
    private int fwdCountTotal;
    private int fwdEmailCountThisMonth;
    private int fwdNetCountThisMonth;
    private int fwdWebCountThisMonth;
    private int fwdWxCountThisMonth;
    private int fwdWzbotCountThisMonth;
    private int inboxTotalCount;
    private boolean lockOn;
    private int lowBatteryInterval;
    private int lowBatteryLevel;
    private boolean lowBatteryOn;
    private String manu;
    private boolean missedCallOn;
    private boolean missedCallOnlyInContacts;
    private String mobileNumber;
    private boolean netRemoteControlOn;
    private String osVersion;
    private boolean popupOn;
    private boolean retryModeOpen;
    private int ruleCount;
    private boolean ruleGlobalSwitch;
    private boolean ruleOnlyTargetPhone;
    private int ruleTargetEmailCount;
    private boolean ruleTargetNet;
    private int ruleTargetNetCount;
    private int ruleTargetPhoneCount;
    private boolean ruleTargetWeb;
    private int ruleTargetWxCount;
    private int ruleType0Count;
    private int ruleType1Count;
    private int ruleType2Count;
    private int ruleType3Count;
    private boolean ruleUseDel;
    private boolean ruleUseRange;
    private boolean ruleUseReplace;
    private boolean ruleUseSetRead;
    private boolean ruleUseX;
    private boolean saveMoneyModeOpen;
    private boolean smsRemoteControlOn;
    private String statMonth;
    private String version;
    private boolean webAllFwd;
    private String webUsername;
    private boolean webWifiSet;
    private boolean wxSwitchSet;
    private int wxTargetCount;
    private boolean wzBotOn;
    private int wzBotTargetCount;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmailSmtpServer(String emailSmtpServer) {
        this.emailSmtpServer = emailSmtpServer;
    }

    public void setEmailSmtpSet(boolean emailSmtpSet) {
        this.emailSmtpSet = emailSmtpSet;
    }

    public void setEmailSmtpTested(boolean emailSmtpTested) {
        this.emailSmtpTested = emailSmtpTested;
    }

    public void setEmailWifiSet(boolean emailWifiSet) {
        this.emailWifiSet = emailWifiSet;
    }

    public void setEn(boolean en) {
        this.en = en;
    }

    public void setFwdCountThisMonth(int fwdCountThisMonth) {
        this.fwdCountThisMonth = fwdCountThisMonth;
    }

    public void setFwdCountTotal(int fwdCountTotal) {
        this.fwdCountTotal = fwdCountTotal;
    }

    public void setFwdEmailCountThisMonth(int fwdEmailCountThisMonth) {
        this.fwdEmailCountThisMonth = fwdEmailCountThisMonth;
    }

    public void setFwdNetCountThisMonth(int fwdNetCountThisMonth) {
        this.fwdNetCountThisMonth = fwdNetCountThisMonth;
    }

    public void setFwdWebCountThisMonth(int fwdWebCountThisMonth) {
        this.fwdWebCountThisMonth = fwdWebCountThisMonth;
    }

    public void setFwdWxCountThisMonth(int fwdWxCountThisMonth) {
        this.fwdWxCountThisMonth = fwdWxCountThisMonth;
    }

    public void setFwdWzbotCountThisMonth(int fwdWzbotCountThisMonth) {
        this.fwdWzbotCountThisMonth = fwdWzbotCountThisMonth;
    }

    public void setInboxTotalCount(int inboxTotalCount) {
        this.inboxTotalCount = inboxTotalCount;
    }

    public void setLockOn(boolean lockOn) {
        this.lockOn = lockOn;
    }

    public void setLowBatteryInterval(int lowBatteryInterval) {
        this.lowBatteryInterval = lowBatteryInterval;
    }

    public void setLowBatteryLevel(int lowBatteryLevel) {
        this.lowBatteryLevel = lowBatteryLevel;
    }

    public void setLowBatteryOn(boolean lowBatteryOn) {
        this.lowBatteryOn = lowBatteryOn;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }

    public void setMissedCallOn(boolean missedCallOn) {
        this.missedCallOn = missedCallOn;
    }

    public void setMissedCallOnlyInContacts(boolean missedCallOnlyInContacts) {
        this.missedCallOnlyInContacts = missedCallOnlyInContacts;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setNetRemoteControlOn(boolean netRemoteControlOn) {
        this.netRemoteControlOn = netRemoteControlOn;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPopupOn(boolean popupOn) {
        this.popupOn = popupOn;
    }

    public void setRetryModeOpen(boolean retryModeOpen) {
        this.retryModeOpen = retryModeOpen;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    public void setRuleGlobalSwitch(boolean ruleGlobalSwitch) {
        this.ruleGlobalSwitch = ruleGlobalSwitch;
    }

    public void setRuleOnlyTargetPhone(boolean ruleOnlyTargetPhone) {
        this.ruleOnlyTargetPhone = ruleOnlyTargetPhone;
    }

    public void setRuleTargetEmailCount(int ruleTargetEmailCount) {
        this.ruleTargetEmailCount = ruleTargetEmailCount;
    }

    public void setRuleTargetNet(boolean ruleTargetNet) {
        this.ruleTargetNet = ruleTargetNet;
    }

    public void setRuleTargetNetCount(int ruleTargetNetCount) {
        this.ruleTargetNetCount = ruleTargetNetCount;
    }

    public void setRuleTargetPhoneCount(int ruleTargetPhoneCount) {
        this.ruleTargetPhoneCount = ruleTargetPhoneCount;
    }

    public void setRuleTargetWeb(boolean ruleTargetWeb) {
        this.ruleTargetWeb = ruleTargetWeb;
    }

    public void setRuleTargetWxCount(int ruleTargetWxCount) {
        this.ruleTargetWxCount = ruleTargetWxCount;
    }

    public void setRuleType0Count(int ruleType0Count) {
        this.ruleType0Count = ruleType0Count;
    }

    public void setRuleType1Count(int ruleType1Count) {
        this.ruleType1Count = ruleType1Count;
    }

    public void setRuleType2Count(int ruleType2Count) {
        this.ruleType2Count = ruleType2Count;
    }

    public void setRuleType3Count(int ruleType3Count) {
        this.ruleType3Count = ruleType3Count;
    }

    public void setRuleUseDel(boolean ruleUseDel) {
        this.ruleUseDel = ruleUseDel;
    }

    public void setRuleUseRange(boolean ruleUseRange) {
        this.ruleUseRange = ruleUseRange;
    }

    public void setRuleUseReplace(boolean ruleUseReplace) {
        this.ruleUseReplace = ruleUseReplace;
    }

    public void setRuleUseSetRead(boolean ruleUseSetRead) {
        this.ruleUseSetRead = ruleUseSetRead;
    }

    public void setRuleUseX(boolean ruleUseX) {
        this.ruleUseX = ruleUseX;
    }

    public void setSaveMoneyModeOpen(boolean saveMoneyModeOpen) {
        this.saveMoneyModeOpen = saveMoneyModeOpen;
    }

    public void setSmsRemoteControlOn(boolean smsRemoteControlOn) {
        this.smsRemoteControlOn = smsRemoteControlOn;
    }

    public void setStatMonth(String statMonth) {
        this.statMonth = statMonth;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWebAllFwd(boolean webAllFwd) {
        this.webAllFwd = webAllFwd;
    }

    public void setWebUsername(String webUsername) {
        this.webUsername = webUsername;
    }

    public void setWebWifiSet(boolean webWifiSet) {
        this.webWifiSet = webWifiSet;
    }

    public void setWxSwitchSet(boolean wxSwitchSet) {
        this.wxSwitchSet = wxSwitchSet;
    }

    public void setWxTargetCount(int wxTargetCount) {
        this.wxTargetCount = wxTargetCount;
    }

    public void setWzBotOn(boolean wzBotOn) {
        this.wzBotOn = wzBotOn;
    }

    public void setWzBotTargetCount(int wzBotTargetCount) {
        this.wzBotTargetCount = wzBotTargetCount;
    }

    public boolean isWzBotOn() {
        return wzBotOn;
    }
}
