/*
 * Opens the extendDB SQLite file at schema version 3 and makes sure its two tables exist. Table
 * creation is idempotent, so it runs on first creation, on upgrade and again on every writable
 * open.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 扩展数据库
 */
public class ExtendDbHelper extends SQLiteOpenHelper
{
	public ExtendDbHelper(Context context)
	{
		super(context, "extendDB", null, 3);
	}

	/**
	 * 建表
	 */
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE IF NOT EXISTS DB_EXTEND_TABLE_SONG_INFO"
		+ "(id integer primary key, "
		+ "field1 text,"
		+ "field2 integer,"
		+ "field3 integer,"
		+ "field4 integer,"
		+ "field5 text"
		+ ")";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO"
		+ "(id integer primary key, "
		+ "field1 text,"
		+ "field2 text,"
		+ "field3 text" 
		+ ")";
		db.execSQL(sql);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrading only creates tables that are missing; existing tables keep the columns they
		// already have.
		onCreate(db);
	}
	
	public SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase sqliteDatabase = super.getWritableDatabase();
		onCreate(sqliteDatabase);
		return sqliteDatabase;
    }
}
