/*
 * Drives the uploader end to end against the servers that StubServer.startAll brings up before
 * every test, and also checks single pieces on their own: the chunk transformer, the chunk size
 * bounds, the job's total size, the upload cache and progress scaling. Files are written into the
 * app cache with bytes seeded by their size, so a given size always gives the same content. Most
 * tests start an asynchronous upload through the upload helper. The helper hands the job a
 * Listener, then idles the main looper with await until onAllComplete or onErrorResult has been
 * recorded. The uploader built in setUp carries only the storage dir, and tests that need other
 * thresholds build their own from config().
 */
package com.youzan.mobile.zanuploader.upload;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.BlockUploadResponse;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.http.response.QiniuResponse;
import com.youzan.mobile.zanuploader.http.transformer.ChunkTransformer;

import host.StubServer;
import host.UploadPart;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import retrofit2.Response;
import rx.Observable;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ZanUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Working dir given to every config. Compressed copies are expected to land directly in it,
     * and UploadCache keeps its entries in its upload_cache subfolder.
     */
    private final String storage = new File(app.getCacheDir(), "uploads").getPath();
    private ZanUploader uploader;

    @Before
    public void setUp() throws IOException {
        // Brings the servers up before every test, since each test's uploads go out to them.
        StubServer.startAll();
        uploader = ZanUploader.getUploader(config().build());
    }

    @Test
    public void uploadSendsSmallFilesInOneRequestAndLargeOnesInChunks() throws Exception {
        String small = file("small.txt", 10_000);
        String large = file("large.bin", 600_000);
        // Copy-on-write list, so events added from another thread are still seen by the assertions
        // at the end.
        List<ProgressEvent> events = new CopyOnWriteArrayList<>();
        rx.Subscription progress = uploader.getProgressObservable().subscribe(events::add);
        // The upload helper returns only once the job has ended, so the subscription above spans
        // every progress event of both files.
        Listener listener = upload(job().noCompress().addUploadFiles(small, large).build());
        progress.unsubscribe();

        assertEquals(2, listener.all.size());
        // Every file got its own onSingleSuccessResult, in the same order as the final list.
        assertEquals(listener.singles, listener.all);
        for (QiNiuUploadResponse response : listener.all) {
            // Each attachment, fetched back through its full url, must match byte for byte the
            // file that was actually sent (the convert file).
            byte[] sent = Files.readAllBytes(response.uploadFile.getConvertFile().toPath());
            assertArrayEquals(sent, new OkHttpClient().newCall(new Request.Builder()
                    .url(response.response.attachmentFullUrl).build()).execute().body().bytes());
        }
        // The last progress value is the sum of both files: 10,000 + 600,000 = 610,000.
        assertEquals(610_000L, (long) listener.progress.get(listener.progress.size() - 1));
        // Events carry the large file's own 600,000-byte length, and one of them must stop at
        // exactly 262,144 bytes (256 × 1024), which the test reads as the end of a chunk.
        assertTrue(events.stream().anyMatch(e -> e.getBytesWritten() == 262_144 && e.getContentLength() == 600_000));
    }

    @Test
    public void syncUploadAnswersInFileOrderAndRepeatsComeFromTheCache() throws Exception {
        // A 4 KB threshold puts the 3000-byte file under it and the 9000-byte one over it, so one
        // call covers both ways of sending.
        ZanUploader chunking = ZanUploader.getUploader(config().threshHoldSizeKb(4).build());
        String first = file("first.txt", 3000);
        String second = file("second.bin", 9000);
        // syncUpload hands back the whole list of responses at once. The cacheSignal is the sign
        // that the cache entries are keyed by (see the cache test).
        List<QiNiuUploadResponse> sent = chunking.syncUpload(job().noCompress().cacheSignal("s")
                .addUploadFiles(first, second).build());
        // Responses follow the order of addUploadFiles, and attachmentSize comes back as a decimal
        // string.
        assertEquals("first.txt", sent.get(0).response.attachmentTitle);
        assertEquals("9000", sent.get(1).response.attachmentSize);

        // A second job with the same cacheSignal and the same path must be answered from the
        // cache, with CACHE_CODE instead of a fresh upload, and must carry the earlier
        // attachmentUrl.
        QiNiuUploadResponse again = chunking.syncUpload(job().cacheSignal("s").addUploadFiles(second).build()).get(0);
        assertEquals(QiNiuUploadResponse.CACHE_CODE, again.code);
        assertEquals(sent.get(1).response.attachmentUrl, again.response.attachmentUrl);
    }

    @Test
    public void serviceUploadBroadcastsItsStatus() {
        List<String> statuses = new CopyOnWriteArrayList<>();
        // The status comes in as the "status" extra of local broadcasts sent on
        // getBroadcastAction().
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status"));
            }
        }, new IntentFilter(ZanUploader.getBroadcastAction()));
        // serviceUpload only asks for the service to start. Under Robolectric that start is
        // recorded, not run, so the next line builds QiniuUploadService from the recorded intent
        // and drives create and startCommand by hand.
        uploader.serviceUpload(app, job().addUploadFiles(file("s.txt", 100)).build());
        Robolectric.buildService(QiniuUploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(() -> statuses.contains("onAllComplete"));
        // For one 100-byte file, exactly one progress broadcast comes before the single completion
        // and the final one, in that order.
        assertEquals(asList("progress", "singleComplete", "onAllComplete"), statuses);
    }

    @Test
    public void cancelUploadDropsTheJobAndItsCallbacks() throws InterruptedException {
        UploadJob job = job().addUploadFiles(file("c.txt", 100)).build();
        Listener listener = new Listener();
        // upload returns at once with the job already listed as uploading, so cancelUpload acts
        // before any callback could arrive.
        uploader.upload(job, listener);
        assertTrue(uploader.getUploadingJobs().contains(job));
        uploader.cancelUpload(job);
        assertFalse(uploader.getUploadingJobs().contains(job));
        // The pause and the looper idle give any callback that was already queued the chance to
        // land; none may. all stays null rather than empty, and that is how a missing
        // onAllComplete shows.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.singles.isEmpty());
        assertNull(listener.all);
    }

    @Test
    public void tokensComeFromTheGatewayOrTheJob() {
        String file = file("t.txt", 100);
        // A private job with the issued access token still completes.
        assertNotNull(upload(job().isPrivate().addUploadFiles(file).build()).all);
        // Built without job(), so the unknown access token replaces UploadPart.ACCESS_TOKEN. The
        // (int) cast unboxes error, so a job that ended without an error stops here with a
        // NullPointerException.
        assertEquals(ErrorCode.InvalidToken, (int) upload(new UploadJob.Builder().accessToken("unknown")
                .addUploadFiles(file).build()).error);
        // A qiniuToken set on the job that the server never issued ends the job with
        // TokenAuthFailed.
        assertEquals(ErrorCode.TokenAuthFailed, (int) upload(job().qiniuToken("not-issued").addUploadFiles(file).build()).error);
    }

    @Test
    public void missingAndEmptyFilesEndTheJob() {
        // none.jpg is never written, so the job ends with FileNotFound. A file written with 0
        // bytes exists but gives ZeroSizeFile.
        assertEquals(ErrorCode.FileNotFound, (int) upload(job().addUploadFiles(storage + "/none.jpg").build()).error);
        assertEquals(ErrorCode.ZeroSizeFile, (int) upload(job().addUploadFiles(
                file("empty.txt", 0)).build()).error);
    }

    @Test
    public void chunkWithAnotherCrc32FailsTheUpload() {
        BlockUploadResponse block = new BlockUploadResponse();
        block.crc32 = 1;
        TestSubscriber<BlockUploadResponse> subscriber = new TestSubscriber<>();
        // Observable.just emits synchronously, so the error is already on the TestSubscriber by
        // the next line. The block's crc32 of 1 differs from the 2 passed to ChunkTransformer, and
        // the mismatch must surface as an UploadErrorException carrying ChunkUploadFailed.
        Observable.just(Response.success(block)).compose(new ChunkTransformer(2)).subscribe(subscriber);
        assertEquals(ErrorCode.ChunkUploadFailed,
                ((UploadErrorException) subscriber.getOnErrorEvents().get(0)).getErrorCode());
    }

    @Test
    public void chunkingFallsBackToOneRequestWhenChunksCannotBeMade() throws Exception {
        // Chunk sizes of 0 and 4097 KB both leave chunking unavailable, while 4096 KB is still
        // accepted, so the upper bound of 4096 is inclusive.
        assertFalse(chunkTask(config().chunkSizeKb(0)).isChunkUploadAvailable());
        assertFalse(chunkTask(config().chunkSizeKb(4097)).isChunkUploadAvailable());
        assertTrue(chunkTask(config().chunkSizeKb(4096)).isChunkUploadAvailable());
        // A 1 KB threshold would send the 2000-byte file in chunks. With chunk size 0 no chunks
        // can be made, so it must still arrive whole as one 2000-byte attachment.
        ZanUploader direct = ZanUploader.getUploader(config().threshHoldSizeKb(1).chunkSizeKb(0).build());
        assertEquals("2000", direct.syncUpload(job().addUploadFiles(file("f.bin", 2000))
                .build()).get(0).response.attachmentSize);
    }

    @Test
    public void onlyFilesOverTheCompressionThresholdAreCompressed() throws IOException {
        // Seeded random pixels keep the PNG from deflating below 1 KB. 32 × 32 pixels hold 3072
        // bytes of RGB noise, and the size check below makes sure the file really ends up over
        // 1024 bytes.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int pixel = 0; pixel < 32 * 32; pixel++) {
            image.setRGB(pixel % 32, pixel / 32, random.nextInt());
        }
        String over = new File(app.getCacheDir(), "over.png").getPath();
        ImageIO.write(image, "png", new File(over));
        assertTrue(new File(over).length() > 1024);
        // Exactly 1024 bytes. At a 1 KB compression threshold that is not over it, so the file
        // must be sent from its original path.
        String at = file("at.jpg", 1024);
        // Both schedulers are immediate, so the upload and its callbacks run on this thread, and
        // toList with toBlocking gathers the responses in file order.
        List<QiNiuUploadResponse> sent = ZanUploader.getUploader(config().compressHoldSizeKb(1).build())
                .uploadAsObservable(job().addUploadFiles(over, at).build(), Schedulers.immediate(), Schedulers.immediate())
                .toList().toBlocking().single();
        // The compressed copy is written straight into the storage dir, while the untouched file
        // keeps its own path.
        assertEquals(storage, sent.get(0).uploadFile.getConvertFile().getParent());
        assertEquals(at, sent.get(1).uploadFile.getConvertFile().getPath());
        // Without a subscribe scheduler the compression runs on io, as the requests do.
        assertEquals(storage, ZanUploader.getUploader(config().compressHoldSizeKb(1).build())
                .uploadAsObservable(job().addUploadFiles(over).build(), null, Schedulers.immediate())
                .toBlocking().single().uploadFile.getConvertFile().getParent());
    }

    @Test
    public void totalSizeAddsUpFilesPastTwoGigabytes() throws IOException {
        List<String> paths = new ArrayList<>();
        for (String name : asList("a.mp4", "b.mp4")) {
            File file = new File(app.getCacheDir(), name);
            try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
                sparse.setLength(1_500_000_000L);
            }
            paths.add(file.getPath());
        }
        assertEquals(3_000_000_000L, job().addUploadFiles(paths.toArray(new String[0])).build().getTotalSize());
    }

    @Test
    public void cacheEntriesAreKeyedByPathSignAndPrivacyForTwoDays() {
        UploadCache cache = UploadCache.create(storage);
        QiniuResponse response = new QiniuResponse();
        response.attachmentUrl = "url";
        cache.put("/a", "sign", response, false);
        // A hit needs the same path, sign and privacy flag, and changing any one of the three
        // gives null.
        assertEquals("url", cache.get("/a", "sign", false).attachmentUrl);
        assertNull(cache.get("/b", "sign", false));
        assertNull(cache.get("/a", "other", false));
        assertNull(cache.get("/a", "sign", true));
        // Backdating every entry by three days (3 × 24 × 3,600,000 ms) puts it past the two-day
        // lifetime, so the same lookup now misses.
        for (File entry : new File(storage, "upload_cache").listFiles()) {
            entry.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600_000L);
        }
        assertNull(cache.get("/a", "sign", false));
    }

    @Test
    public void progressScalesEachRequestToItsFileAndAddsUpFinishedFiles() {
        QiniuUploader.getInstance().initConfig(config().build());
        UploadJob job = job().qiniuToken("t").addUploadFiles(file("p.txt", 100)).build();
        // This TestScheduler is never advanced, so the real upload never runs and only the
        // ProgressEvents posted below move the listener.
        TestScheduler paused = new TestScheduler();
        UploadProcess process = UploadProcessManage.createProcess(job).uploadSubscribeOn(paused).uploadObserveOn(paused);
        Listener listener = new Listener();
        process.startUpload(listener);
        // Each event carries an upload id, the bytes written, the request's length and the file's
        // size (100 here). 50 of 200 scales to 25, and 200 of 200 gives 100 and marks the file
        // finished. The event for another id is ignored. A later 50 of 200 adds 25 onto the
        // finished 100, giving 125.
        EventBus.getInstance().post(new ProgressEvent(process.mUploadId, 50, 200, 100));
        EventBus.getInstance().post(new ProgressEvent(process.mUploadId, 200, 200, 100));
        EventBus.getInstance().post(new ProgressEvent("another upload", 50, 200, 100));
        EventBus.getInstance().post(new ProgressEvent(process.mUploadId, 50, 200, 100));
        UploadProcessManage.cancel(job);
        assertEquals(asList(25L, 100L, 125L), listener.progress);
    }

    private ZanUploadConfig.Builder config() {
        return new ZanUploadConfig.Builder().storageDir(storage);
    }

    /**
     * Every job built from here carries UploadPart.ACCESS_TOKEN, the access token the servers
     * accept. Tests that need another token build UploadJob.Builder themselves.
     */
    private static UploadJob.Builder job() {
        return new UploadJob.Builder().accessToken(UploadPart.ACCESS_TOKEN);
    }

    private ChunkedUploadTask chunkTask(ZanUploadConfig.Builder config) {
        // Only isChunkUploadAvailable is called on this task, and here it needs nothing but the
        // config, so the other arguments stay null and the path x is never written.
        return new ChunkedUploadTask(null, UploadFile.create("x"), config.build(), "id", null, null, null, 0);
    }

    private Listener upload(UploadJob job) {
        Listener listener = new Listener();
        uploader.upload(job, listener);
        // Waits for either completion or an error, so callers read whichever is set. await fails
        // after 30 seconds.
        await(() -> listener.all != null || listener.error != null);
        return listener;
    }

    private String file(String name, int size) {
        return write(app.getCacheDir(), name, size).getPath();
    }

    public static File write(File dir, String name, int size) {
        byte[] data = new byte[size];
        // Seeded with the size, so a given size always produces the same bytes. mkdirs allows the
        // dir to be missing, and a failed write fails the test as an AssertionError.
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        // Polls every 5 ms for up to 30 seconds. Each round idles the main looper to run the
        // callbacks posted to it, which would otherwise stay queued under Robolectric. The final
        // assert reports a timeout if the condition never held.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Records the UploadListener callbacks. progress keeps only the finished count, and all and
     * error stay null until onAllComplete or onErrorResult, which upload() polls through await.
     */
    private static class Listener implements UploadListener {
        final List<Long> progress = new CopyOnWriteArrayList<>();
        final List<QiNiuUploadResponse> singles = new ArrayList<>();
        volatile List<QiNiuUploadResponse> all;
        volatile Integer error;

        @Override
        public void onProgress(long uploadFinish, long uploadTotal) {
            progress.add(uploadFinish);
        }

        @Override
        public void onAllComplete(ArrayList<QiNiuUploadResponse> returnList) {
            all = returnList;
        }

        @Override
        public void onSingleSuccessResult(QiNiuUploadResponse response) {
            singles.add(response);
        }

        @Override
        public void onErrorResult(int errorCode) {
            error = errorCode;
        }
    }
}
