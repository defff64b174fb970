/*
 * Opens songpayeddb at version 7 with two tables, songpayednew and pay_state_tb, created on first
 * open, on upgrade and on every writable open. IF NOT EXISTS makes the repeats harmless and means
 * an upgrade never changes the columns of a table that already exists.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已付费歌曲
 */
public class SongPayedHelper extends SQLiteOpenHelper  
{  
    public SongPayedHelper(Context context)  
    {  
        super(context, "songpayeddb", null, 7);
    }  
    
    /**
     * 建表
     */
    public void onCreate(SQLiteDatabase db)   
    {  
    	// id integer primary key aliases the rowid; songId is plain TEXT with no unique
    	// constraint, so the same song id can appear in several rows.
    	String sql = "CREATE TABLE IF NOT EXISTS songpayednew"
		    	+ " (id integer primary key, "
		    	+ "songId TEXT, " 
		    	+ "title TEXT, " 
		    	+ "fee TEXT, " 
		    	+ "song TEXT, " 
		    	+ "orgSong TEXT, " 
		    	+ "orgSongSize integer, " 
		    	+ "songSize integer, " 
		    	+ "lrc TEXT, " 
		    	+ "lrcSize integer, "
		    	+ "backgroundImage TEXT, " 
		    	+ "backgroundImageSize integer, " 
		    	+ "icon TEXT, " 
		    	+ "iconSize integer, " 
		    	+ "coverflow TEXT," 
		    	+ "difficulty TEXT,"
		    	+ "album TEXT," 
		    	+ "singer TEXT," 
		    	+ "songTime TEXT, " 
		    	+ "range TEXT,"
		    	+ "songType integer,"
		    	+ "songTag TEXT,"
		    	+ "songIndex TEXT,"
		    	+ "recommend integer,"
		    	+ "lastUpdate TEXT,"
		    	+ "essence TEXT," 
		    	+ "essenceTime TEXT," 
		    	+ "essenceSize integer, " 
		    	+ "artistIndex TEXT, " 
		    	+ "songInitialIndex TEXT, " 
		    	+ "artistFirstIndex TEXT" +
	    	")";
        db.execSQL(sql);
        
        // pay_state_tb declares no primary key, so rows are identified only by SQLite's hidden
        // rowid and duplicate field1 blobs are allowed.
        sql = "CREATE TABLE IF NOT EXISTS pay_state_tb"
			+ " ("
			+ "field1 Blob,"
			+ "field2 integer" +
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
