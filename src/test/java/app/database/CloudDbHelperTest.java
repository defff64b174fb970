/*
 * Checks that CloudDbHelper's clouded_rec table puts loginId and recordId at the positions the
 * record store reads with select *.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudDbHelperTest {

    /** The cloud record store reads a backed-up record's login id at 1 and its record id at 2. */
    @Test
    public void cloudedRecordsKeepLoginAndRecordIdWhereTheyAreRead() {
        CloudDbHelper helper = new CloudDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the three named columns are set; column 0 comes before loginId and is not read by
        // the test.
        db.execSQL("insert into clouded_rec(loginId, recordId, isCloud) values (?,?,?)", new Object[]{"u1", "r9", "0"});

        try (Cursor c = db.rawQuery("select * from clouded_rec where loginId=? and isCloud=?", new String[]{"u1", "0"})) {
            c.moveToFirst();
            // Positions 1 and 2 assume loginId and recordId stay second and third in the table's
            // declared column order.
            assertEquals("u1", c.getString(1));
            assertEquals("r9", c.getString(2));
        }
        helper.close();
    }
}
