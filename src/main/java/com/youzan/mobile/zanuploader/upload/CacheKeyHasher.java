/*
 * Gives one static entry point, `hash`, that turns a cache key into a file name through
 * `MediaKt.md5`.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.tencent.MediaKt;

/**
 * Turns a cache key into a file name.
 */
final class CacheKeyHasher {

    private CacheKeyHasher() {
    }

    static String hash(String key) {
        return MediaKt.md5(key);
    }
}
