/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk). WeChat itself is a sign-in service
 * that is not rebuilt: this plain stand-in plays the WeChat app's part. It answers a sign-in
 * request (SendAuth.Req) at once, as if the user had agreed, by starting the app's
 * <package>.wxapi.WXEntryActivity with a SendAuth.Resp that carries a fresh one-time code, and a
 * share request (SendMessageToWX.Req) with a successful SendMessageToWX.Resp.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String TYPE = "standin.type";
    private static final String ERR_CODE = "standin.errCode";
    private static final String TRANSACTION = "standin.transaction";
    private static final String CODE = "standin.code";
    private static final String STATE = "standin.state";
    /** The scene a share went to (chat or moments), as the WeChat app saw it. */
    public static final String SCENE = "standin.scene";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || req == null) {
                return false;
            }
            Bundle answer = new Bundle();
            answer.putInt(TYPE, req.getType());
            answer.putInt(ERR_CODE, BaseResp.ErrCode.ERR_OK);
            answer.putString(TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                answer.putString(CODE, UUID.randomUUID().toString().replace("-", ""));
                answer.putString(STATE, ((SendAuth.Req) req).state);
            } else if (!(req instanceof SendMessageToWX.Req) || ((SendMessageToWX.Req) req).message == null) {
                return false;
            }
            if (req instanceof SendMessageToWX.Req) {
                answer.putInt(SCENE, ((SendMessageToWX.Req) req).scene);
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.putExtras(answer);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(TYPE, 0) == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(CODE);
                auth.state = intent.getStringExtra(STATE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
