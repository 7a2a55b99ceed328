/*
 * Builds an ACTION_SEND intent that offers a cache file as CSV under a content URI and grants read
 * permission to whichever app receives it; it starts nothing itself.
 */
package jalrira.com.imworking.services.monthlyHours;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that shares a file of the cache directory through CachedFileProvider.
 */
public class FileShareService {
    private static FileShareService instance;

    public static synchronized FileShareService getInstance() {
        if (instance == null) {
            instance = new FileShareService();
        }
        return instance;
    }

    public Intent share(String fileName, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // fileName is appended raw, so it must already be URI-safe; a space or a slash in it would
        // change the path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://jalrira.com.imworking.csvfileprovider/" + fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
