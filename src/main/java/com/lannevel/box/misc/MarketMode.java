/*
 * Decides whether the app runs in market mode, kept in static flags that other code reads. The
 * static block turns market mode off for any channel not in the vendor list. requestMarketConfig
 * then settles the value, either locally or from a server reply whose review_status of accept
 * turns it off and persists a flag so later launches skip the request. httpFinished tells callers
 * when that decision is final.
 */
package com.lannevel.box.misc;

import android.text.TextUtils;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.Logger;
import com.appbox.baseutils.SpUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MarketMode {
    /**
     * Checked with contains, so duplicate entries change nothing.
     */
    private static final List<String> vendorChannels = new ArrayList<>();
    /**
     * Starts true, so market channels count as market mode until requestMarketConfig settles it.
     */
    private static boolean isMarketMode = true;
    private static boolean httpFinished = false;

    static {
        vendorChannels.add("baidu");
        vendorChannels.add("baidu");
        vendorChannels.add("vivo");
        vendorChannels.add("");
        vendorChannels.add("");

        vendorChannels.add("samsung");
        vendorChannels.add("lianxiang");
        vendorChannels.add("chuizi");
        vendorChannels.add("oppo");
        vendorChannels.add("wandoujia");
        vendorChannels.add("");

        // Runs once, on first use of the class, so GlobalConfig's channel must already be set at
        // that point or the check uses whatever it holds then.
        if (!isMarketChannel()) {
            isMarketMode = false;
        }
    }

    private static boolean isMarketChannel() {
        return vendorChannels.contains(GlobalConfig.getInstance().getChannel());
    }

    public static void requestMarketConfig() {
        if ("com.guess.video".equals("com.suppose.gourmet")
                && "oppo".equals(GlobalConfig.getInstance().getChannel())) {
            httpFinished = true;
            isMarketMode = true;
            return;
        }

        // The request is sent only for market channels that have not yet stored the activation
        // flag; once the flag is stored, every later call takes the else branch and leaves market
        // mode off without any network call.
        if (!SpUtils.getBoolean("file_user_data", "key_home_app_wall_activation", false)
                && isMarketChannel()) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("channel_name", GlobalConfig.getInstance().getChannel());
            params.put("version_name", GlobalConfig.getInstance().getVersionName());

            RetrofitHttpManager.post("")
                    .params(params)
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            handleResponse(result);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Logger.d("MarketUtils", "requestConfig---------------onError e=" + e.getMessage());
                            // A failed request keeps market mode on.
                            httpFinished = true;
                            isMarketMode = true;
                            Logger.d("MarketUtils", "OnFailed  httpFinished=" + httpFinished + "   isMarketMode=" + isMarketMode);
                        }

                        public void handleResponse(String result) {
                            Logger.d("MarketUtils", "isMarketMode result:" + result);
                            // Set before parsing, so httpFinished is true even when parsing fails
                            // below.
                            httpFinished = true;
                            try {
                                Logger.d("isMarketMode", result);
                                JSONObject data = new JSONObject(result).getJSONObject("data");
                                String status = data.getString("review_status");
                                // Example: {"data":{"review_status":"accept"}} gives false and
                                // persists the flag; any other status, or a missing data or
                                // review_status key (caught below), gives true.
                                isMarketMode = !TextUtils.equals("accept", status);
                                if (!isMarketMode) {
                                    SpUtils.putBoolean("file_user_data", "key_home_app_wall_activation", true);
                                }
                            } catch (Exception e) {
                                isMarketMode = true;
                            }
                            Logger.d("MarketUtils", "OnSucceed  httpFinished=" + httpFinished + "   isMarketMode=" + isMarketMode);
                        }
                    });
        } else {
            httpFinished = true;
            isMarketMode = false;
        }
    }
}
