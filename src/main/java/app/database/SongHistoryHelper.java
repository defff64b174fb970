/*
 * Opens ksonghistorydb at version 1 with a single k_song_history table whose column names come
 * from the private constants below. Table creation runs on first open, on upgrade and on every
 * writable open, and is skipped when the table exists.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 表名记录歌曲历史信息
 */
public class SongHistoryHelper extends SQLiteOpenHelper {
	/**
	 * Column names are kept as fields and concatenated into the CREATE statement, so renaming one
	 * here renames the column for new databases only; an existing table keeps its old name.
	 */
	private final String userIdColumn = "user_id";
	private final String songIdColumn = "song_id";
	private final String songTypeColumn = "song_type";
	private final String lyrTypeColumn = "lyr_type";
	private final String songIconUrlColumn = "song_icon_url";
	private final String songNameColumn = "song_name";
	private final String singerNameColumn = "singer_name";
	private final String kSongTimeColumn = "k_song_time";
	private final String extendStrColumn = "extend_str";

	public SongHistoryHelper(Context context) {
		super(context, "ksonghistorydb", null, 1);
	}

	/**
	 * 建表
	 */
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS k_song_history" + " (id integer primary key,"
				+ userIdColumn + " TEXT," 
				+ songIdColumn + " TEXT," 
				+ songTypeColumn + " integer," 
				+ lyrTypeColumn + " integer," 
				+ songIconUrlColumn + " TEXT," 
				+ songNameColumn + " TEXT," 
				+ singerNameColumn + " TEXT," 
				+ kSongTimeColumn + " integer,"
				+ extendStrColumn + " TEXT" 
				+ ")";
		db.execSQL(sql);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase sqliteDatabase = super.getWritableDatabase();
		onCreate(sqliteDatabase);
		return sqliteDatabase;
	}
}
