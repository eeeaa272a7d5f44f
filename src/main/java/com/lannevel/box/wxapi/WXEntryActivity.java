package com.lannevel.box.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appbox.baseutils.Logger;
import com.lannevel.box.account.AccountManager;
import com.lannevel.box.misc.WxApiHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answer to a request. A granted sign-in hands its code to
 * AccountManager, which logs in with the backend; a share answer is only logged.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new WxApiHolder(this).getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!new WxApiHolder(this).getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.log("WXEntryActivity", "onResp type " + resp.getType() + " errCode " + resp.errCode);
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AccountManager.getInstance().loginWithWeChat(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
