// Example of the uploader: a small file goes to Qiniu in one request and a large one in chunks,
// the small one again comes from the cache, a missing file fails, and a video goes to COS, is fetched
// back from its access URL and gets its cover, beside it or from a frame, put before it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.youzan.mobile.biz.wsc.ui.video.tencent.TencentVideoUploader;
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.tencent.DownloadUtils;
import com.youzan.mobile.zanuploader.tencent.MediaKt;
import com.youzan.mobile.zanuploader.tencent.TXUploadListener;
import com.youzan.mobile.zanuploader.upload.UploadJob;
import com.youzan.mobile.zanuploader.upload.UploadListener;
import com.youzan.mobile.zanuploader.upload.ZanUploadConfig;
import com.youzan.mobile.zanuploader.upload.ZanUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UploadExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();
        String small = write(dir, "small.txt", 10_000);
        String large = write(dir, "large.bin", 600_000);
        ZanUploader uploader = ZanUploader.getUploader(new ZanUploadConfig.Builder()
                .storageDir(new File(dir, "uploads").getPath()).build());
        upload(uploader, new UploadJob.Builder().accessToken(UploadPart.ACCESS_TOKEN).cacheSignal("example")
                .noCompress().addUploadFiles(small, large).build());
        upload(uploader, new UploadJob.Builder().accessToken(UploadPart.ACCESS_TOKEN).cacheSignal("example")
                .addUploadFiles(small).build());
        upload(uploader, new UploadJob.Builder().accessToken(UploadPart.ACCESS_TOKEN)
                .addUploadFiles(new File(dir, "missing.jpg").getPath()).build());

        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<String> accessUrl = new AtomicReference<>();
        String clip = write(dir, "clip.mp4", 1_200_000);
        uploader.uploadVideoFile(new UploadJob.Builder().addUploadFiles(clip)
                .withVideoToken(new VideoToken("/videos/clip.mp4", "example-sign", "https://vod.example/videos"))
                .appId("1250000000").setContext(app).noCache().noCreateVideo().build(), new TXUploadListener() {
            @Override
            public void onComplete(String result) {
                System.out.println("video stored at " + result);
                accessUrl.set(result);
            }

            @Override
            public void onErrorResult(int code, String message) {
                System.out.println("video error " + code + " " + message);
                done.set(true);
            }

            @Override
            public void onProgress(long upload, long total) {
                System.out.println("video progress " + upload + "/" + total);
            }

            @Override
            public void onRelease(long size) {
                System.out.println("video released " + size);
                done.set(true);
            }
        });
        await(done);

        File copy = new File(dir, "fetched.mp4");
        fetch(accessUrl.get(), copy);
        System.out.println("same bytes as the video sent: "
                + Arrays.equals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(new File(clip).toPath())));
        Uri video = FileProvider.getUriForFile(app, "com.midelio.link.shop.uploader.fileprovider", copy);
        Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        File cover = new File(DownloadUtils.INSTANCE.getVideoPath(), "fetched.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("with the cover " + cover.getName() + " beside it: sizes " + compressTask(app, video, copy));
        cover.delete();
        ShadowMediaMetadataRetriever.addFrame(app, video, 1, picture);
        System.out.println("without a cover, from a frame: sizes " + compressTask(app, video, copy));
    }

    private static void fetch(String url, File copy) throws InterruptedException {
        AtomicBoolean fetched = new AtomicBoolean();
        AtomicInteger shown = new AtomicInteger(-1);
        DownloadUtils.INSTANCE.downLoad(url, copy.getPath(), new DownloadUtils.DownloadListener() {
            @Override
            public void onStartDownload() {
                System.out.println("download started");
            }

            @Override
            public void onProgress(int progress) {
                if (progress / 25 > shown.get()) {
                    shown.set(progress / 25);
                    System.out.println("download progress " + progress + "%");
                }
            }

            @Override
            public void onFinishDownload() {
                System.out.println("download finished");
                fetched.set(true);
            }

            @Override
            public void onFail(String errorInfo) {
                System.out.println("download failed " + errorInfo);
                fetched.set(true);
            }
        });
        await(fetched);
    }

    private static Object compressTask(Application app, Uri video, File copy) throws IOException {
        try (FileInputStream source = new FileInputStream(copy)) {
            return new TencentVideoUploader(app, MediaKt.mediaMessage(app, video)).executeCompressTask(source).get("size");
        }
    }

    private static void upload(ZanUploader uploader, UploadJob job) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        uploader.upload(job, new UploadListener() {
            @Override
            public void onProgress(long uploadFinish, long uploadTotal) {
                System.out.println("progress " + uploadFinish + "/" + uploadTotal);
            }

            @Override
            public void onAllComplete(ArrayList<QiNiuUploadResponse> returnList) {
                System.out.println("all " + returnList.size() + " uploaded");
                done.set(true);
            }

            @Override
            public void onSingleSuccessResult(QiNiuUploadResponse response) {
                System.out.println("uploaded " + response.uploadFile.getUploadFilePath() + " code " + response.code
                        + " (" + response.responseMsg + "): " + response.response.attachmentFullUrl
                        + " size " + response.response.attachmentSize);
            }

            @Override
            public void onErrorResult(int errorCode) {
                System.out.println("upload error " + errorCode);
                done.set(true);
            }
        });
        await(done);
    }

    private static void await(AtomicBoolean done) throws InterruptedException {
        while (!done.get()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static String write(File dir, String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }
}
