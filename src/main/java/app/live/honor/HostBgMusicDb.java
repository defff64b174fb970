/*
 * Stores background-music entries as rows of one SQLite table, one row per MediaItem, at schema
 * version 2. Writes put item fields into columns (path to bgMusicId, artist to bgMusicIcon, album
 * to bgMusicName, cover to bgMusicSinger, type to songSource, quality to weight, note to
 * attribute, height to duration) and URL-encode each text value as UTF-8. Reads decode them back
 * through the same mapping. Because bgMusicId holds the encoded path, lookups, updates and deletes
 * encode their path argument the same way before matching. The data methods print and swallow
 * errors, so callers get empty, null or partial results rather than exceptions.
 */
package app.live.honor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.model2.MediaItem;
import app.util2.AppLog;
import app.util2.AppUtils;

public class HostBgMusicDb extends SQLiteOpenHelper {
	
	/**
	 * Opens the database HostBgInfoDB at version 2 using the application instance.
	 * SQLiteOpenHelper runs onCreate or onUpgrade on the first getReadableDatabase or
	 * getWritableDatabase call, not here.
	 */
	public HostBgMusicDb() {
        super(HeroApplication.getInstance(), "HostBgInfoDB", null, 2);
        AppLog.logKlog("HostBgInfoDBTable");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS HostBgMusic (ID INTEGER PRIMARY KEY AUTOINCREMENT, bgMusicId TEXT,bgMusicIcon TEXT,bgMusicName TEXT,bgMusicSinger TEXT,songSource INTEGER,weight INTEGER,attribute TEXT,duration INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-running the create statement leaves an existing table alone because of IF NOT EXISTS.
		// The column checks then bring a version-1 table up to the version-2 layout, and the
		// DEFAULT values give old rows an empty attribute and zero duration.
		onCreate(db);
		if (newVersion >= 2) {
			try {
				if (!AppUtils.columnExists(db, "HostBgMusic", "attribute")) {
					db.execSQL("ALTER TABLE HostBgMusic ADD COLUMN attribute TEXT DEFAULT ''");
				}
				if (!AppUtils.columnExists(db, "HostBgMusic", "duration")) {
					db.execSQL("ALTER TABLE HostBgMusic ADD COLUMN duration INTEGER DEFAULT 0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void insertAll(List<MediaItem> allSongs) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// All rows go in one transaction. If any item throws, for example because a text field
			// is null and encode rejects it, setTransactionSuccessful is skipped and
			// endTransaction rolls back every row of this call.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			int size = allSongs.size();
			for (int i = 0; i < size; i++) {
				// One ContentValues object is reused across items, so it is cleared on each pass
				// to drop the previous item's values.
				values.clear();
				MediaItem song = allSongs.get(i);
				values.put("bgMusicId", URLEncoder.encode(song.getPath(),"utf-8"));
				values.put("bgMusicIcon", URLEncoder.encode(song.getArtist(),"utf-8"));
				values.put("bgMusicName", URLEncoder.encode(song.getAlbum(),"utf-8"));
				values.put("bgMusicSinger", URLEncoder.encode(song.getCover(),"utf-8"));
				values.put("songSource", song.getType());
				values.put("weight", song.getQuality());
				values.put("attribute", URLEncoder.encode(song.getNote(),"utf-8"));
				values.put("duration", song.getHeight());
				db.insertWithOnConflict("HostBgMusic", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void updateWeights(ArrayList<MediaItem> allSongs) {
		if(allSongs != null){
			try{
				int i = 0;
				// Each update runs on its own, outside a transaction, so an exception stops the
				// loop but leaves earlier updates applied.
				while ( i < allSongs.size()) {
					MediaItem f = allSongs.get(i);
					Object[] args = { f.getQuality(), URLEncoder.encode(f.getPath(),"utf-8")};
					getWritableDatabase().execSQL("update HostBgMusic set weight = ? where bgMusicId = ?",
							args );
					i = i + 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the duration on every row whose bgMusicId equals the encoded path. If no row matches,
	 * nothing changes.
	 */
	public void updateDuration(String path, int duration) {
		try {
			Object[] args = { duration, URLEncoder.encode(path, "utf-8") };
			getWritableDatabase().execSQL("update HostBgMusic set duration = ? where bgMusicId = ?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The two version-2 columns are looked up by name. getColumnIndex returns -1 when a column is
	 * absent, which leaves the item's note and height unchanged.
	 */
	private void readOptionalColumns(Cursor cursor, MediaItem favoriteSong) throws java.io.UnsupportedEncodingException {
		int noteIndex = cursor.getColumnIndex("attribute");
		if (noteIndex >= 0) {
			favoriteSong.setNote(java.net.URLDecoder.decode(cursor.getString(noteIndex), "utf-8"));
		}
		int durationIndex = cursor.getColumnIndex("duration");
		if (durationIndex >= 0) {
			favoriteSong.setHeight(cursor.getInt(durationIndex));
		}
	}

	public ArrayList<MediaItem> getAll() {
		ArrayList<MediaItem> allSongs = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery("SELECT * FROM HostBgMusic order by weight desc",null);
			if (cursor != null && cursor.getCount() > 0) {
				// The query sorts by weight descending, but the loop walks from the last row to
				// the first, so the list comes out in ascending weight. For example, cursor
				// weights 5, 3, 1 become list order 1, 3, 5.
				for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
					MediaItem favoriteSong = new MediaItem();
					// Positions 1 to 6 follow the create statement's column order, with the ID key
					// at position 0.
					favoriteSong.setPath(java.net.URLDecoder.decode(cursor.getString(1), "utf-8"));
					favoriteSong.setArtist(java.net.URLDecoder.decode(cursor.getString(2), "utf-8"));
					favoriteSong.setAlbum(java.net.URLDecoder.decode(cursor.getString(3), "utf-8"));
					favoriteSong.setCover(java.net.URLDecoder.decode(cursor.getString(4), "utf-8"));
					favoriteSong.setType(cursor.getInt(5));
					favoriteSong.setQuality(cursor.getInt(6));
					readOptionalColumns(cursor, favoriteSong);
					allSongs.add(favoriteSong);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Never null: the list is empty for an empty table, and if decoding fails partway it holds
		// only the rows built before the error.
		return allSongs;
	}

	public void deleteAll() {
		try {
			getWritableDatabase().delete("HostBgMusic", null, null);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void deleteById(String id) {
		if (id != null){
			try {
				getWritableDatabase().execSQL(
						"DELETE FROM HostBgMusic WHERE bgMusicId = ?",new String[]{URLEncoder.encode(id,"utf-8")});
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public void insert(MediaItem item) {
		if (item != null) {
			// Deleting any rows with the same path first makes insert act as a replace keyed by
			// path. If the delete fails, the error is swallowed and the insert still runs.
			deleteById(item.getPath());
			try {
				getWritableDatabase().execSQL(
						"INSERT INTO HostBgMusic(bgMusicId,bgMusicIcon,bgMusicName,bgMusicSinger,songSource,weight,attribute,duration) VALUES(?,?,?,?,?,?,?,?)",
						new Object[] { URLEncoder.encode(item.getPath(),"utf-8"), URLEncoder.encode(item.getArtist(),"utf-8"),
								URLEncoder.encode(item.getAlbum(),"utf-8"), URLEncoder.encode(item.getCover(),"utf-8"),
								item.getType(), item.getQuality(),
								URLEncoder.encode(item.getNote(),"utf-8"), item.getHeight() });
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first row whose bgMusicId matches the encoded id, or null for a null id, no
	 * match, or any error.
	 */
	public MediaItem findById(String id) {
		MediaItem b = null;
		Cursor cursor = null;
		if (id != null) {
			try {
				cursor = getReadableDatabase().rawQuery("SELECT * FROM HostBgMusic where bgMusicId=?", new String[]{URLEncoder.encode(id,"utf-8")});
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()){
						b = new MediaItem();
						b.setPath(java.net.URLDecoder.decode(cursor.getString(1),"utf-8"));
						b.setArtist(java.net.URLDecoder.decode(cursor.getString(2),"utf-8"));
						b.setAlbum(java.net.URLDecoder.decode(cursor.getString(3),"utf-8"));
						b.setCover(java.net.URLDecoder.decode(cursor.getString(4),"utf-8"));
						b.setType(cursor.getInt(5));
						b.setQuality(cursor.getInt(6));
						readOptionalColumns(cursor, b);
					} 
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return b;
	}

}
