/*
 * Gson target for the config reply.
 */
package com.pririzo.paylib.config;

import com.google.gson.JsonObject;

/**
 * The app's payment config from the server: one object a channel key, in the server's order.
 */
public class PaymentConfig {
    /**
     * Kept as a JsonObject, whose keys stay in the order the server sent them, so each channel's
     * value can be read later.
     */
    private JsonObject payments;

    public JsonObject getPayments() {
        return payments;
    }

    @Override
    public String toString() {
        return "PaymentConfig{payments=" + payments + "}";
    }
}
