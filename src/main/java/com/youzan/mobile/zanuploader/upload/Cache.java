/*
 * Declares a string-keyed byte store that upload code can read from and remove entries from.
 */
package com.youzan.mobile.zanuploader.upload;

/**
 * Byte entries stored under string keys.
 */
interface Cache {

    void remove(String key);

    /**
     * Returns null when there is no entry for the key.
     */
    byte[] get(String key);
}
