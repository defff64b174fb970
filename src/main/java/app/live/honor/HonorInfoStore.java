/*
 * Reads and writes a per-user record in live_honor_info, keyed by uid in field0 with a
 * UserEnjoyInfo's row, column and depth in field1 to field3, and deletes users from
 * live_user_info_v4. Every public method is synchronized on the instance and each database access
 * opens the shared helper and closes it in finally, so calls do not overlap and no connection is
 * held between them. Errors are swallowed: reads then return their empty default and writes are
 * dropped.
 */
package app.live.honor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.LiveDbHelper;
import app.gift2.UserEnjoyInfo;

public class HonorInfoStore {

    private  LiveDbHelper dbHelper = null;
    private final long expireMillis = 30*60*1000;
    private long lastAccessTime = 0;

    public HonorInfoStore()
    {
        dbHelper = new LiveDbHelper();

    }
    /**
     * True when at least one row has this uid; a null uid or a query error gives false.
     */
    private synchronized boolean hasHonorRecord(String uid)
    {
        boolean result = false;
        if(uid != null){
            String sql = "select * from live_honor_info where field0=?";
            Cursor cursor = null;

            try {
                String[] args = {uid};
                cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result = true;
                    }
                }
            }catch(Exception e)
            {
                if(cursor != null)
                {
                    cursor.close();
                }
                cursor = null;
            }finally {
                if(cursor != null)
                {
                    cursor.close();
                }
                dbHelper.close();
                cursor = null;
            }

        }
        return result;
    }
    private synchronized void updateHonorRecord(UserEnjoyInfo bc,String uid)
    {
        String sql = "update live_honor_info set field1=?,field2=?,field3=? where field0=?";

        Object[] obj = {bc.getRow(), bc.getColumn(), bc.getDepth(), uid};
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.execSQL(sql, obj);
        }catch(Exception e)
        {
        }finally {
            dbHelper.close();

        }
    }
    /**
     * Upserts: an existing uid row is updated in place, otherwise a new row is inserted. The check
     * and the write are separate database sessions, but since both run inside this synchronized
     * method no other call on this instance can come between them.
     */
    public synchronized void saveHonor(UserEnjoyInfo bc,String uid)
    {
        if(bc == null || uid == null)
        {
            return;
        }

        if(hasHonorRecord(uid) == true)
        {
            updateHonorRecord(bc,uid);
            return;
        }

        String sql="insert into live_honor_info(field0,field1,field2,field3) values (?,?,?,?)";


        Object[] object=new Object[]{uid,bc.getRow(),bc.getColumn(),bc.getDepth()};
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql,object);

        }catch(Exception e){
        }finally{
            dbHelper.close();

        }

    }

    public synchronized void deleteUserInfo(String uid)
    {

        String sql="delete from live_user_info_v4 where field0=?";
        // Concatenation turns a null uid into the string "null" rather than passing null to the
        // query.
        String[] args= {""+uid};
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql,args);

        }catch(Exception e){
        }finally{

            dbHelper.close();

        }
    }
    /**
     * Returns field1, the value saved from UserEnjoyInfo's row, for the uid; 0 when uid is null,
     * no row exists or the query fails.
     */
    public synchronized int getHonorLevel(String uid)
    {
        int lv = 0;
        if(uid != null){
            String sql = "select * from live_honor_info where field0=?";
            Cursor cursor = null;

            try {
                String[] args = {uid};
                cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        lv = cursor.getInt(1);
                    }
                }
            }catch(Exception e)
            {

                if(cursor != null)
                {
                    cursor.close();
                }
                cursor = null;
            }finally {
                if(cursor != null)
                {
                    cursor.close();

                }
                cursor = null;
                dbHelper.close();
            }

        }
        return lv;
    }
    /**
     * Rebuilds a UserEnjoyInfo from columns 1 to 3; returns null for a null uid, no matching row
     * or an error.
     */
    public synchronized UserEnjoyInfo queryHonor(String uid)
    {
        UserEnjoyInfo bc = null;
        if(uid != null) {
            String sql = "select * from live_honor_info where field0=?";
            Cursor cursor = null;

            try {
                String[] args = {uid};
                cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        bc = new UserEnjoyInfo();
                        bc.setRow(cursor.getInt(1));
                        bc.setColumn(cursor.getInt(2));
                        bc.setDepth(cursor.getInt(3));
                    }
                }
            } catch (Exception e) {
                // the cursor and the helper are closed below
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;

                dbHelper.close();
            }
        }
        return bc;
    }
    /**
     * Overwrites only field1; negative levels are stored as 0, and a uid with no row still has
     * none afterwards, since UPDATE inserts nothing.
     */
    public synchronized void updateLevel(String uid, int lv)
    {
        String sql = "update live_honor_info set field1=? where field0=?";

        try {
            Object[] obj = {lv < 0 ? 0 : lv, uid};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql, obj);
        }catch(Exception e)
        {
        }finally {
            dbHelper.close();
        }
    }
}
