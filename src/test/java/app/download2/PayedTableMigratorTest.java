/*
 * Robolectric tests of PayedTableMigrator.migratePayedSongs, which copies rows from the old
 * songpayed table into songpayednew, drops the old table and sets a preference flag. Each test
 * creates the old table by hand in the SongPayedHelper database and fills it, then closes the
 * helper and runs the migration. It then reopens the same helper object to read the new table,
 * sqlite_master and the flag.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.hero.ui.context.HeroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.SongPayedHelper;
import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PayedTableMigratorTest {

    /** A helper whose database holds the old paid-song table, with its 24 columns and no rows. */
    private static SongPayedHelper helperWithTheOldTable() {
        HeroApplication.getInstance().servicesEnabled = true;
        SongPayedHelper helper = new SongPayedHelper(RuntimeEnvironment.getApplication());
        // The columns are named c1..c24, so the tests speak of positions rather than names; the id
        // key is not one of the 24.
        StringBuilder cols = new StringBuilder("id integer primary key");
        for (int i = 1; i <= 24; i++) {
            cols.append(",c").append(i).append(" text");
        }
        helper.getWritableDatabase().execSQL("CREATE TABLE songpayed (" + cols + ")");
        return helper;
    }

    /**
     * Paid songs in the old table move to the new one field for field, the old table goes, and
     * the move is remembered so it runs once.
     */
    @Test
    public void oldPaidSongsMoveToTheNewTableOnce() {
        SongPayedHelper helper = helperWithTheOldTable();
        SQLiteDatabase db = helper.getWritableDatabase();
        // row[i] is bound to column c(i+1), so by default c1 holds "v1" and c24 holds "v24".
        Object[] row = new Object[24];
        for (int i = 0; i < 24; i++) {
            row[i] = "v" + (i + 1);
        }
        // Positions 6, 7, 9, 11, 13, 20 and 23 instead hold their own number as a string, so c23
        // is "23"; the check below shows that value landing in recommend.
        for (int i : new int[]{6, 7, 9, 11, 13, 20, 23}) {
            row[i - 1] = String.valueOf(i);
        }
        db.execSQL("INSERT INTO songpayed (c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,c11,c12,c13,c14,c15,c16,c17,c18,c19,c20,"
                + "c21,c22,c23,c24) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", row);
        // The helper is closed before the migration runs and opened again afterwards through
        // getReadableDatabase.
        helper.close();

        new PayedTableMigrator().migratePayedSongs();

        SQLiteDatabase after = helper.getReadableDatabase();
        // Traced mapping: c1 to songId, c2 to title, c16 to album, c21 to songTag, c22 to
        // songIndex, c23 to recommend and c24 to lastUpdate.
        try (Cursor c = after.rawQuery("select songId, title, album, songTag, songIndex, recommend, lastUpdate "
                + "from songpayednew", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("v1", c.getString(0));
            assertEquals("v2", c.getString(1));
            assertEquals("v16", c.getString(2));
            assertEquals("v21", c.getString(3));
            assertEquals("v22", c.getString(4));
            assertEquals("23", c.getString(5));
            assertEquals("v24", c.getString(6));
        }
        // No entry named songpayed is left in sqlite_master, so the old table was dropped.
        try (Cursor c = after.rawQuery("select count(*) from sqlite_master where name='songpayed'", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        // This preference key, read as true, records that the move has been done.
        assertTrue(PrefsHelper.getBooleanPref("KURO_OK_READ_OVER_DB_PAYED_TABLE", false));
        helper.close();
    }

    /** A paid song whose number column is empty moves too, and so does the one after it. */
    @Test
    public void paidSongsWithAnEmptyNumberColumnAreKept() {
        SongPayedHelper helper = helperWithTheOldTable();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only c1 is set, so every other column, the numeric ones included, is NULL; both rows
        // must still arrive.
        db.execSQL("INSERT INTO songpayed (c1) VALUES ('s1')");
        db.execSQL("INSERT INTO songpayed (c1) VALUES ('s2')");
        helper.close();

        new PayedTableMigrator().migratePayedSongs();

        // Ordering by songId keeps the check independent of the order in which the migrator
        // inserts rows.
        try (Cursor c = helper.getReadableDatabase().rawQuery("select songId from songpayednew order by songId", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("s1", c.getString(0));
            c.moveToNext();
            assertEquals("s2", c.getString(0));
        }
        helper.close();
    }
}
