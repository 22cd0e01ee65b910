/*
 * Defines the contract every payment channel implements: it is set up from JSON, describes itself
 * for a picker through a PayItemInfo, starts a purchase that reports to a YHPayCallback, looks up
 * product info by id, and receives activity results forwarded by its host.
 */
package com.pririzo.paylib.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.pririzo.paylib.config.PayItemInfo;
import com.pririzo.paylib.config.YHBaseProductInfo;

public interface PayInterface {

    boolean init(JsonElement jsonElement, boolean debug);

    PayItemInfo getPayItemInfo(Context context, int language, String font);

    int getId();

    String getChannelId();

    String getIconName();

    String getPayName(int language);

    void pay(Activity activity, String productId, boolean consumable, String payload, YHPayCallback callback);

    YHBaseProductInfo getProductInfo(String productId);

    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
}
