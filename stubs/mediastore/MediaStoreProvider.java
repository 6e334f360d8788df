// Stand-in for the device's media database (authority "media"), which Robolectric lacks: runs
// register it. One SQLite table holds images and videos; content://media/<volume>/images|video/
// media[/id] picks the kind and the row. It honours projection, selection with its arguments and
// sort order, and takes the insert, file write and update of MediaStore.Images.Media.insertImage.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    public SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, _display_name TEXT, title TEXT,"
                + " date_added INTEGER, date_modified INTEGER, duration INTEGER, resolution TEXT, _size INTEGER, _data TEXT,"
                + " mime_type TEXT, bucket_display_name TEXT, is_pending INTEGER)");
        return true;
    }

    // The URI's kind and, for a row's URI, its id, before the caller's selection.
    public static String where(Uri uri, String selection) {
        String where = "kind = ?" + (uri.getPathSegments().size() > 3 ? " AND _id = ?" : "");
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    public static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<>();
        args.add(segments.get(1));
        if (segments.size() > 3) {
            args.add(segments.get(3));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("files", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    // A row without a file path gets one in the app's files folder, for openFile to write.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("kind", uri.getPathSegments().get(1));
        long id = database.insert("files", null, row);
        if (!values.containsKey("_data")) {
            ContentValues data = new ContentValues();
            data.put("_data", new File(getContext().getFilesDir(), "media" + id).getPath());
            database.update("files", data, "_id = ?", new String[]{String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete("files", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
