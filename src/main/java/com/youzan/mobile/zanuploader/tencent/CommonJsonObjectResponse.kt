/*
 * The payload under the response key is kept as a raw Gson JsonObject, alongside BaseResponse's
 * error fields.
 */
package com.youzan.mobile.zanuploader.tencent

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

@Keep
class CommonJsonObjectResponse : BaseResponse() {

    @SerializedName("response")
    var resp: JsonObject? = null
}
