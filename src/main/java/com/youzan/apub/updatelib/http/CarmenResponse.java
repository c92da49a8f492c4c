/*
 * Holds either the service's response or an ErrorResponse whose code gives the refusal's number.
 */
package com.youzan.apub.updatelib.http;

/** The gateway's answer: the service's response, or error_response when the call was refused. */
public class CarmenResponse<T> {
    public T response;
    public ErrorResponse error_response;

    public static class ErrorResponse {
        public int code;
    }
}
