/*
 * Receives results routed back from the WeChat SDK: onCreate and onNewIntent hand each incoming
 * intent to IWXAPI, which calls back onReq or onResp on this activity. For a pay response, success
 * posts a CommenEvent on the default EventBus and failure opens PayFailActivity with the error
 * code, and either way this screen then finishes. Page analytics are started in onResume and ended
 * in onPause.
 */
package com.norlano.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalsaro.R;
import com.zalsaro.activity.study.course.PayFailActivity;
import com.zalsaro.event.CommenEvent;
import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

// IWXAPIEventHandler，接口中定义了微信向第三方程序发起的请求及第三方程序响应微信发起请求的方法
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate before the first handleIntent call, and onNewIntent uses it without a null
     * check.
     */
    private IWXAPI wxApi; // 第三方app和微信通信的openapi接口

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged and otherwise ignored.
        Logger.d("s == " + req.a_3);
    }

    /**
     * 微信发送的支付请求以及分享请求有响应后会回调的方法
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == 5) { // 支付意图操作结果
            int errCode = resp.errCode;
            if (errCode == 0) { // 支付成功
                // Any subscriber on the default EventBus receives 16 together with code 0.
                EventBus.getDefault().post(new CommenEvent(16, errCode));
                finish();
            } else if (errCode != 0) { // 支付失败
                Intent intent = new Intent(WXPayEntryActivity.this, PayFailActivity.class);
                // The code is sent as text, so -2 arrives as "-2" and must be read with
                // getStringExtra.
                intent.putExtra("state_code", errCode + "");
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 微信主动向第三方程序发起的请求及向第三方程序响应微信请求的结果必须通过这个方法
     */
    // 将接收到的Intent交给IWXAPI处理，处理后会回调IWXAPIEventHandler的onReq或onResp方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalsaro.R.layout.pay_result);
        this.wxApi = WXAPIFactory.createWXAPI(this, this.getString(R.string.wx_app_id));
        this.wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent when the existing activity is reused
        // rather than recreated.
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page ends before the session pause, the reverse of the order in onResume.
        MobclickAgent.onPageEnd("WXPayEntry");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WXPayEntry");
        MobclickAgent.onResume(this);
    }


}
