/*
 * Collects string parameters, lets the subclass turn them into an okhttp request, and sends that
 * asynchronously through the shared client. Every outcome reaches the callback as a single post to
 * the main thread: a bad URL, a network failure, a non-2xx status with its body in an
 * ApiException, or a success with the body text. The returned Disposable cancels the call.
 */
package com.appbox.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** A request with parameters; {@link #execute} sends it and answers on the main thread. */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final String url;
    /**
     * A LinkedHashMap keeps the order in which parameters were added; adding the same key again
     * replaces its value but keeps its first position.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // A null value stays null here, and each subclass decides how to send it.
                params.put(entry.getKey(), Objects.toString(entry.getValue(), null));
            }
        }
        return (R) this;
    }

    protected abstract Request buildRequest();

    @SuppressWarnings("unchecked")
    public <T> Disposable execute(final SimpleCallBack<T> callBack) {
        final Call call;
        try {
            call = RetrofitHttpManager.getClient().newCall(buildRequest());
        } catch (IllegalArgumentException e) { // a blank or malformed URL
            deliver(callBack, null, new ApiException(-1, e.getMessage()));
            // Already disposed, because no call was made that could be cancelled.
            return Disposables.disposed();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callBack, null, new ApiException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    // The body is read fully as text before the response is closed in the finally
                    // block.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(callBack, body, null);
                    } else {
                        deliver(callBack, null, new ApiException(response.code(), body));
                    }
                } finally {
                    response.close();
                }
            }
        });
        // Disposing cancels the okhttp call; a cancelled call ends in onFailure, so the callback
        // still gets onError.
        return Disposables.fromAction(call::cancel);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final SimpleCallBack<T> callBack, final String body, final ApiException error) {
        // A null callback is allowed and simply skips delivery, as in a fire-and-forget request.
        if (callBack == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error != null) {
                callBack.onError(error);
            } else {
                callBack.onSuccess((T) body);
            }
        });
    }
}
