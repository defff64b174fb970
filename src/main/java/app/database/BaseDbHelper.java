package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Song data kept on the device; tableName holds each song's version (field1 song id, field2 song
 * type, field3 version).
 */
public class BaseDbHelper extends SQLiteOpenHelper
{
	protected final String tableName = "song_version_info";

	public BaseDbHelper(Context context)
	{
		super(context, "basedb", null, 1);
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
			+ " (id integer primary key,"
			+ "field1 text,"
			+ "field2 integer,"
			+ "field3 text"
			+ ")");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
}
