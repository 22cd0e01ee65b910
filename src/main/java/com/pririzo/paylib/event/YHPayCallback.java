/*
 * Outcome of a payment; an error echoes the purchase's details, with orderId null when no order
 * was made.
 */
package com.pririzo.paylib.event;

import com.pririzo.paylib.config.YHPayResponse;

public interface YHPayCallback {
    void onSuccess(YHPayResponse response);

    void onError(int code, String msg, String productId, String payload, String channelId, String orderId);
}
