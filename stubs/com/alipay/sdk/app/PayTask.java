package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask, which hands the order to the installed Alipay app. No such app
 * is here: the user cancels (6001), unless a test's own call sets {@link #paid}.
 */
public class PayTask {
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        // Answers from paid alone and opens nothing, whereas the real PayTask opens Alipay.
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "cancelled by the user");
        return result;
    }
}
