/*
 * Opens recorddb at version 23 with sixteen tables and re-runs their creation on upgrade and on
 * every writable open; each CREATE uses IF NOT EXISTS, so existing tables and rows stay as they
 * are. Because creation never alters an existing table, onUpgrade separately adds seven columns
 * that older copies of record_v3, record_magic_data and music_magic_data may lack. It checks each
 * with AppUtils.columnExists, so the step can run again without error.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.AppUtils;

/**
 * 录音相关
 */
public class RecordDbHelper extends SQLiteOpenHelper  
{  
    public RecordDbHelper(Context context)  
    {  
        super(context, "recorddb", null, 23);  
    }  
   
    /**
     * 建表
     */
    public void onCreate(SQLiteDatabase db)   
    {  
		// id integer primary key aliases the rowid and is assigned on insert when left null; the
		// last four columns (other, lotteryInfo, songTimelen, recTimelen) are also added by
		// onUpgrade for older tables.
		String sql = "CREATE TABLE IF NOT EXISTS record_v3"
			+ " (id integer primary key, " 
			+ "songId TEXT, " 
			+ "songName TEXT, "
			+ "album TEXT, " 
			+ "songIndex TEXT, "
			+ "recordName TEXT, "
			+ "author TEXT, " 
			+ "score integer, " 
			+ "recordLength TEXT, " 
			+ "date TEXT, " 
			+ "time TEXT,"
			+ "shareContent TEXT," 
			+ "shareState TEXT," 
			+ "shareType integer," 
			+ "singId TEXT," 
			+ "tencentKey TEXT," 
			+ "originateChorusRecId text," 
			+ "recordType integer," 
			+ "recordCompleteState integer," 
			+ "singer text," 
			+ "songType integer," 
			+ "lrcType integer," 
			+ "songSrc text," 
			+ "other TEXT," 
			+ "lotteryInfo TEXT," 
			+ "songTimelen integer," 
			+ "recTimelen integer" 
			+ ")"; 
            
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS record_relation_v3"
            + " (id integer primary key, " 
            + "songId TEXT, "
            + "iconUrl TEXT" +
            ")";
        db.execSQL(sql);
        
    	sql = "CREATE TABLE IF NOT EXISTS record_queue_v2"
	    	 	+" (id integer primary key," 
		   	 	+"recordName text,"  
		   	 	+"shareType integer," 
		   	 	+"gameId text," 
		   	 	+"optionType text," 
		   	 	+"weiboType text" +
	   	 ")";
    	db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS weibo_sina"
            + " (id integer primary key, " 
            + "songId TEXT," 
            + "recordName TEXT," 
            + "userid TEXT," 
            + "access_token TEXT," 
            + "access_token_scorket TEXT," 
            + "weiboId TEXT, " 
            + "weiboUrl TEXT, " 
            + "resendNum integer, " 
            + "commentNum integer," 
            + "shareState integer," 
            + "songUrl TEXT" + ")";
        
        db.execSQL(sql);
        
	   	sql = "CREATE TABLE IF NOT EXISTS renren"
	   			+" (id integer primary key,"
	   			+"recordName TEXT,"
	   			+"songUrl TEXT)";
	   			
	   	db.execSQL(sql);

		// singId is the primary key, so each singId has one playUrl row; sing_upload_type below is
		// keyed the same way.
		sql = "CREATE TABLE IF NOT EXISTS sing_play_url"
			+" (singId TEXT primary key,"
			+ "playUrl TEXT"
			+ ")";
			
        db.execSQL(sql);
        
        // float columns get REAL affinity in SQLite; keyValue and adjustValue here, and keyValue
        // in music_magic_data, are columns onUpgrade adds to older tables.
        sql = "CREATE TABLE IF NOT EXISTS record_magic_data"
				+" (id integer primary key,"
				+ "recordName TEXT,"
				+ "accValue float,"
				+ "recValue float,"
				+ "magicValue float,"
				+ "headSet integer,"
				+ "keyValue integer,"
				+ "adjustValue integer" + 
				")";
        
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS music_magic_data"
				+" (id integer primary key,"
				+ "songId TEXT,"
				+ "accValue float,"
				+ "recValue float,"
				+ "magicValue float,"
				+ "keyValue integer" + 
				")";
        
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS sing_upload_type"
			+ " (" 
				+ "singId TEXT primary key,"
				+ "uploadType integer"
			+ ")";
			
        db.execSQL(sql);
        
        // record_info_check and the four TABLE_*_INFO tables below share a text key field1 with
        // one value column field2; here the value is a Blob, in those tables TEXT.
        sql = "CREATE TABLE IF NOT EXISTS record_info_check"
			+ " (" 
				+ "field1 TEXT primary key,"
				+ "field2 Blob"
			+ ")";
			
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS record_share_edit_info"
		+ " (" 
			+ "record_id TEXT primary key,"
			+ "share_pic_path TEXT"
		+ ")";
		
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS TABLE_LEAD_SONG_INFO"
		+ " (" 
			+ "field1 TEXT primary key,"
			+ "field2 TEXT"
		+ ")";
		
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS TABLE_STAR_SONG_INFO"
		+ " (" 
			+ "field1 TEXT primary key,"
			+ "field2 TEXT"
		+ ")";
		
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS TABLE_MAGIC_EDIT_INFO"
		+ " (" 
			+ "field1 TEXT primary key,"
			+ "field2 TEXT"
		+ ")";
		
        db.execSQL(sql);
        
        sql = "CREATE TABLE IF NOT EXISTS TABLE_PUBLIC_REC_INFO"
		+ " (" 
			+ "field1 TEXT primary key,"
			+ "field2 TEXT"
		+ ")";
		
        db.execSQL(sql);
        
        // songId as primary key allows one tone row per song id.
        sql = "CREATE TABLE IF NOT EXISTS TABLE_MUSICE_TONE_INFO"
		+ " (" 
			+ "songId TEXT primary key,"
			+ "tone integer"
		+ ")";
		
        db.execSQL(sql);
    }
   
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)   
    {  
    	onCreate(db);
        // The constructor passes 23, so newVersion is always at least 19 and this block runs on
        // every upgrade, after onCreate.
        if (newVersion >= 19)
   		{
   			try
   			{
	   			// Each column is checked before ALTER TABLE, because SQLite rejects adding a
	   			// column that already exists and onCreate may have just built the table with it.
	   			if (!AppUtils.columnExists(db, "record_magic_data", "keyValue"))
	   			{
	   				db.execSQL("ALTER TABLE record_magic_data ADD COLUMN keyValue integer;");
	   			}
	   			if (!AppUtils.columnExists(db, "record_magic_data", "adjustValue"))
	   			{
	   				db.execSQL("ALTER TABLE record_magic_data ADD COLUMN adjustValue integer;");
	   			}
	   			if (!AppUtils.columnExists(db, "music_magic_data", "keyValue"))
	   			{
	   				db.execSQL("ALTER TABLE music_magic_data ADD COLUMN keyValue integer;");
	   			}
	   			if (!AppUtils.columnExists(db, "record_v3", "other"))
	   			{
	   				db.execSQL("ALTER TABLE record_v3 ADD COLUMN other TEXT;");
	   			}
	   			if (!AppUtils.columnExists(db, "record_v3", "lotteryInfo"))
	   			{
	   				db.execSQL("ALTER TABLE record_v3 ADD COLUMN lotteryInfo TEXT;");
	   			}
	   			if (!AppUtils.columnExists(db, "record_v3", "songTimelen"))
	   			{
	   				db.execSQL("ALTER TABLE record_v3 ADD COLUMN songTimelen integer;");
	   			}
	   			if (!AppUtils.columnExists(db, "record_v3", "recTimelen"))
	   			{
	   				db.execSQL("ALTER TABLE record_v3 ADD COLUMN recTimelen integer;");
	   			}
   			}
   			catch(Exception ex)
   			{
   				// Any failure is printed and swallowed; the remaining ALTERs in the try are
   				// skipped, and the open still goes ahead.
   				ex.printStackTrace();
   			}
   		}
    }  
    
    public SQLiteDatabase getWritableDatabase()
    {
		SQLiteDatabase sqliteDatabase = super.getWritableDatabase();
        // Calling onCreate after every writable open re-creates, empty, any table that is missing,
        // at the cost of sixteen CREATE statements per call.
        onCreate(sqliteDatabase);
        return sqliteDatabase;
    } 
}
