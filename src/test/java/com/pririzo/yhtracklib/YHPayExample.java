/*
 * Drives the payment flow end to end under Robolectric: PaymentServer answers over HTTPS,
 * PaymentManager sits between it and YHPay, and HostActivity plays the game. run makes its calls
 * in a fixed order (server, activity, init, then YHPay) and hands control to settle after each
 * one. settle is the only place the main looper is advanced, so dialogs and activities started for
 * a result are dealt with only while a wait is running. results, activity and chosen are the state
 * that run, settle and choose share. Every wait ends on the count of host events, not on which
 * event came.
 */
package com.pririzo.yhtracklib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.PaymentManager;
import com.pririzo.paylib.config.PayItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import paygate.PaymentServer;

/**
 * The host's part: starts the payment server replacement, inits the library with -Dpay.app and
 * -Dpay.key, loads YHPay, buys each of -Dpay.products (choosing row -Dpay.row in the pay dialog)
 * and consumes each of -Dpay.orders, printing what reaches the host.
 */
@RunWith(RobolectricTestRunner.class)
public class YHPayExample {

    /** The game's activity: hands activity results on to the library. */
    public static class HostActivity extends Activity {
        /**
         * settle sends each result through receiveResult, and it lands here; passing it on to
         * PaymentManager is what lets a payment that started an activity for a result go on.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Event names the host receives, in order. run waits on the size of this list, so a call
     * counts as answered once one more event arrives, failure events included.
     */
    private final List<String> results = new ArrayList<>();
    private HostActivity activity;
    /**
     * The dialog choose has already handled. The latest dialog stays latest and showing across
     * later passes, so this keeps its row from being clicked again.
     */
    private Dialog chosen;

    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured android.util.Log output to the console, so library logs
        // print among the results.
        ShadowLog.stream = System.out;
        // start builds the server only once per JVM; a second call returns the running one.
        PaymentServer.start();
        // setup() takes the activity through create, start and resume, so it can start activities
        // and show dialogs.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PaymentManager manager = PaymentManager.getInstance();
        manager.init(System.getProperty("pay.app", "demo-app"), System.getProperty("pay.key", "demo-key"), activity, true);
        // The channel list is rechecked after each 100 ms pass. The wait gives up after 120 passes
        // whether or not channels arrived, and run goes on; the loop below then prints nothing.
        settle(() -> !manager.getPayItemInfoList(activity, 1, null).isEmpty());
        for (PayItemInfo item : manager.getPayItemInfoList(activity, 1, null)) {
            System.out.println("channel " + item.getId() + ": " + item.getName());
        }

        YHPay pay = new YHPay();
        // andThen keeps the default printing sink and adds the recording step, so each event is
        // both printed and counted. The value is dropped from results.
        pay.host = pay.host.andThen((event, value) -> results.add(event));
        pay.onCreate(activity, null);
        // The whole comma-separated property goes in as one string, while the loops below split it
        // with list().
        pay.SyncNetIapProducts(System.getProperty("pay.products", ""));
        for (String product : list("pay.products")) {
            System.out.println("RequestBuy " + product);
            // before must be taken fresh on each pass and is effectively final for the lambda. The
            // wait ends at the first new event; a product with no answer holds the next one back
            // for about 12 s.
            int before = results.size();
            pay.RequestBuy(product);
            settle(() -> results.size() > before);
        }
        for (String order : list("pay.orders")) {
            System.out.println("Consume " + order);
            int before = results.size();
            pay.Consume(order);
            settle(() -> results.size() > before);
        }
    }

    /**
     * Runs the main looper for up to 12 s until done, forwarding the result of each activity a
     * payment starts, and choosing a row when the pay dialog shows its channels.
     */
    private void settle(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pass, so a condition that is already true returns
        // at once. Each pass sleeps 100 ms of wall time for work on other threads, such as the
        // HTTPS calls, then advances the main looper by 100 ms so that callbacks now due run.
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // At most one started activity is answered per pass. Its own intent comes back as the
            // result data with RESULT_OK, so the starter's extras arrive unchanged; for example,
            // the WeChat stub's wx_err_code of -2 comes back to its handleIntent.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
            // A dialog is handled only while it is showing, and only once, by comparing its
            // identity with chosen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != chosen) choose(dialog);
        }
    }

    /**
     * If the list has no adapter yet, choose returns without setting chosen, so settle tries the
     * same dialog again on the next pass. Rows are matched by getItemId, not by position: with ids
     * 1, 3 and 4 and pay.row=3, the click goes to position 1. If no id matches, nothing is
     * clicked.
     */
    private void choose(Dialog dialog) {
        ListView items = dialog.findViewById(ResUtils.getResourseId(activity, "id", "pay_items"));
        ListAdapter adapter = items.getAdapter();
        if (adapter == null) return;
        chosen = dialog;
        System.out.println("pay dialog: " + text(dialog, "pay_shop_name") + " " + text(dialog, "pay_shop_price"));
        // A non-numeric pay.row makes parseInt throw, and the test fails from inside settle.
        int row = Integer.parseInt(System.getProperty("pay.row", "1"));
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view is passed for reuse, so the adapter builds a fresh row just to read its
            // name; that row is not the one on screen.
            TextView name = adapter.getView(i, null, items).findViewById(ResUtils.getResourseId(activity, "id", "pay_item_name"));
            System.out.println("  row " + adapter.getItemId(i) + ": " + name.getText());
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == row) {
                System.out.println("  click row " + row);
                // The click goes to the list's item-click listener with position i and id row, and
                // no view. Rows that share the id are each clicked.
                items.performItemClick(null, i, row);
            }
        }
    }

    private String text(Dialog dialog, String id) {
        // Throws if the dialog has no view of that name, because the lookup result is cast and
        // dereferenced straight away.
        return ((TextView) dialog.findViewById(ResUtils.getResourseId(activity, "id", id))).getText().toString();
    }

    /**
     * Splits on commas and drops empty pieces. An absent property gives [], and "a,,b" gives [a,
     * b]. Spaces around names are kept.
     */
    private static List<String> list(String property) {
        List<String> values = new ArrayList<>();
        for (String value : System.getProperty(property, "").split(",")) {
            if (!value.isEmpty()) values.add(value);
        }
        return values;
    }
}
