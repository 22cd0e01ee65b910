/*
 * Drives the pay dialog that pay opens when no channel is given. It checks the product name and
 * price, the rows and their font, that a click on a row pays through that row's channel, and that
 * the cancel button and a touch on the base view both close the dialog with code -3. Views are
 * found by name through ResUtils, and the dialog is the latest one that Robolectric recorded.
 */
package com.pririzo.paylib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.pririzo.core.util.FontUtil;
import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.ServerTest;
import com.pririzo.paylib.event.YHPayCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PayDialogTest extends ServerTest {

    @Test
    public void dialogListsTheChannelsAndPaysThroughTheClickedRow() {
        Dialog dialog = open(payAnswer);
        // Name and price come from the server's product, with the price shown behind a ￥ sign.
        assertEquals("60 Gems", text(dialog.findViewById(id("pay_shop_name"))));
        assertEquals("￥6", text(dialog.findViewById(id("pay_shop_price"))));
        ListView items = dialog.findViewById(id("pay_items"));
        ListAdapter adapter = items.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built without a convertView and read as its item id and name text.
            rows.add(adapter.getItemId(i) + " " + text(adapter.getView(i, null, items).findViewById(id("pay_item_name"))));
        }
        // The row of channel id 3 shows its icon only.
        assertEquals(List.of("1 支付宝", "2 微信", "3 "), rows);
        TextView name = adapter.getView(0, null, items).findViewById(id("pay_item_name"));
        // FontUtil's cache hands back the same Typeface object, so this equality holds, and the
        // next line shows that the asset really loaded.
        assertEquals(FontUtil.getTypeface("siyuanA", activity), name.getTypeface());
        assertNotEquals(Typeface.DEFAULT, name.getTypeface());

        PayTask.paid = true;
        // Row 0 is channel id 1, which pays through xd_alipay; PayTask.paid makes it succeed.
        items.performItemClick(null, 0, adapter.getItemId(0));
        assertEquals("xd_alipay", new Gson().toJsonTree(next()).getAsJsonObject().get("channel").getAsString());
        assertClosed(dialog);
    }

    @Test
    public void cancelAndATouchOutsideAnswerMinusThree() {
        Dialog dialog = open(payAnswer);
        dialog.findViewById(id("pay_cancel")).performClick();
        // Cancel answers -3 with a null channel and order id.
        assertEquals("-3 Cancel the payment null null", next());
        assertClosed(dialog);

        dialog = open(payAnswer);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at 0,0 on pay_ui_base counts as a touch outside the dialog's content.
        dialog.findViewById(id("pay_ui_base")).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("-3 Cancel the payment null null", next());
        assertClosed(dialog);

        // pay takes a null callback.
        dialog = open(null);
        dialog.findViewById(id("pay_cancel")).performClick();
        // With a null callback, cancel still closes the dialog without throwing.
        assertClosed(dialog);
    }

    private Dialog open(YHPayCallback callback) {
        init("demo-app", "demo-key");
        // The overload without a channel opens the dialog; 500 ms of looper time lets it show.
        manager.pay(activity, "gem_60", true, "p", callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ShadowDialog.getLatestDialog();
    }

    private void assertClosed(Dialog dialog) {
        // Gives the dismissal the same 500 ms before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
    }

    private int id(String name) {
        return ResUtils.getResourseId(activity, "id", name);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
