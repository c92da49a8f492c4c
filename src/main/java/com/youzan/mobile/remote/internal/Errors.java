/*
 * Formats an ErrorResponseException as its message followed by its code in parentheses. For
 * example, "timeout" with code 500 gives "timeout(500)".
 */
package com.youzan.mobile.remote.internal;

import androidx.annotation.NonNull;

import com.youzan.mobile.remote.response.ErrorResponseException;

import java.util.Locale;

public class Errors {

    public static final String ERROR_MESSAGE_FORMAT = "%s(%d)";

    public static String detailsOf(@NonNull ErrorResponseException error) {
        return String.format(Locale.CHINA, ERROR_MESSAGE_FORMAT, error.getMessage(), error.code);
    }
}
