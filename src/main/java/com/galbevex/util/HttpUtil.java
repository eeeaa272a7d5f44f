/*
 * Starts an asynchronous GET to the given URL on a new OkHttpClient; the result or failure goes to
 * callback off the calling thread.
 */
package com.galbevex.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    public static void fetch(String url, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
