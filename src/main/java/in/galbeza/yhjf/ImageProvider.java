/*
 * Serves one SQLite table, "image", through a ContentProvider, passing each query, insert, update
 * and delete straight to that table. The Uri argument is never matched, so any Uri sent to this
 * provider reaches the same table, with projection, selection and sort order taken from the
 * caller. onCreate opens the database once and every later call reuses it.
 */
package in.galbeza.yhjf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ImageProvider extends ContentProvider {

    private MessageLogOpenHelper helper;
    private SQLiteDatabase sqLiteDatabase;

    public static final String TABLE_NAME = "image";
    public static final String _ID = "_id";
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE = "image";
    public static final Uri URI_CONTENT = Uri.parse("content://in.galbeza.yhjf.ImageProvider/" + TABLE_NAME);

    @Override
    public boolean onCreate() {
        helper = new MessageLogOpenHelper(getContext(), null, null, 1);
        // Returning false reports a failed start when the helper gives no writable database.
        if(helper.getWritableDatabase()!=null)  sqLiteDatabase = helper.getWritableDatabase();
        else return false;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that -1 is then appended as the id.
        long newId = sqLiteDatabase.insert(TABLE_NAME, null, values);
        Uri newUri = ContentUris.withAppendedId(uri, newId);
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int effRows = sqLiteDatabase.delete(TABLE_NAME, selection, selectionArgs);
        return effRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int effRows = sqLiteDatabase.update(TABLE_NAME, values, selection, selectionArgs);
        return effRows;
    }

}
