package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Song data kept on the device; tableName holds each song's version (field1 song id, field2 song
 * type, field3 version).
 */
public class BaseDbHelper extends SQLiteOpenHelper
{
	protected final String tableName = "song_version_info";

	public BaseDbHelper(Context context)
	{
		super(context, "basedb", null, 1);
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
			+ " (id integer primary key,"
			+ "field1 text,"
			+ "field2 integer,"
			+ "field3 text"
			+ ")");
	}

	/**
	 * Creates the song download tables when they are missing: the queue (DB_UNDOWN_TABLE_V3), the
	 * finished songs (DB_DOWNED_TABLE_V3), the song-user relation, the finished chorus sings
	 * (DB_CHORUS_DOWNED_TABLE_V3, which ChorusDownloader uses on the same database) and the
	 * per-song icon, download time and accompaniment time. Rows are read by position, so the column order is fixed.
	 */
	public void init()
	{
		SQLiteDatabase db = getWritableDatabase();
		String songColumns = "songId text,songName text,singer text,album text,songIndex text,songSize integer,lrcSize integer,orgSongSize integer,krSize integer,guage integer,state integer,song text,orgSong text,icon text,coverflow text,lrc text,backgroundImage text,artistIndex text,songInitialIndex text,songType integer,lrcType integer,songSrc text,userId text,twSongIdStr text,videoIdStr text,timeDifference real,isBackUpsSong integer";
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_UNDOWN_TABLE_V3 (id integer primary key," + songColumns
			+ ",backUpsSongPath text,backUpsSongSize integer,songTrackType integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_DOWNED_TABLE_V3 (id integer primary key," + songColumns
			+ ",songTrackType integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_RELATION_TABLE_V3 (id integer primary key,songId text,userId text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_CHORUS_DOWNED_TABLE_V3 (id integer primary key,singId text,userId text,songId text,"
			+ "userName text,gender text,songName text,recordDate text,album text,songIndex text,songInitialIndex text,headerUrl text,"
			+ "userSpace text,songType integer,lrcType integer,songSrc text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_DOWN_SONG_ICON_INFO (id integer primary key,field1 text,field2 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_SONG_DOWNLOAD_TIME (id integer primary key,field1 text,field2 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DB_SONG_ACC_TIME (id integer primary key,field1 text,field2 text)");
		close();
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
}
