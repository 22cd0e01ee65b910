/*
 * Holds two keys of a result map.
 */
package com.pririzo.paylib.impl;

import java.util.Map;

/**
 * Reads the result map that Alipay's PayTask answers.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so callers must handle a null status.
        if (rawResult == null) return;
        // A string code; the tests expect 6001 as the error code of a cancelled xd_alipay payment.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
