package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

/** Called on the main thread with the response body, or with the failure. */
public abstract class SimpleCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
