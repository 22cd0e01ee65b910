/*
 * Shows a bottom payment panel over the whole screen that lets the user pick a payment channel for
 * one product. A single static instance is created by showSinglePayDialog and discarded by
 * closeSinglePayDialog, which the slide-out animation calls when it ends. onCreate fills the texts
 * from the config, sizes the square panel and slides it in. Once that animation ends, it fills the
 * list of channels. Choosing a channel hands the product to PaymentManager.doPay. The cancel
 * button or a tap outside the panel instead reports error -3 to the config's callback, and either
 * way the panel slides out and the dialog closes.
 */
package com.pririzo.paylib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.PaymentManager;
import com.pririzo.paylib.config.PayItemInfo;

import java.util.List;

public class PayDialog extends Dialog {

    private RelativeLayout payUi;

    private Activity activity;

    private PayDialogConfig config;

    /**
     * True once the panel is shown; set false after a choice or a cancel so that later taps
     * outside the panel report nothing.
     */
    private boolean isContinueClick;

    /**
     * Shared instance used by the static show and close methods; null after closeSinglePayDialog.
     */
    private static PayDialog dialog;

    /**
     * Reuses an existing instance, so only the first activity's context builds the window. The
     * config is set before show because onCreate reads it on the first show.
     */
    public static void showSinglePayDialog(Activity activity, PayDialogConfig config) {
        if (dialog == null) {
            dialog = new PayDialog(activity);
        }
        dialog.config = config;
        dialog.activity = activity;
        dialog.show();
    }

    /**
     * Clearing the field makes the next showSinglePayDialog build a new dialog, which runs
     * onCreate and reads its config again.
     */
    public static void closeSinglePayDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public PayDialog(Context context) {
        super(context, ResUtils.getResourseId(context, "style", "PayDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the content view must exist before the panel is looked up and sized,
        // and the size must be set before the slide-in animation reads its height.
        super.onCreate(savedInstanceState);
        initPayDialog();
        initPayUi();
        showPayUiAnimate();
        setOutsidePayUiClick();
        isContinueClick = true;
    }

    private void initPayDialog() {
        setContentView(ResUtils.getResourseId(getContext(), "layout", isPad(getContext()) ? "zk_pay_ipad" : "zk_pay"));
        // The window fills the screen so the base layout can catch taps outside the panel. It is
        // not cancelable, so Back and outside taps do not dismiss it by themselves.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        TextView shopName = (TextView) findView("pay_shop_name");
        if (shopName != null) {
            shopName.setText(config.getName());
        }

        TextView shopPrice = (TextView) findView("pay_shop_price");
        if (shopPrice != null) {
            // These text sizes use TextView's default unit, scaled pixels.
            shopPrice.setText("￥" + config.getPrice());
            if (isPad(getContext())) {
                shopPrice.setTextSize(20);
            } else {
                shopPrice.setTextSize(30);
            }

        }

        TextView payee = (TextView) findView("pay_payee");
        if (payee != null) {
            // Language id 1 picks the Chinese text; any other id picks the English one.
            payee.setText(config.getLanguageId() == 1 ? "收款方" : "Payee");
        }

        TextView payeeName = (TextView) findView("pay_payee_name");
        if (payeeName != null) {
            if (isPad(getContext())) {
                payeeName.setText("示例公司");
                payeeName.setTextSize(16);
            } else {
                payeeName.setText("示例公司");
                payeeName.setTextSize(14);
            }
        }

        Button payCancel = (Button) findView("pay_cancel");
        payCancel.setText(config.getLanguageId() == 1 ? "取消支付" : "Cancel Payment");
        payCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinueClick = false;
                closePayUiAnimate();
                // No channel was chosen, so the channel and order id passed with -3 are null.
                if (config.callback != null)
                    config.callback.onError(-3,
                            "Cancel the payment", config.productId, config.payload, null, null);
            }
        });
    }

    private void initPayUi() {
        if (payUi == null) {
            payUi = (RelativeLayout) findView("pay_ui");
        }

        Display screen = getWindow().getWindowManager().getDefaultDisplay();
        // The panel is square. On a tablet, the long screen side is scaled by 750/1334, so a 2048
        // px landscape width gives ceil(2048 × 750 / 1334) = 1152. On a phone it is the short
        // side, so 1080×1920 gives 1080.
        int wh = 0;
        if (isPad(getContext())) {
            int longSide = 0;
            if (isLandscape()) {
                longSide = screen.getWidth();
            } else {
                longSide = screen.getHeight();
            }

            float scale = longSide * 1f / 1334;

            wh = (int) Math.ceil(750 * scale);
        } else if (screen.getWidth() > screen.getHeight()) {
            wh = screen.getHeight();
        } else {
            wh = screen.getWidth();
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();
        params.width = wh;
        params.height = wh;

        payUi.setLayoutParams(params);
    }

    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isPad(Context context) {
        // Large and extra-large screen size classes count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Runs only after the slide-in ends; the language picks which item type PaymentManager lists.
     */
    private void pushShopItems() {
        ListView payItems = (ListView) findView("pay_items");
        if (payItems != null) {
            String type = config.getLanguageId() == 1 ? "siyuanA" : "siyuanB";
            List<PayItemInfo> items = PaymentManager.getInstance().getPayItemInfoList(getContext(), config.getLanguageId(), type);
            payItems.setAdapter(new PayItemAdapter(items, activity));
        }
        payItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is the PayItemInfo id from PayItemAdapter.getItemId, used here as
                // the payment id.
                PaymentManager.getInstance().doPay((int) id, activity, config.getProductId(), config.isConsumable(), config.getPayload(),
                        config.callback);
                closePayUiAnimate();
                isContinueClick = false;
            }
        });
    }

    private View findView(String id) {
        return findViewById(ResUtils.getResourseId(getContext(), "id", id));
    }

    private void setOutsidePayUiClick() {
        RelativeLayout payUiBase = findViewById(ResUtils.getResourseId(getContext(), "id", "pay_ui_base"));
        if (payUiBase != null) {

            payUiBase.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Treats the panel as centred horizontally and resting on the screen bottom,
                    // and reads touch coordinates as screen coordinates. On 1080×1920 with a 1080
                    // panel, startX is 0 and startY is 840, so lifting a finger at y 500 cancels.
                    if (isContinueClick && event.getAction() == MotionEvent.ACTION_UP) {
                        Display screen = getWindow().getWindowManager().getDefaultDisplay();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();
                        int startX = (screen.getWidth() - params.width) / 2;
                        int startY = screen.getHeight() - params.height;
                        // A touch outside the payment panel cancels the payment, as the cancel button does
                        if ((event.getX() < startX || event.getX() > startX + params.width) || event.getY() < startY) {
                            closePayUiAnimate();
                            isContinueClick = false;
                            if (config.callback != null)
                                config.callback.onError(-3,
                                        "Cancel the payment", config.productId, config.payload, null, null);
                        }

                    }
                    // Every touch on the base is consumed, whether or not it cancels.
                    return true;
                }
            });
        }
    }

    private void showPayUiAnimate() {
        if (payUi == null) {
            return;
        }

        Display screen = getWindow().getWindowManager().getDefaultDisplay();
        // Uses the short screen side, not the panel size from initPayUi. On a 1080×1920 phone both
        // are 1080, so the panel slides from 1080 px below its laid-out place up to it in 200 ms.
        final int wh = screen.getWidth() > screen.getHeight() ? screen.getHeight() : screen.getWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();

        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, wh, Animation.ABSOLUTE, wh - params.height);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The channel list is filled only once the panel has arrived.
                pushShopItems();
            }
        });

        payUi.startAnimation(animation);
    }

    private void closePayUiAnimate() {
        if (payUi == null) {
            return;
        }

        Display screen = getWindow().getWindowManager().getDefaultDisplay();
        final int wh = screen.getWidth() > screen.getHeight() ? screen.getHeight() : screen.getWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();

        // Reverse of showPayUiAnimate, moving from wh minus the panel height down to wh.
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, wh - params.height, Animation.ABSOLUTE, wh);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismisses the dialog and clears the shared instance only after the slide-out, so
                // the panel is seen leaving.
                closeSinglePayDialog();
            }
        });
        payUi.startAnimation(animation);
    }
}
