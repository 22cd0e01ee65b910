/*
 * Declares a Google channel that reports its id, icon and display name, and whose init returns
 * true without reading the product JSON.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.pririzo.paylib.event.YHPayCallback;

public class GooglePayment extends AbstractPayment {


    public GooglePayment(int id) {
        super(id);
    }

    /**
     * Because super.init is not called, products stays null and getProductInfo returns null for
     * any id.
     */
    @Override
    public boolean init(JsonElement jsonElement, boolean debug) {
        return true;
    }

    @Override
    public String getChannelId() {
        return "Google";
    }


    @Override
    public String getIconName() {
        return "zk_google";
    }

    @Override
    public String getPayName(int language) {
        return "Google";
    }

    @Override
    public void pay(Activity activity, String productId, boolean consumable, String payload, YHPayCallback callback) {

    }


    @Override
    protected String getExtra() {
        return "{}";
    }
}
