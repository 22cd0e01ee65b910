/*
 * Mutable result filled field by field; only orderId and channel have getters, so the other fields
 * are read only when the object is serialized.
 */
package com.pririzo.paylib.config;

/**
 * A successful payment, handed to the caller and, as JSON, to the host.
 */
public class YHPayResponse {
    /**
     * Null for a recovered non-consumable purchase in the tests.
     */
    private String orderId;
    private String productId;
    /**
     * A string as the server gives it, e.g. "30" for gem_300.
     */
    private String price;
    /**
     * The tests expect "recover" here when an order that is already paid is handed back instead of
     * a new payment.
     */
    private String channel;
    private String payload;
    private boolean consumable;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }
}
