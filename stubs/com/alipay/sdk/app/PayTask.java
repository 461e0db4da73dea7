// Stand-in for Alipay's com.alipay.sdk.app.PayTask, because the Alipay SDK is not served here.
// No payment can be made on this host: every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers as Alipay does for a payment that did not go through: "resultStatus" 4000 (never
     * 9000, paid), with the reason in "memo" and an empty "result".
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available on this device");
        return result;
    }
}
