/*
 * Starts the FMAgent SDK and, when it delivers its black_box string, posts that string to a server
 * together with the caller's tongdunInfo. The string is also kept in the static blackBox field,
 * where other code can read it once the callback has run.
 */
package com.lannevel.box.misc;

import android.content.Context;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

public class RiskControl {

    /**
     * Keeps its initial value until onEvent assigns it.
     */
    public static String blackBox = "";

    public static void initFraudAgent(final Context context, final String tongdunInfo) {
        try {
            // With no tongdunInfo there is nothing to send, so the agent is not started at all.
            if (TextUtils.isEmpty(tongdunInfo)) {
                return;
            }
            Logger.d("risklog", "initWithCallback");
            FMAgent.initWithCallback(context, FMAgent.ENV_PRODUCTION, new FMCallback() {
                @Override
                public void onEvent(final String black_box) {
                    blackBox = black_box;
                    Logger.d("risklog", "initFMAgent black_box=" + black_box);
                    RetrofitHttpManager.post("http://food.appserver.example/tongdun_risk_check")
                            .params("black_box", black_box)
                            .params("tongdun_info", tongdunInfo)
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    handleResponse(result);
                                }

                                @Override
                                public void onError(ApiException e) {

                                }

                                public void handleResponse(String result) {
                                    Logger.d("risklog", "initFMAgent onSuccess");
                                }
                            });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while init runs are logged here and not passed on to the caller.
            Logger.d("risklog", "FMAgent.init" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Event label constants; nothing in this class reads them.
     */
    public static String activateEvent = "activate";
    public static String loginEvent = "login";
    public static String bindEvent = "bind";
}
