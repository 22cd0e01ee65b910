/*
 * Checks that each YHPay call ends in exactly one host event with the expected text, against
 * ServerTest's server and the stubbed pay SDKs. In order: sync and an empty consume report
 * success, and a buy is cancelled while the Alipay stub is unpaid. Once PayTask.paid is set, the
 * buy completes on xd_alipay. Consuming that order fails until the server marks it paid, then
 * succeeds.
 */
package com.pririzo.yhtracklib;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pririzo.paylib.ServerTest;

import org.junit.Test;

public class YHPayTest extends ServerTest {

    @Test
    public void purchasesAndConsumesReachTheHost() {
        init("solo-app", "solo-key");
        YHPay pay = new YHPay();
        pay.host = (event, value) -> answers.add(event + " " + value);
        pay.onCreate(activity, null);

        pay.SyncNetIapProducts("gem_60");
        assertEquals("onUpdateProductIdentifiers ", next());
        pay.Consume("");
        assertEquals("onCompleteConsumption ", next());

        pay.RequestBuy(activity, "gem_60", "account", "channel");
        assertEquals("onFailedTransaction cancelled by the user", next());

        PayTask.paid = true;
        pay.RequestBuy("gem_60");
        String bought = (String) next();
        assertEquals(true, bought.startsWith("onCompleteTransaction "));
        // 22 is the length of "onCompleteTransaction " (21 letters plus the space), so what is
        // left is the transaction JSON.
        JsonObject transaction = JsonParser.parseString(bought.substring(22)).getAsJsonObject();
        assertEquals("xd_alipay", transaction.get("channel").getAsString());
        String orderId = transaction.get("orderId").getAsString();

        pay.Consume(orderId);
        assertEquals("onFailedConsumption order is not paid", next());
        server.markPaid(orderId);
        pay.Consume(orderId);
        assertEquals("onCompleteConsumption ", next());
    }
}
