package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * The chat stores insert without field0 and read rows by position: SQLite numbers field0, the
     * private preview is at 11, the group message's group id at 14 and the chat list's extras at 11.
     * onCreate runs again on an open database, as the group store does on every construction.
     */
    @Test
    public void chatTablesNumberRowsAndKeepTheReadPositions() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.onCreate(db);
        db.execSQL("insert into chat_info(field1,field2,field11) values (?,?,?)", new Object[]{"me", "c1", "p"});
        db.execSQL("insert into group_chat_info(field1,field2,field14) values (?,?,?)", new Object[]{"me", "g1", "t"});
        db.execSQL("insert into chat_user_relation_info(field1,field2,field11) values (?,?,?)", new Object[]{"me", "c1", "x"});

        try (Cursor c = db.rawQuery("select * from chat_info", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals("c1", c.getString(2));
            assertEquals("p", c.getString(11));
        }
        try (Cursor c = db.rawQuery("select * from group_chat_info", null)) {
            c.moveToFirst();
            assertEquals("t", c.getString(14));
        }
        try (Cursor c = db.rawQuery("select * from chat_user_relation_info", null)) {
            c.moveToFirst();
            assertEquals("x", c.getString(11));
        }
        helper.close();
    }
}
