/*
 * Opens online_play_ctrl_db at version 7 with three tables; creation runs on first open, on
 * upgrade and on every writable open, and skips tables that exist. latest_play_table and
 * catch_rec_table share an identical ten-column layout.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 在线播放控制
 */
public class OnlinePlayCtrlHelper extends SQLiteOpenHelper  
{  
	public OnlinePlayCtrlHelper(Context context)
	{
		super(context, "online_play_ctrl_db", null, 7);	
	}
	
	/**
	 * 建表
	 */
	public void onCreate(SQLiteDatabase db){
		String sql = "CREATE TABLE IF NOT EXISTS latest_play_table"
	            + " (id integer primary key, "
	            + "rec_id text," 
	            + "rec_type integer,"
	            + "song_name text, "
	            + "usr_name text, "
	            + "user_id text, "
	            + "head_url text, "
	            + "mp3_url text, "
	            + "catch_state integer, "
	            + "progress integer)";
	    db.execSQL(sql);  
	    
	    // rec_cloud_table declares no primary key, so SQLite keys rows by its hidden rowid and
	    // allows repeated field values.
	    sql = "CREATE TABLE IF NOT EXISTS rec_cloud_table"
	    + "(" +
	    "field1 text ," +
	    "field2 text ," +
	    "field3 text)";
	    db.execSQL(sql);  
	    
	    sql = "CREATE TABLE IF NOT EXISTS catch_rec_table"
        + " (id integer primary key, "
        + "rec_id text," 
        + "rec_type integer,"
        + "song_name text, "
        + "usr_name text, "
        + "user_id text, "
        + "head_url text, "
        + "mp3_url text, "
        + "catch_state integer, "
        + "progress integer)";
	    db.execSQL(sql); 
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
	{
		// Upgrading from any older version only adds missing tables; columns of existing ones are
		// not changed.
		onCreate(db);
	}  
	
	public SQLiteDatabase getWritableDatabase()
    {
		SQLiteDatabase sqliteDatabase = super.getWritableDatabase();
        onCreate(sqliteDatabase);
        return sqliteDatabase;
    } 
}
