/*
 * Opens liveDB at version 7 with three tables and re-runs table creation on every readable or
 * writable open as well as on upgrade. Each CREATE uses IF NOT EXISTS, so repeat runs leave
 * existing tables and their rows untouched, and an upgrade adds only tables that are missing,
 * never new columns.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

/**
 * Live数据库
 */
public class LiveDbHelper extends SQLiteOpenHelper   
{  
	public LiveDbHelper()
	{
		// The context is taken from HeroApplication.getInstance() rather than passed in by the
		// caller.
		super(HeroApplication.getInstance(), "liveDB", null, 7);	
	}
	
	/**
	 * 建表
	 */
	public void onCreate(SQLiteDatabase db)
	{	
		// field0 is a text primary key, so each key holds at most one row and a second plain
		// insert with the same key fails.
		String sql = "CREATE TABLE IF NOT EXISTS live_user_info_v4"
	            + " (field0 text primary key,"
	            + "field1 text," 
	            + "field2 integer," 
	            + "field3 text," 
	            + "field4 text," 
	            + "field5 integer," 
	            + "field6 integer," 
	            + "field7 text," 
	            + "field8 text" +
	        ")";
	    db.execSQL(sql);  
	    
	    sql = "CREATE TABLE IF NOT EXISTS live_honor_info"
	            + " (" +
	            "field0 text primary key," +
	            "field1 integer," +
	            "field2 integer," +
	            "field3 integer"+
	            ")";
	        
	    db.execSQL(sql);
	    
	    // Unlike the other two tables, field0 here is integer primary key, so it aliases the rowid
	    // and is assigned automatically when left null.
	    sql = "CREATE TABLE IF NOT EXISTS live_private_chat"
	            + " (" +
	            "field0 integer primary key," +
	            "field1 text," +
	            "field2 text," +
	            "field3 text," +
	            "field4 text," +
	            "field5 integer," +
	            "field6 text," +
	            "field7 text," +
	            "field8 text," +
	            "field9 integer," +
	            "field10 integer," +
	            "field11 integer," +
	            "field12 integer," +
	            "field13 text," +
	            "field14 integer," +
	            "field15 integer" +
	            ")";

	    db.execSQL(sql);
	}
		   
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)   
	{  
		onCreate(db);
	}  
	
    public SQLiteDatabase getReadableDatabase()
    {  
    	SQLiteDatabase sqliteDatabase =  super.getReadableDatabase();  
        onCreate(sqliteDatabase);
        return sqliteDatabase;
    }   
    
    public SQLiteDatabase getWritableDatabase()
    {  
    	SQLiteDatabase sqliteDatabase = super.getWritableDatabase();  
        onCreate(sqliteDatabase);
        return sqliteDatabase;
    }
}
