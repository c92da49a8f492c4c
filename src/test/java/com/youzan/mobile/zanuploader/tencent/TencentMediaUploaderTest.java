/*
 * Tests the video upload and download path against stub servers started before each test. upload
 * sends a file through ZanUploader with a VideoToken and waits until the Video listener records a
 * release or an error. Progress is reported as cumulative bytes per slice, and the returned URL is
 * downloaded back through DownloadUtils and compared byte for byte. Other tests cover
 * DownloadUtils' video-folder lookups, renaming and deleting, and check that the compress task
 * puts the cover ahead of the video. write and await are shared helpers from ZanUploaderTest.
 */
package com.youzan.mobile.zanuploader.tencent;

import static com.youzan.mobile.zanuploader.upload.ZanUploaderTest.await;
import static com.youzan.mobile.zanuploader.upload.ZanUploaderTest.write;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.youzan.mobile.biz.wsc.ui.video.tencent.TencentVideoUploader;
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken;
import com.youzan.mobile.zanuploader.upload.UploadJob;
import com.youzan.mobile.zanuploader.upload.ZanUploadConfig;
import com.youzan.mobile.zanuploader.upload.ZanUploader;

import host.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TencentMediaUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadUtils utils = DownloadUtils.INSTANCE;
    /**
     * The video folder that DownloadUtils searches when it maps a URL's last segment to a local
     * file.
     */
    private final File folder = new File(utils.getVideoPath());

    /** FileProvider keeps the roots of the first test's folders otherwise. */
    @Before
    public void setUp() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Every upload and download talks to these stubs, so they are started before each test.
        StubServer.startAll();
    }

    @Test
    public void videoGoesToCosInSlicesAndDownloadsFromItsAccessUrl() throws Exception {
        // 1,200,000 bytes in slices of 524,288 gives cumulative progress of 524,288, then
        // 1,048,576, then the remaining 151,424 bringing it to 1,200,000.
        File video = write(app.getCacheDir(), "clip.mp4", 1_200_000);
        Video result = upload(video, "sign");
        assertEquals(asList(524_288L, 1_048_576L, 1_200_000L), result.progress);
        // Release is reported once, at the end, with -1 as its value.
        assertEquals(asList(-1L), result.released);

        // Copy-on-write because the download listener adds events from another thread while await
        // polls.
        List<Object> events = new CopyOnWriteArrayList<>();
        File copy = new File(folder, "copy.mp4");
        DownloadUtils.DownloadListener listener = new DownloadUtils.DownloadListener() {
            public void onStartDownload() {
            }

            public void onProgress(int progress) {
                events.add(progress);
            }

            public void onFinishDownload() {
                events.add("finished");
            }

            public void onFail(String errorInfo) {
                events.add(errorInfo);
            }
        };
        utils.downLoad(result.url, copy.getPath(), listener);
        await(() -> events.contains("finished"));
        // The entry just before "finished" is the last progress value, 100.
        assertEquals(100, events.get(events.size() - 2));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));

        // A URL that COS does not hold fails, and nothing is saved.
        File missing = new File(folder, "missing.mp4");
        utils.downLoad(result.url + ".missing", missing.getPath(), listener);
        // The failure text is the exception's string form, so status 404 gives
        // "java.io.IOException: HTTP 404".
        await(() -> events.contains("java.io.IOException: HTTP 404"));
        assertFalse(missing.exists());
    }

    @Test
    public void cosRefusesAVideoWithoutSign() {
        Video result = upload(write(app.getCacheDir(), "unsigned.mp4", 1000), "");
        // With an empty sign the server answers 401, and that status reaches the listener as the
        // error code.
        assertEquals(401, (int) result.errors.get(0));
    }

    @Test
    public void videoFolderFilesAreFoundRenamedAndDeleted() {
        File video = write(folder, "clip.mp4", 10);
        File cover = write(folder, "clip.webp", 10);
        // The cover lookup takes the URL's last segment, swaps the extension and finds clip.webp
        // beside clip.mp4.
        assertEquals(cover.getAbsolutePath(), utils.getFileImgUrl("https://cdn/v/clip.mp4"));
        assertEquals(video.getAbsolutePath(), utils.getFileUrl("https://cdn/v/clip.mp4"));
        // Only the target's file name is used; the renamed file stays in the video folder as
        // renamed.mp4.
        assertTrue(utils.interactionName(video.getPath(), "/elsewhere/renamed.mp4"));
        // A bare name with no path gives "".
        assertEquals("", utils.getFileUrl("clip.mp4"));
        File renamed = new File(folder, "renamed.mp4");
        // Deleting also goes through the media store; the catch lets the test go on to check the
        // file itself.
        try {
            utils.deleteSingleFile(app, renamed.getPath());
        } catch (SecurityException e) {
            // Robolectric's media store refuses to delete rows that it does not hold
        }
        assertFalse(renamed.exists());
        // A second delete finds nothing and returns false.
        assertFalse(utils.deleteSingleFile(app, renamed.getPath()));
    }

    @Test
    public void coverLookupTakesADotlessNameAndAFileInPlaceOfTheFolder() throws Exception {
        // A name without a dot gives "".
        assertEquals("", utils.getFileName("https://cdn.example.com/v/clip"));
        folder.getParentFile().mkdirs();
        // A plain file where the folder should be makes the cover lookup return "" rather than
        // throw.
        assertTrue(folder.createNewFile());
        assertEquals("", utils.getFileImgUrl("https://cdn/v/clip.mp4"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void compressTaskSendsTheCoverBeforeTheVideo() throws Exception {
        File video = write(app.getCacheDir(), "trip.mp4", 1000);
        write(folder, "trip.jpg", 2000);
        // The authority must match the FileProvider declared for the uploader; otherwise
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(app, "com.midelio.link.shop.uploader.fileprovider", video);
        Map<String, Object> task = new TencentVideoUploader(app, MediaKt.mediaMessage(app, uri))
                .executeCompressTask(new FileInputStream(video));
        List<Long> sizes = (List<Long>) task.get("size");
        assertEquals(2, ((List<?>) task.get("data")).size());
        // Index 0 of data and size is the cover and index 1 is the video, which keeps its 1000
        // bytes.
        assertEquals(1000L, (long) sizes.get(1));
    }

    /**
     * Blocks until the listener reports a release or an error. On success, url is expected to have
     * been set by onComplete by then.
     */
    private Video upload(File file, String sign) {
        Video video = new Video();
        ZanUploader.getUploader(new ZanUploadConfig.Builder().build()).uploadVideoFile(new UploadJob.Builder()
                .addUploadFiles(file.getPath()).withVideoToken(new VideoToken("/v/" + file.getName(), sign, "https://x/bucket"))
                .appId("app").setContext(app).noCache().noCreateVideo().build(), video);
        await(() -> !video.released.isEmpty() || !video.errors.isEmpty());
        return video;
    }

    /**
     * The lists are copy-on-write and url is volatile because callbacks arrive on upload threads
     * while the test thread polls.
     */
    private static class Video implements TXUploadListener {
        final List<Long> progress = new CopyOnWriteArrayList<>();
        final List<Long> released = new CopyOnWriteArrayList<>();
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        volatile String url;

        @Override
        public void onComplete(String result) {
            url = result;
        }

        @Override
        public void onErrorResult(int code, String message) {
            errors.add(code);
        }

        @Override
        public void onProgress(long upload, long total) {
            progress.add(upload);
        }

        @Override
        public void onRelease(long size) {
            released.add(size);
        }
    }
}
