/*
 * Runs an Alipay purchase once the server has created an order. onOrder reads the signed order
 * string stored under sdk_data in the order's extra, calls the blocking payV2 on a new thread, and
 * then returns to the main thread to turn the result into a YHPayResponse or an error. A missing
 * or malformed sdk_data is reported as a server error before any SDK call.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHPayCallback;

import java.util.Map;

public class HDAlipayPayment extends HDPayment {

    private static String TAG = "YHAlipayPayment";


    public HDAlipayPayment(int id) {
        super(id);
    }

    @Override
    public boolean init(JsonElement jsonElement, boolean debug) {
        super.init(jsonElement, debug);
        return false;
    }


    @Override
    protected void onOrder(final Activity activity, final YHOrderResponse orderResponse, final String productId, boolean consumable, final String payload, final YHPayCallback callback) {
        final String sdkData;
        try {
            sdkData = orderResponse.getExtra().get("sdk_data").getAsString();
        } catch (Exception e) {
            // A null extra, a missing key and a non-string value all end here: the caller gets -1
            // with the order id, and no payment starts.
            e.printStackTrace();
            if (callback != null)
                callback.onError(-1, "server error", productId, payload, getChannelId(), orderResponse.getOrderId());
            return;
        }


        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user finishes in the Alipay UI, so it runs on payThread;
                // the true argument asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(sdkData, true);
                PayResult payResult = new PayResult(result);
                final String resultInfo = payResult.getResult();
                final String resultStatus = payResult.getResultStatus();
                // Results are posted to the main looper, so the callback runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Log.d(TAG, "pay success");
                            if (callback != null) {
                                YHPayResponse response = new YHPayResponse();
                                // A failure while filling the response is only logged, and
                                // onSuccess still fires with whatever fields were set.
                                try {
                                    response.setChannel(getChannelId());
                                    response.setOrderId(orderResponse.getOrderId());
                                    // Price is null when the product id is not in the catalogue.
                                    response.setPrice(getProductInfo(productId) != null ? getProductInfo(productId).getPrice() : null);
                                    response.setPayload(payload);
                                    response.setProductId(productId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.onSuccess(response);
                            }
                        } else {
                            Log.d(TAG, "pay error" + resultInfo);
                            if (callback != null) {
                                // Any other status becomes the error code, with the SDK's result
                                // text as the message.
                                callback.onError(Integer.valueOf(resultStatus), resultInfo, productId, payload, getChannelId(), orderResponse.getOrderId());
                            }
                        }

                    }
                });
            }
        };


        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public String getChannelId() {
        return "xd_alipay";
    }

    @Override
    public String getIconName() {
        return "zk_alipay";
    }

    @Override
    public String getPayName(int language) {
        return "支付宝";
    }
}
