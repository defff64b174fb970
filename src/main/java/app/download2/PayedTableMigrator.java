/*
 * Copies paid-song rows once from the old songpayed table into songpayednew. migratePayedSongs
 * first checks a preference flag. If the old table exists, it reads all rows, drops the table,
 * writes the rows into the new table, and sets the flag. Each helper closes the shared
 * SQLiteOpenHelper when done, and a static lock serializes the read, the existence check and the
 * insert.
 */
package app.download2;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.SongItem2;

import java.util.ArrayList;

import app.database.SongPayedHelper;

import app.util2.PrefsHelper;

public class PayedTableMigrator {
	/**
	 * Static, so one lock is shared by every instance.
	 */
	private static final byte[] lock = new byte[0];
	private SongPayedHelper dbHelper = null;

	public PayedTableMigrator() {
		dbHelper = new SongPayedHelper(HeroApplication.getInstance());
	}

	/**
	 * The name is concatenated into the SQL, so callers pass a fixed table name; the helper is
	 * closed afterwards.
	 */
	private void dropTable(SQLiteOpenHelper dbHelper, String tableName) {
		String sql = "drop table " + tableName;
		dbHelper.getWritableDatabase().execSQL(sql);
		dbHelper.close();
	}

	/**
	 * Reads the column as text; for example, "128" gives 128 and "abc" gives 0.
	 */
	private int parseIntColumn(Cursor cursor, int index) {
		try {
			return Integer.parseInt(cursor.getString(index));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns null for an empty table. Column 0 is skipped and columns 1 to 24 are read by
	 * position. A non-numeric or null value in a parsed column is read as 0, so the row is kept.
	 */
	private ArrayList<SongItem2> readOldSongs() {
		synchronized (lock) {
			String sql = "select * from songpayed";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
			if (cursor == null) {
				cursor.close();
				dbHelper.close();
				return null;
			}
			ArrayList<SongItem2> list = new ArrayList<SongItem2>();
			try {
				// Returning here still runs the finally block, so the cursor and the helper are
				// closed.
				if (cursor.getCount() < 1) {
					return null;
				}
				cursor.moveToFirst();
			    while(!cursor.isAfterLast()) {
			    	SongItem2 song = new SongItem2();
			    	song.setSongId(cursor.getString(1));
			    	song.setSinger(cursor.getString(2));
			    	song.setOwnerId(cursor.getString(3));
			    	song.setSongHash(cursor.getString(4));
			    	song.setSourcePath(cursor.getString(5));
			    	song.setBpm(parseIntColumn(cursor, 6));
			    	song.setBitrate(parseIntColumn(cursor, 7));
			    	song.setSourceName(cursor.getString(8));
			    	song.setYear(parseIntColumn(cursor, 9));
			    	song.setCodec(cursor.getString(10));
			    	song.setChannels(parseIntColumn(cursor, 11));
			    	song.setAlbumId(cursor.getString(12));
			    	song.setSampleRate(parseIntColumn(cursor, 13));
			    	song.setFileName(cursor.getString(14));
			    	song.setThumbnail(cursor.getString(15));
			    	song.setTitle(cursor.getString(16));
			    	song.setAlbum(cursor.getString(17));
			    	song.setDuration(cursor.getString(18));
			    	song.setLyrics(cursor.getString(19));
			    	song.setTrackNo(parseIntColumn(cursor, 20));
			    	song.setSource(cursor.getString(21));
			    	song.setArtist(cursor.getString(22));
			    	song.setBitDepth(parseIntColumn(cursor, 23));
			    	song.setGenre(cursor.getString(24));
			    	
			    	// Fields the old table lacks get fixed values: empty lyrics path and download
			    	// URL, rank 0, and "A" for the path, lyrics URL and image URL.
			    	song.setLyricsPath("");
			    	song.setDownloadUrl("");
			    	song.setRank(0);
			    	song.setPath("A");
			    	song.setLyricsUrl("A");
			    	song.ytImageUrl = "A";
			    	list.add(song);
			    	cursor.moveToNext();
			    }
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
			return list;
		}
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name, bound as a parameter, and
	 * returns true when the count is above 0. Closes the helper afterwards.
	 */
	private boolean tableExists(String tableName, SQLiteOpenHelper dbHelper) {
		synchronized (lock) {
			boolean exists = false;
			if (tableName == null) {
				return false;
			}
			String sqlString = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sqlString, new String[] { tableName.trim() });
			try {
				if (cursor != null && cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						exists = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				dbHelper.close();
			}
			return exists;
		}
	}

	/**
	 * Writes one row per song, binding 30 values by position: value n goes into the nth listed
	 * column. An exception ends the loop, so later songs are skipped, and the exception is only
	 * logged.
	 */
	private void insertSongs(ArrayList<SongItem2> songs) {
		synchronized (lock) {
			if (songs == null || songs.size() <= 0) {
				return;
			}
			try {
				int len = songs.size();
				for (int i = 0; i < len; i++) {
					Object[] bindArgs = new Object[] {
							songs.get(i).getSongId(),
							songs.get(i).getSinger(),
							songs.get(i).getOwnerId(),
							songs.get(i).getSongHash(),
							songs.get(i).getSourcePath(),
							songs.get(i).getBpm(),
							songs.get(i).getBitrate(),
							songs.get(i).getSourceName(),
							songs.get(i).getYear(),
							songs.get(i).getCodec(),
							songs.get(i).getChannels(),
							songs.get(i).getAlbumId(),
							songs.get(i).getSampleRate(),
							songs.get(i).getFileName(),
							songs.get(i).getThumbnail(),
							songs.get(i).getTitle(),
							songs.get(i).getAlbum(),
							songs.get(i).getDuration(),
							songs.get(i).getLyrics(),
							songs.get(i).getTrackNo(),
							songs.get(i).getSource(),
							songs.get(i).getArtist(),
							songs.get(i).getBitDepth(),
							songs.get(i).getGenre(),
							songs.get(i).getLyricsPath(),
							songs.get(i).getDownloadUrl(),
							songs.get(i).getRank(),
							songs.get(i).getPath(),
							songs.get(i).getLyricsUrl(),
							songs.get(i).getFormat() };
					dbHelper.getWritableDatabase()
							.execSQL("INSERT INTO songpayednew(songId, title, fee, song, orgSong, orgSongSize, songSize, lrc, lrcSize, backgroundImage, backgroundImageSize, icon, iconSize, coverflow, difficulty, album, singer, songTime, range, songType, songTag, songIndex, recommend, lastUpdate, essence, essenceTime, essenceSize, artistIndex, songInitialIndex, artistFirstIndex) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", bindArgs);
				}
				dbHelper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows must be read before the drop, and the flag is written after insertSongs returns. If the
	 * old table is absent, the flag stays unset and the check repeats on later calls.
	 */
	public void migratePayedSongs() {
		if (PrefsHelper.getBooleanPref("KURO_OK_READ_OVER_DB_PAYED_TABLE", false)) {
			return;
		}
		if (tableExists("songpayed", dbHelper)) {
			ArrayList<SongItem2> songs = readOldSongs();
			dropTable(dbHelper, "songpayed");
			insertSongs(songs);
			PrefsHelper.putBooleanPref("KURO_OK_READ_OVER_DB_PAYED_TABLE", true);
		}
	}
}
