/*
 * Stores per-song display data and guide text in two tables of the ExtendDbHelper database,
 * through a lazily created shared instance. DB_EXTEND_TABLE_SONG_INFO keys rows by field1 (the
 * song ID). Its field2 holds the height from insertSongInfo, field3 a 1 or 0 landscape flag, and
 * field4 the status, which getSongScore and updateSongScore treat as the score.
 * DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO maps field1 to guide text in field2. Each database access
 * holds the instance lock, opens the database, runs one statement and then closes the helper.
 * Exceptions are swallowed, so a failed read returns the value it started with: false, 0 or null.
 */
package app.download2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.ExtendDbHelper;

import com.app.hero.ui.context.HeroApplication;

public class SongInfoDb {
    private static SongInfoDb mInstance;
    /**
     * A zero-length array used only as the monitor for database access within one instance.
     */
    private final byte[] lock = new byte[0];
    private ExtendDbHelper dbHelper = null;

    private SongInfoDb() {
        dbHelper = new ExtendDbHelper(HeroApplication.getInstance());
    }

    public static void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public static SongInfoDb getInstance() {
        if (mInstance == null) {
            mInstance = new SongInfoDb();
        }
        return mInstance;
    }

    /**
     * True when any guide row has field1 equal to songId. saveGuideInfo uses this to choose
     * between update and insert.
     */
    private boolean hasGuideInfo(String songId) {
        boolean result = false;
        if (songId == null || songId.trim().length() <= 0) {
            return false;
        }
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                String[] selectionArgs = new String[]{songId};
                cursor = db.rawQuery("select * from DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO WHERE field1=?", selectionArgs);
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Overwrites field2 of every guide row for the song. saveGuideInfo calls this only after
     * hasGuideInfo found a row; blank text is ignored.
     */
    private void updateGuideInfo(String songId, String guideText) {
        if (songId != null && songId.trim().length() > 0 && guideText != null && guideText.trim().length() > 0) {
            synchronized (lock) {
                try {
                    Object[] bindArgs = new Object[]{guideText, songId};
                    dbHelper.getWritableDatabase().execSQL("update DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO set field2=? where field1=?", bindArgs);
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void deleteSongInfo(String songId) {
        // Deletes only when SongDownloadManager.isSongDowned and RecordStore.hasRecordSongId both
        // return false for the song, so a song either of them reports keeps its row. The guide row
        // is left to deleteGuideInfo.
        if (songId != null && songId.trim().length() > 0 && !SongDownloadManager.getInstance().isSongDowned(songId) && !RecordStore.getInstance().hasRecordSongId(songId)) {
            synchronized (lock) {
                try {
                    Object[] bindArgs = new Object[]{songId};
                    dbHelper.getWritableDatabase().execSQL("DELETE FROM DB_EXTEND_TABLE_SONG_INFO WHERE field1=?", bindArgs);
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Unlike deleteSongInfo, this has no download or record check; only a blank ID is skipped.
     */
    public void deleteGuideInfo(String songId) {
        if (songId != null && songId.trim().length() > 0) {
            synchronized (lock) {
                try {
                    Object[] bindArgs = new Object[]{songId};
                    dbHelper.getWritableDatabase().execSQL("DELETE FROM DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO WHERE field1=?", bindArgs);
                    dbHelper.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads field4 of the first matching row: the status stored by insertSongInfo, unless
     * updateSongScore has changed it. Returns 0 for a blank ID, for no row, or on an error.
     */
    public int getSongScore(String songId) {
        int score = 0;
        if (songId == null || songId.trim().length() <= 0) {
            return 0;
        }
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                String[] selectionArgs = new String[]{songId};
                cursor = db.rawQuery("select field4 from DB_EXTEND_TABLE_SONG_INFO WHERE field1=?", selectionArgs);
                if (cursor != null && cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        score = cursor.getInt(0);
                    }
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return score;
    }

    /**
     * Returns field2 of the first matching guide row. Returns null for a blank ID, for no row, or
     * on an error.
     */
    public String getGuideText(String songId) {
        String guideText = null;
        if (songId == null || songId.trim().length() <= 0) {
            return null;
        }
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                String[] selectionArgs = new String[]{songId};
                cursor = db.rawQuery("select field2 from DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO WHERE field1=?", selectionArgs);
                if (cursor != null && cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        guideText = cursor.getString(0);
                    }
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return guideText;
    }

    /**
     * Returns {0, 0} for a blank ID and {1, 1} when no row exists. Otherwise it returns the values
     * at column positions 2 and 3 of select *, so the result depends on the table's column order.
     */
    public int[] getSongDimensions(String songId, int status) {
        if (songId == null || songId.trim().length() <= 0) {
            return new int[]{0, 0};
        }
        // songExists runs its own query first, so a missing row yields {1, 1} and never reaches
        // the read below.
        if (!songExists(songId)) {
            return new int[]{1, 1};
        }
        int[] dimensions = null;
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                String[] selectionArgs = new String[]{songId};
                cursor = db.rawQuery("select * from DB_EXTEND_TABLE_SONG_INFO WHERE field1=?", selectionArgs);
                if (cursor != null && cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        dimensions = new int[2];
                        dimensions[0] = cursor.getInt(2);
                        dimensions[1] = cursor.getInt(3);
                    }
                }
                dbHelper.close();
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // null when no row could be read
        return dimensions;
    }

    /**
     * Returns false for a blank ID and true when no row exists. For an existing row, it is true
     * only if field3 is 1; insertSongInfo writes the landscape flag there as 1 or 0.
     */
    public boolean isSongFlagged(String songId, int field1, int field2) {
        boolean flagged = false;
        if (songId == null || songId.trim().length() <= 0) {
            return false;
        }
        if (songExists(songId)) {
            synchronized (lock) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    String[] selectionArgs = new String[]{songId};
                    cursor = db.rawQuery("select field3 from DB_EXTEND_TABLE_SONG_INFO WHERE field1=?", selectionArgs);
                    if (cursor != null && cursor.getCount() >= 1) {
                        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                            flagged = true;
                        }
                    }
                    dbHelper.close();
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return flagged;
        }
        return true;
    }

    /**
     * Keeps one guide row per song: an existing row has its field2 overwritten, otherwise a new
     * row is inserted. A blank ID or blank text does nothing.
     */
    public void saveGuideInfo(String songId, String guideText) {
        if (songId != null && songId.trim().length() > 0 && guideText != null && guideText.trim().length() > 0) {
            if (hasGuideInfo(songId)) {
                updateGuideInfo(songId, guideText);
                return;
            }
            synchronized (lock) {
                try {
                    Object[] bindArgs = new Object[]{songId, guideText};
                    dbHelper.getWritableDatabase().execSQL("INSERT INTO DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO(field1,field2) VALUES (?,?)", bindArgs);
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing if a row already exists, so later changes must go through updateSongScore or
     * updateSongVersion. isLandscape is stored as 1 or 0 in field3.
     */
    public void insertSongInfo(String songId, int height, boolean isLandscape, int status) {
        if (songId != null && songId.trim().length() > 0 && !songExists(songId)) {
            synchronized (lock) {
                try {
                    Object[] bindArgs = new Object[]{songId, Integer.valueOf(height), isLandscape ? Integer.valueOf(1) : Integer.valueOf(0), Integer.valueOf(status)};
                    dbHelper.getWritableDatabase().execSQL("INSERT INTO DB_EXTEND_TABLE_SONG_INFO(field1,field2,field3,field4) VALUES (?, ?, ?,?)", bindArgs);
                    dbHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when at least one row has field1 equal to songId. The helper is closed on every branch
     * before finally closes the cursor.
     */
    public boolean songExists(String songId) {
        boolean result = false;
        if (songId == null || songId.trim().length() <= 0) {
            return false;
        }
        synchronized (lock) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                String[] selectionArgs = new String[]{songId};
                cursor = db.rawQuery("select * from DB_EXTEND_TABLE_SONG_INFO WHERE field1=?", selectionArgs);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.getCount() > 0) {
                        dbHelper.close();
                        result = true;
                    } else {
                        dbHelper.close();
                    }
                } else {
                    dbHelper.close();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * UPDATE only changes existing rows, so a song with no row gets none here. A null songId binds
     * NULL, and field1=NULL matches nothing.
     */
    public void updateSongScore(String songId, int score) {
        synchronized (lock) {
            try {
                Object[] bindArgs = new Object[]{Integer.valueOf(score), songId};
                dbHelper.getWritableDatabase().execSQL("update DB_EXTEND_TABLE_SONG_INFO set field4=? where field1=?", bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites field2, the column insertSongInfo fills with the height, with isFlag.
     */
    public void updateSongVersion(String songId, int isFlag) {
        synchronized (lock) {
            try {
                Object[] bindArgs = new Object[]{Integer.valueOf(isFlag), songId};
                dbHelper.getWritableDatabase().execSQL("update DB_EXTEND_TABLE_SONG_INFO set field2=? where field1=?", bindArgs);
                dbHelper.close();
            } catch (Exception e) {
            }
        }
    }
}
