/*
 * Exposes one SQLite table of received notification records through the ContentProvider interface,
 * so other components read and write it by URI. onCreate opens one writable database that every
 * later query, insert, delete and update call reuses. Query and update ignore the URI, insert only
 * appends the new row id to it, and delete reads its last segment. Rows hold the recipient and
 * owner ids, a serialized content string, a date in milliseconds and a type string.
 */
package in.galbeza.yhjf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 
 * @className：MessageLogProvider
 * @classDescription：留言日志 
 */
public class MessageLogProvider extends ContentProvider {
	private MessageLogOpenHelper helper;
	/**
	 * Opened once in onCreate and shared by every data method, so those methods rely on onCreate
	 * having returned true.
	 */
	private SQLiteDatabase sqLiteDatabase;

	public static final String TABLE_NAME = "message";
	public static final Uri URI_CONTENT = Uri
			.parse("content://in.galbeza.yhjf.MessageLogProvider/" + TABLE_NAME);
	
	public static final String _ID = "_id";
	public static final String TO_ID = "to_id";
	public static final String OWNER_ID = "owner_id";
	/**
	 * 内容
	 */
	public static final String CONTENT = "content";
	/**
	 * 时间
	 */
	public static final String DATE = "date";
	/**
	 * 通知类型
	 */
	public static final String TYPE = "type";

	@Override
	public boolean onCreate() {
		boolean result = true;
		helper = new MessageLogOpenHelper(getContext(), null, null, 1);
		if (helper.getWritableDatabase() != null) {
			sqLiteDatabase = helper.getWritableDatabase();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * sortOrder may carry a limit as "order--limit".
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor ;
		// A sort order such as "date desc--20" splits into the order "date desc" and the limit
		// "20", which lets callers pass a limit through the standard query signature.
		if(sortOrder!=null&&sortOrder.contains("--")){
			String[] parames = sortOrder.split("--");
			cursor = sqLiteDatabase.query(TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					parames[0], parames[1]);
		}else {
			cursor = sqLiteDatabase.query(TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = sqLiteDatabase.insert(TABLE_NAME, null, values);
		// The new row id is appended to the caller's URI, so inserting through URI_CONTENT gives
		// .../message/7 for row 7. SQLiteDatabase.insert returns -1 on failure, which gives
		// .../message/-1.
		Uri wantUri = ContentUris.withAppendedId(uri, rowId);
		return wantUri;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result;
		try {
			// delete by the id at the end of the uri, else by the selection
			String sel = uri.toString().substring(uri.toString().lastIndexOf("/")+1);
			// For URI_CONTENT itself the last segment is "message", so parseInt throws and the
			// selection is used instead. For .../message/7 only row 7 is removed, and the
			// selection is ignored.
			int id = Integer.parseInt(sel);
			result = sqLiteDatabase.delete(TABLE_NAME, _ID + " = ?",
					new String[] { id + "" });
		} catch (Exception e) {
			result = sqLiteDatabase.delete(TABLE_NAME,
					selection, selectionArgs);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The selection applies to the whole table, and an id on the end of the URI does not
		// narrow the update.
		int result = sqLiteDatabase
				.update(TABLE_NAME, values, selection, selectionArgs);
		return result;

	}
}
