/*
 * Creates and upgrades the app's SQLite database with four tables (message, contact, image and
 * recent), each keyed by an autoincrement _id. The file name is always DBNAME: the constructor's
 * name argument is ignored, while factory and version are passed through.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageLogOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "yhjf.db";
	private static final String CREATE_MESSAGE = "create table if not exists message (_id integer primary key autoincrement,type  varchar(20),date  long,owner_id  varchar(100),to_id  varchar(100),content text )";
	private static final String CREATE_CONTACT = "create table if not exists contact (_id integer primary key autoincrement,name  text,number text)";
	private static final String CREATE_IMAGE = "create table if not exists image (_id integer primary key autoincrement,image_url  varchar(100),image blob )";
	private static final String CREATE_RECENT = "create table if not exists recent (_id integer primary key autoincrement,contact_id  varchar(100),date long,owner_id varchar(100) )";
	private static final String DROP_MESSAGE = "drop table if exists message";
	private static final String DROP_CONTACT = "drop table if exists contact";
	private static final String DROP_IMAGE = "drop table if exists image";
	private static final String DROP_RECENT = "drop table if exists recent";

	public MessageLogOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DBNAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The create statements use if not exists, so running them against tables that already
		// exist does nothing.
		db.execSQL(CREATE_MESSAGE);
		db.execSQL(CREATE_CONTACT);
		db.execSQL(CREATE_IMAGE);
		db.execSQL(CREATE_RECENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates every table, discarding all stored rows. Each
		// table is dropped just before it is recreated.
		db.execSQL(DROP_MESSAGE);
		db.execSQL(CREATE_MESSAGE);
		db.execSQL(DROP_CONTACT);
		db.execSQL(CREATE_CONTACT);
		db.execSQL(DROP_IMAGE);
		db.execSQL(CREATE_IMAGE);
		db.execSQL(DROP_RECENT);
		db.execSQL(CREATE_RECENT);

	}

}
