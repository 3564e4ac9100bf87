// Stand-in for the WeChat SDK's WXAPIFactory (not served). WeChat counts as installed only when the
// package com.tencent.mm is (a test installs it); a request is handed to it as an intent and
// nothing is ever paid. WeChat's answer comes back in an intent's extras "type" and "errCode".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static final String WECHAT = "com.tencent.mm";
    /** The API level an installed WeChat supports (pay needs 0x22000001). */
    public static final int SUPPORTED_API = 0x22000001;

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredId = appId;

            @Override
            public int getWXAppSupportAPI() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                    // This stub gives this fixed level whenever the package is present, while the
                    // SDK reports the level of the WeChat actually installed.
                    return SUPPORTED_API;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean registerApp(String id) {
                registeredId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).putExtra("appid", registeredId);
                if (req instanceof PayReq) {
                    intent.putExtra("prepayid", ((PayReq) req).prepayId);
                }
                context.startActivity(intent);
                // This stub always returns true with no argument check, while the SDK's sendReq
                // returns false when the request's checkArgs fails.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("type")) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra("type", 0), intent.getIntExtra("errCode", 0)));
                return true;
            }
        };
    }
}
