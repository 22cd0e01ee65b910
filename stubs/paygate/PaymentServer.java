package paygate;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the payment server, which can't be had here: payConfig, order/create,
 * order/acc_query and order/acc_consume over HTTPS on 127.0.0.1:443, where stubs/hosts points the
 * hosts that getBaseUrl() names. Apps, their keys and payments config come from a data file
 * (stubs/apps.json, or -Dpay.data); orders live in memory. It is a billing service: an order stays
 * unpaid until a test's own call to markPaid, and an unpaid order is not consumed. The TLS key is
 * stubs/server.p12, also the JVM's trust store (see pom.xml).
 */
public class PaymentServer {
    public static final int BAD_APP = 1001, BAD_CHANNEL = 2001, BAD_PRODUCT = 2002;
    public static final int NO_ORDER = 3001, NOT_PAID = 3002, CONSUMED = 3003;
    private static final String PREFIX = "/api/game/v1/payment/";
    private static PaymentServer running;

    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final HttpsServer server;
    private int orderCount;

    /**
     * Starts the server once with the data file of -Dpay.data (default stubs/apps.json).
     */
    public static synchronized PaymentServer start() throws Exception {
        if (running == null) running = new PaymentServer(System.getProperty("pay.data", "stubs/apps.json"));
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.server.stop(0);
        running = null;
    }

    private PaymentServer(String dataFile) throws Exception {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            for (JsonElement app : new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("apps")) {
                apps.put(app.getAsJsonObject().get("appId").getAsString(), app.getAsJsonObject());
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PREFIX, this::exchange);
        server.start();
    }

    /**
     * Marks an order paid, as the payment channel's notice to the server would.
     */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).addProperty("state", "1");
    }

    private void exchange(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new Gson().fromJson(reader, JsonObject.class);
        }
        JsonObject reply = answer(exchange.getRequestURI().getPath().substring(PREFIX.length()), request);
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String endpoint, JsonObject request) {
        JsonObject app = apps.get(string(request, "appId"));
        boolean keyed = app != null && app.get("appKey").getAsString().equals(string(request, "appKey"));
        switch (endpoint) {
            case "payConfig":
                if (!keyed) return result(BAD_APP, "wrong app id or key", null);
                JsonObject config = new JsonObject();
                config.add("payments", app.get("payments"));
                return result(0, "ok", config);
            case "order/create":
                return keyed ? create(app, request) : result(BAD_APP, "wrong app id or key", null);
            case "order/acc_query":
                return app == null ? result(BAD_APP, "unknown app", null) : query(request);
            case "order/acc_consume":
                return consume(request);
            default:
                return null;
        }
    }

    private JsonObject create(JsonObject app, JsonObject request) {
        String channel = string(request, "channel");
        String productId = string(request, "productId");
        JsonElement payment = app.getAsJsonObject("payments").get(channel);
        if (payment == null) return result(BAD_CHANNEL, "channel " + channel + " is not open", null);
        JsonElement product = payment.getAsJsonObject().getAsJsonObject("products").get(productId);
        if (product == null) return result(BAD_PRODUCT, "no product " + productId + " in " + channel, null);

        String appId = app.get("appId").getAsString();
        String orderId = String.format("%s-%04d", appId, ++orderCount);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("appId", appId);
        order.addProperty("channel", channel);
        JsonObject productInfo = product.getAsJsonObject().deepCopy();
        productInfo.addProperty("productId", productId);
        order.add("product", productInfo);
        order.addProperty("payload", string(request, "payload"));
        order.addProperty("consumeType", request.get("consumable").getAsBoolean() ? "CONSUMABLE" : "NON_CONSUMABLE");
        order.addProperty("consumed", false);
        order.addProperty("state", "0");
        orders.put(orderId, order);

        JsonObject extra = new JsonObject();
        if (channel.equals("wechat")) {
            extra.addProperty("appId", appId);
            extra.addProperty("partnerId", channel + "-" + appId);
            extra.addProperty("prepayId", orderId);
            extra.addProperty("packageSign", "prepay_id=" + orderId);
            extra.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            extra.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            extra.addProperty("sign", Integer.toHexString(extra.toString().hashCode()));
        } else {
            extra.addProperty("sdk_data", "order_id=" + orderId + "&product_id=" + productId
                    + "&amount=" + productInfo.get("price").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.add("extra", extra);
        return result(0, "ok", data);
    }

    private JsonObject query(JsonObject request) {
        JsonElement ids = request.get("orders");
        String state = string(request, "state");
        JsonArray found = new JsonArray();
        for (JsonObject order : orders.values()) {
            if (!order.get("appId").equals(request.get("appId"))) continue;
            if (ids != null && !ids.getAsJsonArray().contains(order.get("orderId"))) continue;
            if (state != null && !state.equals(order.get("state").getAsString())) continue;
            found.add(order);
        }
        return result(0, "ok", found);
    }

    private JsonObject consume(JsonObject request) {
        JsonObject order = orders.get(string(request, "orderId"));
        if (order == null || !order.get("appId").equals(request.get("appId"))) {
            return result(NO_ORDER, "no order " + string(request, "orderId"), null);
        }
        if (!order.get("state").getAsString().equals("1")) return result(NOT_PAID, "order is not paid", null);
        if (order.get("consumed").getAsBoolean()) return result(CONSUMED, "order is already consumed", null);
        order.addProperty("consumed", true);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.get("orderId").getAsString());
        return result(0, "ok", data);
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        return result;
    }
}
