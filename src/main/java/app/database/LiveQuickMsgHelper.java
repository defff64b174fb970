/*
 * Opens liveQuickMsgDB at version 1 with one table, live_quick_msg, created on first open, on
 * upgrade and on each writable open; IF NOT EXISTS makes the repeats no-ops.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

/**
 * 直播快捷消息数据库
 */
public class LiveQuickMsgHelper extends SQLiteOpenHelper
{
	public LiveQuickMsgHelper()
	{
		super(HeroApplication.getInstance(), "liveQuickMsgDB", null, 1);
	}
	
	/**
	 * 建表
	 */
	public void onCreate(SQLiteDatabase db)
	{
    	// field0 integer primary key aliases the rowid, so inserts without it get the next id.
    	String sql =
	    	"CREATE TABLE IF NOT EXISTS live_quick_msg"
	            + " (field0 integer primary key," +
	            "field1 text," +
	            "field2 integer," +
	            "field3 text," +
	            "field4 text," +
	            "field5 integer" +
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
