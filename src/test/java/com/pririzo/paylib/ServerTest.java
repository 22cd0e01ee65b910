/*
 * Shared Robolectric base. Each test starts the server and a fresh activity and resets the SDK
 * paid flags. All library callbacks feed one thread-safe answer list, and next drains it. Calls
 * are asynchronous, so helpers poll with await, which sleeps and idles the main looper so that
 * work posted there runs.
 */
package com.pririzo.paylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.pririzo.paylib.config.PaymentConfig;
import com.pririzo.paylib.config.YHOrderQueryData;
import com.pririzo.paylib.config.YHPayResponse;
import com.pririzo.paylib.event.YHConsumeCallback;
import com.pririzo.paylib.event.YHOrderQueryCallback;
import com.pririzo.paylib.event.YHPayCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import paygate.PaymentServer;

/**
 * Runs the library against the payment server replacement, with the apps of stubs/apps.json.
 * Every callback adds its answer to {@link #answers}: a YHPayResponse, a list of orders, or
 * "code msg ..." for an error.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * The library's singleton, so its state, paymentConfig included, carries over from one test to
     * the next.
     */
    protected final PaymentManager manager = PaymentManager.getInstance();
    /**
     * CopyOnWriteArrayList because callbacks may add answers from worker threads while the test
     * thread reads and removes them.
     */
    protected final List<Object> answers = new CopyOnWriteArrayList<>();
    protected PaymentServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = PaymentServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // All three SDK classes start each test unpaid; a test sets the flag of the channel that
        // it wants to succeed.
        PayTask.paid = WXAPIFactory.paid = IpaynowPlugin.paid = false;
    }

    /** Inits the library as the host does and waits until the app's config is applied. */
    protected void init(String appId, String appKey) {
        // init counts as done once the manager holds a config object other than this one, which
        // means a reply was applied.
        PaymentConfig before = manager.paymentConfig;
        manager.init(appId, appKey, activity, true);
        await(() -> manager.paymentConfig != before);
    }

    /** Runs the main looper until the next answer arrives, and takes it. */
    protected Object next() {
        await(() -> !answers.isEmpty());
        // Takes the oldest answer, so answers are read in arrival order.
        return answers.remove(0);
    }

    protected static void await(BooleanSupplier done) {
        // 400 rounds of 25 ms give the 10 s limit.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the last round, so a condition met in that round still passes.
        if (!done.getAsBoolean()) throw new AssertionError("no answer in 10 s");
    }

    protected final YHPayCallback payAnswer = new YHPayCallback() {
        @Override
        public void onSuccess(YHPayResponse response) {
            answers.add(response);
        }

        @Override
        public void onError(int code, String msg, String productId, String payload, String channelId, String orderId) {
            // An error becomes one string, "code msg channelId orderId", e.g. "-3 not found
            // channel alipay null".
            answers.add(code + " " + msg + " " + channelId + " " + orderId);
        }
    };

    protected final YHOrderQueryCallback queryAnswer = new YHOrderQueryCallback() {
        @Override
        public void onSuccess(List<YHOrderQueryData> data) {
            answers.add(data);
        }

        @Override
        public void onError(int code, String msg) {
            answers.add(code + " " + msg);
        }
    };

    protected final YHConsumeCallback consumeAnswer = new YHConsumeCallback() {
        @Override
        public void onSuccess() {
            answers.add("consumed");
        }

        @Override
        public void onError(int code, String msg) {
            answers.add(code + " " + msg);
        }
    };

    /** Creates an order of the product through xd_alipay, which the stand-in leaves unpaid. */
    protected String unpaidOrder(String productId, boolean consumable) {
        // PayTask.paid is false here, so the payment fails after the order exists and the error
        // carries the order id.
        manager.pay(activity, "xd_alipay", productId, consumable, "payload", payAnswer);
        String answer = (String) next();
        // The order id is the last word of the error string, e.g. "... xd_alipay demo-app-0001"
        // gives demo-app-0001.
        return answer.substring(answer.lastIndexOf(' ') + 1);
    }
}
