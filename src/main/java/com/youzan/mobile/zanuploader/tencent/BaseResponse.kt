/*
 * Base type for Gson-parsed responses. An error_response object, when present, carries a code, a
 * sub code and their messages.
 */
package com.youzan.mobile.zanuploader.tencent

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

open class BaseResponse {

    /**
     * Stays null when the JSON has no error_response key.
     */
    @SerializedName("error_response")
    var errorResponse: ErrorResponse? = null

    @Keep
    class ErrorResponse {

        /**
         * 错误码
         */
        @SerializedName("code")
        var code = -1

        /**
         * 业务错误码
         */
        @SerializedName("sub_code")
        var subCode: Int = 0

        /**
         * 错误信息描述
         */
        @SerializedName("msg")
        var msg: String? = null

        /**
         * 业务错误信息描述
         */
        @SerializedName("sub_msg")
        var subMsg: String? = null

        @SerializedName("sub_data")
        var subData: String? = null

    }

    /**
     * A parsed code is compared against CODE_SUCCESS, which is zero. An absent code keeps its -1
     * default, so it never equals success.
     */
    companion object {
        val CODE_SUCCESS = 0
    }

}
