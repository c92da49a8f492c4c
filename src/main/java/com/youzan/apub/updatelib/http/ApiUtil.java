/*
 * Builds the signed query parameters for gateway calls. Base fields are merged with the caller's
 * parameters, and an MD5 signature over the sorted pairs, wrapped in the app secret, is added as
 * sign. The result is joined into a URL-encoded query string. init must set appId and appSecret
 * before any call, since both feed every request.
 */
package com.youzan.apub.updatelib.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ApiUtil {
    private static String appId;
    private static String appSecret;

    public static void init(String appId, String appSecret) {
        ApiUtil.appId = appId;
        ApiUtil.appSecret = appSecret;

    }

    /**
     * 构建基础请求参数
     */
    private static HashMap<String, Object> buildBaseParams(String apiName) {
        // The timestamp is formatted per call in UTC+8, and a new SimpleDateFormat each time
        // avoids sharing that non-thread-safe class.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));    // 获取东8区时区
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", appId);
        params.put("timestamp", formatter.format(new Date()));
        params.put("format", "json");


        //默认MD5签名方式
        params.put("sign_method", "md5");

        //默认版本
        params.put("v", "1.0");

        return params;
    }

    private static String md5(String text) {
        String signature = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes("UTF-8"));
            byte[] digest = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits so that substring(1) keeps a zero-padded
                // pair: byte 0x0a gives 266, "10a", then "0a".
                String hex = Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }

            signature = hexString.toString().toLowerCase();
        } catch (NoSuchAlgorithmException ex) {
            signature = "";
        } catch (UnsupportedEncodingException ex) {
            signature = "";
        }

        return signature;
    }

    public static HashMap<String, Object> buildCompleteParams(String apiName, HashMap<String, Object> base) throws Exception {
        HashMap<String, Object> temp = buildBaseParams(apiName);

        if (base != null) {
            for (String key : base.keySet()) {

                // A caller key equal to a base key such as v or timestamp throws, and getParamStr
                // then returns an empty string.
                if (temp.containsKey(key)) {
                    throw new Exception("参数名冲突");
                }

                temp.put(key, base.get(key));
            }
        }

        // The signature covers every merged key, base and caller alike, and is added last so it
        // doesn't sign itself.
        temp.put("sign", signParams(temp));

        return temp;
    }

    public static String buildParamStr(HashMap<String, Object> temp) {
        String paramStr = "";
        // Pairs follow HashMap iteration order, unsorted; an empty map gives an empty string, and
        // a null value prints as null.
        Object[] keys = temp.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (i == 0) {
                paramStr += key + "=" + temp.get(key);
            } else {
                paramStr += "&" + key + "=" + temp.get(key);
            }
        }

        return paramStr;
    }

    /**
     * 参数签名
     *
     * @param temps   请求参数
     * @return 签名
     */
    private static String signParams(HashMap<String, Object> temps) {
        Object[] keys = temps.keySet().toArray();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < keys.length; i++) {
            list.add((String) keys[i]);
        }
        // Sorting makes the signature independent of map order; for {b=2, a=1} the digest input is
        // secret + "a1b2" + secret.
        Collections.sort(list);
        String src = appSecret;
        for (String key : list) {
            src += key + temps.get(key);
        }
        src += appSecret;
        return md5(src);
    }

    public static String getParamStr(String apiName, HashMap<String, Object> base) {
        String paramsStr = "";

        try {
            HashMap<String, Object> temp = buildCompleteParams(apiName, base);
            paramsStr = URLEncoder.encode(buildParamStr(temp), "UTF-8");

            // The whole joined string is encoded, then the separators : / & = ? are restored so
            // the pairs stay split, while spaces become + and other reserved characters stay
            // escaped.
            paramsStr = paramsStr.replace("%3A", ":");
            paramsStr = paramsStr.replace("%2F", "/");
            paramsStr = paramsStr.replace("%26", "&");
            paramsStr = paramsStr.replace("%3D", "=");
            paramsStr = paramsStr.replace("%3F", "?");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return paramsStr;
    }

    /**
     * Same encoding as getParamStr, but for a map that is already merged and signed, such as the
     * one SignUrlCreator.post trims.
     */
    public static String getParamStrWithoutAutoComplete(HashMap<String, Object> params) {
        String paramsStr = "";

        try {
            paramsStr = URLEncoder.encode(buildParamStr(params), "UTF-8");

            paramsStr = paramsStr.replace("%3A", ":");
            paramsStr = paramsStr.replace("%2F", "/");
            paramsStr = paramsStr.replace("%26", "&");
            paramsStr = paramsStr.replace("%3D", "=");
            paramsStr = paramsStr.replace("%3F", "?");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return paramsStr;
    }
}
