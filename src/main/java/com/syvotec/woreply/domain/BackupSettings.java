/*
 * Holds a flat snapshot of settings in private fields, each exposed through one getter and one
 * setter that only read or write it, so the whole set can travel as a single object. Nothing here
 * validates, converts, parses or links values: strings go out exactly as they came in, and any
 * field never set keeps the Java default of null, false or 0. Because the class is Serializable
 * and declares no serialVersionUID, the runtime derives one from the class shape, so adding,
 * removing or retyping a field stops older serialized instances from loading through Java
 * serialization.
 */
package com.syvotec.woreply.domain;

import java.io.Serializable;

/**
 * There is only the implicit no-argument constructor, so a new instance starts fully at defaults
 * and a caller must set every field it wants carried; a boolean left untouched reads as false,
 * which cannot be told apart from a switch deliberately turned off.
 */
public class BackupSettings implements Serializable {

    /**
     * This field and the later tag, friend, rule and notification strings are plain Strings whose
     * content the bean never inspects; if they hold JSON, parsing and checking it is the reader's
     * job, and a malformed value passes through untouched.
     */
    private String wxNumbersJson;

    private String regUserName;
    private String regUserMobile;
    /**
     * Both passwords are stored exactly as given; the class neither hashes nor compares them, and
     * an unset one reads back as null, which any comparison must handle first.
     */
    private String remoteControlPasswdOn;
    private String remoteControlPasswdOff;
    /**
     * These two fields carry the is prefix in the field name itself, so their setters assign
     * without a this qualifier, relying on the parameter name differing from the field name.
     */
    private boolean isRemoteControlAllowNumber;
    private boolean isRemoteControlAllEqual;
    private boolean remoteControlSendCallOn;
    private String remoteControlSendCallPasswd;
    private boolean remoteControlSendSMSOn;
    /**
     * Spelled with a double S; the getter and setter use the same spelling, so any code addressing
     * it by property name must match it exactly.
     */
    private String remoteControlSendSSMSPasswd;
    private boolean remoteControlSwitchOn;

    /**
     * The forwarding switches are independent booleans with no relation enforced between them, so
     * for instance fwdDelete can be true while fwdSwitch is false.
     */
    private boolean fwdSwitch;
    private String netNumbers;
    private boolean splitLongSMS;
    private boolean fwdSetRead;
    private boolean fwdDelete;
    private boolean fwdToSentBox;

    /**
     * Both retry values are Strings rather than numbers, so a reader must parse them and choose
     * what to do with null, an empty string or non-numeric text; compare savemoneySeconds, which
     * is an int.
     */
    private String retryInterval;
    private String retryCheckMins;

    /**
     * A String among boolean switches, so it can hold any text rather than just on and off; it is
     * null until set.
     */
    private String fwdNotify;
    private boolean newSMSNotify;
    private boolean newSMSVibrate;
    private boolean newSMSRing;
    private boolean newSMSPopupSwitch;

    /**
     * These switches are stored independently, so the wifi and notify flags keep their values even
     * when fwdByNetSwitch is false.
     */
    private boolean fwdOngoingNotify;
    private boolean fwdByNetWifiSwitch;
    private boolean fwdByNetSwitch;
    private boolean fwdByNetNotify;
    private boolean fwdByNetVibrate;
    private boolean fwdByNetRing;

    /**
     * The port is a String like the host, so turning it into a number, and handling a blank or
     * invalid one, falls to whichever reader needs a number.
     */
    private boolean emailSMTPSwitch;
    private String emailSMTPHostAddr;
    private String emailSMTPHostAddrPort;
    private String emailSMTPUserName;
    /**
     * Kept verbatim like the other credentials, with no encoding applied by this class.
     */
    private String emailSMTPUserPasswd;
    private boolean emailSMTPSSL;
    private boolean emailSwitch;
    private boolean emailWifi;
    private String emailTarget;

    private String webUserName;
    private String webPasswd;
    /**
     * An int, so an unset value reads back as 0 and cannot be told apart from an explicit 0;
     * unlike the retry fields it needs no parsing.
     */
    private int savemoneySeconds;
    private boolean savemoneyMode;

    private boolean remoteReplySwitchOn;
    private String remoteReplyPasswd;

    private boolean wxFwdSwitchOn;
    private boolean wxFwdByOldSwitchOn;

    /**
     * missedCallTargets is one String, so if it carries several entries they must be split by the
     * reader, as the bean stores it verbatim.
     */
    private boolean missedCallSwitch;
    private boolean missedCallOnlyInContact;
    private boolean missedCallHangup;
    private String missedCallTargets;

    /**
     * A separate switch and target string from the ones above; setting one pair leaves the other
     * untouched.
     */
    private boolean missedCallWxSwitch;
    private String missedCallWxTargets;

    private boolean lowBatterySwitch;
    private boolean lowBatteryWxSwitch;
    private String lowBatteryNumber;
    private String lowBatteryName;
    /**
     * Held as a String, so numeric use needs parsing first; for example the text "20" must be
     * converted before any arithmetic, and null or "" must be handled.
     */
    private String lowBatteryRate;
    private String lowBatteryFwdTargets;
    private String lowBatteryWxTargets;

    private boolean fwdSecurityAutoControlOn;
    private int fwdSecurityCount;
    private boolean fwdSecurityNotifyOn;
    private String fwdSecurityNotifyEmail;
    private String fwdSecurityNotifyPhone;

    /**
     * These two strings are distinct from missedCallTargets and missedCallWxTargets; the bean
     * keeps all four without relating them.
     */
    private String missedCallNumber;
    private String missedCallEmail;

    /**
     * An int with no bounds check; 0 is both the default and a storable value, so a reader cannot
     * tell whether it was ever set.
     */
    private int fwdLogRetainDays;

    private boolean fwdContentContainName;
    private boolean fwdContentContainNumber;

    private boolean retrySwitch;

    /**
     * The limit is an int stored independently of its switch, so it keeps its value, possibly 0,
     * whether or not the switch is on.
     */
    private boolean wxFwdDiscardRetrySwitchOn;
    private int wxFwdDiscardRetryLimit;

    private boolean fwdSMSFwdState;

    private boolean fwdCheckUnFwdSMS;

    /**
     * Lock settings, including a password String, are kept verbatim like the other credentials;
     * lockSwitchOn does not clear or guard the other three.
     */
    private String lockPhone;
    private String lockEmail;
    private String lockPasswd;
    private boolean lockSwitchOn;

    /**
     * Each is one opaque String; the bean does no splitting, so the format is set entirely by
     * whoever writes it.
     */
    private String strTags;
    private String strFriendList;

    private String strRuleList;
    /**
     * The last field; as an opaque String it may be null, and anything written here is returned
     * unchanged by getNotifFwdJsonSettings.
     */
    private String notifFwdJsonSettings;

    public String getWxNumbersJson() {
        return wxNumbersJson;
    }

    public void setWxNumbersJson(String wxNumbersJson) {
        this.wxNumbersJson = wxNumbersJson;
    }

    public String getRegUserName() {
        return regUserName;
    }

    public void setRegUserName(String regUserName) {
        this.regUserName = regUserName;
    }

    public String getRegUserMobile() {
        return regUserMobile;
    }

    public void setRegUserMobile(String regUserMobile) {
        this.regUserMobile = regUserMobile;
    }

    public String getRemoteControlPasswdOn() {
        return remoteControlPasswdOn;
    }

    public void setRemoteControlPasswdOn(String remoteControlPasswdOn) {
        this.remoteControlPasswdOn = remoteControlPasswdOn;
    }

    public String getRemoteControlPasswdOff() {
        return remoteControlPasswdOff;
    }

    public void setRemoteControlPasswdOff(String remoteControlPasswdOff) {
        this.remoteControlPasswdOff = remoteControlPasswdOff;
    }

    /**
     * The getter is named after the field, so JavaBeans introspection reports the property as
     * remoteControlAllowNumber while field-based serializers see isRemoteControlAllowNumber; the
     * two mappings give different keys for one value.
     */
    public boolean isRemoteControlAllowNumber() {
        return isRemoteControlAllowNumber;
    }

    public void setRemoteControlAllowNumber(boolean remoteControlAllowNumber) {
        isRemoteControlAllowNumber = remoteControlAllowNumber;
    }

    /**
     * Same naming split as above: the bean property is remoteControlAllEqual, the field
     * isRemoteControlAllEqual.
     */
    public boolean isRemoteControlAllEqual() {
        return isRemoteControlAllEqual;
    }

    public void setRemoteControlAllEqual(boolean remoteControlAllEqual) {
        isRemoteControlAllEqual = remoteControlAllEqual;
    }

    public boolean isRemoteControlSendCallOn() {
        return remoteControlSendCallOn;
    }

    public void setRemoteControlSendCallOn(boolean remoteControlSendCallOn) {
        this.remoteControlSendCallOn = remoteControlSendCallOn;
    }

    public String getRemoteControlSendCallPasswd() {
        return remoteControlSendCallPasswd;
    }

    public void setRemoteControlSendCallPasswd(String remoteControlSendCallPasswd) {
        this.remoteControlSendCallPasswd = remoteControlSendCallPasswd;
    }

    public boolean isRemoteControlSendSMSOn() {
        return remoteControlSendSMSOn;
    }

    public void setRemoteControlSendSMSOn(boolean remoteControlSendSMSOn) {
        this.remoteControlSendSMSOn = remoteControlSendSMSOn;
    }

    public String getRemoteControlSendSSMSPasswd() {
        return remoteControlSendSSMSPasswd;
    }

    public void setRemoteControlSendSSMSPasswd(String remoteControlSendSSMSPasswd) {
        this.remoteControlSendSSMSPasswd = remoteControlSendSSMSPasswd;
    }

    public boolean isRemoteControlSwitchOn() {
        return remoteControlSwitchOn;
    }

    public void setRemoteControlSwitchOn(boolean remoteControlSwitchOn) {
        this.remoteControlSwitchOn = remoteControlSwitchOn;
    }

    public boolean isFwdSwitch() {
        return fwdSwitch;
    }

    public void setFwdSwitch(boolean fwdSwitch) {
        this.fwdSwitch = fwdSwitch;
    }

    public String getNetNumbers() {
        return netNumbers;
    }

    public void setNetNumbers(String netNumbers) {
        this.netNumbers = netNumbers;
    }

    public boolean isSplitLongSMS() {
        return splitLongSMS;
    }

    public void setSplitLongSMS(boolean splitLongSMS) {
        this.splitLongSMS = splitLongSMS;
    }

    public boolean isFwdSetRead() {
        return fwdSetRead;
    }

    public void setFwdSetRead(boolean fwdSetRead) {
        this.fwdSetRead = fwdSetRead;
    }

    public boolean isFwdDelete() {
        return fwdDelete;
    }

    public void setFwdDelete(boolean fwdDelete) {
        this.fwdDelete = fwdDelete;
    }

    public boolean isFwdToSentBox() {
        return fwdToSentBox;
    }

    public void setFwdToSentBox(boolean fwdToSentBox) {
        this.fwdToSentBox = fwdToSentBox;
    }

    public String getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(String retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getRetryCheckMins() {
        return retryCheckMins;
    }

    public void setRetryCheckMins(String retryCheckMins) {
        this.retryCheckMins = retryCheckMins;
    }

    public String getFwdNotify() {
        return fwdNotify;
    }

    public void setFwdNotify(String fwdNotify) {
        this.fwdNotify = fwdNotify;
    }

    public boolean isNewSMSNotify() {
        return newSMSNotify;
    }

    public void setNewSMSNotify(boolean newSMSNotify) {
        this.newSMSNotify = newSMSNotify;
    }

    public boolean isNewSMSVibrate() {
        return newSMSVibrate;
    }

    public void setNewSMSVibrate(boolean newSMSVibrate) {
        this.newSMSVibrate = newSMSVibrate;
    }

    public boolean isNewSMSRing() {
        return newSMSRing;
    }

    public void setNewSMSRing(boolean newSMSRing) {
        this.newSMSRing = newSMSRing;
    }

    public boolean isNewSMSPopupSwitch() {
        return newSMSPopupSwitch;
    }

    public void setNewSMSPopupSwitch(boolean newSMSPopupSwitch) {
        this.newSMSPopupSwitch = newSMSPopupSwitch;
    }

    public boolean isFwdOngoingNotify() {
        return fwdOngoingNotify;
    }

    public void setFwdOngoingNotify(boolean fwdOngoingNotify) {
        this.fwdOngoingNotify = fwdOngoingNotify;
    }

    public boolean isFwdByNetWifiSwitch() {
        return fwdByNetWifiSwitch;
    }

    public void setFwdByNetWifiSwitch(boolean fwdByNetWifiSwitch) {
        this.fwdByNetWifiSwitch = fwdByNetWifiSwitch;
    }

    public boolean isFwdByNetSwitch() {
        return fwdByNetSwitch;
    }

    public void setFwdByNetSwitch(boolean fwdByNetSwitch) {
        this.fwdByNetSwitch = fwdByNetSwitch;
    }

    public boolean isFwdByNetNotify() {
        return fwdByNetNotify;
    }

    public void setFwdByNetNotify(boolean fwdByNetNotify) {
        this.fwdByNetNotify = fwdByNetNotify;
    }

    public boolean isFwdByNetVibrate() {
        return fwdByNetVibrate;
    }

    public void setFwdByNetVibrate(boolean fwdByNetVibrate) {
        this.fwdByNetVibrate = fwdByNetVibrate;
    }

    public boolean isFwdByNetRing() {
        return fwdByNetRing;
    }

    public void setFwdByNetRing(boolean fwdByNetRing) {
        this.fwdByNetRing = fwdByNetRing;
    }

    public boolean isEmailSMTPSwitch() {
        return emailSMTPSwitch;
    }

    public void setEmailSMTPSwitch(boolean emailSMTPSwitch) {
        this.emailSMTPSwitch = emailSMTPSwitch;
    }

    public String getEmailSMTPHostAddr() {
        return emailSMTPHostAddr;
    }

    public void setEmailSMTPHostAddr(String emailSMTPHostAddr) {
        this.emailSMTPHostAddr = emailSMTPHostAddr;
    }

    /**
     * Returns the port text as stored, so "465" stays a String and null stays null; no default
     * port is filled in.
     */
    public String getEmailSMTPHostAddrPort() {
        return emailSMTPHostAddrPort;
    }

    public void setEmailSMTPHostAddrPort(String emailSMTPHostAddrPort) {
        this.emailSMTPHostAddrPort = emailSMTPHostAddrPort;
    }

    public String getEmailSMTPUserName() {
        return emailSMTPUserName;
    }

    public void setEmailSMTPUserName(String emailSMTPUserName) {
        this.emailSMTPUserName = emailSMTPUserName;
    }

    public String getEmailSMTPUserPasswd() {
        return emailSMTPUserPasswd;
    }

    public void setEmailSMTPUserPasswd(String emailSMTPUserPasswd) {
        this.emailSMTPUserPasswd = emailSMTPUserPasswd;
    }

    public boolean isEmailSMTPSSL() {
        return emailSMTPSSL;
    }

    public void setEmailSMTPSSL(boolean emailSMTPSSL) {
        this.emailSMTPSSL = emailSMTPSSL;
    }

    public boolean isEmailSwitch() {
        return emailSwitch;
    }

    public void setEmailSwitch(boolean emailSwitch) {
        this.emailSwitch = emailSwitch;
    }

    public boolean isEmailWifi() {
        return emailWifi;
    }

    public void setEmailWifi(boolean emailWifi) {
        this.emailWifi = emailWifi;
    }

    public String getEmailTarget() {
        return emailTarget;
    }

    public void setEmailTarget(String emailTarget) {
        this.emailTarget = emailTarget;
    }

    public String getWebUserName() {
        return webUserName;
    }

    public void setWebUserName(String webUserName) {
        this.webUserName = webUserName;
    }

    public String getWebPasswd() {
        return webPasswd;
    }

    public void setWebPasswd(String webPasswd) {
        this.webPasswd = webPasswd;
    }

    public int getSavemoneySeconds() {
        return savemoneySeconds;
    }

    /**
     * Accepts any int, including negative numbers, with no check.
     */
    public void setSavemoneySeconds(int savemoneySeconds) {
        this.savemoneySeconds = savemoneySeconds;
    }

    public boolean isSavemoneyMode() {
        return savemoneyMode;
    }

    public void setSavemoneyMode(boolean savemoneyMode) {
        this.savemoneyMode = savemoneyMode;
    }

    public boolean isRemoteReplySwitchOn() {
        return remoteReplySwitchOn;
    }

    public void setRemoteReplySwitchOn(boolean remoteReplySwitchOn) {
        this.remoteReplySwitchOn = remoteReplySwitchOn;
    }

    public String getRemoteReplyPasswd() {
        return remoteReplyPasswd;
    }

    public void setRemoteReplyPasswd(String remoteReplyPasswd) {
        this.remoteReplyPasswd = remoteReplyPasswd;
    }

    /**
     * wxFwdSwitchOn and wxFwdByOldSwitchOn are separate fields; turning one on does not turn the
     * other off.
     */
    public boolean isWxFwdSwitchOn() {
        return wxFwdSwitchOn;
    }

    public void setWxFwdSwitchOn(boolean wxFwdSwitchOn) {
        this.wxFwdSwitchOn = wxFwdSwitchOn;
    }

    public boolean isWxFwdByOldSwitchOn() {
        return wxFwdByOldSwitchOn;
    }

    public void setWxFwdByOldSwitchOn(boolean wxFwdByOldSwitchOn) {
        this.wxFwdByOldSwitchOn = wxFwdByOldSwitchOn;
    }

    public boolean isMissedCallSwitch() {
        return missedCallSwitch;
    }

    public void setMissedCallSwitch(boolean missedCallSwitch) {
        this.missedCallSwitch = missedCallSwitch;
    }

    public boolean isMissedCallOnlyInContact() {
        return missedCallOnlyInContact;
    }

    public void setMissedCallOnlyInContact(boolean missedCallOnlyInContact) {
        this.missedCallOnlyInContact = missedCallOnlyInContact;
    }

    public boolean isMissedCallHangup() {
        return missedCallHangup;
    }

    public void setMissedCallHangup(boolean missedCallHangup) {
        this.missedCallHangup = missedCallHangup;
    }

    public String getMissedCallTargets() {
        return missedCallTargets;
    }

    public void setMissedCallTargets(String missedCallTargets) {
        this.missedCallTargets = missedCallTargets;
    }

    public boolean isMissedCallWxSwitch() {
        return missedCallWxSwitch;
    }

    public void setMissedCallWxSwitch(boolean missedCallWxSwitch) {
        this.missedCallWxSwitch = missedCallWxSwitch;
    }

    public String getMissedCallWxTargets() {
        return missedCallWxTargets;
    }

    public void setMissedCallWxTargets(String missedCallWxTargets) {
        this.missedCallWxTargets = missedCallWxTargets;
    }

    public boolean isLowBatterySwitch() {
        return lowBatterySwitch;
    }

    public void setLowBatterySwitch(boolean lowBatterySwitch) {
        this.lowBatterySwitch = lowBatterySwitch;
    }

    public boolean isLowBatteryWxSwitch() {
        return lowBatteryWxSwitch;
    }

    public void setLowBatteryWxSwitch(boolean lowBatteryWxSwitch) {
        this.lowBatteryWxSwitch = lowBatteryWxSwitch;
    }

    public String getLowBatteryNumber() {
        return lowBatteryNumber;
    }

    public void setLowBatteryNumber(String lowBatteryNumber) {
        this.lowBatteryNumber = lowBatteryNumber;
    }

    public String getLowBatteryName() {
        return lowBatteryName;
    }

    public void setLowBatteryName(String lowBatteryName) {
        this.lowBatteryName = lowBatteryName;
    }

    public String getLowBatteryRate() {
        return lowBatteryRate;
    }

    public void setLowBatteryRate(String lowBatteryRate) {
        this.lowBatteryRate = lowBatteryRate;
    }

    public String getLowBatteryFwdTargets() {
        return lowBatteryFwdTargets;
    }

    public void setLowBatteryFwdTargets(String lowBatteryFwdTargets) {
        this.lowBatteryFwdTargets = lowBatteryFwdTargets;
    }

    public String getLowBatteryWxTargets() {
        return lowBatteryWxTargets;
    }

    public void setLowBatteryWxTargets(String lowBatteryWxTargets) {
        this.lowBatteryWxTargets = lowBatteryWxTargets;
    }

    public boolean isFwdSecurityAutoControlOn() {
        return fwdSecurityAutoControlOn;
    }

    public void setFwdSecurityAutoControlOn(boolean fwdSecurityAutoControlOn) {
        this.fwdSecurityAutoControlOn = fwdSecurityAutoControlOn;
    }

    public int getFwdSecurityCount() {
        return fwdSecurityCount;
    }

    /**
     * Accepts any int, including negatives, since nothing here is range-checked; the default
     * before any call is 0.
     */
    public void setFwdSecurityCount(int fwdSecurityCount) {
        this.fwdSecurityCount = fwdSecurityCount;
    }

    public boolean isFwdSecurityNotifyOn() {
        return fwdSecurityNotifyOn;
    }

    public void setFwdSecurityNotifyOn(boolean fwdSecurityNotifyOn) {
        this.fwdSecurityNotifyOn = fwdSecurityNotifyOn;
    }

    public String getFwdSecurityNotifyEmail() {
        return fwdSecurityNotifyEmail;
    }

    public void setFwdSecurityNotifyEmail(String fwdSecurityNotifyEmail) {
        this.fwdSecurityNotifyEmail = fwdSecurityNotifyEmail;
    }

    public String getFwdSecurityNotifyPhone() {
        return fwdSecurityNotifyPhone;
    }

    public void setFwdSecurityNotifyPhone(String fwdSecurityNotifyPhone) {
        this.fwdSecurityNotifyPhone = fwdSecurityNotifyPhone;
    }

    public String getMissedCallNumber() {
        return missedCallNumber;
    }

    public void setMissedCallNumber(String missedCallNumber) {
        this.missedCallNumber = missedCallNumber;
    }

    public String getMissedCallEmail() {
        return missedCallEmail;
    }

    public void setMissedCallEmail(String missedCallEmail) {
        this.missedCallEmail = missedCallEmail;
    }

    public int getFwdLogRetainDays() {
        return fwdLogRetainDays;
    }

    /**
     * Stores the day count unchanged; a 0 or negative value is kept as given, so readers must
     * decide what such values mean.
     */
    public void setFwdLogRetainDays(int fwdLogRetainDays) {
        this.fwdLogRetainDays = fwdLogRetainDays;
    }

    public boolean isFwdContentContainName() {
        return fwdContentContainName;
    }

    public void setFwdContentContainName(boolean fwdContentContainName) {
        this.fwdContentContainName = fwdContentContainName;
    }

    public boolean isFwdContentContainNumber() {
        return fwdContentContainNumber;
    }

    public void setFwdContentContainNumber(boolean fwdContentContainNumber) {
        this.fwdContentContainNumber = fwdContentContainNumber;
    }

    public boolean isRetrySwitch() {
        return retrySwitch;
    }

    public void setRetrySwitch(boolean retrySwitch) {
        this.retrySwitch = retrySwitch;
    }

    public boolean isWxFwdDiscardRetrySwitchOn() {
        return wxFwdDiscardRetrySwitchOn;
    }

    public void setWxFwdDiscardRetrySwitchOn(boolean wxFwdDiscardRetrySwitchOn) {
        this.wxFwdDiscardRetrySwitchOn = wxFwdDiscardRetrySwitchOn;
    }

    public int getWxFwdDiscardRetryLimit() {
        return wxFwdDiscardRetryLimit;
    }

    public void setWxFwdDiscardRetryLimit(int wxFwdDiscardRetryLimit) {
        this.wxFwdDiscardRetryLimit = wxFwdDiscardRetryLimit;
    }

    public boolean isFwdSMSFwdState() {
        return fwdSMSFwdState;
    }

    public void setFwdSMSFwdState(boolean fwdSMSFwdState) {
        this.fwdSMSFwdState = fwdSMSFwdState;
    }

    public boolean isFwdCheckUnFwdSMS() {
        return fwdCheckUnFwdSMS;
    }

    public void setFwdCheckUnFwdSMS(boolean fwdCheckUnFwdSMS) {
        this.fwdCheckUnFwdSMS = fwdCheckUnFwdSMS;
    }

    public String getLockPhone() {
        return lockPhone;
    }

    public void setLockPhone(String lockPhone) {
        this.lockPhone = lockPhone;
    }

    public String getLockEmail() {
        return lockEmail;
    }

    public void setLockEmail(String lockEmail) {
        this.lockEmail = lockEmail;
    }

    public String getLockPasswd() {
        return lockPasswd;
    }

    /**
     * Replaces the stored lock password outright; passing null clears it, with no check against
     * the old value.
     */
    public void setLockPasswd(String lockPasswd) {
        this.lockPasswd = lockPasswd;
    }

    public boolean isLockSwitchOn() {
        return lockSwitchOn;
    }

    public void setLockSwitchOn(boolean lockSwitchOn) {
        this.lockSwitchOn = lockSwitchOn;
    }

    public String getStrTags() {
        return strTags;
    }

    public void setStrTags(String strTags) {
        this.strTags = strTags;
    }

    public String getStrFriendList() {
        return strFriendList;
    }

    /**
     * Overwrites the whole string; there is no append, so adding one entry means reading, changing
     * and writing the full value back.
     */
    public void setStrFriendList(String strFriendList) {
        this.strFriendList = strFriendList;
    }

    public String getStrRuleList() {
        return strRuleList;
    }

    public void setStrRuleList(String strRuleList) {
        this.strRuleList = strRuleList;
    }

    public String getNotifFwdJsonSettings() {
        return notifFwdJsonSettings;
    }

    /**
     * Stores the reference as given; a null argument makes the getter return null again.
     */
    public void setNotifFwdJsonSettings(String notifFwdJsonSettings) {
        this.notifFwdJsonSettings = notifFwdJsonSettings;
    }
}
