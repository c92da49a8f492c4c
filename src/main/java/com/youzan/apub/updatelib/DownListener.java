/*
 * Callback contract for an APK download: progress updates, then either an error or the finished
 * file.
 */
package com.youzan.apub.updatelib;

import java.io.File;

public interface DownListener {
    void progress(long progress, long max);

    void onError(Throwable error);

    void succeed(File file);
}
