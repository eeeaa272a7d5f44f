/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat's answer to a request,
 * handed back to the app's wxapi.WXEntryActivity.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
