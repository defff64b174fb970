/*
 * Keeps one row per conversation pair in chat_user_relation_info, with the owner in field1 and the
 * other party in field2, a type in field4, and list metadata such as pin, read, preview and an
 * encrypted title. insertRelation first asks hasRelation and only writes a pair that is not stored
 * yet, so later changes go through the update methods, which rewrite one or a few columns of the
 * pair. Three readers load rows by owner, by owner and type, or by pair, and map them into
 * MessageItem objects with the same column positions. Each call is synchronized on the instance
 * and closes the helper afterwards, and failures become no change or null.
 */
package app.chat.db;

import android.database.Cursor;

import com.app.hero.ui.context.HeroApplication;

import app.database.DatabaseHelper;

import app.emoji.entity.MessageItem;

import java.util.ArrayList;

import app.util2.AppUtils;

// Boolean columns are stored as 0 for true and 1 for false.
public class ChatRelationStore {
    private DatabaseHelper dbHelper = null;

    public ChatRelationStore() {
        dbHelper = new DatabaseHelper(HeroApplication.getInstance());
    }


    /**
     * True when at least one row exists for the pair; a failed query counts as absent, so
     * insertRelation then goes on to insert.
     */
    private synchronized boolean hasRelation(String parameter1, String parameter2) {

        String sql = "select * from chat_user_relation_info where field1=? and field2=?";
        String[] args = new String[]{parameter1, parameter2};

        Cursor c = null;
        boolean hasReaf = false;

        try {
            c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            if (c != null && c.getCount() >= 1 && c.moveToFirst()) hasReaf = true;
            dbHelper.close();
        } catch (Exception e) {

        } finally {
            if (c != null) c.close();
        }

        return hasReaf;
    }

    /**
     * Unlike the other pair operations, this also needs the type in field4 to match, so a pair
     * whose type was changed (e.g. to 2 by markRelationStatus) is not removed by its old type.
     */
    public synchronized void deleteRelation(String parameter1, String parameter2, int parameter3) {
        String sql = "delete from chat_user_relation_info where field1=? and field2=? and field4=?";
        Object[] bindArgs = new Object[]{parameter1, parameter2, parameter3};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Duplicates are blocked per pair only: a second call for the same me and target does nothing
     * even with a different type, so changes must go through the update methods.
     */
    public synchronized void insertRelation(String me, String target, MessageItem item) {

        if (item == null) return;
        if (me == null || me.trim().length() <= 0) return;
        if (target == null || target.trim().length() <= 0) return;
        if (hasRelation(me, target)) return;

        // field3 gets the index, field4 the type, field5 pinned, field6 read, field7 sender,
        // field8 preview and field10 the sort key; field9 and field11 are not bound, so the title
        // and extras come only from updateRelationInfo.
        String sql = "insert into chat_user_relation_info(field1,field2,field3,field4,field5,field6,field7,field8,field10) values (?,?,?,?,?,?,?,?,?)";
        Object[] bindArgs = new Object[]{me, target, item.getIndex(), item.getType(),
                item.isPinned() ? 0 : 1, item.isRead() ? 0 : 1,
                item.getSender(), item.getPreview(), item.getSortKey()};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns every pair of one owner, or null when none exist or anything fails; a failure
     * mid-loop discards the partial list.
     */
    public synchronized ArrayList<MessageItem> getRelationsByUser(String me) {
        String sql = "select * from chat_user_relation_info where field1=?";
        String[] args = new String[]{me};

        Cursor c = null;
        ArrayList<MessageItem> items = null;

        try {
            c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            if (c == null || c.getCount() < 1) {
                dbHelper.close();
                return items;
            }

            // With no order by clause, rows come in whatever order the query yields, and add(0,
            // ...) reverses that, so the last row read ends up first.
            items = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MessageItem item = new MessageItem();
                // Index 1, the owner, is skipped; index 9 is decrypted because updateRelationInfo
                // stores the title encrypted.
                item.setKey(c.getString(2));
                item.setIndex(c.getInt(3));
                item.setType(c.getInt(4));
                item.setPinned(c.getInt(5) == 0);
                item.setRead(c.getInt(6) == 0);
                item.setSender(c.getString(7));
                item.setPreview(c.getString(8));
                item.setTitle(AppUtils.decryptToString(c.getBlob(9)));
                item.setSortKey(c.getString(10));
                item.extras = c.getString(11);

                items.add(0, item);
                c.moveToNext();
            }
            dbHelper.close();
        } catch (Exception e) {
            items = null;
            dbHelper.close();
        } finally {
            if (c != null) c.close();
        }

        return items;
    }

    /**
     * Same mapping as getRelationsByUser, narrowed to rows whose field4 type equals i, which is
     * bound as text, e.g. 2 becomes "2".
     */
    public synchronized ArrayList<MessageItem> getRelationsByType(String me, int i) {

        String sql = "select * from chat_user_relation_info where field1=? and field4=?";
        String[] args = new String[]{me, String.valueOf(i)};

        Cursor c = null;
        ArrayList<MessageItem> items = null;
        try {
            c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            if (c == null || c.getCount() < 1) {
                dbHelper.close();
                return items;
            }

            items = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MessageItem item = new MessageItem();
                item.setKey(c.getString(2));
                item.setIndex(c.getInt(3));
                item.setType(c.getInt(4));
                item.setPinned(c.getInt(5) == 0);
                item.setRead(c.getInt(6) == 0);
                item.setSender(c.getString(7));
                item.setPreview(c.getString(8));
                item.setTitle(AppUtils.decryptToString(c.getBlob(9)));
                item.setSortKey(c.getString(10));
                item.extras = c.getString(11);

                items.add(0, item);
                c.moveToNext();
            }

            dbHelper.close();
        } catch (Exception e) {
            items = null;
            dbHelper.close();
        } finally {
            if (c != null) c.close();
        }

        return items;
    }

    /**
     * Same mapping again, filtered by the pair that insertRelation keeps unique.
     */
    public synchronized ArrayList<MessageItem> getRelations(String me, String target) {
        String sql = "select * from chat_user_relation_info where field1=? and field2=?";
        String[] args = new String[]{me, target};

        Cursor c = null;
        ArrayList<MessageItem> items = null;

        try {
            c = dbHelper.getReadableDatabase().rawQuery(sql, args);
            if (c == null || c.getCount() < 1) {
                dbHelper.close();
                return items;
            }

            items = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MessageItem item = new MessageItem();
                item.setKey(c.getString(2));
                item.setIndex(c.getInt(3));
                item.setType(c.getInt(4));
                item.setPinned(c.getInt(5) == 0);
                item.setRead(c.getInt(6) == 0);
                item.setSender(c.getString(7));
                item.setPreview(c.getString(8));
                item.setTitle(AppUtils.decryptToString(c.getBlob(9)));
                item.setSortKey(c.getString(10));
                item.extras = c.getString(11);

                items.add(0, item);
                c.moveToNext();
            }
            dbHelper.close();
        } catch (Exception e) {
            items = null;
            dbHelper.close();
        } finally {
            if (c != null) c.close();
        }

        return items;
    }

    /**
     * Writes field5, which the readers map to setPinned; blank keys are ignored.
     */
    public synchronized void setRelationFlag(String me, String target, boolean flag) {
        if (me == null || me.trim().length() <= 0) return;
        if (target == null || target.trim().length() <= 0) return;

        String sql = "update chat_user_relation_info set field5=? where field1=? and field2=?";
        Object[] bindArgs = new Object[]{flag ? 0 : 1, me, target};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Null title and sortKey become empty strings before the title is encrypted; a null preview
     * selects the shorter statement, which leaves field11 (read back as extras) unchanged instead
     * of clearing it.
     */
    public synchronized void updateRelationInfo(String me, String target, String title, String sortKey, String preview) {
        if (me == null || me.trim().length() <= 0) return;
        if (target == null || target.trim().length() <= 0) return;
        if (sortKey == null) sortKey = "";
        if (title == null) title = "";

        String sql;
        Object[] bindArgs;

        try {
            if (preview != null) {
                sql = "update chat_user_relation_info set field9=?,field10=?,field11=? where field1=? and field2=?";
                bindArgs = new Object[]{AppUtils.encryptString(title), sortKey, preview, me, target};
            } else {
                sql = "update chat_user_relation_info set field9=?,field10=? where field1=? and field2=?";
                bindArgs = new Object[]{AppUtils.encryptString(title), sortKey, me, target};
            }

            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites field3, the column that insertRelation fills from getIndex().
     */
    public synchronized void updateRelationLevel(String me, String target, int level) {
        if (me == null || me.trim().length() <= 0) return;
        if (target == null || target.trim().length() <= 0) return;

        String sql = "update chat_user_relation_info set field3=? where field1=? and field2=?";
        Object[] bindArgs = new Object[]{level, me, target};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes field6, which insertRelation fills from isRead() and the readers map to setRead.
     */
    public synchronized void updateRelationMuted(String me, String target, boolean flag) {
        if (me == null || me.trim().length() <= 0) return;
        if (target == null || target.trim().length() <= 0) return;

        String sql = "update chat_user_relation_info set field6=? where field1=? and field2=?";
        Object[] bindArgs = new Object[]{flag ? 0 : 1, me, target};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * The bind order puts preview into field7 and title into field8; this method has no blank-key
     * guard, unlike its neighbours.
     */
    public synchronized void updateRelationDetails(String me, String target, String title, String preview) {
        String sql = "update chat_user_relation_info set field7=? , field8=? where field1=? and field2=?";
        Object[] bindArgs = new Object[]{preview, title, me, target};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the pair's field4 type to 2, which changes which getRelationsByType call returns it and
     * which type deleteRelation must be given.
     */
    public synchronized void markRelationStatus(String me, String target) {
        if (me == null || me.trim().length() <= 0) return;
        if (target == null || target.trim().length() <= 0) return;

        String sql = "update chat_user_relation_info set field4=? where field1=? and field2=?";

        Object[] bindArgs = new Object[]{2, me, target};

        try {
            dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
            dbHelper.close();
        } catch (Exception e) {

        }
    }
}
