package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the device's media store (authority "media"): serves album art files,
 * content://media/external/audio/albumart/ALBUM_ID from albumart-ALBUM_ID.png and
 * content://media/external/audio/media/SONG_ID/albumart from song-SONG_ID.png, both in the
 * folder given by the system property media.dir. It holds no song table.
 */
public class MediaStoreProvider extends ContentProvider {
    private final File dir = new File(System.getProperty("media.dir", "stubs/media"));

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        String name = null;
        if (path.size() == 4 && path.get(2).equals("albumart")) {
            name = "albumart-" + path.get(3) + ".png";
        } else if (path.size() == 5 && path.get(2).equals("media") && path.get(4).equals("albumart")) {
            name = "song-" + path.get(3) + ".png";
        }
        File file = name == null ? null : new File(dir, name);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("no album art for " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Every query gives null here, while the device's media store answers audio queries with a
     * cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
