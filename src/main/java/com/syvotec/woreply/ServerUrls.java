package com.syvotec.woreply;

import android.content.Context;
import android.net.Uri;

/**
 * Addresses of the app's own server. The base address comes from the system property
 * "woreply.server" (for example "http://127.0.0.1:8081"); without it the code's own address is
 * used. Every address below is built from the base at the time of the call, so the property can be
 * set after this class is loaded.
 */
public final class ServerUrls {
    /**
     * Name of the system property that holds the server's base address.
     */
    public static final String SERVER_PROPERTY = "woreply.server";

    /**
     * The address the code itself uses (see the unregister call in AboutActivity).
     */
    public static final String DEFAULT_SERVER = "https://www.vendor.example";

    /**
     * Stored values of "contain_source_name" and "contain_source_number": the same tags that
     * PermissionConfig holds, under the names these callers use.
     */
    public static final String containSourceNameTag = PermissionConfig.containSourceNameTag;
    public static final String notContainSourceNameTag = PermissionConfig.notContainSourceNameTag;
    public static final String containSourceNumberTag = PermissionConfig.containSourceNumberTag;
    public static final String notContainSourceNumberTag = PermissionConfig.notContainSourceNumberTag;

    /**
     * The phone's SMS store, watched for new and changed messages.
     */
    public static final Uri smsUri = Uri.parse("content://sms/");

    private ServerUrls() {
    }

    /**
     * The base address without a trailing slash.
     */
    public static String serverUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().length() == 0) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    public static String homeUrl(Context context) {
        return serverUrl();
    }

    /**
     * The web service that registration, login, backup, feedback and the relays go to.
     */
    public static String smsWebServiceUrl(Context context) {
        return serverUrl() + "/appwebssl/mc";
    }

    /**
     * The reply service that takes the VIP activation requests.
     */
    public static String smsReplyUrl(Context context) {
        return serverUrl() + "/appwebssl/ar";
    }

    public static String helpUrl(Context context, String page) {
        return serverUrl() + "/helps/" + page;
    }

    public static String subscribeUrl(Context context) {
        return serverUrl() + "/en/subscribe";
    }

    /**
     * Cloud mail: the server sends the posted mail request.
     */
    public static String emailSaveUrl() {
        return serverUrl() + "/appwebssl/mc/emailSave";
    }

    public static String queryPriceUrl() {
        return serverUrl() + "/appwebssl/pay/queryPrice";
    }

    /**
     * Order info for an Alipay payment.
     */
    public static String arOrderInfoUrl() {
        return serverUrl() + "/appwebssl/pay/arOrderInfo";
    }

    /**
     * Order info for a WeChat payment.
     */
    public static String wxOrderInfoUrl() {
        return serverUrl() + "/appwebssl/pay/wxOrderInfo";
    }

    public static String queryOrderUrl() {
        return serverUrl() + "/appwebssl/pay/queryOrder";
    }

    /**
     * Mails the codes of a paid order to the buyer.
     */
    public static String sendCodesUrl() {
        return serverUrl() + "/appwebssl/pay/sendCodes";
    }
}
