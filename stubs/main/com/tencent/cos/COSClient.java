// Stand-in for Tencent COS's Android SDK, which no registry serves. putObject sends the file over
// HTTP to <endpoint>/<appId>/<bucket>/<cosPath> (endpoint: setting tencent.cos.endpoint, else
// <httpProtocol>://<region host>), in slices of sliceSize, each a PUT with ?offset=&size= and the
// sign as Authorization. The server answers {"code","msg"} and, once it has the whole file,
// "access_url". A slice that meets a network error is sent again up to maxRetryCount times.
package com.tencent.cos;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class COSClient {
    private static final ExecutorService TASKS = Executors.newCachedThreadPool();
    private final String appId;
    private final COSConfig config;
    private final OkHttpClient client;

    /**
     * The context and persistenceId are ignored in this stub, so nothing about a sliced upload is
     * kept between clients; in the Tencent COS Android SDK, persistenceId keys the stored records
     * of sliced uploads, which keeps the records of different users apart.
     */
    public COSClient(Context context, String appId, COSConfig config, String persistenceId) {
        this.appId = appId;
        this.config = config;
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.socketTimeout, TimeUnit.MILLISECONDS).build();
    }

    /** Starts the upload on a worker thread; the request's listener hears how it goes. */
    public void putObject(PutObjectRequest request) {
        TASKS.execute(() -> put(request));
    }

    private void put(PutObjectRequest request) {
        String url = System.getProperty("tencent.cos.endpoint", config.httpProtocol + "://" + config.endPoint.host)
                + "/" + appId + "/" + request.bucket + "/" + request.cosPath.replaceFirst("^/", "");
        try (RandomAccessFile file = new RandomAccessFile(request.srcPath, "r")) {
            long size = file.length();
            int slice = (int) (request.sliceFlag && request.sliceSize > 0 ? Math.min(request.sliceSize, size) : size);
            PutObjectResult result = null;
            for (long offset = 0; offset < size || result == null; offset += slice) {
                byte[] bytes = new byte[(int) Math.min(slice, size - offset)];
                file.seek(offset);
                file.readFully(bytes);
                Request.Builder put = new Request.Builder().url(url + "?offset=" + offset + "&size=" + size
                        + ("1".equals(request.insertOnly) ? "&insertOnly=1" : ""))
                        .put(RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
                if (request.sign != null) {
                    put.header("Authorization", request.sign);
                }
                result = send(put.build());
                if (result.code != 0) {
                    request.listener.onFailed(request, result);
                    return;
                }
                request.listener.onProgress(request, offset + bytes.length, size);
            }
            request.listener.onSuccess(request, result);
        } catch (IOException | JsonParseException e) {
            COSResult result = new COSResult();
            result.code = -1;
            result.msg = e.toString();
            request.listener.onFailed(request, result);
        }
    }

    private PutObjectResult send(Request request) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try (Response response = client.newCall(request).execute()) {
                PutObjectResult result = new Gson().fromJson(response.body().string(), PutObjectResult.class);
                if (result == null) {
                    result = new PutObjectResult();
                    result.code = response.code();
                    result.msg = response.message();
                }
                return result;
            } catch (IOException e) {
                if (attempt >= config.maxRetryCount) {
                    throw e;
                }
            }
        }
    }
}
