/*
 * Runs `FileCopyTaskLoader` under Robolectric against content URIs whose streams are registered
 * with the shadow `ContentResolver`. It then checks the copied files in the app cache directory.
 * One test checks contents and result order; the other checks that a name escaping the cache fails
 * only its own item.
 */
package com.brivilia.flutterdocumentpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTaskLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Uri document(String name, String text) {
        Uri uri = Uri.parse("content://documents/" + name);
        // The shadow resolver serves this stream for the URI. A `ByteArrayInputStream` can be read
        // through only once, so each document feeds one copy.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes()));
        return uri;
    }

    private List<FileCopyTaskLoaderResult> copy(List<Uri> uris, String... names) {
        // Calling `loadInBackground` directly runs the copy on the test thread, with no
        // `LoaderManager`.
        return new FileCopyTaskLoader(app, uris, Arrays.asList(names)).loadInBackground();
    }

    @Test
    public void copiesEachItemInOrder() throws Exception {
        List<FileCopyTaskLoaderResult> results = copy(Arrays.asList(document("a", "alpha"), document("b", "beta")),
                "a.txt", "b.txt");
        assertEquals(2, results.size());
        assertEquals("alpha", new String(Files.readAllBytes(new File(results.get(0).getResult()).toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(results.get(1).getResult()).toPath())));
        // The result path is the requested name resolved inside the cache directory.
        assertEquals(new File(app.getCacheDir(), "b.txt").getAbsolutePath(), results.get(1).getResult());
    }

    @Test
    public void nameOutsideTheCacheFailsOnlyThatItem() {
        List<FileCopyTaskLoaderResult> results = copy(Arrays.asList(document("x", "evil"), document("y", "good")),
                "../x", "y.txt");
        assertFalse(results.get(0).isSuccess());
        // "../x" would land in the cache's parent, so nothing may appear there.
        assertFalse(new File(app.getCacheDir().getParentFile(), "x").exists());
        assertTrue(results.get(1).isSuccess());
    }
}
