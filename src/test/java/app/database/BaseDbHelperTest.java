package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDbHelperTest {

    /**
     * The download manager reads its queue and finished songs by position: the queue's extra
     * columns only when it has 31 columns (track type at 30), the finished songs' when it has 29
     * (track type at 28).
     */
    @Test
    public void initMakesTheDownloadTablesWithTheColumnsReadByPosition() {
        BaseDbHelper helper = new BaseDbHelper(RuntimeEnvironment.getApplication());
        helper.init();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO DB_UNDOWN_TABLE_V3(songId, songTrackType) VALUES ('s1', 2)");
        db.execSQL("INSERT INTO DB_DOWNED_TABLE_V3(songId, videoIdStr, songTrackType) VALUES ('s2', 'v', 1)");

        try (Cursor c = db.rawQuery("select * from DB_UNDOWN_TABLE_V3", null)) {
            c.moveToFirst();
            assertEquals(31, c.getColumnCount());
            assertEquals("s1", c.getString(1));
            assertEquals(2, c.getInt(30));
        }
        try (Cursor c = db.rawQuery("select * from DB_DOWNED_TABLE_V3", null)) {
            c.moveToFirst();
            assertEquals(29, c.getColumnCount());
            assertEquals("v", c.getString(25));
            assertEquals(1, c.getInt(28));
        }
        helper.close();
    }
}
