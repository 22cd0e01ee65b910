/*
 * Gives payment channels a shared purchase flow. init parses the product catalogue from JSON, and
 * pay posts an order-create request to the payment server. When the server accepts the order, pay
 * hands it to the onOrder hook on the main thread, where a subclass launches its own payment SDK.
 * Subclasses supply the channel id, icon and display name, and may override getExtra to add
 * channel data to the order. Network and server failures are reported to the callback here, so
 * subclasses only report what happens after the order exists.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pririzo.core.device.Reflection;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;
import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.PaymentManager;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.YHBaseProductInfo;
import com.pririzo.paylib.config.YHBaseProducts;
import com.pririzo.paylib.config.YHOrderRequest;
import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.event.PayInterface;
import com.pririzo.paylib.event.YHPayCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPayment implements PayInterface {
    protected Gson gson = new Gson();
    protected YHBaseProducts products;
    private static String BaseDebugUrl = "https://pub-test.payments.example";
    private static String BaseUrl = "https://app.payments.example";
    protected int id;
    protected PayItemInfo payItemInfo;
    protected int language;
    protected boolean debug;

    public AbstractPayment(int id) {
        this.id = id;
    }


    @Override
    public boolean init(JsonElement jsonElement, boolean debug) {
        this.debug = debug;
        products = gson.fromJson(jsonElement, YHBaseProducts.class);
        return false;
    }

    @Override
    public PayItemInfo getPayItemInfo(Context context, int language, String font) {
        // The cache key is the language alone, so a later call with the same language but a
        // different font returns the earlier item. On first use payItemInfo is null, so an item is
        // built even when the language matches the default 0.
        if (language == this.language && payItemInfo != null) return payItemInfo;
        payItemInfo = new PayItemInfo();
        this.language = language;
        payItemInfo.setIconID(ResUtils.getResourseId(context, "drawable", getIconName()));
        payItemInfo.setName(getPayName(language));
        payItemInfo.setId(id);
        payItemInfo.setFontName(font);

        return payItemInfo;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public abstract String getChannelId();


    protected String getExtra() {
        return "{}";
    }

    protected String getCreateOrderUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/create");
    }

    /**
     * The host follows PaymentManager's debug flag, not the debug field stored by init.
     */
    protected String getBaseUrl() {
        if (PaymentManager.getInstance().isDebug()) return BaseDebugUrl;
        return BaseUrl;
    }

    /**
     * Runs on the main thread once the server has created the order; subclasses start the channel
     * payment here and own every later callback.
     */
    protected void onOrder(final Activity activity, YHOrderResponse orderResponse, String productId, boolean consumable, String payload, YHPayCallback callback) {

    }

    @Override
    public void pay(final Activity activity, final String productId, final boolean consumable, final String payload, final YHPayCallback callback) {
        PaymentManager paymentManager = PaymentManager.getInstance();
        YHOrderRequest request = new YHOrderRequest(paymentManager.getAppId(), paymentManager.getAppKey(),
                getChannelId(), getExtra(),
                payload, productId, consumable);
        HTTPTools.post(getCreateOrderUrl(), gson.toJson(request), getHeader(), new HttpDataResponse<Result<YHOrderResponse>>() {
            @Override
            public void onError(Exception e) {
                // Transport failure: no order exists, so the error carries code -1 and a null
                // order id.
                e.printStackTrace();
                if (callback != null)
                    callback.onError(-1, "server error", productId, payload, getChannelId(), null);
            }

            @Override
            public void onSuccess(final Result<YHOrderResponse> data) {
                if (data.isSuccess()) {
                    Log.d("AbstractPayment", data.getData().getOrderId());
                    // onOrder is posted to the main looper because subclasses start SDK calls that
                    // use the Activity; the error callbacks, by contrast, run directly on
                    // whichever thread delivers the response.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onOrder(activity, data.getData(), productId, consumable, payload, callback);
                        }
                    });

                } else {
                    // Server refusal: the server's code and message are passed on, with an order
                    // id only when the response still carries order data.
                    Log.e("AbstractPayment", data.getMsg());
                    if (callback != null)
                        callback.onError(data.getCode(), data.getMsg(), productId, payload, getChannelId(),
                                data.getData() != null ? data.getData().getOrderId() : null);
                }
            }
        });
    }

    @Override
    public YHBaseProductInfo getProductInfo(String productId) {
        // Returns null when no catalogue was parsed, the JSON had no product map, or the id is not
        // in it.
        if (products == null || products.getProducts() == null) return null;
        return this.products.getProducts().get(productId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Built fresh for each request; the token header is added only when Reflection returns a
     * non-null token, otherwise the order is posted with no headers.
     */
    public Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<String, String>();
        String token = Reflection.getToken();
        if (token != null)
            header.put("token", token);
        return header;
    }
}
