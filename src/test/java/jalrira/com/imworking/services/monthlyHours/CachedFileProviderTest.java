/*
 * Checks that the content provider hands out files from the app cache directory by bare file name
 * and only for reading. A five-byte file is placed in the cache and a second file one level above
 * it. openFile is then called with a valid name, and with names that leave the cache folder, point
 * into a subfolder or name no file.
 */
package jalrira.com.imworking.services.monthlyHours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CachedFileProviderTest {
    private static final String ROOT = "content://jalrira.com.imworking.csvfileprovider/";

    @Test
    public void servesCacheFilesByNameOnlyAndReadOnly() throws Exception {
        CachedFileProvider provider = Robolectric.setupContentProvider(CachedFileProvider.class, "jalrira.com.imworking.csvfileprovider");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // "date\n" is five bytes, which is the size getStatSize must report for the served
        // descriptor.
        Files.write(new File(cache, "hours.csv").toPath(), "date\n".getBytes());
        Files.write(new File(cache.getParentFile(), "secret.txt").toPath(), "secret".getBytes());

        // The provider is asked for "rw" and must still return a descriptor that rejects the write
        // below.
        try (ParcelFileDescriptor fd = provider.openFile(Uri.parse(ROOT + "hours.csv"), "rw")) {
            assertEquals(5, fd.getStatSize());
            try {
                new FileOutputStream(fd.getFileDescriptor()).write('x');
                fail("the file was written");
            } catch (IOException expected) {
                // read-only
            }
        }
        // "..%2Fsecret.txt" percent-decodes to "../secret.txt". Each of these names must end in
        // FileNotFoundException rather than return a descriptor.
        for (String refused : new String[]{"..%2Fsecret.txt", "..", "sub/hours.csv", "missing.csv"}) {
            try {
                provider.openFile(Uri.parse(ROOT + refused), "r").close();
                fail(refused + " was served");
            } catch (FileNotFoundException expected) {
                // refused
            }
        }
    }
}
