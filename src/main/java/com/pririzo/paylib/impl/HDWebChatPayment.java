/*
 * Declares the xd_wechat channel on top of HDPayment, supplying the channel id, the zk_we_pay icon
 * shared with WeChatPayment, and a display name that is the same for every language.
 */
package com.pririzo.paylib.impl;

import android.app.Activity;

import com.pririzo.paylib.event.YHPayCallback;

public class HDWebChatPayment extends HDPayment {

    public HDWebChatPayment(int id) {
        super(id);
    }

    @Override
    public String getChannelId() {
        return "xd_wechat";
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
    public void pay(Activity activity, String productId, boolean consumable, String payload, YHPayCallback callback) {

    }

}
