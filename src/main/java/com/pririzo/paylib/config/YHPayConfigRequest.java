/*
 * Immutable body asking the server for an app's payment config, identified by app id and key.
 */
package com.pririzo.paylib.config;

public class YHPayConfigRequest {
    private final String appId;
    private final String appKey;

    public YHPayConfigRequest(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
