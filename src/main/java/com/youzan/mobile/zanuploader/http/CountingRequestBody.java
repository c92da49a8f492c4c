/*
 * Wraps another RequestBody to report upload progress. writeTo routes the inner body's bytes
 * through a counting sink, which calls the listener after each write with the bytes sent so far
 * and the total length. Length and content type are taken from the wrapped body.
 */
package com.youzan.mobile.zanuploader.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * check progress with this RequestBody
 */
public class CountingRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;
    /**
     * Built anew on each writeTo, so a retried request writes to its own connection.
     */
    private BufferedSink sink;
    public CountingRequestBody(final RequestBody body, final ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh CountingSink per writeTo restarts both counters at zero.
        this.sink = Okio.buffer(new CountingSink(sink));
        body.writeTo(this.sink);
        // Flushing pushes any bytes still held in the Okio buffer through the counting sink, so
        // the final progress call happens.
        this.sink.flush();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    private final class CountingSink extends ForwardingSink {

        long bytesWritten = 0;
        long totalBytes = 0;

        CountingSink(final Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(final Buffer source, final long byteCount) throws IOException {
            super.write(source, byteCount);
            // The total is read on the first write. If contentLength is 0 it is read again on
            // every write. An unknown length of -1 is passed to the listener as is.
            if(totalBytes == 0) {
                totalBytes = contentLength();
            }
            bytesWritten += byteCount;
            if (listener != null) {
                // Example: a 1000-byte body written in chunks of 400, 400 and 200 reports
                // 400/1000, then 800/1000, then 1000/1000.
                listener.onProgress(bytesWritten, totalBytes);
            }
        }
    }
}
