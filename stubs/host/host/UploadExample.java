// Example of the uploader: a small file goes to Qiniu in one request and a large one in chunks,
// the small one again comes from the cache, a missing file fails, and a video goes to COS.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.tencent.TXUploadListener;
import com.youzan.mobile.zanuploader.upload.UploadJob;
import com.youzan.mobile.zanuploader.upload.UploadListener;
import com.youzan.mobile.zanuploader.upload.ZanUploadConfig;
import com.youzan.mobile.zanuploader.upload.ZanUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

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
        uploader.uploadVideoFile(new UploadJob.Builder().addUploadFiles(write(dir, "clip.mp4", 1_200_000))
                .withVideoToken(new VideoToken("/videos/clip.mp4", "example-sign", "https://vod.example/videos"))
                .appId("1250000000").setContext(app).noCache().noCreateVideo().build(), new TXUploadListener() {
            @Override
            public void onComplete(String result) {
                System.out.println("video stored at " + result);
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
