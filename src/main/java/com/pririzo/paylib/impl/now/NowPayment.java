/*
 * Starts a payment through the Ipaynow plugin and turns the plugin's answer into the shared
 * callback. onOrder parses the server order's extra JSON and stores the product, order id,
 * payload, consumable flag and callback in fields. It then registers this object as the result
 * receiver and hands sdkData to the plugin. onIpaynowTransResult later reads those fields to build
 * the success response or the error, so each new order overwrites whatever an earlier, unanswered
 * one left.
 */
package com.pririzo.paylib.impl.now;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.paylib.impl.AbstractPayment;

public abstract class NowPayment extends AbstractPayment implements ReceivePayResult {
    protected String productId;

    protected String payload;
    protected String orderId;
    protected YHPayCallback callback;
    protected boolean consumable;

    public NowPayment(int id) {
        super(id);
    }

    @Override
    protected void onOrder(Activity activity, final YHOrderResponse orderResponse, final String productId,
                           final boolean consumable, final String payload, final YHPayCallback callback) {
        super.onOrder(activity, orderResponse, productId, consumable, payload, callback);

        // With a callback set, missing extra data or missing sdkData ends the order here with code
        // -1, before any plugin call.
        YHPayNowInfo topUpInfo = gson.fromJson(orderResponse.getExtra(), YHPayNowInfo.class);
        if (topUpInfo == null || topUpInfo.sdkData == null) {
            if (null != callback) {
                callback.onError(-1, "server error", productId, payload, getChannelId(), orderResponse.getOrderId());
                return;
            }
        }
        this.callback = callback;
        this.productId = productId;
        orderId = orderResponse.getOrderId();
        this.payload = payload;
        this.consumable = consumable;
        // The receiver is set before pay, since the result comes back only through
        // onIpaynowTransResult.
        IpaynowPlugin.getInstance().setCallResultReceiver(this).pay(topUpInfo.getSdkData());
    }

    /**
     * 客户端插件与服务端交互应答接口
     *
     * @param responseParams
     */
    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // Only "00" counts as success; any other code is parsed as an integer and passed to
        // onError together with the plugin's message.
        String respCode = responseParams.respCode;//商户订单应答码
        String respMsg = responseParams.respMsg;//商户订单应答信息

        // 支付应答结果
        if (respCode.equals("00")) {
            // 支付成功响应数据
            if (null != callback) {
                YHPayResponse response = new YHPayResponse();
                // The price is null when getProductInfo has no entry for the product.
                response.setPrice(getProductInfo(productId) != null ? getProductInfo(productId).getPrice() : null);
                response.setPayload(payload);
                response.setOrderId(orderId);
                response.setChannel(getChannelId());
                response.setProductId(productId);
                response.setConsumable(consumable);
                callback.onSuccess(response);
            }
        } else {
            // 支付应答错误信息
            if (null != callback) {
                callback.onError(Integer.valueOf(respCode), respMsg, productId, payload, getChannelId(), orderId);
            }
        }
    }

}
