// Example of FileCopyTaskLoader: copies two content:// documents into the cache folder.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import com.brivilia.flutterdocumentpicker.FileCopyTaskLoader;
import com.brivilia.flutterdocumentpicker.FileCopyTaskLoaderResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileCopyExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Uri first = Uri.parse("content://documents/first");
        Uri second = Uri.parse("content://documents/second");
        ContentResolver resolver = app.getContentResolver();
        shadowOf(resolver).registerInputStream(first, new ByteArrayInputStream("first document".getBytes()));
        shadowOf(resolver).registerInputStream(second, new ByteArrayInputStream("second document".getBytes()));
        List<FileCopyTaskLoaderResult> results = new FileCopyTaskLoader(app,
                Arrays.asList(first, second), Arrays.asList("first.txt", "second.txt")).loadInBackground();
        for (FileCopyTaskLoaderResult result : results) {
            System.out.println(result.isSuccess() ? "copied " + result.getResult() : "failed " + result.getError());
        }
    }
}
