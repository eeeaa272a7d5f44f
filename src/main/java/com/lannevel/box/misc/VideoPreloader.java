/*
 * Fetches the first 512 KiB of a video URL asynchronously through the app's shared OkHttp client,
 * then reads the body and drops it, so the download itself is the only effect. One shared instance
 * serves all callers, and each preload call issues its own independent request.
 */
package com.lannevel.box.misc;

import com.appbox.baseutils.Logger;
import com.appbox.baseutils.StringUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts loading the head of the next video in the background, so that its playback (through
 * the caching proxy when the URL is a proxy one) can begin at once.
 */
public class VideoPreloader {

    private static final int PRELOAD_BYTES = 512 * 1024;
    private static final VideoPreloader instance = new VideoPreloader();

    public static VideoPreloader getInstance() {
        return instance;
    }

    public void preload(final String url) {
        // Empty URLs and ones not starting with http, such as local file paths, are ignored.
        if (StringUtil.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        // HTTP ranges are inclusive, so bytes=0-524287 asks for exactly PRELOAD_BYTES.
        Request request = new Request.Builder().url(url).header("Range", "bytes=0-" + (PRELOAD_BYTES - 1)).build();
        RetrofitHttpManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("VideoPreloader", "preload failed " + url + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response and frees its connection, even when
                // reading throws.
                try (Response r = response) {
                    if (r.body() == null) {
                        return;
                    }
                    InputStream in = r.body().byteStream();
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    for (int n; total < PRELOAD_BYTES && (n = in.read(buffer)) > 0; ) {
                        total += n;
                    }
                }
            }
        });
    }
}
