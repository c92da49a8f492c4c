/*
 * `upload` lists the block start offsets of the converted file. It sends the blocks one after
 * another through `sendChunk`, collects each block's final context in order, then posts `mkfile`
 * with them. `sendChunk` recurses chunk by chunk within a block and posts a `ProgressEvent` on the
 * shared `EventBus` after each confirmed chunk. All fields are fixed at construction, and `read`
 * opens the file anew for each chunk, so chunks share no file handle.
 */
package com.youzan.mobile.zanuploader.upload;

import android.text.TextUtils;
import android.util.Base64;

import com.youzan.mobile.zanuploader.http.QiniuUploadApi;
import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.BlockUploadResponse;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.http.transformer.ChunkTransformer;
import com.youzan.mobile.zanuploader.http.transformer.UploadTransformer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Sends one file in blocks of BLOCK_SIZE, each block in chunks of the configured chunk size: the
 * first chunk makes the block (mkblk), each next one is put at the offset the server answered
 * (bput), and the file is made from every block's last context (mkfile). Each chunk's crc32 is
 * checked against the server's, and a failed chunk is sent again up to maxRetry times.
 */
final class ChunkedUploadTask {

    private static final String OCTET_STREAM = "application/octet-stream";
    private static final String TEXT_PLAIN = "text/plain";

    private final QiniuUploadApi api;
    private final UploadFile file;
    private final ZanUploadConfig config;
    /**
     * Tags every `ProgressEvent` this task posts, so listeners on the process-wide bus can tell
     * uploads apart.
     */
    private final String uploadId;
    private final Scheduler subscribeScheduler;
    private final Scheduler observeScheduler;
    /**
     * Passed to `retry`, which resubscribes a failed chunk request. With 0, the first failure ends
     * the upload.
     */
    private final int maxRetry;
    private final String authorization;
    private final String host;

    /**
     * recorder would keep finished blocks for a later resume; with null every upload starts anew.
     */
    ChunkedUploadTask(QiniuUploadApi api, UploadFile file, ZanUploadConfig config, String uploadId,
                      Cache recorder, Scheduler subscribeOn, Scheduler observeOn, int maxRetry) {
        this.api = api;
        this.file = file;
        this.config = config;
        this.uploadId = uploadId;
        this.subscribeScheduler = subscribeOn;
        this.observeScheduler = observeOn;
        this.maxRetry = maxRetry;
        // Built once from the file's token and passed to every `makeBlock`, `putBlock` and
        // `makeFile` call.
        this.authorization = "UpToken " + file.getUploadToken();
        // Host name of `UPLOAD_ADDRESS`, sent with each request alongside the full URL.
        this.host = HttpUrl.get(ZanUploader.UPLOAD_ADDRESS).host();
    }

    /**
     * A chunk must hold at least one byte and fit in a block.
     */
    boolean isChunkUploadAvailable() {
        return config.chunkSize > 0 && config.chunkSize <= ZanUploadConfig.BLOCK_SIZE;
    }

    Observable<QiNiuUploadResponse> uploadAsObservable() {
        return upload(subscribeScheduler, observeScheduler);
    }

    /**
     * Runs on the calling thread.
     */
    QiNiuUploadResponse uploadBlocking() {
        // Immediate schedulers plus `toBlocking` run the whole chain, retries included, on this
        // thread. `single()` rethrows any failure.
        return upload(Schedulers.immediate(), Schedulers.immediate()).toBlocking().single();
    }

    private Observable<QiNiuUploadResponse> upload(Scheduler subscribeOn, Scheduler observeOn) {
        // The converted file, not the original, is the source of both the bytes read and the
        // lengths sent to the server.
        final File source = file.getConvertFile();
        final long length = source.length();
        List<Long> blockStarts = new ArrayList<>();
        // A file of 2.5 × `BLOCK_SIZE` gives starts 0, `BLOCK_SIZE` and 2 × `BLOCK_SIZE`. An empty
        // file gives no starts, so `toList` emits an empty list and `mkfile` goes out with length
        // 0 and an empty body.
        for (long start = 0; start < length; start += ZanUploadConfig.BLOCK_SIZE) {
            blockStarts.add(start);
        }
        return Observable.from(blockStarts)
                .concatMap(new Func1<Long, Observable<String>>() {
                    @Override
                    public Observable<String> call(Long blockStart) {
                        // Only the last block can be short, e.g. half of `BLOCK_SIZE` for the
                        // third block of a 2.5-block file.
                        int blockSize = (int) Math.min(ZanUploadConfig.BLOCK_SIZE, length - blockStart);
                        // A block's first chunk is the smaller of `chunkSize` and the block. It
                        // goes with `mkblk`, whose URL carries the whole block size.
                        byte[] chunk = read(source, blockStart, Math.min(config.chunkSize, blockSize));
                        return sendChunk(api.makeBlock(ZanUploader.UPLOAD_ADDRESS + "/mkblk/" + blockSize,
                                host, OCTET_STREAM, chunk.length, authorization, octets(chunk)),
                                chunk, source, blockStart, blockSize);
                    }
                })
                .toList()
                .concatMap(new Func1<List<String>, Observable<Response<QiNiuUploadResponse>>>() {
                    @Override
                    public Observable<Response<QiNiuUploadResponse>> call(List<String> contexts) {
                        // Contexts are joined by commas in block order. `getBytes` uses the
                        // default charset.
                        byte[] body = TextUtils.join(",", contexts).getBytes();
                        // The name is encoded as URL-safe base64 without line breaks so it can sit
                        // in the URL path.
                        String name = Base64.encodeToString(source.getName().getBytes(),
                                Base64.URL_SAFE | Base64.NO_WRAP);
                        return api.makeFile(ZanUploader.UPLOAD_ADDRESS + "/mkfile/" + length + "/fname/" + name,
                                host, TEXT_PLAIN, body.length, authorization,
                                RequestBody.create(MediaType.parse(TEXT_PLAIN), body));
                    }
                })
                .compose(new UploadTransformer(subscribeOn, observeOn, file));
    }

    /**
     * Sends one chunk, posts the progress, then sends the rest of its block. Emits the block's
     * last context.
     */
    private Observable<String> sendChunk(Observable<Response<BlockUploadResponse>> call, byte[] chunk,
                                         final File source, final long blockStart, final int blockSize) {
        // `ChunkTransformer` gets this chunk's crc32 to compare with the server's. A failed chunk
        // is resubscribed up to `maxRetry` times before the error ends the upload.
        return call.compose(new ChunkTransformer(crc32(chunk))).retry(maxRetry)
                .concatMap(new Func1<BlockUploadResponse, Observable<String>>() {
                    @Override
                    public Observable<String> call(BlockUploadResponse response) {
                        // Progress is a position in the whole file: `blockStart` plus the offset
                        // the server confirmed within the block. The second field is the converted
                        // file's length.
                        EventBus.getInstance().post(new ProgressEvent(uploadId, blockStart + response.offset,
                                source.length(), file.getFileSize()));
                        // Example: blockSize 1000 and chunkSize 400 give offsets 400, 800 and
                        // 1000, so the chunks are 400, 400 and 200 bytes. At 1000 the block is
                        // done and its `ctx` is emitted.
                        if (response.offset >= blockSize) {
                            return Observable.just(response.ctx);
                        }
                        // The next chunk starts at the server's offset, not at a locally counted
                        // one, and is cut short at the block's end.
                        byte[] next = read(source, blockStart + response.offset,
                                (int) Math.min(config.chunkSize, blockSize - response.offset));
                        // Recursion through `sendChunk` sends `bput` with the last `ctx` and
                        // offset, so a block's chunks also go strictly one after another.
                        return sendChunk(api.putBlock(ZanUploader.UPLOAD_ADDRESS + "/bput/" + response.ctx + "/"
                                + response.offset, host, OCTET_STREAM, next.length, authorization, octets(next)),
                                next, source, blockStart, blockSize);
                    }
                });
    }

    private static RequestBody octets(byte[] bytes) {
        return RequestBody.create(MediaType.parse(OCTET_STREAM), bytes);
    }

    private static long crc32(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return crc32.getValue();
    }

    /**
     * Reads exactly `size` bytes at `position`. A file shorter than expected makes `readFully`
     * throw, and any `IOException` becomes `ChunkUploadFailed`, which ends the stream through
     * `onError`.
     */
    private static byte[] read(File source, long position, int size) {
        byte[] bytes = new byte[size];
        try (RandomAccessFile input = new RandomAccessFile(source, "r")) {
            input.seek(position);
            input.readFully(bytes);
        } catch (IOException e) {
            throw new UploadErrorException(ErrorCode.ChunkUploadFailed);
        }
        return bytes;
    }
}
