/*
 * Coordinates in-app payments through one shared instance. After init stores the app credentials,
 * it fetches a payment configuration from the server and retries every five seconds until it
 * succeeds. It then builds one provider object per recognised configuration key and gives each an
 * id counting up from 1. Calls to pay pick a provider by channel name, use the only one, or show a
 * selection dialog. Each payment first checks the server for an unconsumed order of the same
 * product and reports that order back in place of charging again. Provider list state is filled
 * asynchronously, so payment calls made before loading finishes report the "not found payments"
 * error.
 */
package com.pririzo.paylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.log.LogUtils;
import com.pririzo.core.device.Reflection;
import com.pririzo.core.logger.ILogger;
import com.pririzo.core.tools.HTTPTools;
import com.pririzo.core.tools.response.HttpDataResponse;
import com.pririzo.core.tools.response.Result;
import com.pririzo.core.util.YHFactory;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.PaymentConfig;
import com.pririzo.paylib.config.YHBaseProductInfo;
import com.pririzo.paylib.config.YHConsumeRequest;
import com.pririzo.paylib.config.YHConsumeResponse;
import com.pririzo.paylib.config.YHOrderQueryData;
import com.pririzo.paylib.config.YHOrderQueryRequest;
import com.pririzo.paylib.config.YHPayConfigRequest;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.PayInterface;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHOrderQueryCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.pririzo.paylib.view.PayDialog;
import com.pririzo.paylib.view.PayDialogConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentManager {


    static String TAG = "YHPaymentManager";

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static final PaymentManager ourInstance = new PaymentManager();

    protected String appId;
    protected String appKey;
    protected PaymentConfig paymentConfig;
    protected Context context;
    protected boolean debug;
    protected YHPayCallback callback;

    /**
     * Maps the keys of the server's payments object to implementation class names; any
     * configuration key missing here is logged and skipped by loadConfig.
     */
    protected Map<String, String> classMap;
    /**
     * Filled only by loadConfig, on the main thread, in the order the configuration keys are
     * iterated; it stays empty until the first configuration request succeeds.
     */
    private List<PayInterface> pays = new ArrayList<>();

    private ILogger logger = YHFactory.getLogger();

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public static PaymentManager getInstance() {
        return ourInstance;
    }

    /**
     * The fields must be set before requestPaymentConfig, because the request body uses appId and
     * appKey and the URL depends on debug.
     */
    public void init(String appId, String appKey, Context context, boolean isDebug) {
        this.appId = appId;
        this.appKey = appKey;
        this.debug = isDebug;
        this.context = context;
        requestPaymentConfig();

        try {
            // Only initialize the IpaynowPlugin when it is bundled
            Class.forName("com.ipaynow.plugin.api.IpaynowPlugin");
            LogUtils.S = true;
            // Reached only when Class.forName finds the plugin; otherwise the exception is printed
            // and init still completes.
            IpaynowPlugin.getInstance().init(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Private so that ourInstance remains the only instance.
     */
    private PaymentManager() {
        classMap = new HashMap<>();
        classMap.put("ChannelIdGooglePlay", "com.pririzo.paylib.impl.GooglePayment");
        classMap.put("alipay", "com.pririzo.paylib.impl.AlipayPayment");
        classMap.put("ChannelIdWechat", "com.pririzo.paylib.impl.WebChatPayment");
        classMap.put("xd_alipay", "com.pririzo.paylib.impl.HDAlipayPayment");
        classMap.put("xd_wechat", "com.pririzo.paylib.impl.HDWebChatPayment");
        classMap.put("wechat", "com.pririzo.paylib.impl.WeChatPayment");
        classMap.put("paynow_alipay", "com.pririzo.paylib.impl.now.PayNowAlipayPayment");
        classMap.put("paynow_wechat", "com.pririzo.paylib.impl.now.PayWeChatPayment");
    }

    /**
     * Error codes: -1 when no provider is loaded, -2 when the product is unknown, -3 when no
     * provider's channel id equals channel. For example, with providers "alipay" and "wechat"
     * loaded, channel "paypal" passes the first two checks and ends with -3.
     */
    public void pay(Activity activity, String channel, String productId, boolean consumable, String payload, YHPayCallback callback) {
        if (pays == null || pays.size() == 0) {
            Log.e(TAG, "pay error not found payments");
            if (callback != null) {
                callback.onError(-1, "not found payments", productId, payload, channel, null);
            }
            return;
        }
        // Product details are looked up in the first provider only, so every provider is assumed
        // to know the same products.
        YHBaseProductInfo info = pays.get(0).getProductInfo(productId);
        if (info == null) {
            Log.e(TAG, "pay error not found product " + productId);
            if (callback != null) {
                callback.onError(-2, "not found productInfo", productId, payload, channel, null);
            }
            return;
        }


        for (PayInterface pi : pays) {
            if (pi.getChannelId() != null && pi.getChannelId().equals(channel)) {
                verifyAndPay(pi, activity, productId, consumable, payload, callback);
                return;
            }
        }

        if (callback != null) {
            callback.onError(-3, "not found channel", productId, payload, channel, null);
        }
    }

    /**
     * With exactly one provider the payment starts directly; with two or more, a dialog carrying
     * the product's price and name is shown instead, with language id 1.
     */
    public void pay(Activity activity, String productId, boolean consumable, String payload, YHPayCallback callback) {
        if (pays == null || pays.size() == 0) {
            Log.e(TAG, "pay error not found payments");
            if (callback != null) {
                callback.onError(-1, "not found payments", productId, payload, null, null);
            }
            return;
        }
        YHBaseProductInfo info = pays.get(0).getProductInfo(productId);
        if (info == null) {
            Log.e(TAG, "pay error not found product " + productId);
            if (callback != null) {
                callback.onError(-2, "not found productInfo", productId, payload, null, null);
            }
            return;
        }
        if (pays.size() == 1) {
            verifyAndPay(pays.get(0), activity, productId, consumable, payload, callback);
            return;
        }
        PayDialogConfig config = new PayDialogConfig();
        config.setProductId(productId);
        config.setPrice(info.getPrice());
        config.setConsumable(consumable);
        config.setPayload(payload);
        config.setName(info.getName());
        config.setLanguageId(1);
        config.setCallback(callback);
        PayDialog.showSinglePayDialog(activity, config);

    }

    /**
     * select is matched against the ids assigned in loadConfig. When none matches, the problem is
     * only logged and the callback is never called.
     */
    public void doPay(int select, Activity activity, String productId, boolean consumable, String payload, YHPayCallback callback) {
        for (PayInterface pi : pays) {
            if (pi.getId() == select) {
                verifyAndPay(pi, activity, productId, consumable, payload, callback);
                return;
            }
        }

        logger.error("not found payment + %d", select);
    }


    /**
     * Queries orders in state "1" first. The first unconsumed order for productId is reported as a
     * success on the "recover" channel, and no new payment starts. Only when none matches does
     * payInterface.pay run.
     */
    private void verifyAndPay(PayInterface payInterface, Activity activity, final String productId, boolean consumable, String payload, YHPayCallback callback) {


        Log.d(TAG, "verifyAndPay: query");
        query("1", new YHOrderQueryCallback() {
            @Override
            public void onSuccess(List<YHOrderQueryData> data) {
                for (YHOrderQueryData order : data) {
                    if (order.getProduct().getProductId().equals(productId) && !order.isConsumed()) {
                        Log.d(TAG, "onSuccess: " + order.toString());
                        // Consumable recovered orders carry their order id, so the caller can
                        // consume them later. The non-consumable response below sets no order id.
                        if(order.getConsumeType().equals("CONSUMABLE")){
                            YHPayResponse response = new YHPayResponse();
                            response.setConsumable(true);
                            response.setOrderId(order.getOrderId());
                            response.setPayload(payload);
                            response.setPrice(order.getProduct().getPrice());
                            response.setProductId(productId);
                            response.setChannel("recover");
                            if (callback != null) callback.onSuccess(response);
                            return;
                        }
                        Log.d(TAG, "onSuccess: recover " +order.getOrderId());

                        YHPayResponse response = new YHPayResponse();
                        response.setConsumable(false);
                        response.setPayload(payload);
                        response.setPrice(order.getProduct().getPrice());
                        response.setProductId(productId);
                        response.setChannel("recover");
                        if (callback != null) callback.onSuccess(response);

                        return;

                    }
                }

                Log.d(TAG, "verifyAndPay: pay");

                // A new payment starts only when no pending order matched. Its results are
                // forwarded unchanged to the caller, if there is one.
                payInterface.pay(activity, productId, consumable, payload, new YHPayCallback() {
                    @Override
                    public void onSuccess(YHPayResponse result) {
                        if (callback != null) callback.onSuccess(result);
                    }

                    @Override
                    public void onError(int code, String msg, String productId, String payload, String channelId, String orderId) {
                        if (callback != null) callback.onError(code, msg, productId, payload, channelId, orderId);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // A failed order query aborts the purchase, so no payment starts. The channel and
                // order id are passed as empty strings.
                if (callback != null) callback.onError(code, msg, productId, payload, "", "");
            }
        });


    }

    public void query(YHOrderQueryCallback callback) {
        query(null, null, callback);
    }

    public void query(String state, YHOrderQueryCallback callback) {
        query(null, state, callback);
    }

    /**
     * Wraps the single id in a one-element list so that it goes through the list-based query.
     */
    public void queryOrderId(String orderId, YHOrderQueryCallback callback) {
        List<String> list = new ArrayList<>();
        list.add(orderId);
        query(list, null, callback);
    }


    /**
     * The callback is used without a null check, so callers must pass one. Transport failures
     * report -40000 with the exception message. A reply marked unsuccessful reports the server's
     * own code and message.
     */
    public void query(List<String> orders, String state, final YHOrderQueryCallback callback) {
        YHOrderQueryRequest request = new YHOrderQueryRequest(this.appId, null, orders, state);
        final String requestString = new Gson().toJson(request);
        HTTPTools.post(getQueryOrderUrl(), requestString, getHeader(), new HttpDataResponse<Result<List<YHOrderQueryData>>>() {

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                callback.onError(-40000, error.getMessage());
            }

            @Override
            public void onSuccess(Result<List<YHOrderQueryData>> data) {
                if (data.isSuccess()) {
                    callback.onSuccess(data.getData());
                } else {
                    callback.onError(data.getCode(), data.getMsg());
                }
            }
        });
    }

    /**
     * The callback is required here as well. Transport failures report -60000, and a successful
     * reply calls onSuccess without passing on any response data.
     */
    public void consume(String orderId, final YHConsumeCallback callback) {
        YHConsumeRequest request = new YHConsumeRequest(this.appId, orderId);
        final String requestString = new Gson().toJson(request);

        HTTPTools.post(getConsumeOrderUrl(), requestString, getHeader(), new HttpDataResponse<Result<YHConsumeResponse>>() {
            @Override
            public void onError(Exception error) {
                callback.onError(-60000, error.getMessage());
            }

            @Override
            public void onSuccess(Result<YHConsumeResponse> data) {

                if (data.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onError(data.getCode(), data.getMsg());
                }
            }
        });
    }

    public void setCallback(YHPayCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns one entry per loaded provider, in the same order as pays. The list is empty before
     * the configuration has loaded.
     */
    public List<PayItemInfo> getPayItemInfoList(Context context, int languageId, String fontName) {
        List<PayItemInfo> items = new ArrayList<>();
        for (PayInterface p : pays) {
            items.add(p.getPayItemInfo(context, languageId, fontName));
        }
        return items;
    }

    /**
     * Tries Class.forName first, then the current thread's context class loader. It returns null
     * when className is null or when neither lookup finds the class.
     */
    public Class<?> loadClass(String className) {
        if (className == null)
            return null;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Class<?> c = null;
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                // Fall back to the current thread's context classloader
                try {
                    c = loader.loadClass(className);
                } catch (ClassNotFoundException ex) {
                    // Ignore exception, continue
                }
            }
            return c;
        }
    }


    /**
     * Every provider receives the result. An exception from one is printed and does not stop the
     * others.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        for (PayInterface pi : pays) {
            try {
                pi.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The token header is added only when Reflection.getToken returns non-null; otherwise the map
     * is empty but still non-null.
     */
    private Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<>();
        String token = Reflection.getToken();
        if (token != null) {
            map.put("token", token);

        }
        return map;
    }

    /**
     * Clearing first means a repeated load replaces providers instead of adding duplicates. It
     * returns false only when the payments object is missing; unknown keys or classes that fail to
     * load are skipped.
     */
    private boolean loadConfig() {
        pays.clear();
        logger.debug(" pay load config " + paymentConfig.toString());
        if (paymentConfig.getPayments() == null) {
            logger.error("pay load error : config is error");
            return false;
        }

        JsonObject payments = paymentConfig.getPayments();

        // The id advances only after a provider is built, so ids have no gaps. For example, keys
        // alipay, unknown, wechat give alipay id 1 and wechat id 2.
        int i = 1;
        for (String p : payments.keySet()) {
            logger.debug("load payment  %s", p);
            String payClassStr = classMap.get(p);

            if (payClassStr == null) {
                logger.error("not found class %s", p);
                continue;
            }

            Class<?> payClass = loadClass(payClassStr);
            if (payClass == null) {
                logger.error("not found class %s", payClassStr);
                continue;
            }

            try {
                // Each implementation must have a public constructor taking the int id. Otherwise
                // the reflection exception is printed and that key is skipped.
                PayInterface pi = (PayInterface) payClass.getConstructor(int.class).newInstance(i);
                pays.add(pi);
                // The provider is added to pays before its own configuration section and the debug
                // flag are passed to init.
                pi.init(payments.get(p), this.debug);
                i++;
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ex) {
                ex.printStackTrace();
            }

        }

        return true;
    }

    /**
     * Sent without headers, unlike the order calls. Transport errors and unsuccessful replies both
     * schedule another attempt through reloadConfig, with no limit on retries.
     */
    private void requestPaymentConfig() {
        YHPayConfigRequest request = new YHPayConfigRequest(this.appId, this.appKey);
        final String requestString = new Gson().toJson(request);
        HTTPTools.post(getPaymentConfigUrl(), requestString, null, new HttpDataResponse<Result<PaymentConfig>>() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                Log.e(TAG, "Load Payment Error");

                reloadConfig();
            }

            @Override
            public void onSuccess(Result<PaymentConfig> data) {
                if (!data.isSuccess()) {
                    Log.e(TAG, "Load Payment Error " + data.getMsg());
                    reloadConfig();
                    return;
                }
                // Posting to the main looper keeps the assignment to paymentConfig and the
                // rebuilding of pays on the main thread, off the HTTP callback's thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    PaymentManager.getInstance().paymentConfig = data.getData();
                    PaymentManager.getInstance().loadConfig();
                });

            }
        });

    }

    /**
     * Waits 5000 ms before asking again, so a failing server is polled every five seconds instead
     * of in a tight loop.
     */
    private void reloadConfig() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            Log.d(TAG, "reloadConfig");
            getInstance().requestPaymentConfig();
        }, 5000);

    }

    private String getPaymentConfigUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/payConfig");
    }

    private String getQueryOrderUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/acc_query");
    }

    private String getConsumeOrderUrl() {
        return String.format("%s%s", getBaseUrl(), "/api/game/v1/payment/order/acc_consume");
    }

    /**
     * Chosen at call time from debug, so the server a request goes to depends on the flag passed
     * to init.
     */
    protected String getBaseUrl() {
        return debug ? "https://pub-test.paygate.example" : "https://app.paygate.example";
    }

    public boolean isDebug() {
        return debug;
    }
}
