/*
 * Pays through the WeChat SDK in two steps. First, onOrder stores the product, payload, order id
 * and callback in fields and sends a PayReq built from the server's order extra. Then the host
 * forwards the returning intent to onActivityResult, and handleIntent delivers the result to
 * onResp, which reads the stored fields to build the report. Those fields hold one pending
 * purchase, so a second onOrder before the first result arrives overwrites them.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pririzo.paylib.config.YHOrderResponse;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.config.YHWXOrderResponse;
import com.pririzo.paylib.event.YHPayCallback;

public class WeChatPayment extends AbstractPayment implements IWXAPIEventHandler {
    /**
     * Holds the most recently constructed instance; getInstance returns null until one is built.
     */
    private static WeChatPayment weChatPayment;

    protected IWXAPI iwxapi;
    protected YHPayCallback callback;
    String productId, payload, orderId;

    public static WeChatPayment getInstance() {
        return weChatPayment;
    }

    public WeChatPayment(int id) {
        super(id);
        weChatPayment = this;
    }


    @Override
    public boolean init(JsonElement jsonElement, boolean debug) {
        super.init(jsonElement, debug);
        return true;
    }

    @Override
    protected void onOrder(final Activity activity, YHOrderResponse orderResponse, String productId, boolean consumable, String payload, YHPayCallback callback) {
        this.callback = callback;
        this.productId = productId;
        this.payload = payload;
        this.orderId = orderResponse.getOrderId();
        // The extra is parsed into a YHWXOrderResponse, whose fields map one-to-one onto the
        // PayReq below.
        YHWXOrderResponse wxOrderResponse = gson.fromJson(orderResponse.getExtra(), YHWXOrderResponse.class);
        // The API object is created lazily on the first order and reused after that.
        if (iwxapi == null)
            iwxapi = WXAPIFactory.createWXAPI(activity, null, false);

        PayReq req = new PayReq();
        req.appId = wxOrderResponse.getAppId();
        req.partnerId = wxOrderResponse.getPartnerId();
        req.prepayId = wxOrderResponse.getPrepayId();
        req.packageValue = wxOrderResponse.getPackageSign();
        req.nonceStr = wxOrderResponse.getNonceStr();
        req.timeStamp = wxOrderResponse.getTimestamp();
        req.sign = wxOrderResponse.getSign();
        iwxapi.sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handleIntent dispatches to onReq or onResp on this object; before any order, iwxapi is
        // null and the intent is ignored.
        if (iwxapi != null)
            iwxapi.handleIntent(data, this);
    }

    @Override
    public String getChannelId() {
        return "wechat";
    }

    @Override
    public String getIconName() {
        return "zk_we_pay";
    }

    @Override
    public String getPayName(int language) {
        return "微信";
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }


    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled; other response types are ignored.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is the SDK's success code; any other value, such as a user cancel, is
            // passed on with errStr as the message.
            if (baseResp.errCode == 0) {
                YHPayResponse yhPayResponse = new YHPayResponse();
                yhPayResponse.setProductId(this.productId);
                yhPayResponse.setChannel(getChannelId());
                yhPayResponse.setOrderId(this.orderId);
                yhPayResponse.setPayload(this.payload);
                yhPayResponse.setPrice(getProductInfo(productId) != null ? getProductInfo(productId).getPrice() : null);
                if (callback != null)
                    callback.onSuccess(yhPayResponse);
            } else {
                if (this.callback != null)
                    this.callback.onError(baseResp.errCode, baseResp.errStr, productId, payload, getChannelId(), orderId);
            }
        }
    }
}
