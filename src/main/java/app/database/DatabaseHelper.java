package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Chat database: private messages (chat_info), group messages (group_chat_info), the chat list
 * (chat_user_relation_info) and saved emoticons (emoticons_table). Columns are read by position,
 * so each table keeps its fields in order. field0 of the message and list tables is an integer
 * primary key, so SQLite assigns it when an insert leaves it out.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "chatDB", null, 1);
	}

	/**
	 * Only creates missing tables, so it may run again on an open database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS chat_info (field0 integer primary key,"
				+ "field1 text,field2 text,field3 text,field4 text,field5 integer,field6 blob,"
				+ "field7 text,field8 text,field9 integer,field10 integer,field11 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS group_chat_info (field0 integer primary key,"
				+ "field1 text,field2 text,field3 text,field4 text,field5 integer,field6 blob,"
				+ "field7 text,field8 text,field9 integer,field10 integer,field11 text,field12 integer,"
				+ "field13 text,field14 text,field15 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS chat_user_relation_info (field0 integer primary key,"
				+ "field1 text,field2 text,field3 integer,field4 integer,field5 integer,field6 integer,"
				+ "field7 text,field8 text,field9 blob,field10 text,field11 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS emoticons_table (_id integer primary key,"
				+ "field0 text,field1 text,field2 text,field3 text,field4 text,field5 text,field6 text,"
				+ "field7 integer,field8 text,field9 text,field10 text,field11 text,field12 text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
