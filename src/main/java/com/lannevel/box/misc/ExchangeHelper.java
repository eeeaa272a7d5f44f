/*
 * Posts a withdraw request for the signed-in user's yid and the amount, tagged with source
 * exchange, and reports the backend's answer as a toast; on code 1 it also reloads the user's info
 * so balances shown elsewhere catch up.
 */
package com.lannevel.box.misc;

import android.app.Activity;
import android.widget.Toast;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.account.AccountManager;

import org.json.JSONObject;

/**
 * Small amounts (1 yuan and less) are withdrawn at once, without the withdraw form: the backend
 * pays them out and the toast tells the result.
 */
public class ExchangeHelper {

    public static final String WITHDRAW_URL = "http://api.example/user/withdraw";

    public static void exchange(Activity activity, double amount) {
        RetrofitHttpManager.post(WITHDRAW_URL)
                .params("yid", AccountManager.getInstance().getYid())
                .params("amount", String.valueOf(amount))
                .params("source", "exchange")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only code 1 counts as paid out; the message toast below shows for
                            // every code, and an empty message shows nothing because ToastUtil
                            // skips empty text.
                            if (json.optInt("code") == 1) {
                                AccountManager.getInstance().refreshUserInfo();
                            }
                            ToastUtil.show(BaseApplication.getContext(), json.optString("message"), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            // A body that is not JSON ends here with only a log entry, so the user
                            // sees no toast.
                            Logger.e("ExchangeHelper", e);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Transport and HTTP errors get a fixed network-error toast instead of a
                        // backend message.
                        ToastUtil.show(BaseApplication.getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                    }
                });
    }
}
