/*
 * Builds a GET whose parameters are appended, in insertion order, after any query the URL already
 * has.
 */
package com.appbox.retrofithttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET, its parameters added to the query. */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, and execute reports that
        // as an ApiException with code -1.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
