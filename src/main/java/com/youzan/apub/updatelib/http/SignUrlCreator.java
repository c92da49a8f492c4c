/*
 * Turns a gateway service, action and version into a full request URL. The path comes from
 * ApiStone constants and the query string from ApiUtil's signed parameters.
 */
package com.youzan.apub.updatelib.http;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SignUrlCreator {
    public static String get(String service, String action, String version, HashMap<String, Object> params) {
        String baseUrl = new Uri.Builder().scheme(ApiStone.SCHEME)
                .encodedAuthority(ApiStone.AUTHORITY)
                .appendPath(ApiStone.BASE_GW_PATH)
                .appendPath(ApiStone.ENTRY).appendPath(service).appendPath(version).appendPath(action).toString();
        // If signing fails, getParamStr returns an empty string and the URL ends in a bare
        // question mark.
        String queryStr = ApiUtil.getParamStr(buildTraditionMethod(service, action), params);
        return String.format("%s?%s", baseUrl, queryStr);
    }

    public static String post(String service, String action, String version, HashMap<String, Object> params) {
        String baseUrl = new Uri.Builder().scheme(ApiStone.SCHEME)
                .encodedAuthority(ApiStone.AUTHORITY)
                .appendPath(ApiStone.BASE_GW_PATH)
                .appendPath(ApiStone.ENTRY).appendPath(service).appendPath(version).appendPath(action).toString();

        try{
            // The full signed set is built first so that sign covers the caller's parameters.
            // Those keys are then removed, so the query carries only the base fields and sign.
            HashMap<String, Object> temp = ApiUtil.buildCompleteParams(action, params);
            if (temp != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if (params.containsKey(key)) {
                        temp.remove(key);
                    }
                }

                String queryStr = ApiUtil.getParamStrWithoutAutoComplete(temp);
                return String.format("%s?%s", baseUrl, queryStr);
            }
        }catch (Exception ex){
            Log.e("SignUrlCreator",ex.getMessage());
        }

        return baseUrl;
    }

    public static String get(String service, String action, HashMap<String, Object> params) {
        return SignUrlCreator.get(service, action, ApiStone.API_VERSION, params);
    }

    public static String post(String service, String action, HashMap<String, Object> params){
        return SignUrlCreator.post(service, action, ApiStone.API_VERSION, params);
    }

    /**
     * Joins with a dot, so ("a", "get") gives "a.get".
     */
    public static String buildTraditionMethod(String service, String action) {
        return String.format("%s.%s", service, action);
    }
}
