package com.syvotec.woreply;

import android.Manifest;

/**
 * The permission sets each build asks for, the forward rule types, and the stored values of the
 * "contain_source_name" and "contain_source_number" settings.
 */
public final class PermissionConfig {

    /**
     * Forward rule types: by sender number, by content, by both. Type 3, every message, is
     * written as a number where it is used.
     */
    public static final int RULE_TYPE_NUMBER = 1;
    public static final int RULE_TYPE_CONTENT = 2;
    public static final int RULE_TYPE_NUMBER_AND_CONTENT = 4;

    public static final String containSourceNameTag = "CONTAIN_SOURCE_NAME";
    public static final String notContainSourceNameTag = "NOT_CONTAIN_SOURCE_NAME";
    public static final String containSourceNumberTag = "CONTAIN_SOURCE_NUMBER";
    public static final String notContainSourceNumberTag = "NOT_CONTAIN_SOURCE_NUMBER";

    /**
     * The defaults DbManager stores: forwarded messages carry the sender's number and name.
     */
    public static final String CONTAIN_SOURCE_NUMBER_PATTERN_STRING = containSourceNumberTag;
    public static final String CONTAIN_SOURCE_NAME_PATTERN_STRING = containSourceNameTag;

    /**
     * Reading, receiving and sending SMS.
     */
    public static final String[] smsPermissions = new String[]{
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    /**
     * Replying to SMS only: receiving and sending.
     */
    public static final String[] minimalSmsPermissions = new String[]{
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};

    /**
     * SMS and calls: the SMS permissions, the call log and the phone state (SIM cards, ringing).
     */
    public static final String[] permissionsWithCallLog = new String[]{
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE};

    /**
     * Everything the app uses, contacts included.
     */
    public static final String[] fullPermissions = new String[]{
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS};

    private PermissionConfig() {
    }
}
