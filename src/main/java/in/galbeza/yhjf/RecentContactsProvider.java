/*
 * Stores recently used contacts in the "recent" SQLite table behind a content provider. Insert
 * deletes any existing row for the same contact id, adds the new row, then trims the table to the
 * ten newest rows by date. Both removals go back through the content resolver into this provider's
 * own delete method. Delete, update and query all use the database opened once in onCreate.
 */
package in.galbeza.yhjf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RecentContactsProvider extends ContentProvider {
    public static final String DATE = "date";
    public static final String OWNER_ID = "owner_id";
    private SQLiteDatabase sqLiteDatabase;
    public static final String TABLE_NAME = "recent";
    public static final String _ID = "_id";
    public static final Uri URI_CONTENT = Uri.parse("content://in.galbeza.yhjf.RecentContactsProvider/" + TABLE_NAME);
    public static final String CONTACT_ID = "contact_id";
    private MessageLogOpenHelper helper = null;

    @Override
    public boolean onCreate() {
        this.helper = new MessageLogOpenHelper(getContext(), null, null, 1);
        if (this.helper.getWritableDatabase() != null) {
            this.sqLiteDatabase = this.helper.getWritableDatabase();
            return true;
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void removeSameNumAndType(Context context, String contact_id) {
        ContentResolver resolver = context.getContentResolver();
        // The subselect matches every row with this contact_id, so an insert replaces that
        // contact's earlier entry instead of duplicating it.
        resolver.delete(URI_CONTENT, "_id IN (SELECT _id FROM recent WHERE contact_id =? )", new String[]{contact_id});
    }

    // Keeps only the 10 most recent entries
    private static void removeExpiredEntries(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // In SQLite, LIMIT -1 means no limit, so the ten newest rows are skipped and all older
        // ones are deleted; with 13 rows, the 3 oldest go.
        resolver.delete(URI_CONTENT, "_id IN (SELECT _id FROM recent ORDER BY date DESC LIMIT -1 OFFSET 10)", null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        // This runs before the insert so that the new row is not deleted with the old one.
        removeSameNumAndType(getContext(), value.getAsString(CONTACT_ID));
        // SQLiteDatabase.insert returns -1 on failure, which would give a URI ending in /-1.
        long id = this.sqLiteDatabase.insert(TABLE_NAME, null, value);
        Uri insertedUri = ContentUris.withAppendedId(uri, id);
        removeExpiredEntries(getContext());
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            String temp = uri.toString();
            // This takes the last path segment. ".../recent/7" deletes _id 7 and ignores the
            // selection. The bare URI_CONTENT ends in "recent", so parseInt throws and the
            // caller's selection is used, which is how both removal helpers work.
            String id = temp.substring(temp.lastIndexOf("/") + 1);
            int parsedId = Integer.parseInt(id);
            return this.sqLiteDatabase.delete(TABLE_NAME, "_id = ?", new String[]{new StringBuilder(String.valueOf(parsedId)).toString()});
        } catch (Exception e) {
            return this.sqLiteDatabase.delete(TABLE_NAME, selection, selectionArgs);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return this.sqLiteDatabase.update(TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri argument is not used, so any URI queries the whole table.
        Cursor cursor = this.sqLiteDatabase.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }
}
