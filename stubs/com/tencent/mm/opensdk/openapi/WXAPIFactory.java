// Stand-in for the WeChat SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory, because the WeChat SDK
// is not served here. No WeChat app can take a request on this host, so no payment is ever made.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
