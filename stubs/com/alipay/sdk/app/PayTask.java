// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK, not served): a billing service in plain
// form. It never pays: payV2 answers resultStatus 6001, as when the user cancels.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers unpaid; the real call blocks while the payment screen is up, so call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
