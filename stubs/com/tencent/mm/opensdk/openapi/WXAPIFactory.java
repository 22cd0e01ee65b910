package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat OpenSDK's factory. sendReq hands the request to the WeChat app, started
 * for a result; no such app is here, so the answer it carries back is the user's cancel (-2),
 * unless a test's own call sets {@link #paid}. The host forwards that result, and handleIntent
 * turns it into the answer for the handler.
 */
public class WXAPIFactory {
    public static final int REQUEST_CODE = 0x5758;
    public static volatile boolean paid;

    private static final String TYPE = "wx_type";
    private static final String ERR_CODE = "wx_err_code";
    private static final String ERR_STR = "wx_err_str";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                // Needs an Activity and ignores appId and checkSignature, whereas the real API
                // sends to WeChat from any Context.
                if (!(context instanceof Activity)) return false;
                Intent intent = new Intent("com.tencent.mm.pay")
                        .putExtra(TYPE, req.getType())
                        .putExtra(ERR_CODE, paid ? 0 : -2)
                        .putExtra(ERR_STR, paid ? "" : "cancelled by the user");
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Reads only this stub's own extras, so it answers only the intents sendReq built,
                // not WeChat's real replies.
                if (intent == null || !intent.hasExtra(TYPE)) return false;
                final int type = intent.getIntExtra(TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
