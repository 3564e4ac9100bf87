// Stand-in for the Alipay SDK's PayTask (not served): nothing is ever paid, every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The result string of the payment of an order string: always "4000", the order is not paid. */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored and no payment page opens; the real PayTask.pay
        // runs the Alipay payment and blocks the calling thread until it ends.
        return "resultStatus={4000};result={};memo={订单未支付}";
    }
}
