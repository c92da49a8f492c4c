/*
 * Signs OkHttp requests. signRequest takes the parameters from a POST form body or a GET query and
 * passes them, with the URL path, to getParamsWithDigest. That method adds the app id, method,
 * timestamp, format, sign method and version, and then sign adds an md5 digest. The signed map
 * replaces the original body or query. The clock comes from TimeSyncer, and the id and secret come
 * from ZanSecurity.
 */
package com.youzan.mobile.remote.interceptor;

import android.text.TextUtils;

import com.youzan.mobile.remote.internal.TimeSyncer;
import com.youzan.mobile.security.ZanSecurity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 获取签名的工具类，返回添加了 sign 的 方法 & 参数
 */
public class RemoteSigner {

    public static final String SEC_KEY_CLIENT_ID = "YZ_APP_ID";

    public static final String SEC_KEY_CLIENT_SECRET = "YZ_APP_SECRET";

    /**
     * SimpleDateFormat is not thread safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }
    };

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, or an empty string if the encoding or the
     * algorithm is unavailable.
     */
    private static String md5(String raw) {
        String md5Str = "";
        try {
            byte[] stringBytes = raw.getBytes("UTF-8");
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(stringBytes);
            byte[] digested = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aDigested : digested) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps the leading
                // zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
                sb.append(Integer.toString((aDigested & 0xff) + 0x100, 16).substring(1));
            }
            md5Str = sb.toString().toLowerCase();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Keys are sorted so the digest does not depend on HashMap order. For example, {b=2, a=1} with
     * secret S hashes the string "Sa1b2S".
     */
    private static String sign(HashMap<String, String> params) {
        String clientSecret = ZanSecurity.getSecString(SEC_KEY_CLIENT_SECRET);
        List<String> list = new ArrayList<>();
        list.addAll(params.keySet());
        Collections.sort(list);
        StringBuilder sb = new StringBuilder(clientSecret);
        for (String key : list) {
            sb.append(key);
            sb.append(params.get(key));
        }
        sb.append(clientSecret);
        return md5(sb.toString());
    }

    /**
     * Get signed request.
     *
     * @param request Source request.
     * @return Signed request.
     */
    static Request signRequest(Request request) {
        RequestBody body = request.body();
        final String method = request.method();
        final HttpUrl url = request.url();
        // POST bodies that are not FormBody, and methods other than POST and GET, are returned
        // unchanged and unsigned.
        if (method.equals("POST") && body != null) {
            if (body instanceof FormBody) {
                request = request.newBuilder()
                        .post(signFormBody(url.url()
                                .getPath(), (FormBody) body))
                        .build();
            }
        } else if (method.equals("GET")) {
            request = request.newBuilder()
                    .url(signUrl(url))
                    .build();
        }
        return request;
    }

    /**
     * 将form表单(FormBody)格式的参数进行参数签名
     *
     * @param requestMethod 请求方法(通常传入URL的path)
     * @param formBody      原始的FormBody
     * @return 带签名参数的FormBody
     */
    private static FormBody signFormBody(String requestMethod, FormBody formBody) {
        // If a field name repeats, the entries collapse into one, and the last value wins.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < formBody.size(); i++) {
            params.put(formBody.name(i), formBody.value(i));
        }
        FormBody.Builder builder = new FormBody.Builder();
        // The URL path is passed as the signed "method" value.
        Map<String, String> mapWithSign = getParamsWithDigest(requestMethod, params);
        for (Map.Entry<String, String> entry : mapWithSign.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * 像URL后面添加接口签名参数
     */
    private static HttpUrl signUrl(HttpUrl rawUrl) {
        // As with form fields, a repeated query name keeps only its last value.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < rawUrl.querySize(); i++) {
            params.put(rawUrl.queryParameterName(i), rawUrl.queryParameterValue(i));
        }

        Map<String, String> mapWithSign = getParamsWithDigest(rawUrl.url()
                .getPath(), params);
        // The signed map already holds the original query, so the builder starts without it.
        HttpUrl.Builder builder = rawUrl.newBuilder().query(null);
        for (Map.Entry<String, String> entry : mapWithSign.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    public static HashMap<String, String> getParamsWithDigest(String method,
            Map<String, String> params) {
        // The zone is set on each call, so every thread's formatter writes Shanghai time.
        dateFormat.get().setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String clientId = ZanSecurity.getSecString(SEC_KEY_CLIENT_ID);
        HashMap<String, String> map = new HashMap<>();
        // These puts write into the caller's map and overwrite any request parameter of the same
        // name. signFormBody and signUrl pass fresh maps, so the original request is unaffected.
        params.put("app_id", clientId);
        // When the method is empty, no "method" key is added or signed.
        if (!TextUtils.isEmpty(method)) {

            params.put("method", method);
        }
        long timestamp = TimeSyncer.getNowTime();
        params.put("timestamp", dateFormat.get().format(new Date(timestamp)));
        params.put("format", "json");
        params.put("sign_method", "md5");
        params.put("v", "1.0");
        map.putAll(params);

        // The digest is computed before "sign" is added, so the sign value never covers itself.
        String sign = sign(map);
        map.put("sign", sign);
        return map;
    }
}
