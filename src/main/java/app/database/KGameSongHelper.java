/*
 * Opens kgamedb at version 4 and keeps one table, K_GAME_SONG_INFO_TABLE, in place. Creation runs
 * on first open, on upgrade and on every writable open, and does nothing when the table already
 * exists.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 表名记录k唱赛事所需的歌曲信息
 */
public class KGameSongHelper extends SQLiteOpenHelper
{
	public KGameSongHelper(Context context)
	{
		super(context, "kgamedb", null, 4);
	}
	
	/**
	 * 建表
	 */
	public void onCreate(SQLiteDatabase db)
	{
    	// id integer primary key aliases the rowid, so SQLite assigns it when an insert leaves it
    	// null.
    	String sql = "CREATE TABLE IF NOT EXISTS K_GAME_SONG_INFO_TABLE"
            + " (id integer primary key,"
            + "recordName TEXT,"
            + "songId Text,"
            + "kGameId Text,"
            + "state Text" +
            ")";
        db.execSQL(sql);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
	
	public SQLiteDatabase getWritableDatabase()
    {  
		SQLiteDatabase sqliteDatabase = super.getWritableDatabase();
        onCreate(sqliteDatabase);
        return sqliteDatabase;
    }
}
