/*
 * Adapts a payment service to the BasePayment callbacks. Purchases and consumptions go to the
 * YHInstance singleton, and each asynchronous result is reported back through the base class's
 * transaction or consumption completion and failure methods. onCreate must run before RequestBuy,
 * because the activity it stores is what the pay call receives.
 */
package com.pririzo.yhtracklib;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pririzo.baseservice.BasePayment;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.tracklib.YHInstance;

public class YHPay extends BasePayment {

    private static final String TAG = "HG-YHPay";
    /**
     * Set in onCreate and null until then.
     */
    private Activity activity;

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        this.activity = activity;
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void SyncNetIapProducts(String products) {
        super.SyncNetIapProducts(products);
        // After the base call, this reports an empty identifier string whatever products were
        // passed in.
        this.onUpdateProductIdentifiers("");
    }

    @Override
    public void RequestBuy(String product) {
        YHInstance.getInstance().pay(activity, product, "test", new YHPayCallback() {
            @Override
            public void onSuccess(YHPayResponse yhPayResponse) {
                Log.d(TAG, "pay success " + yhPayResponse.getOrderId() + " channel " + yhPayResponse.getChannel());
                // The whole response is serialized to JSON with Gson and becomes the transaction
                // payload.
                onCompleteTransaction(new Gson().toJson(yhPayResponse),null);
            }

            @Override
            public void onError(int code, String message, String productId, String payload, String channelId, String orderId) {
                Log.d(TAG, "pay error code: " + code + " msg: " + message);
                // Only the message is forwarded; the code is only logged and the order fields are
                // dropped.
                onFailedTransaction(message,null);
            }
        });
    }

    @Override
    public void RequestBuy(Activity activity, String product, String account, String channel) {
        // The activity, account and channel arguments are ignored, so the stored activity and the
        // fixed third pay argument of the one-argument overload apply.
        RequestBuy(product);
    }

    @Override
    public void Consume(String orderId) {
        Log.d(TAG, "Consume: "+orderId);
        // A null or empty order id counts as consumed at once, without calling the service.
        if(TextUtils.isEmpty(orderId)){
            Log.d(TAG, "Consume: is null return complete");
            onCompleteConsumption();
            return;
        }

        YHInstance.getInstance().consume(orderId, new YHConsumeCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: Consume");
                onCompleteConsumption();
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError: Consume "+message);
                // As with purchases, only the message is forwarded and the code is only logged.
                onFailedConsumption(message);
            }
        });

    }


}
