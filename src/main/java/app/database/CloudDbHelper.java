package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Cloud backup data kept on the device: which of a user's records are backed up (clouded_rec:
 * login id, record id, cloud flag) and the backed-up records being downloaded (cloud_back_v2).
 * Rows are read by position, so the columns keep their order.
 */
public class CloudDbHelper extends SQLiteOpenHelper
{
	public CloudDbHelper(Context context)
	{
		super(context, "clouddb", null, 1);
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS clouded_rec (id integer primary key,"
			+ "loginId text,recordId text,isCloud text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS cloud_back_v2 (id integer primary key,"
			+ "recordId text,songId text,songName text,singer text,sources text,recordTime text,"
			+ "recordDuration text,score text,recype text,lrcType text,recMp3Url text,"
			+ "totoalScoreFileUrl text,singleScoreFileUrl text,lrcFileUrl text,toneFileUrl text,"
			+ "mp3FileSize text,totoalScoreFileSize text,singleScoreFileSize text,lrcFileSize text,"
			+ "toneFileSize text,recPlayUrl text,extendsMp3Url text,partinChorusUserName text,"
			+ "partinChorusUserId text,downState integer,progress integer,loginId text)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
}
