/*
 * Wraps a `FileCache` for upload results. `put` turns a `QiniuResponse` into JSON with Gson and
 * writes it under the hashed key in the cache directory. `get` reads the bytes back through the
 * `FileCache` and parses them. Both sides build the key with `key`, so a lookup matches only the
 * same path, sign and privacy flag.
 */
package com.youzan.mobile.zanuploader.upload;

import com.google.gson.Gson;
import com.youzan.mobile.zanuploader.http.response.QiniuResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Upload results kept in a FileCache, so a file uploaded before is not sent again for two days.
 * An entry is keyed by the source path, the cache sign and the privacy flag.
 */
final class UploadCache {

    private final FileCache fileCache;
    private final Gson gson = new Gson();

    private UploadCache(FileCache fileCache) {
        this.fileCache = fileCache;
    }

    /**
     * Returns null, so nothing is cached, when there is no directory or it cannot be created.
     */
    static UploadCache create(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return null;
        }
        FileCache fileCache = FileCache.create(new File(dir, "upload_cache").getPath());
        return fileCache == null ? null : new UploadCache(fileCache);
    }

    void put(String path, String cacheSign, QiniuResponse response, boolean isPrivate) {
        // The file name is the hashed key, while `get` hands the unhashed key to `fileCache.get`.
        File file = new File(fileCache.path, CacheKeyHasher.hash(key(path, cacheSign, isPrivate)));
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(gson.toJson(response).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only printed, so `put` never throws.
            e.printStackTrace();
        }
    }

    QiniuResponse get(String path, String cacheSign, boolean isPrivate) {
        byte[] data = fileCache.get(key(path, cacheSign, isPrivate));
        // Returns null when no entry is found; otherwise the JSON is parsed back into a
        // `QiniuResponse`.
        return data == null ? null : gson.fromJson(new String(data, StandardCharsets.UTF_8), QiniuResponse.class);
    }

    private static String key(String path, String cacheSign, boolean isPrivate) {
        // Example: "a.jpg", sign "s1" and private give "a.jpg\ns1\ntrue". Changing any part gives
        // a different entry.
        return path + "\n" + cacheSign + "\n" + isPrivate;
    }
}
