/*
 * Ipaynow payment shown as Alipay; its channel id "paynow_alipay" is what NowPayment puts into
 * each success response and error.
 */
package com.pririzo.paylib.impl.now;

public class PayNowAlipayPayment extends NowPayment {
    public PayNowAlipayPayment(int id) {
        super(id);
    }

    @Override
    public String getPayName(int languageId) {
        return "支付宝";
    }

    @Override
    public String getChannelId() {
        return "paynow_alipay";
    }

    @Override
    public String getIconName() {
        return "zk_alipay";
    }

    @Override
    public void onPluginError(Throwable e) {
    }

}
