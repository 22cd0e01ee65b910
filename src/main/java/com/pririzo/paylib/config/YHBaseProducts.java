/*
 * Gson target for one channel's entry; the map stays null when the entry has no products key.
 */
package com.pririzo.paylib.config;

import java.util.Map;

/**
 * A channel's part of the payment config: its products by product id.
 */
public class YHBaseProducts {
    private Map<String, YHBaseProductInfo> products;

    public Map<String, YHBaseProductInfo> getProducts() {
        return products;
    }
}
