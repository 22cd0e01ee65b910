/*
 * Gson target for a created order.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;

/**
 * A created order: its id and the channel's data for paying it.
 */
public class YHOrderResponse {
    private String orderId;
    /**
     * Left as a JsonObject because its fields differ by channel, e.g. those of YHWXOrderResponse
     * or YHPayNowInfo.
     */
    private JsonObject extra;

    public String getOrderId() {
        return orderId;
    }

    public JsonObject getExtra() {
        return extra;
    }
}
