/*
 * Unchecked, so it can be thrown without a throws clause; code holds the failure's number and
 * cause, when given, the error underneath.
 */
package com.youzan.mobile.remote.response;

/**
 * A failed call, with the gateway's or the HTTP error code.
 */
public class ErrorResponseException extends RuntimeException {

    public final int code;

    public ErrorResponseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public ErrorResponseException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
