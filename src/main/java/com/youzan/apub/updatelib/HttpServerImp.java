/*
 * Implements HttpServer with the HTTP helper and signed URLs from SignUrlCreator. Each request
 * copies the needed fields of a request model into a parameter map, signs it for a service and
 * action from ApiStone, and parses the reply into CarmenResponse wrappers by Gson type. The
 * constructor passes the app credentials to ApiUtil.init before any request can be built.
 */
package com.youzan.apub.updatelib;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.youzan.apub.updatelib.http.ApiStone;
import com.youzan.apub.updatelib.http.ApiUtil;
import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.CarmenResponse;
import com.youzan.apub.updatelib.http.HTTP;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.http.SignUrlCreator;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.ReportRequest;
import com.youzan.apub.updatelib.model.VersionInfo;

import java.io.File;
import java.util.HashMap;

public class HttpServerImp implements HttpServer {

    public HttpServerImp(String appId, String appSecret) {
        ApiUtil.init(appId, appSecret);
    }

    @Override
    @NonNull
    public Response<BizResponse<VersionInfo>> checkNewVersion(CheckVersionRequest request) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("app_key", request.getApubKey());
        params.put("bundle_id", request.getBundleId());
        params.put("app_version", request.getAppVersion());
        params.put("device_token", request.getDeviceToken());
        params.put("properties", request.getProperties());
        // Channel is sent only when non-empty, so a missing channel leaves the parameter out
        // instead of sending a blank value.
        if (!TextUtils.isEmpty(request.getChannel())) {
            params.put("channel", request.getChannel());
        }
        // The anonymous TypeToken subclass keeps the full generic type at runtime, which Gson
        // needs to parse nested generic wrappers that erasure would otherwise lose.
        return HTTP.get(SignUrlCreator.get(ApiStone.SERVICE_VERSION_PARAMS, ApiStone.ACTION_GET, params),
                new TypeToken<CarmenResponse<BizResponse<VersionInfo>>>() {
                }.getType());
    }

    /**
     * Uses a different service from checkNewVersion and sends only the key, bundle id and app
     * version, with no device token, properties or channel.
     */
    @Override
    public Response<BizResponse<VersionInfo>> getCurrentVersion(CheckVersionRequest request) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_key", request.getApubKey());
        params.put("bundle_id", request.getBundleId());
        params.put("app_version", request.getAppVersion());
        return HTTP.get(
                SignUrlCreator.get(ApiStone.SERVICE_CURRENT_VERSION, ApiStone.ACTION_GET, params),
                new TypeToken<CarmenResponse<BizResponse<VersionInfo>>>() {
                }.getType());
    }

    @Override
    @NonNull
    public Response<BizResponse<Boolean>> report(ReportRequest request) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("package_id", request.getPackageId());
        params.put("device_token", request.getDeviceToken());
        params.put("package_report_status", request.getPackageReportStatus());
        params.put("device_type", request.getDeviceType());
        params.put("system_version", request.getSystemVersion());
        params.put("message", request.getMessage());
        params.put("sdk_version", request.getSdkVersion());
        // The same map is used both to sign the POST URL and as the request body.
        return HTTP.post(SignUrlCreator.post(ApiStone.SERVICE_VERSION_PARAMS, ApiStone.ACTION_REPORT, params), params,
                new TypeToken<CarmenResponse<BizResponse<Boolean>>>() {
                }.getType());
    }

    @Override
    public void downApk(String url, File tmp, final DownListener listener) {
        HTTP.down(url, tmp, new DownListener() {
            @Override
            public void progress(long progress, long max) {
                listener.progress(progress, max);
            }

            @Override
            public void onError(Throwable error) {
                listener.onError(error);
            }

            @Override
            public void succeed(File file) {
                listener.succeed(file);
            }
        });
    }

}
