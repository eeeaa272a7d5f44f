/*
 * An error with a numeric code: an HTTP status, or -1 when no response came.
 */
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
