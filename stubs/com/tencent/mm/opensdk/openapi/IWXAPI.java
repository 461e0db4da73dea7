// Stand-in for the WeChat SDK's com.tencent.mm.opensdk.openapi.IWXAPI, because the WeChat SDK is
// not served here.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    /** Hands the request to WeChat; false when it could not be handed over. */
    boolean sendReq(PayReq req);
}
