/*
 * Exposes the "contact" table, with _id, name and number columns, as a content provider. Every
 * operation goes directly to the one SQLiteDatabase opened in onCreate. The incoming Uri never
 * selects the table, so any Uri reaches "contact"; only insert uses it, to append the new row ID.
 */
package in.galbeza.yhjf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactProvider extends ContentProvider {

	private MessageLogOpenHelper helper;
	private SQLiteDatabase sqLiteDatabase;
	public static final String TABLE_NAME="contact";
	public static final String _ID="_id";
	public static final String NAME="name";
	public static final String NUMBER="number";
	public static final Uri URI_CONTENT=
			Uri.parse("content://in.galbeza.yhjf.ContactProvider/contact");

	@Override
	public boolean onCreate() {
		helper=new MessageLogOpenHelper(getContext(), null, null, 1);
		// When no writable database is returned, onCreate reports false and sqLiteDatabase stays
		// null.
		if(helper.getWritableDatabase()!=null){
			sqLiteDatabase=helper.getWritableDatabase();
			return true;
		}else{
			return false;
		}
	}

	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The caller's projection, selection and sort order pass straight through, with no
		// grouping or having clause.
		Cursor cursor=sqLiteDatabase.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No Uri is mapped to a MIME type; every request gets null.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id=sqLiteDatabase.insert(TABLE_NAME, null, values);
		Uri newUri=ContentUris.withAppendedId(uri, id);
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// A null selection deletes every row in the table; the return value is the number of rows
		// removed.
		int effRows=sqLiteDatabase.delete(TABLE_NAME, selection, selectionArgs);
		return effRows;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// As with delete, a null selection applies the values to every row, and the count of
		// changed rows is returned.
		int effRows=sqLiteDatabase.update(TABLE_NAME, values, selection, selectionArgs);
		return effRows;

	}
}
