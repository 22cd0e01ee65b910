/*
 * Gson target for one field, read from the snake_case key sdk_data; the field is package-private
 * and has no setter.
 */
package com.pririzo.paylib.impl.now;

import com.google.gson.annotations.SerializedName;

/**
 * The Ipaynow part of a created order: the data the plug-in pays with.
 */
public class YHPayNowInfo {
    @SerializedName("sdk_data")
    String sdkData;

    public String getSdkData() {
        return sdkData;
    }
}
