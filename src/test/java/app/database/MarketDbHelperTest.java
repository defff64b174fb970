/*
 * Checks that MarketDbHelper.onUpgrade from version 5 to 6 adds field21 to a my_catch_info_v2
 * table that lacks it.
 */
package app.database;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketDbHelperTest {
    @Test
    public void upgradeToVersion6AddsField21ToAnOldCatchTable() {
        MarketDbHelper helper = new MarketDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The table made by the helper is swapped for a two-column one without field21, so the
        // upgrade has a column to add.
        db.execSQL("DROP TABLE my_catch_info_v2");
        db.execSQL("CREATE TABLE my_catch_info_v2 (field1 text primary key, field2 text)");

        helper.onUpgrade(db, 5, 6);

        boolean found = false;
        try (Cursor c = db.rawQuery("PRAGMA table_info(my_catch_info_v2)", null)) {
            while (c.moveToNext()) {
                found |= "field21".equals(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        assertTrue(found);
        helper.close();
    }
}
