/*
 * Gson model for a token reply that carries either a response object with the upload token or an
 * error_response with a code and message; @Keep stops code shrinking from removing or renaming it.
 */
package com.youzan.mobile.zanuploader.http.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PublicTokenResponse {

    @SerializedName("response")
    public PublicTokenResponse.TokenReponse response;

    @SerializedName("error_response")
    public ErrorResponse errorResponse;

    public static final class ErrorResponse {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        private String fallbackMessage;

        @SerializedName("msg")
        private String primaryMessage;

        /**
         * Prefers msg and falls back to message only when msg is null; an empty msg still wins
         * over a non-empty message.
         */
        public String getMessage() {
            return primaryMessage == null ? fallbackMessage : primaryMessage;
        }
    }

    public static class TokenReponse{
        @SerializedName("token")
        public String uploadToken;

    }
}
