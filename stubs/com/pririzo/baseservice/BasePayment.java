package com.pririzo.baseservice;

import android.app.Activity;
import android.os.Bundle;

import com.pririzo.interfaces.PaymentInterface;

import java.util.function.BiConsumer;

/**
 * Stand-in for the host framework's base class of payment plug-ins. The host is not rebuilt: each
 * result a plug-in reports is handed on to {@link #host} as (event, value); it prints them unless
 * the host sets its own.
 */
public abstract class BasePayment implements PaymentInterface {
    public BiConsumer<String, String> host = (event, value) -> System.out.println("host <- " + event + ": " + value);

    public void onCreate(Activity activity, Bundle bundle) {
    }

    @Override
    public void SyncNetIapProducts(String products) {
    }

    @Override
    public void ShowAdDebugger() {
    }

    protected void onUpdateProductIdentifiers(String identifiers) {
        host.accept("onUpdateProductIdentifiers", identifiers);
    }

    protected void onCompleteTransaction(String transaction, String signature) {
        host.accept("onCompleteTransaction", transaction);
    }

    protected void onFailedTransaction(String message, String transaction) {
        host.accept("onFailedTransaction", message);
    }

    protected void onCompleteConsumption() {
        host.accept("onCompleteConsumption", "");
    }

    protected void onFailedConsumption(String message) {
        host.accept("onFailedConsumption", message);
    }
}
