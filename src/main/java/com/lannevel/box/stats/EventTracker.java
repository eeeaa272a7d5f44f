/*
 * Turns an event's parameter map into JSON, logs it and posts the event name and JSON to the stats
 * server.
 */
package com.lannevel.box.stats;

import com.appbox.baseutils.Logger;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import org.json.JSONObject;

import java.util.Map;

/** Reports an event with its parameters to the stats server. */
public class EventTracker {

    public static void track(String event, Map<String, String> params) {
        // A null map is sent as the empty JSON object "{}".
        String data = params == null ? "{}" : new JSONObject(params).toString();
        Logger.log("EventTracker", event + " " + data);
        // The event name and the JSON text go as two separate request parameters.
        RetrofitHttpManager.post("http://api.example/stats/event")
                .params("event", event)
                .params("params", data)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed send is only logged, with the event name; nothing retries it.
                        Logger.log("EventTracker", event + " not sent: " + e.getMessage());
                    }
                });
    }
}
