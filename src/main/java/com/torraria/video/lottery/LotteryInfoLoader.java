/*
 * Fetches the prize list from the server and keeps it in a static field that LotteryDialog reads,
 * the dialog fetching it itself while it is still null. A reply is stored only when its code is 1
 * and its data object holds an info array; errors and other replies leave the field as it was.
 */
package com.torraria.video.lottery;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LotteryInfoLoader {

    /**
     * Null until a successful reply; each success replaces the whole list, in the server's order,
     * which buildLuckConfigs treats as ring order.
     */
    public static List<LotteryInfoEntity> luckInfoList;

    public static void load() {
        RetrofitHttpManager.post("http://lottery.example/reward/lucky_draw_info").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseLuckInfo((String) t);
            }

            public void parseLuckInfo(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 1) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        Type listType = new TypeToken<ArrayList<LotteryInfoEntity>>() {
                        }.getType();
                        luckInfoList = new Gson().fromJson(dataObject.optJSONArray("info").toString(), listType);
                    }
                } catch (Exception e) {
                }
                // Logged after parsing, whether it succeeded or not.
                Logger.log("LOTTERY_URL", "result=" + result);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }
}
