/*
 * Wraps an SSL failure message as an ErrorResponseException, passing 0 as the second argument.
 */
package com.youzan.mobile.remote.exception;

import com.youzan.mobile.remote.response.ErrorResponseException;

public class SSLErrorException extends ErrorResponseException {

    public SSLErrorException(String msg) {
        super(msg, 0);
    }
}
