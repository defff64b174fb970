package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseHelperTest {

    /**
     * The account manager writes a profile by column name and reads it back by position: the
     * login id at 1, nickname at 2, head url at 9, the counts from 11 and the group at 17.
     */
    @Test
    public void profileColumnsSitWhereTheAccountManagerReadsThem() {
        AccountDatabaseHelper helper = new AccountDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.onCreate(db);
        ContentValues values = new ContentValues();
        values.put("loginUserId", "u1");
        values.put("nickName", "nick");
        values.put("headUrl", "h.png");
        values.put("attentionCount", 7);
        values.put("ksongGroup", "g");
        db.insert("DB_TALENT_ACCOUNT_TABLE_V2", null, values);

        try (Cursor c = db.rawQuery("select * from DB_TALENT_ACCOUNT_TABLE_V2 where loginUserId=?", new String[]{"u1"})) {
            c.moveToFirst();
            assertEquals("u1", c.getString(1));
            assertEquals("nick", c.getString(2));
            assertEquals("h.png", c.getString(9));
            assertEquals(7, c.getInt(11));
            assertEquals("g", c.getString(17));
        }
        helper.close();
    }
}
