/*
 * Stores each cached value as a file in one directory, named by hashing its key with
 * CacheKeyHasher. Reads treat an entry as expired once its file's last-modified time is more than
 * 48 hours old; they delete it and return null. create checks the directory before a cache is
 * returned, so get and remove can rely on path.
 */
package com.youzan.mobile.zanuploader.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Simple cache adapter that limits file cache time to two days.
 */
final class FileCache implements Cache {

    public String path;

    /**
     * Returns null when the directory can't be created or the path is an existing regular file.
     */
    public static FileCache create(String path) {
        FileCache fileCache = new FileCache();
        File targetDir = new File(path);
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            return null;
        }
        if (!targetDir.isDirectory()) {
            return null;
        }
        fileCache.path = path;
        return fileCache;
    }


    @Override
    public void remove(String key) {
        new File(path, CacheKeyHasher.hash(key)).delete();
    }

    @Override
    public byte[] get(String key) {
        int length = 0;
        byte[] data = null;
        File file = new File(path, CacheKeyHasher.hash(key));
        FileInputStream inputStream = null;
        try {
            // A missing file reports lastModified 0, so it counts as expired here and get returns
            // null.
            if (isExpired(file)) {
                file.delete();
                return null;
            }
            data = new byte[(int) file.length()];
            inputStream = new FileInputStream(file);
            length = inputStream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // length stays 0 when reading fails, and a zero-length file also reads 0 bytes, so both
        // cases return null rather than an empty array.
        return length == 0 ? null : data;
    }

    private boolean isExpired(File file) {
        long lastModifyTime = file.lastModified();
        long nowTime = new Date().getTime();
        // 1000 * 60 * 60 * 48 is 172,800,000 ms, which is small enough for int arithmetic before
        // widening.
        final long TWO_DAYS = 1000 * 60 * 60 * 48;

        return (lastModifyTime + TWO_DAYS) < nowTime;
    }
}
