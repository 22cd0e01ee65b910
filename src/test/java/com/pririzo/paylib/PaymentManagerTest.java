/*
 * Tests PaymentManager against the test server. It covers config loading and the order of the
 * channel list, retries after a refused app key, pay's error codes, recovery of paid but
 * unconsumed orders, order queries, the rules of consume, and the codes for transport failures.
 * Each test inits the app that it needs and takes callback answers one at a time with next.
 */
package com.pririzo.paylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.YHOrderQueryData;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import paygate.PaymentServer;

public class PaymentManagerTest extends ServerTest {

    @Test
    public void initLoadsChannelsInConfigOrderWithIdsFromOne() {
        init("demo-app", "demo-key");
        List<String> rows = new ArrayList<>();
        for (PayItemInfo item : manager.getPayItemInfoList(activity, 1, "siyuanA")) {
            rows.add(item.getId() + " " + item.getName() + " " + (item.getIconID() != 0));
        }
        // alipay and ChannelIdWechat have no class in this library and are skipped.
        assertEquals(List.of("1 支付宝 true", "2 微信 true", "3 支付宝 true"), rows);
    }

    @Test
    public void wrongAppKeyKeepsRetryingEveryFiveSeconds() {
        // Compared by identity, since a successful load replaces the config object.
        Object before = manager.paymentConfig;
        manager.init("solo-app", "wrong-key", activity, true);
        // A task scheduled on the main looper shows that the refused key led to a retry, while the
        // config stays unchanged.
        await(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        assertEquals(before, manager.paymentConfig);

        // Writing appKey directly lets the pending retry use the right key; idling five seconds
        // runs that retry.
        manager.appKey = "solo-key";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> manager.paymentConfig != before);
        // solo-app's config yields a single channel row.
        assertEquals(1, manager.getPayItemInfoList(activity, 1, null).size());
    }

    @Test
    public void payThroughNamedChannelAnswersItsErrors() {
        init("empty-app", "empty-key");
        manager.pay(activity, "xd_alipay", "gem_60", true, "p", payAnswer);
        // empty-app has no payments, so pay fails with -1 before any product lookup.
        assertEquals("-1 not found payments xd_alipay null", next());

        init("demo-app", "demo-key");
        manager.pay(activity, "xd_alipay", "gem_999", true, "p", payAnswer);
        // -2 means an unknown product in a known channel.
        assertEquals("-2 not found productInfo xd_alipay null", next());
        manager.pay(activity, "alipay", "gem_60", true, "p", payAnswer);
        // -3 means alipay is in the config but has no class here, as the first test shows.
        assertEquals("-3 not found channel alipay null", next());
    }

    @Test
    public void payTakesANullCallback() {
        init("demo-app", "demo-key");
        // Counts the orders first, then pays with a null callback; the test passes if the order
        // count grows and nothing throws.
        manager.query(queryAnswer);
        int before = ((List<?>) next()).size();
        manager.pay(activity, "paynow_alipay", "gem_60", true, "p", null);
        // Each round sends a fresh query until the order made by the null-callback pay appears.
        await(() -> {
            manager.query(queryAnswer);
            return ((List<?>) next()).size() > before;
        });
        // One more round trip, so that the plug-in's cancel has been handed on to no one.
        manager.query(queryAnswer);
        next();
    }

    @Test
    public void paidUnconsumedOrderIsRecoveredInsteadOfPaidAgain() {
        init("demo-app", "demo-key");
        // Both orders are created unpaid, then marked paid on the server: one consumable, one
        // lasting.
        String consumable = unpaidOrder("gem_60", true);
        String lasting = unpaidOrder("vip", false);
        server.markPaid(consumable);
        server.markPaid(lasting);

        // Paying for the same product again hands back the paid order, with channel "recover", its
        // order id and price "6", and no new payment through wechat starts.
        manager.pay(activity, "wechat", "gem_60", true, "again", payAnswer);
        JsonObject recovered = new Gson().toJsonTree(next()).getAsJsonObject();
        assertEquals("recover", recovered.get("channel").getAsString());
        assertEquals(consumable, recovered.get("orderId").getAsString());
        assertEquals("6", recovered.get("price").getAsString());

        manager.pay(activity, "wechat", "vip", false, "again", payAnswer);
        recovered = new Gson().toJsonTree(next()).getAsJsonObject();
        assertEquals("recover", recovered.get("channel").getAsString());
        // A recovered lasting purchase carries no order id.
        assertNull(recovered.get("orderId"));

        manager.consume(consumable, consumeAnswer);
        manager.consume(lasting, consumeAnswer);
        assertEquals(List.of("consumed", "consumed"), List.of(next(), next()));
    }

    @Test
    public void queryNarrowsByStateAndOrderId() {
        init("demo-app", "demo-key");
        String paid = unpaidOrder("gem_300", true);
        String unpaid = unpaidOrder("gem_300", true);
        server.markPaid(paid);

        // "1" selects paid orders only, so the unpaid one is absent.
        manager.query("1", queryAnswer);
        assertEquals(List.of(paid), orderIds(next()));
        manager.queryOrderId(unpaid, queryAnswer);
        assertEquals(List.of(unpaid), orderIds(next()));
        manager.query(queryAnswer);
        // With no filter both orders appear, among any others that exist.
        assertEquals(true, orderIds(next()).containsAll(List.of(paid, unpaid)));

        manager.consume(paid, consumeAnswer);
        assertEquals("consumed", next());
    }

    @Test
    public void consumeTakesOnlyPaidOrdersOnce() {
        init("demo-app", "demo-key");
        String order = unpaidOrder("gem_60", true);
        manager.consume(order, consumeAnswer);
        // Codes come from PaymentServer; an order must be paid before a consume, and it is taken
        // once only.
        assertEquals(PaymentServer.NOT_PAID + " order is not paid", next());

        server.markPaid(order);
        manager.consume(order, consumeAnswer);
        assertEquals("consumed", next());
        manager.consume(order, consumeAnswer);
        assertEquals(PaymentServer.CONSUMED + " order is already consumed", next());
    }

    @Test
    public void transportErrorsHaveTheirOwnCodes() {
        init("demo-app", "demo-key");
        // With the server stopped, every call fails in transport: a query answers -40000 and a
        // consume -60000, each followed by the exception text.
        PaymentServer.stop();
        manager.query(queryAnswer);
        assertEquals(true, ((String) next()).startsWith("-40000 "));
        manager.consume("demo-app-0001", consumeAnswer);
        assertEquals(true, ((String) next()).startsWith("-60000 "));
    }

    /**
     * Unwraps a query answer into its order ids, in the reply's order.
     */
    private static List<String> orderIds(Object orders) {
        List<String> ids = new ArrayList<>();
        for (Object order : (List<?>) orders) ids.add(((YHOrderQueryData) order).getOrderId());
        return ids;
    }
}
