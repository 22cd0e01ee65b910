/*
 * Immutable request body that names the app and the order to consume.
 */
package com.pririzo.paylib.config;

public class YHConsumeRequest {
    private final String appId;
    private final String orderId;

    public YHConsumeRequest(String appId, String orderId) {
        this.appId = appId;
        this.orderId = orderId;
    }
}
