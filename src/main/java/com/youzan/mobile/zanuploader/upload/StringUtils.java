/*
 * Static string checks with no state; the private constructor stops instantiation.
 */
package com.youzan.mobile.zanuploader.upload;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
