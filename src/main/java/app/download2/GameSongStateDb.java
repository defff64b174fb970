/*
 * Keeps a state string per song and game in K_GAME_SONG_INFO_TABLE, through a lazily created
 * shared instance that wraps KGameSongHelper. saveState inserts a row keyed by recordName and
 * kGameId. getState reads back the state of the first row that matches both keys. deleteState
 * removes every row for a song, whatever its kGameId. Each method holds the instance's lock while
 * it opens the database, runs one statement and closes the helper. A null or empty song ID makes
 * each method do nothing.
 */
package app.download2;

import android.database.Cursor;

import app.database.KGameSongHelper;

import com.app.hero.ui.context.HeroApplication;

public class GameSongStateDb {
    private static GameSongStateDb mInstance;
    /**
     * A zero-length array used only as the monitor that serializes database access within one
     * instance.
     */
    private final byte[] lock = new byte[0];
    private KGameSongHelper dbHelper = null;

    private GameSongStateDb() {
        dbHelper = new KGameSongHelper(HeroApplication.getInstance());
    }

    /**
     * This only drops the cached reference. The next getInstance builds a new instance with its
     * own helper and its own lock.
     */
    public static void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public static GameSongStateDb getInstance() {
        if (mInstance == null) {
            mInstance = new GameSongStateDb();
        }
        return mInstance;
    }

    public void deleteState(String songID) {
        synchronized (lock) {
            if (songID != null && songID.length() > 0) {
                Object[] bindArgs = new Object[]{songID};
                dbHelper.getWritableDatabase().execSQL("DELETE FROM K_GAME_SONG_INFO_TABLE WHERE recordName=?", bindArgs);
                dbHelper.close();
            }
        }
    }

    public String getState(String songId, String kGameId) {
        String str = null;
        synchronized (lock) {
            if (songId == null || songId.length() <= 0) {
                return null;
            }
            String sql = kGameId == null
                    ? "select state from K_GAME_SONG_INFO_TABLE where recordName=? and kGameId IS NULL"
                    : "select state from K_GAME_SONG_INFO_TABLE where recordName=? and kGameId=?";
            // A null kGameId is matched against SQL NULL, as saveState stores it.
            String[] selectionArgs = kGameId == null ? new String[]{songId} : new String[]{songId, kGameId};
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
            if (cursor != null) {
                try {
                    // saveState never replaces earlier rows, so several rows may match; only the
                    // first row the cursor returns is read.
                    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                        str = cursor.getString(0);
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                    dbHelper.close();
                }
                return str;
            }
            cursor.close();
            dbHelper.close();
            return null;
        }
    }

    public void saveState(String songID, String songName, String kGameId, String state) {
        synchronized (lock) {
            if (songID != null && songID.length() > 0) {
                Object[] bindArgs = new Object[]{songID, songName, kGameId, state};
                dbHelper.getWritableDatabase().execSQL("INSERT INTO K_GAME_SONG_INFO_TABLE(recordName,songId,kGameId,state) VALUES (?,?,?,?)", bindArgs);
                dbHelper.close();
            }
        }
    }
}
