/*
 * Opens talent_space_db at version 2 with one table, DB_ORG_REC_SHARE_INFO_TABLE, created on first
 * open, on upgrade and on every writable open, and skipped if present.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TalentSpaceHelper extends SQLiteOpenHelper
{
	public TalentSpaceHelper(Context context)
	{
		super(context, "talent_space_db", null, 2);	
	}
	
	public void onCreate(SQLiteDatabase db)
    {     
	      // recId is ordinary text, not a key, so several rows may share one recId; id integer
	      // primary key aliases the rowid.
	      String sql = "create table if not exists " 
	    		+ "DB_ORG_REC_SHARE_INFO_TABLE"
	            + " (id integer primary key,"
	            + "recId text,"
	            + "typeId integer,"
	            + "songName text,"  
	            + "nickName text,"  
	            + "headUrl text,"
	            + "playUrl text,"
	            + "mp3Url text)";
	  
	      db.execSQL(sql);
    }   
	 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
	{  
		onCreate(db);
	}  
	 
	public SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase sqliteDatabase =  super.getWritableDatabase();
	    onCreate(sqliteDatabase);
	    return sqliteDatabase;
	} 
}
