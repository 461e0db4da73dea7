/*
 * Holds one order for a subject, along with tables of constants for subject names, subject codes,
 * payment platforms and the IPN result. Each SUBJECT_TYPE_* tag has a matching *_CODES array, so a
 * stored subjectCode can be traced to its type by searching those arrays. An instance starts empty
 * apart from orderTime and is filled through setters; no setter checks a value against the
 * constants, so any string or int is kept as given. toString prints every field for logging.
 */
package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

public class OrderRequest {
    /**
     * Display subject strings, one per subject and term. Each one corresponds by name to a *_CODE
     * constant below; SUBJECT_SMSFWD_LIFETIME_CN, for example, goes with
     * SUBJECT_SMSFWD_LIFETIME_CN_CODE.
     */
    public static final String SUBJECT_SMSFWD_TEST_CN = "懒人短信转发TEST激活码";
    public static final String SUBJECT_SMSFWD_TWO_YEARS_CN = "懒人短信转发两年激活码";
    public static final String SUBJECT_SMSFWD_TWO_YEARS_ENT_CN = "懒人短信转发企业版两年激活码";
    public static final String SUBJECT_SMSFWD_LIFETIME_CN = "懒人短信转发永久激活码";
    public static final String SUBJECT_SMSFWD_ONE_YEAR_ENT_CN = "懒人短信转发企业版一年激活码";

    public static final String SUBJECT_AR_TEST_CN = "懒人自动回复TEST激活码";
    public static final String SUBJECT_AR_TWO_YEARS_ENT_CN = "懒人自动回复企业版两年激活码";
    public static final String SUBJECT_AR_TWO_YEARS_CN = "懒人自动回复两年激活码";
    public static final String SUBJECT_AR_LIFETIME_CN = "懒人自动回复永久激活码";
    public static final String SUBJECT_EMAIL_TWO_YEARS_CN = "懒人邮件转发两年激活码";
    public static final String SUBJECT_EMAIL_LIFETIME_CN = "懒人邮件转发永久激活码";
    public static final String SUBJECT_TIMER_TWO_YEARS_CN = "懒人定时短信两年激活码";
    public static final String SUBJECT_TIMER_TWO_YEARS_ENT_CN = "懒人定时短信企业版两年激活码";
    public static final String SUBJECT_TIMER_LIFETIME_CN = "懒人定时短信永久激活码";

    /**
     * Each code is built from its type tag, a term part and "_cn", with "_ent" appended for the
     * enterprise variants. For example, "smsfwd_365_cn_ent" begins with the "smsfwd" tag.
     */
    public static final String SUBJECT_TYPE_SMSFWD = "smsfwd";
    public static final String SUBJECT_SMSFWD_TWO_YEARS_CN_CODE = "smsfwd_732_cn";
    public static final String SUBJECT_SMSFWD_TWO_YEARS_CN_ENT_CODE = "smsfwd_732_cn_ent";
    public static final String SUBJECT_SMSFWD_LIFETIME_CN_CODE = "smsfwd_ever_cn";
    public static final String SUBJECT_SMSFWD_TEST_CN_CODE = "smsfwd_test_cn";
    public static final String SUBJECT_SMSFWD_ONE_YEAR_CN_ENT_CODE = "smsfwd_365_cn_ent";
    public static final String SUBJECT_TYPE_TIMER = "timer";
    public static final String SUBJECT_TIMER_TWO_YEARS_CN_CODE = "timer_732_cn";
    public static final String SUBJECT_TIMER_TWO_YEARS_CN_ENT_CODE = "timer_732_cn_ent";
    public static final String SUBJECT_TIMER_LIFETIME_CN_CODE = "timer_ever_cn";
    /**
     * Timer codes, in the order two-year, lifetime, then two-year enterprise. A lookup against
     * this array matches only these three strings.
     */
    public static final String[] SUBJECT_TYPE_TIMER_CODES = {SUBJECT_TIMER_TWO_YEARS_CN_CODE
            , SUBJECT_TIMER_LIFETIME_CN_CODE
            , SUBJECT_TIMER_TWO_YEARS_CN_ENT_CODE
    };

    public static final String SUBJECT_TYPE_EMAIL = "email";
    public static final String SUBJECT_EMAIL_TWO_YEARS_CN_CODE = "email_732_cn";
    public static final String SUBJECT_EMAIL_LIFETIME_CN_CODE = "email_ever_cn";
    public static final String[] SUBJECT_TYPE_EMAIL_CODES = {
            SUBJECT_EMAIL_TWO_YEARS_CN_CODE
            , SUBJECT_EMAIL_LIFETIME_CN_CODE
    };

    /**
     * AR group. SUBJECT_AR_TEST_CN_CODE is declared here but is not an entry of
     * SUBJECT_TYPE_AR_CODES, so a search of that array never matches the test code.
     */
    public static final String SUBJECT_TYPE_AR = "ar";
    public static final String SUBJECT_AR_TEST_CN_CODE = "ar_test_cn";
    public static final String SUBJECT_AR_TWO_YEARS_CN_CODE = "ar_732_cn";
    public static final String SUBJECT_AR_LIFETIME_CN_CODE = "ar_ever_cn";
    public static final String SUBJECT_AR_TWO_YEARS_CN_ENT_CODE = "ar_732_cn_ent";
    public static final String[] SUBJECT_TYPE_AR_CODES = {
            SUBJECT_AR_TWO_YEARS_CN_CODE
            , SUBJECT_AR_LIFETIME_CN_CODE
            , SUBJECT_AR_TWO_YEARS_CN_ENT_CODE
    };

    /**
     * Has four entries and likewise leaves out SUBJECT_SMSFWD_TEST_CN_CODE. A search for
     * "smsfwd_test_cn" in this array finds nothing.
     */
    public static final String[] SUBJECT_TYPE_SMSFWD_CODES = {SUBJECT_SMSFWD_TWO_YEARS_CN_CODE
            , SUBJECT_SMSFWD_LIFETIME_CN_CODE
            , SUBJECT_SMSFWD_TWO_YEARS_CN_ENT_CODE
            , SUBJECT_SMSFWD_ONE_YEAR_CN_ENT_CODE
    };

    /**
     * Values meant for the platform field. The int default of 0 matches neither of them until
     * setPlatform is called.
     */
    public static final int PLATFORM_ALIPAY = 1;
    public static final int PLATFORM_WX = 2;
    /**
     * The only ipnResult value defined here. A new instance holds 0, which differs from
     * IPN_RESULT_SUCCESS until setIpnResult(1) is called.
     */
    public static final int IPN_RESULT_SUCCESS = 1;

    private String subjectType;
    /**
     * Set to the wall-clock time in milliseconds when the object is constructed. setOrderTime
     * replaces it, so a value read back later can come from an earlier construction.
     */
    private long orderTime = System.currentTimeMillis();
    private String orderNo;
    private int orderCount;
    private String subject;
    private String subjectCode;
    /**
     * The amount is kept as text, so no numeric rounding or parsing happens in this class.
     */
    private String orderAmount;
    private int platform;
    private long ipnTime;
    private int ipnResult;
    private String lcKey;
    private String buyerEmail;
    private String buyerDeviceId;
    private String buyerUsername;
    private String buyerAppBuild;
    private String buyerAppVersion;
    private String buyerAppName;
    private String otherInfo;
    private int emailSent;
    /**
     * Stays 0 until setId is called. toString prints this value first.
     */
    private long id;
    /**
     * Stored and returned by reference: setOtherProps keeps the caller's map without copying it,
     * so later changes to that map show up here.
     */
    private Map<String, String> otherProps;

    public String getBuyerAppBuild() {
        return buyerAppBuild;
    }

    public String getBuyerAppName() {
        return buyerAppName;
    }

    public String getBuyerAppVersion() {
        return buyerAppVersion;
    }

    public String getBuyerDeviceId() {
        return buyerDeviceId;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public String getBuyerUsername() {
        return buyerUsername;
    }

    public int getEmailSent() {
        return emailSent;
    }

    public long getId() {
        return id;
    }

    public int getIpnResult() {
        return ipnResult;
    }

    public long getIpnTime() {
        return ipnTime;
    }

    public String getLcKey() {
        return lcKey;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public int getPlatform() {
        return platform;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setBuyerAppBuild(String buyerAppBuild) {
        this.buyerAppBuild = buyerAppBuild;
    }

    public void setBuyerAppName(String buyerAppName) {
        this.buyerAppName = buyerAppName;
    }

    public void setBuyerAppVersion(String buyerAppVersion) {
        this.buyerAppVersion = buyerAppVersion;
    }

    public void setBuyerDeviceId(String buyerDeviceId) {
        this.buyerDeviceId = buyerDeviceId;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public void setBuyerUsername(String buyerUsername) {
        this.buyerUsername = buyerUsername;
    }

    public void setEmailSent(int emailSent) {
        this.emailSent = emailSent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIpnResult(int ipnResult) {
        this.ipnResult = ipnResult;
    }

    public void setIpnTime(long ipnTime) {
        this.ipnTime = ipnTime;
    }

    public void setLcKey(String lcKey) {
        this.lcKey = lcKey;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    @Override
    public String toString() {
        // Quotes the string fields. A null field prints as the text null, and otherProps is
        // printed through the map's own toString.
        return "OrderRequest{" +
                "id=" + id +
                ", subjectType='" + subjectType + '\'' +
                ", orderTime=" + orderTime +
                ", orderNo='" + orderNo + '\'' +
                ", orderCount=" + orderCount +
                ", subject='" + subject + '\'' +
                ", subjectCode='" + subjectCode + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                ", platform=" + platform +
                ", ipnTime=" + ipnTime +
                ", ipnResult=" + ipnResult +
                ", lcKey='" + lcKey + '\'' +
                ", buyerEmail='" + buyerEmail + '\'' +
                ", buyerDeviceId='" + buyerDeviceId + '\'' +
                ", buyerUsername='" + buyerUsername + '\'' +
                ", buyerAppBuild='" + buyerAppBuild + '\'' +
                ", buyerAppVersion='" + buyerAppVersion + '\'' +
                ", buyerAppName='" + buyerAppName + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", emailSent=" + emailSent +
                ", otherProps=" + otherProps +
                '}';
    }
}
