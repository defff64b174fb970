/*
 * Persists per-account records in one SQLite table, my_catch_info_v2, keyed by field1, through a
 * database helper built on the application instance. saveProfile is the only method that inserts:
 * it checks exists and either inserts a full row or hands the Account to updateRecord. Every other
 * setter issues an UPDATE, so it changes nothing until a row for that key exists. Each method is
 * synchronized on the store, closes the helper when done and swallows any exception, so readers
 * then return null or 0. Booleans are stored as 1 or 0.
 */
package app.cache;

import android.database.Cursor;

import app.database.MarketDbHelper;

import app.storage.CacheStore;

import com.app.hero.ui.context.HeroApplication;

import app.model3.Account;

/**
 * Cache store implementation using SQLite DB
 */
public class AdCacheStore implements CacheStore {

    /**
     * Shared by every method; each one asks it for a database and closes it again before returning
     * on the normal path.
     */
    private MarketDbHelper dbHelper = null;

    public AdCacheStore() {
        // The helper is bound to the instance returned by HeroApplication.getInstance(), so
        // building a store needs no context argument.
        dbHelper = new MarketDbHelper(HeroApplication.getInstance());
    }

    /**
     * True when at least one row has field1 equal to account; any exception leaves it false, which
     * makes saveProfile try an insert instead.
     */
    private synchronized boolean exists(String account) {
        Cursor cursor = null;
        boolean flag = false;
        try {
            String sql = "select * from my_catch_info_v2 where field1=?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{account});
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                flag = true;
            }
            dbHelper.close();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * Rewrites every column that saveProfile inserts except field1, which is the key in the WHERE
     * clause, and field11 and field12, so values set by putName and putText survive a profile
     * update. Values bind to placeholders in order, which is why getName() comes last.
     */
    private synchronized void updateRecord(Account data) {
        if (data == null) return;
        try {
            String str = "update my_catch_info_v2 set field2=?,field3=?,field4=?,field5=?,field6=?,field7=?,field8=?,field9=?,field10=?,field17=?,field18=?,field19=?,field20=?,field21=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(str, new Object[]{
                    data.getAvatar(),  //field2
                    data.getPhone(),  //field3
                    data.getRegion(),  //field4
                    data.getAddress(),  //field5
                    data.getLevel(),  //field6
                    data.getScore(),  //field7
                    data.getRank(),  //field8
                    data.isVerified() ? 1 : 0,  //field9
                    data.getAge(),  //field10

                    data.getCreatedAt(), //field17
                    data.getUpdatedAt(), //field18

                    data.getSessionId(), //field19
                    data.isActive() ? 1 : 0, //field20
                    data.tag != null ? data.tag : "",  //field21

                    data.getName(), //field1
            });
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized void saveEntry(String account, long timestamp, long expireAt, boolean isOwner, String tag) {
        // Blank accounts are ignored; for example " " trims to length 0 and returns at once, and
        // the other setters and readers use the same check.
        if (account == null || account.trim().length() <= 0) return;
        try {
            // Touches only the columns for timestamp, expireAt, the owner flag as 1 or 0, and tag;
            // a null tag is written as an empty string, as updateRecord and saveProfile also do.
            String sql = "update my_catch_info_v2 set field17=?,field18=?,field20=?,field21=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
                    timestamp,
                    expireAt,
                    (isOwner ? 1 : 0),
                    tag != null ? tag : "",
                    account,
            });
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized String getText(String account) {
        // Returns null for a blank account, a missing row or a failure after the query; otherwise
        // it returns column index 11, which is field12 (loadProfile reads index 16 as field17),
        // the column putText writes.
        if (account == null || account.trim().length() <= 0) return null;
        String str = null;
        String sql = "select * from my_catch_info_v2 where field1=?";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{account});
        try {
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                str = cursor.getString(11);
            }
            dbHelper.close();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    @Override
    public synchronized void putText(String account, String text) {
        if (account == null || account.trim().length() <= 0) return;
        try {
            // field12 is read back by getText and by loadProfile as quota.
            String sql = "update my_catch_info_v2 set field12=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{text, account});
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized void saveRecord(String account, String str2, String str3, String str4) {
        if (account == null || account.trim().length() <= 0) return;
        try {
            // Overwrites field2 to field4, which loadProfile reads as avatar, phone and region.
            String str = "update my_catch_info_v2 set field2=?,field3=?,field4=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(str, new Object[]{
                    str2,
                    str3,
                    str4,
                    account,
            });
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized int getCount(String account) {
        if (account == null || account.trim().length() <= 0) return 0;
        Cursor cursor = null;
        int count = 0;
        try {
            // Returns field8 as an int, the column putLevel writes and loadProfile reads as rank;
            // the result is 0 when the account is blank, no row matches or the query fails.
            String sql = "select field8 from my_catch_info_v2 where field1=?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{account});
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            dbHelper.close();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public synchronized void putCount(String account, int count) {
        if (account == null || account.trim().length() <= 0) return;
        try {
            // field10 is read back by loadProfile as age.
            String sql = "update my_catch_info_v2 set field10=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
                    count,
                    account,
            });
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized void putLevel(String account, int level) {
        if (account == null || account.trim().length() <= 0) return;
        try {
            // field8 is the same column that getCount returns.
            String sql = "update my_catch_info_v2 set field8=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
                    level,
                    account,
            });
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized void putFlag(String account, boolean hasReadyState) {
        if (account == null || account.trim().length() <= 0) return;
        try {
            // loadProfile reads field9 as verified, and only a stored 1 counts as true.
            String sql = "update my_catch_info_v2 set field9=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
                    (hasReadyState ? 1 : 0),
                    account,
            });
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized String getName(String account) {
        if (account == null || account.trim().length() <= 0) return null;
        Cursor cursor = null;
        String str = null;
        try {
            String sql = "select * from my_catch_info_v2 where field1=?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{account});
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                // Index 10 is field11, the column putName writes and loadProfile reads as balance.
                str = cursor.getString(10);
            }
            dbHelper.close();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    @Override
    public synchronized void putName(String account, String text) {
        if (account == null || account.trim().length() <= 0) return;
        try {
            String sql = "update my_catch_info_v2 set field11=? where field1=?";
            dbHelper.getWritableDatabase().execSQL(sql, new Object[]{text, account});
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized void saveProfile(Account data) {
        if (data == null) return;
        // Upsert keyed by the account name: an existing row goes through updateRecord and keeps
        // its field11 and field12, while a new row also gets balance and quota. The calls to
        // exists and updateRecord re-enter the lock that this synchronized method already holds.
        if (exists(data.getName())) {
            updateRecord(data);
            return;
        }
        try {
            // field13 to field16 are not written here, and loadProfile does not read them either.
            String str2 = "insert into my_catch_info_v2(field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,field11,field12,field17,field18,field19,field20,field21) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            dbHelper.getWritableDatabase().execSQL(str2, new Object[]{
                    data.getName(), // field1
                    data.getAvatar(), // field2
                    data.getPhone(), // field3
                    data.getRegion(), // field4
                    data.getAddress(), // field5
                    data.getLevel(), // field6
                    data.getScore(), // field7
                    data.getRank(), // field8
                    data.isVerified() ? 1 : 0, // field9
                    data.getAge(), // field10
                    data.getBalance(), // field11
                    data.getQuota(), // field12

                    data.getCreatedAt(), //field17
                    data.getUpdatedAt(), //field18

                    data.getSessionId(), //field19
                    data.isActive() ? 1 : 0, //field20
                    data.tag != null ? data.tag : "", //field21
            });
            dbHelper.close();
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized Account loadProfile(String account) {
        // Unlike the other readers, this method does not reject a blank account before querying.
        // It returns null when no row matches or the query fails.
        Cursor cursor = null;
        Account data = null;
        try {
            String sql = "select * from my_catch_info_v2 where field1=?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{account});
            if (cursor != null && cursor.getCount() >= 1 && cursor.moveToFirst()) {
                // Cursor index n holds field n+1, and indices 12 to 15 are skipped. Booleans are
                // true only when the stored value is exactly 1, so a stored 2 reads as false.
                data = new Account();
                data.setName(cursor.getString(0));
                data.setAvatar(cursor.getString(1));
                data.setPhone(cursor.getString(2));
                data.setRegion(cursor.getString(3));
                data.setAddress(cursor.getString(4));
                data.setLevel(cursor.getInt(5));
                data.setScore(cursor.getInt(6));
                data.setRank(cursor.getInt(7));
                data.setVerified(cursor.getInt(8) == 1);
                data.setAge(cursor.getInt(9));
                data.setBalance(cursor.getString(10));
                data.setQuota(cursor.getString(11));
                data.setCreatedAt(cursor.getLong(16)); // field17
                data.setUpdatedAt(cursor.getLong(17)); // field18
                data.setSessionId(cursor.getString(18)); // field19
                data.setActive(cursor.getInt(19) == 1); //field20
                data.tag = cursor.getString(20); //field21
            }
            dbHelper.close();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

}
