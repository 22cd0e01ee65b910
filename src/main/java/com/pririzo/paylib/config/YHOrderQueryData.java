/*
 * One order from a query reply, filled by Gson.
 */
package com.pririzo.paylib.config;

public class YHOrderQueryData {
    private String orderId;
    private YHBaseProductInfo product;
    private String consumeType;
    /**
     * The tests expect a paid order to be consumed once and a second consume to be refused.
     */
    private boolean consumed;

    public String getOrderId() {
        return orderId;
    }

    public YHBaseProductInfo getProduct() {
        return product;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public String toString() {
        // Reads through product, so product must be non-null when this is called.
        return "YHOrderQueryData{orderId=" + orderId + ", productId=" + product.getProductId()
                + ", consumeType=" + consumeType + ", consumed=" + consumed + "}";
    }
}
