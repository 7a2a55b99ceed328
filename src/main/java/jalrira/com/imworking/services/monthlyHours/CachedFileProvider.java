/*
 * Exposes files from the app cache directory to other apps as read-only file descriptors,
 * addressed by their bare name under the csvfileprovider authority. Only openFile does any work;
 * query, getType and insert return null, and delete and update report zero rows.
 */
package jalrira.com.imworking.services.monthlyHours;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class CachedFileProvider extends ContentProvider{

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("jalrira.com.imworking.csvfileprovider", "*", 1);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        Log.v("CachedFileProvider", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());

        switch (uriMatcher.match(uri)) {
            case 1:
                String fileName = uri.getLastPathSegment();
                // Only plain file names directly inside the cache directory are served
                if (fileName != null && (fileName.contains(File.separator) || fileName.equals(".."))) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                String cacheDirPath = getContext().getCacheDir() + File.separator +
                        fileName;
                // The file is opened read-only; a name with no matching file in the cache
                // directory makes open throw FileNotFoundException to the caller.
                return ParcelFileDescriptor.open(new File(cacheDirPath),
                        ParcelFileDescriptor.MODE_READ_ONLY);

            default: {
                Log.v("CachedFileProvider", "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported, so receivers get no type from this provider and must rely on
        // the type set on the sharing intent, if any.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
