/*
 * Declares purchase entry points: two buy overloads, a product-list sync, order consumption by id,
 * and an ad debugger hook.
 */
package com.pririzo.interfaces;

import android.app.Activity;

public interface PaymentInterface {
    public void RequestBuy(Activity activity, String productId, String extra, String user);

    public void RequestBuy(String productId);

    public void SyncNetIapProducts(String products);

    public void Consume(String orderId);

    public void ShowAdDebugger();
}
