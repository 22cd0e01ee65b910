/*
 * Read-only Gson target; every field is a string, timestamp included.
 */
package com.pririzo.paylib.config;

/**
 * The WeChat PayReq fields of a created order.
 */
public class YHWXOrderResponse {
    /**
     * PayReq's app id, which is not the appId that the library sends in its own requests.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageSign;
    private String nonceStr;
    private String timestamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageSign() {
        return packageSign;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
