// Stand-in for the WeChat SDK's BaseResp (not served): WeChat's answer, its type (5: pay) and errCode (0: paid).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
