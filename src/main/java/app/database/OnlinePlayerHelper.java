/*
 * Opens online_player_db at version 8 with four tables, creating any that are missing on first
 * open, on upgrade and on every writable open. On upgrade it also brings an older
 * DB_RECORD_INFO_TABLE_V6 up to the current column set by adding origSongType and recordOffset. It
 * checks each column with AppUtils.columnExists first, so reruns skip columns already present.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.AppUtils;

/**
 * 在線播放，录音，缓存
 */
public class OnlinePlayerHelper extends SQLiteOpenHelper  
{  
	public OnlinePlayerHelper(Context context)
	{
		super(context, "online_player_db", null, 8);	
	}

  //这里要实现两个接口：建表以及更新库。
    public void onCreate(SQLiteDatabase db) 
    {     
	      // recId is a text primary key, so each recId value holds at most one row.
	      String sql = "create table if not exists DB_RECORD_INFO_TABLE_V6"
	              + " (recId text primary key,recUrl"
	              + " text," +
	              "songId text," +
	              "songName text," +
	              "userId text," +
	              "chorusUserId text," +
	              "date text," +
	              "recType integer," +
	              "playerUrl text," +
	              "weight integer," +
	              "lrcType integer," +
	              "extendSongLrcUrl text," +
	              "lrcPath text," +
	              "userName text," +
	              "chorusUserName text," +
	              "userHeadUrl text," +
	              "chorusUserHeadUrl text," +
	              "orgShareStatusContent text," +
	              "blackBtnState integer," +
	              "type integer," +
	              "partakeSum integer," +
	              "origSongType integer," + 
	              "recordOffset integer" + 
	              ")";
	  
	      db.execSQL(sql);
	      
	      sql = "create table if not exists DB_ALBUM_INFO_TABLED"
	    		+ " ("
	    		+ "keyId text primary key,"
	    		+ "albumUrl text,"
	    		+ "lastUpdateTime text,"
	    		+ "albumType integer" + 
	    		")";	      
	      db.execSQL(sql);
	      
	      sql = "create table if not exists DB_USER_INFO_TABLE_V1"
	    		+ " ("
	    		+ "userId text primary key,"
	    		+ "userName text,"
	    		+ "userHeadUrl text" + 
	    		")";	      
	      db.execSQL(sql);
	      
	      sql = "create table if not exists DB_REC_SUPPORT_TABLE"
		    		+ " ("
		    		+ "recId text primary key,"
		    		+ "date text" + 
		    		")";
		  
		  db.execSQL(sql);
    }

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)   
	{
		// onCreate runs first: a table it has just created already has both columns, so the checks
		// below find them and skip the ALTER.
		onCreate(db);
		
		// The constructor passes 8, so this branch is taken on every upgrade.
		if (newVersion > 6)
		{
			try
			{
				if (!AppUtils.columnExists(db, "DB_RECORD_INFO_TABLE_V6", "origSongType"))
				{
					db.execSQL("ALTER TABLE DB_RECORD_INFO_TABLE_V6 ADD COLUMN origSongType integer;");
				}
				
				if (!AppUtils.columnExists(db, "DB_RECORD_INFO_TABLE_V6", "recordOffset"))
				{
					db.execSQL("ALTER TABLE DB_RECORD_INFO_TABLE_V6 ADD COLUMN recordOffset integer;");
				}
			}
			catch (Exception e)
			{
				// A failed check or ALTER is printed and swallowed, so the open still succeeds
				// without that column.
				e.printStackTrace();
			}
		}
		
	}  
	
	public SQLiteDatabase getWritableDatabase()
    {
		SQLiteDatabase sqliteDatabase = super.getWritableDatabase();
        onCreate(sqliteDatabase);
        return sqliteDatabase;
    } 
}
