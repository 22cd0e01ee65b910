/*
 * Immutable body of an order query for one user.
 */
package com.pririzo.paylib.config;

import java.util.List;

public class YHOrderQueryRequest {
    private final String appId;
    private final String userId;
    /**
     * In the tests state "1" returns only paid orders, and a single-id list returns just that
     * order.
     */
    private final List<String> orders;
    private final String state;

    public YHOrderQueryRequest(String appId, String userId, List<String> orders, String state) {
        this.appId = appId;
        this.userId = userId;
        this.orders = orders;
        this.state = state;
    }
}
