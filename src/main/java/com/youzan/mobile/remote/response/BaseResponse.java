/*
 * Base class for gateway replies read with Gson; SerializedName maps the gateway's snake_case
 * keys, while code and msg match by name.
 */
package com.youzan.mobile.remote.response;

import com.google.gson.annotations.SerializedName;

/**
 * A gateway reply. errorResponse is set only when the call failed.
 */
public class BaseResponse {

    @SerializedName("error_response")
    public ErrorResponse errorResponse;

    public static class ErrorResponse {
        public int code;
        public String msg;
        @SerializedName("sub_code")
        public int subCode;
        @SerializedName("sub_data")
        public String subData;
    }
}
