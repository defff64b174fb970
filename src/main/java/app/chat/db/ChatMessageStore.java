/*
 * Stores chat messages in the chat_info table through a DatabaseHelper built on the application
 * context, one row per message keyed by field0 and scoped by the pair in field1 and field2.
 * insertChat writes a MessageInfo with its content encrypted by AppUtils, getChatsBefore pages
 * rows back and decrypts them, and the other methods delete rows or rewrite single columns. Each
 * method is synchronized on the instance and closes the helper after its statement, and failures
 * surface only as no change, false, -1 or null.
 */
package app.chat.db;

import android.database.Cursor;

import com.app.hero.ui.context.HeroApplication;

import app.database.DatabaseHelper;

import app.emoji.entity.MessageInfo;

import java.util.ArrayList;

import app.util2.AppUtils;
import app.util2.AppLog;

// Boolean columns are stored as 0 for true and 1 for false.
public class ChatMessageStore {
    private DatabaseHelper dbHelper = null;

    public ChatMessageStore() {
        dbHelper = new DatabaseHelper(HeroApplication.getInstance());
    }


    /**
     * Removes every message of one pair; the first argument matches field1 and the second field2,
     * the order in which insertChat writes me and artist.
     */
    public synchronized void deleteChats(String parameter1, String parameter2) {
        String sql = "delete from chat_info where field1=? and field2=?";
        Object[] bindArgs = new Object[]{parameter1, parameter2};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    public synchronized void deleteChat(int parameter1) {

        String sql = "delete from chat_info where field0=?";
        Object[] bindArgs = new Object[]{parameter1};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * The message is dropped without notice when info is null or either key is null or blank, e.g.
     * "  " trims to length 0.
     */
    public synchronized void insertChat(String me, String artist, MessageInfo info) {

        if (info == null) return;
        if (me == null || me.trim().length() <= 0) return;
        if (artist == null || artist.trim().length() <= 0) return;

        try {
            String sql = "insert into chat_info(field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,field11) values (?,?,?,?,?,?,?,?,?,?,?)";
            // This order fixes what each column means to the readers: field6 holds the encrypted
            // content, field7 the time, field8 the remark, field9 and field10 the flagged and sent
            // booleans, and field11 the preview; field0 is left out of the insert.
            Object[] bindArgs = new Object[]{me, artist, info.getName(), info.getNickname(),
                    info.getType(), AppUtils.encryptString(info.getContent()),
                    info.getTime(), info.getRemark(),
                    info.isFlagged() ? 0 : 1,
                    info.isSent() ? 0 : 1,
                    info.getPreview()};

            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * True only when a row matches all three arguments; the third is compared with field8, which
     * insertChat fills from getRemark(). An empty result or an exception yields false.
     */
    public synchronized boolean existsChat(String me, String artist, String time) {
        Cursor c = null;
        String sql = "select * from chat_info where field1=? and field2=? and field8=? order by field0 desc limit " + AppUtils.CHAT_QUERY_LIMIT;
        String[] args = {me, artist, time};
        boolean exists = false;

        try {
            c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            if (c == null) return exists;
            if (c.getCount() < 1) return exists;

            exists = c.moveToFirst();

            dbHelper.close();
        } catch (Exception e) {

        } finally {
            if (c != null) c.close();
        }

        return exists;
    }

    /**
     * Pass before == 0 to get the newest CHAT_QUERY_LIMIT rows, or any other value to get rows
     * whose field0 is below it, so passing the smallest id of the previous page walks backwards.
     * Returns null when nothing matches or the query fails before the list is created.
     */
    public synchronized ArrayList<MessageInfo> getChatsBefore(String art, String me, int before) {
        Cursor c = null;
        ArrayList<MessageInfo> list = null;

        try {
            if (before != 0) {
                String sql = "select * from chat_info where field1=? and field2=? and field0<? order by field0 desc limit " + AppUtils.CHAT_QUERY_LIMIT;
                String[] args = {art, me, (before + "")};
                c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            } else {
                String sql = "select * from chat_info where field1=? and field2=? order by field0 desc limit " + AppUtils.CHAT_QUERY_LIMIT;
                String[] args = {art, me};
                c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            }
            if (c == null || c.getCount() < 1) {
                dbHelper.close();
                return list;
            }

            // Rows arrive newest first and add(0, ...) reverses them, so ids 10, 9, 8 become [8,
            // 9, 10]; an exception inside the loop returns the rows read so far.
            list = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MessageInfo info = new MessageInfo();
                // Columns are read by position, so these indices depend on the column order of
                // chat_info; index 0 goes into status and index 1 is skipped.
                info.setStatus(c.getInt(0));
                info.setSender(c.getString(2));
                info.setName(c.getString(3));
                info.setNickname(c.getString(4));
                info.setType(c.getInt(5));
                info.setContent(AppUtils.decryptToString(c.getBlob(6)));
                info.setTime(c.getString(7));
                info.setRemark(c.getString(8));
                info.setFlagged(c.getInt(9) == 0);
                info.setSent(c.getInt(10) == 0);
                info.setPreview(c.getString(11));

                list.add(0, info);
                c.moveToNext();
            }
            dbHelper.close();
        } catch (Exception e) {
        } finally {
            if (c != null) c.close();
        }

        return list;
    }

    /**
     * Returns the highest field0 for the pair, or -1 when there are no rows or the query fails.
     */
    public synchronized int getLatestChatId(String art, String me) {
        Cursor c = null;
        int last = -1;
        String sql = "select field0 from chat_info where field1=? and field2=? order by field0 desc limit 1";
        String[] args = {art, me};

        try {
            c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            if (c != null && c.getCount() >= 1 && c.moveToFirst()) last = c.getInt(0);
            dbHelper.close();
        } catch (Exception e) {
        } finally {
            if (c != null) c.close();
        }

        return last;
    }

    /**
     * The content is encrypted so that getChatsBefore can decrypt the blob it reads back.
     */
    public synchronized void setChatContent(String content, int chatid) {
        String sql = "update chat_info set field6=? where field0=?";
        Object[] bindArgs = new Object[]{AppUtils.encryptString(content), chatid};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {

        }
    }

    /**
     * Writes field10, the column that insertChat fills from isSent().
     */
    public synchronized void setChatVisibility(boolean visible, int chatid) {
        String sql = "update chat_info set field10=? where field0=?";
        Object[] bindArgs = new Object[]{visible ? 0 : 1, chatid};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes field9, the column that insertChat fills from isFlagged().
     */
    public synchronized void updateChatFlag(boolean visible, int chatid) {
        String sql = "update chat_info set field9=? where field0=?";
        Object[] bindArgs = new Object[]{visible ? 0 : 1, chatid};

        try {
            AppLog.getInstance().logDebug("lasflsafd");
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For one field1 owner, rows whose field9 is 0 (true) get field9 set to 1 and field10 set to 0
     * in one statement; rows already at 1 are left untouched.
     */
    public synchronized void markChatsRead(String android_id) {

        String sql = "update chat_info set field9=?,field10=? where field1=? and field9=?";
        Object[] bindArgs = new Object[]{1, 0, android_id, 0};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {

        }
    }
}
