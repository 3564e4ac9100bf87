// Stand-in for the Heepay (bank card) SDK's HeepayServiceHelper (not served): its plugin counts as
// installed only when the package com.junnet.heepay is (a test installs it); nothing is ever paid.
package com.junnet.heepay.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

public class HeepayServiceHelper {
    /** Sent when the plugin is ready to pay. */
    public static final int READY = 1048581;

    private final Activity activity;

    public HeepayServiceHelper(Activity activity) {
        this.activity = activity;
    }

    /** Checks the plugin: when installed, the handler gets READY; else nothing happens. */
    public void a(Handler handler) {
        try {
            activity.getPackageManager().getPackageInfo("com.junnet.heepay", 0);
            handler.sendEmptyMessage(READY);
        } catch (PackageManager.NameNotFoundException e) {
            // no plugin, nothing to pay with
        }
    }

    /**
     * Pays the bill of the bundle (tid, aid, bn); the handler gets the answer as message code + 1:
     * a JSON text with bill_status 0, unpaid.
     */
    public void a(Bundle bill, Handler handler, int code) {
        String answer = "{\"bill_no\":\"" + bill.getString("bn") + "\",\"bill_status\":0,\"pay_amt\":\"0\",\"third_status\":\"未支付\"}";
        handler.obtainMessage(code + 1, answer).sendToTarget();
    }
}
