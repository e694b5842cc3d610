/*
 * Stand-in for Android's media provider (authority "media"): its image, audio and video tables, each
 * holding the files' paths in a _data column. Rows are added as the media scanner would add them.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URLConnection;
import java.util.Arrays;

import org.robolectric.Robolectric;

public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider on the phone. */
    public static void install() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds the file to the table of its type, as the scanner does; other files are left out. */
    public static Uri add(Context context, String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        Uri table = type == null ? null
                : type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : null;
        if (table == null) {
            throw new IllegalArgumentException("not a media file: " + path);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        return context.getContentResolver().insert(table, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT)");
        }
        return true;
    }

    /** content://media/external/images/media and its audio and video twins: the table is the second path segment. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = db.delete(table(uri), selection, selectionArgs);
        System.out.println("media delete " + uri + " where " + selection + " " + Arrays.toString(selectionArgs) + ": " + rows + " row(s)");
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
