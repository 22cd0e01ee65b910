package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

/**
 * Stand-in for the Ipaynow plug-in, which hands the order to an installed payment app. No such
 * app is here: the user cancels ("02"), unless a test's own call sets {@link #paid}.
 */
public class IpaynowPlugin {
    public static volatile boolean paid;

    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private Context context;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        if (receiver == null) return;
        if (context == null) {
            receiver.onPluginError(new IllegalStateException("plugin not initialised"));
            return;
        }
        ResponseParams params = new ResponseParams();
        // Answers at once from paid alone and ignores payData, whereas the real plug-in opens a
        // payment app and reports its outcome.
        params.respCode = paid ? "00" : "02";
        params.respMsg = paid ? "paid" : "cancelled by the user";
        receiver.onIpaynowTransResult(params);
    }
}
