/*
 * Stores an account and password per user as KCryptor-encrypted text in table_private_table2,
 * under the key "userinfo_" followed by the user id. save encrypts "account|password" and then
 * updates or inserts depending on hasRow; load decrypts the row and splits it back into an
 * AccountBindInfo; delete removes the row. Query, write and delete errors are swallowed, so load
 * returns null and a failed save or delete leaves no sign.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.MarketDbHelper;

import app.live.model.AccountBindInfo;

import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

/**
 * UserInfoStore persists encrypted account bind information for each user.
 */
public class UserInfoStore {

    private MarketDbHelper dbHelper = null;

    public UserInfoStore() {
        dbHelper = new MarketDbHelper(HeroApplication.getInstance());
    }

    /**
     * Delete the row stored under the given key.
     */
    private synchronized void deleteUserInfo(String userId) {
        Object[] bindArgs = {userId};
        try {
            // Errors are swallowed, so delete gives no sign whether a row was removed.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from table_private_table2 where field1=?";
            db.execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore failed deletion
        }
    }

    /**
     * Returns decrypted text, or null for a missing row, an empty blob or any error; queryBlob
     * here already turns query errors into null.
     */
    private String readDecrypted(String key) {
        String result = null;
        try {
            byte[] encrypted = queryBlob(key);
            if (encrypted != null && encrypted.length > 0) {
                byte[] plainBlob = KCryptor.decrypt(encrypted);
                result = new String(plainBlob, "UTF-8");
            }
        } catch (Exception e) {
            // Ignore read errors
        }
        return result;
    }

    private synchronized byte[] queryBlob(String key) {
        byte[] result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] params = new String[]{key + ""};
            
            cursor = db.rawQuery("select field2 from table_private_table2 where field1=?", params);
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                result = cursor.getBlob(0);
            }
            dbHelper.close();
        } catch (Exception e) {
            // Ignore query errors
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private synchronized void insertRow(byte[] infos, String userId) {
        Object[] bindArgs = {infos, userId};
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("insert into table_private_table2(field2,field1) values (?,?)",
                    bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore write errors
        }
    }

    private synchronized boolean hasRow(String userId) {
        // Starts true so that a failure in dbHelper.close() after the query keeps the query's
        // answer; a failed query returns false, which makes saveEncrypted try an INSERT.
        boolean has = true;
        Cursor cursor = null;
        try {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] params = new String[]{userId + ""};
                
                cursor = db.rawQuery("select * from table_private_table2 where field1=?", params);
                if (cursor == null || cursor.getCount() < 1 || !cursor.moveToFirst()) {
                    has = false;
                }
            } catch (Exception e) {
                // A failed query counts as no row
                return false;
            }
            dbHelper.close();
        } catch (Exception e) {
            // Ignore close errors
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return has;
    }

    /**
     * Upsert on the full key, e.g. "userinfo_42": UPDATE when hasRow finds the row, INSERT
     * otherwise; encoding and encryption errors drop the save silently.
     */
    private void saveEncrypted(String key, String blob) {
        try {
            if (hasRow(key)) {
                updateRow(KCryptor.encrypt(blob.getBytes("UTF-8")), key);
            } else {
                insertRow(KCryptor.encrypt(blob.getBytes("UTF-8")), key);
            }
        } catch (Exception e) {
            // Ignore save errors
        }
    }

    private synchronized void updateRow(byte[] infos, String userId) {
        Object[] bindArgs = {infos, userId};
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE table_private_table2 set field2=? where field1=?",
                    bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            // Ignore write errors
        }
    }

    /**
     * Save user bind information.
     */
    public void save(AccountBindInfo info) {
        if (info == null) {
            return;
        }

        // Stored as "account|password". load() splits on the first "|" only, so the password may
        // contain "|" or be empty; an account containing "|" is not separated correctly.
        saveEncrypted("userinfo_" + info.getUserId(), info.getAccount() + "|" + info.getPassword());
    }

    /**
     * Delete user bind information.
     */
    public void delete(String userId) {
        if (userId == null || userId.trim().length() < 0) {
            return;
        }

        // Uses the same "userinfo_" prefix as save and load, so the row that save wrote is the one
        // removed.
        deleteUserInfo("userinfo_" + userId);
    }

    /**
     * Load user bind information for a given userId.
     */
    public AccountBindInfo load(String userId) {
        if (userId == null || userId.trim().length() < 0) {
            return null;
        }

        AccountBindInfo info = null;
        String content = readDecrypted("userinfo_" + userId);
        if (content != null) {
            // Missing data, read errors and text without any "|" all give null; e.g. "acct|p|w"
            // yields account "acct" and password "p|w".
            String[] arr = content.split("\\|", 2);
            if (arr != null && arr.length == 2) {
                // The id passed in is reused for the result; it isn't part of the stored text.
                info = new AccountBindInfo(userId, arr[0], arr[1]);
            }
        }
        return info;
    }
}
