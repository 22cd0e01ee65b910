/*
 * Singleton facade over PaymentManager with a narrower API. pay always asks for a consumable
 * purchase through the manager's pay without a channel, which opens the dialog, and consume passes
 * the order id straight on.
 */
package com.pririzo.tracklib;

import android.app.Activity;

import com.pririzo.paylib.PaymentManager;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHPayCallback;

/**
 * Entry point of the plug-in side: purchases are consumable and are consumed by order id.
 */
public class YHInstance {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final YHInstance instance = new YHInstance();

    public static YHInstance getInstance() {
        return instance;
    }

    public void pay(Activity activity, String productId, String payload, YHPayCallback callback) {
        // true fixes consumable, so a lasting purchase cannot be made through this class.
        PaymentManager.getInstance().pay(activity, productId, true, payload, callback);
    }

    public void consume(String orderId, YHConsumeCallback callback) {
        PaymentManager.getInstance().consume(orderId, callback);
    }
}
