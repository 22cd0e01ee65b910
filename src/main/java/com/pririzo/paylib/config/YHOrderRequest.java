/*
 * Immutable body of an order-creation call, carrying the app's credentials, the chosen channel and
 * the product.
 */
package com.pririzo.paylib.config;

public class YHOrderRequest {
    private final String appId;
    private final String appKey;
    private final String channel;
    private final String extra;
    /**
     * payload is the caller's own string from pay.
     */
    private final String payload;
    private final String productId;
    /**
     * false marks a lasting purchase; the tests show such an order recovered with no order id.
     */
    private final boolean consumable;

    public YHOrderRequest(String appId, String appKey, String channel, String extra, String payload,
                          String productId, boolean consumable) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.extra = extra;
        this.payload = payload;
        this.productId = productId;
        this.consumable = consumable;
    }
}
