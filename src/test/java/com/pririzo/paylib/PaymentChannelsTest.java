/*
 * Pays once through each of three channels end to end against the test server; a static paid flag
 * on each channel's SDK class decides whether that payment succeeds. assertPaid checks the
 * serialized YHPayResponse. The error test checks each channel's user-cancel code and a server
 * refusal for a product that the channel does not sell. payAnswer covers WeChat's extra step by
 * forwarding the activity result that the host would receive.
 */
package com.pririzo.paylib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;

import paygate.PaymentServer;

public class PaymentChannelsTest extends ServerTest {

    @Test
    public void xdAlipayPaysTheServersOrder() {
        // ServerTest resets every flag to false before each test, so only this channel succeeds.
        PayTask.paid = true;
        assertPaid("xd_alipay", "gem_300", "30");
    }

    @Test
    public void wechatPaysThroughTheForwardedActivityResult() {
        WXAPIFactory.paid = true;
        assertPaid("wechat", "gem_60", "6");
    }

    @Test
    public void paynowAlipayPaysThroughThePlugin() {
        IpaynowPlugin.paid = true;
        assertPaid("paynow_alipay", "vip", "18");
    }

    @Test
    public void unpaidAnswersAndServerRefusalsReachOnError() {
        init("demo-app", "demo-key");
        // Each channel reports a cancel with its own code: 6001, -2 and 2; payAnswer cuts the
        // trailing order number to "demo-app-".
        assertEquals("6001 cancelled by the user xd_alipay demo-app-", payAnswer("xd_alipay", "gem_60"));
        assertEquals("-2 cancelled by the user wechat demo-app-", payAnswer("wechat", "gem_60"));
        assertEquals("2 cancelled by the user paynow_alipay demo-app-", payAnswer("paynow_alipay", "gem_60"));
        // gem_300 is not among wechat's products, so the server refuses the order and no order id
        // comes back.
        manager.pay(activity, "wechat", "gem_300", true, "p", payAnswer);
        assertEquals(PaymentServer.BAD_PRODUCT + " no product gem_300 in wechat wechat null", next());
    }

    private void assertPaid(String channel, String productId, String price) {
        init("demo-app", "demo-key");
        JsonObject paid = new Gson().toJsonTree(payAnswer(channel, productId)).getAsJsonObject();
        assertEquals(channel, paid.get("channel").getAsString());
        assertEquals(productId, paid.get("productId").getAsString());
        assertEquals(price, paid.get("price").getAsString());
        // Order ids are the app id followed by a dash and digits.
        assertEquals(true, paid.get("orderId").getAsString().startsWith("demo-app-"));
    }

    /** Pays as the host does, forwarding the WeChat app's result; an error's order id is cut to its app. */
    private Object payAnswer(String channel, String productId) {
        manager.pay(activity, channel, productId, true, "p", payAnswer);
        // Stops waiting when a callback has answered or when the WeChat path has started an
        // activity for result.
        await(() -> !answers.isEmpty() || shadowOf(activity).peekNextStartedActivityForResult() != null);
        if (answers.isEmpty()) {
            Intent result = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Hands the started intent back as the result, as the host's onActivityResult would.
            manager.onActivityResult(WXAPIFactory.REQUEST_CODE, Activity.RESULT_OK, result);
        }
        Object answer = next();
        // Only error strings change: a trailing dash and digits, e.g. "demo-app-0001", become
        // "demo-app-", so the expectations do not depend on how many orders came before.
        return answer instanceof String ? ((String) answer).replaceAll("-\\d+$", "-") : answer;
    }
}
