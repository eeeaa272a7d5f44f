/*
 * Builds one okhttp client lazily and shares it. The client carries the cookie jar, the connect
 * and read timeouts, and an interceptor that rewrites each request's destination. The post and get
 * builders send through it, as ImageLoader does, so the server override and the cookies apply to
 * every request the app makes.
 */
package com.appbox.retrofithttp;

import com.appbox.retrofithttp.request.GetRequest;
import com.appbox.retrofithttp.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP entry point, on okhttp. When the system property {@code appbox.server} is set
 * (e.g. {@code http://127.0.0.1:8080}), every request goes to that scheme, host and port instead.
 */
public class RetrofitHttpManager {

    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls still create just one client.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .cookieJar(CookieUtils.getCookieJar())
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .build();
        }
        return client;
    }

    private static Request redirect(Request request) throws IOException {
        String server = System.getProperty("appbox.server");
        if (server == null || server.isEmpty()) {
            return request;
        }
        // A property value that does not parse fails the call with an IOException instead of
        // letting it reach the original host.
        HttpUrl target = HttpUrl.parse(server);
        if (target == null) {
            throw new IOException("bad appbox.server: " + server);
        }
        // Only scheme, host and port are replaced; the path, query, headers and body of the
        // request stay as they were.
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return request.newBuilder().url(url).build();
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
