/*
 * Gson model for a token reply shaped as {"response": {"token": ...}}; the token string ends up in
 * response.uploadToken.
 */
package com.youzan.mobile.zanuploader.http.response;

import com.google.gson.annotations.SerializedName;

public class PrivateTokenResponse {

    @SerializedName("response")
    public TokenReponse response;

    public static class TokenReponse{
        @SerializedName("token")
        public String uploadToken;

    }

}
