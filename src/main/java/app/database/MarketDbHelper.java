/*
 * Opens marketdb_v2 at version 6 with five tables and re-runs their creation on upgrade and on
 * every writable open. Creation only adds missing tables, so onUpgrade also adds field21 to
 * my_catch_info_v2, the one column change handled here.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.DatabaseColumns;

/**
 * 市场曲库相关数据库
 */
public class MarketDbHelper extends SQLiteOpenHelper  
{  
	public MarketDbHelper(Context context)
	{
		super(context, "marketdb_v2", null, 6);
	}

	public void onCreate(SQLiteDatabase db)
	{	
		// field21 is part of the create statement, so a table made fresh already has it; older
		// tables get it through onUpgrade.
		String sql = "CREATE TABLE IF NOT EXISTS my_catch_info_v2"
			+ " (" 
		    + "field1 text  primary key," 
		    + "field2 text," 
		    + "field3 text," 
		    + "field4 text," 
		    + "field5 text," 
		    + "field6 integer," 
		    + "field7 integer," 
		    + "field8 integer," 
		    + "field9 integer," 
		    + "field10 integer," 
		    + "field11 text," 
		    + "field12 text," 
		    + "field13 integer," 
		    + "field14 text," 
		    + "field15 integer," 
		    + "field16 text," 
		    + "field17 integer," 
		    + "field18 integer," 
		    + "field19 text," 
		    + "field20 integer," 
		    + "field21 text" +
		       ")"; 
		db.execSQL(sql);
		
		// Two-column key/blob tables: table_private_table is keyed by integer,
		// table_private_table2 below by text.
		sql = "CREATE TABLE IF NOT EXISTS table_private_table"
			+ " (" +
			"field1 integer  primary key," +
			"field2 Blob" +
			")";
			
	    db.execSQL(sql);
	    
	    sql = "CREATE TABLE IF NOT EXISTS star_scout_vote_catch_info"
			+ " (" +
			"field0 text primary key," +
			"field1 text," +
			"field2 text," +
			"field3 text," +
			"field4 text," +
			"field5 integer," +
			"field6 text," +
			"field7 integer," +
			"field8 integer," +
			"field9 text" +
			")";
			
	    db.execSQL(sql);
	    
	    sql = "CREATE TABLE IF NOT EXISTS table_private_table2"
		+ " (" +
		"field1 text  primary key," +
		"field2 Blob" +
		")";
		
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS table_purchase_rec"
        + " (" +
        "fidld1 text  primary key," +
        "field2 text," +
        "field3 Blob" +
        ")";
        
        db.execSQL(sql);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
		// newVersion is always the 6 passed to the constructor, so this runs on every upgrade from
		// any older version, after onCreate has made any missing tables.
		if (newVersion == 6)
		{
			DatabaseColumns.addColumn(db, "my_catch_info_v2", "field21", "text");
		}
	}
	
	public SQLiteDatabase getWritableDatabase()
    {
		SQLiteDatabase sqliteDatabase = super.getWritableDatabase();
        onCreate(sqliteDatabase);
        return sqliteDatabase;
    }   
}
