// Stand-in for the WeChat SDK's BaseReq (not served): a request between the app and WeChat.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String a_3;
}
