/*
 * Stores HostBgMusicEntry rows in table_30 through Room, and column h_f10 splits the rows into a
 * group with value 0 and a group with value 1. Rows where h_f10 is 0 are paged newest first by
 * h_f9, removed by clearEntries and have h_f8 rewritten by addDuration. Rows where h_f10 is 1 are
 * observed as an id list and a row count and removed by deleteByIds. Adapters and shared
 * statements are built once in the constructor and reused. Each suspending write runs inside a
 * transaction, and the reads return Flows or a PagingSource that re-query when table_30 changes.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.entity.HostBgMusicEntry;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.paging.PagingSource;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Overrides EntryDao methods. The bind order maps getters to columns: h_f0 id, h_f1 song id, h_f2
 * name, h_f3 singer, h_f4 icon, h_f5 tag, h_f6 source, h_f7 attribute, h_f8 duration, h_f9
 * timestamp, h_f10 flag, and h_f11 to h_f14 the four reserve fields.
 */
public final class RecordDao extends EntryDao {
    /**
     * Deletes every row whose h_f10 is 0 and takes no parameters.
     */
    private final SharedSQLiteStatement clearUnsyncedStatement;
    /**
     * The database that every adapter, query and transaction here runs against.
     */
    private final RoomDatabase database;
    /**
     * Room keys delete and update adapters on the primary key, so table_30's key is the pair h_f0
     * and h_f10. The same id can therefore be stored once per flag value, and deleting an entity
     * removes only the row carrying its own flag.
     */
    private final EntityDeletionOrUpdateAdapter<HostBgMusicEntry> deleteAdapter;
    /**
     * INSERT OR ABORT makes a write whose key pair already exists fail with a constraint error.
     */
    private final EntityInsertionAdapter<HostBgMusicEntry> insertAbortAdapter;
    /**
     * INSERT OR IGNORE skips a row whose key already exists and leaves the stored row unchanged;
     * upsertEntries uses this adapter.
     */
    private final EntityInsertionAdapter<HostBgMusicEntry> insertIgnoreAdapter;
    /**
     * INSERT OR REPLACE deletes a row with the same key and writes the new one; insert and
     * replaceAll use this adapter.
     */
    private final EntityInsertionAdapter<HostBgMusicEntry> insertReplaceAdapter;
    /**
     * Rewrites all fifteen columns of the row matched by id and flag.
     */
    private final EntityDeletionOrUpdateAdapter<HostBgMusicEntry> updateAdapter;
    /**
     * Sets h_f8 on the row whose h_f10 is 0 and whose h_f0 is the given id; parameter 1 is the new
     * value and parameter 2 is the id.
     */
    private final SharedSQLiteStatement updateStatusStatement;

    public RecordDao(RoomDatabase database) {
        this.database = database;
        this.insertAbortAdapter = new EntityInsertionAdapter<HostBgMusicEntry>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `table_30` (`h_f0`,`h_f1`,`h_f2`,`h_f3`,`h_f4`,`h_f5`,`h_f6`,`h_f7`,`h_f8`,`h_f9`,`h_f10`,`h_f11`,`h_f12`,`h_f13`,`h_f14`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTag());
                }
                statement.bindLong(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getAttribute());
                }
                statement.bindLong(9, entity.getDuration());
                statement.bindLong(10, entity.getTimestamp());
                statement.bindLong(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getReserve2());
                }
                statement.bindLong(14, entity.getReserve3());
                statement.bindLong(15, entity.getReserve4());
            }
        };
        this.insertReplaceAdapter = new EntityInsertionAdapter<HostBgMusicEntry>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_30` (`h_f0`,`h_f1`,`h_f2`,`h_f3`,`h_f4`,`h_f5`,`h_f6`,`h_f7`,`h_f8`,`h_f9`,`h_f10`,`h_f11`,`h_f12`,`h_f13`,`h_f14`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binding matches the abort adapter exactly; the three insert adapters differ only in
            // their conflict clause, so a new column must be added to all three.
            @Override
            public void bind(SupportSQLiteStatement statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTag());
                }
                statement.bindLong(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getAttribute());
                }
                statement.bindLong(9, entity.getDuration());
                statement.bindLong(10, entity.getTimestamp());
                statement.bindLong(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getReserve2());
                }
                statement.bindLong(14, entity.getReserve3());
                statement.bindLong(15, entity.getReserve4());
            }
        };
        this.insertIgnoreAdapter = new EntityInsertionAdapter<HostBgMusicEntry>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `table_30` (`h_f0`,`h_f1`,`h_f2`,`h_f3`,`h_f4`,`h_f5`,`h_f6`,`h_f7`,`h_f8`,`h_f9`,`h_f10`,`h_f11`,`h_f12`,`h_f13`,`h_f14`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTag());
                }
                statement.bindLong(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getAttribute());
                }
                statement.bindLong(9, entity.getDuration());
                statement.bindLong(10, entity.getTimestamp());
                statement.bindLong(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getReserve2());
                }
                statement.bindLong(14, entity.getReserve3());
                statement.bindLong(15, entity.getReserve4());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<HostBgMusicEntry>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `table_30` WHERE `h_f0` = ? AND `h_f10` = ?";
            }

            // Parameter 1 is the id and parameter 2 the flag, matching the two-column WHERE
            // clause. A null id binds NULL, and since h_f0 = NULL never holds, nothing is deleted.
            @Override
            public void bind(SupportSQLiteStatement statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                statement.bindLong(2, entity.getFlag());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HostBgMusicEntry>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `table_30` SET `h_f0` = ?,`h_f1` = ?,`h_f2` = ?,`h_f3` = ?,`h_f4` = ?,`h_f5` = ?,`h_f6` = ?,`h_f7` = ?,`h_f8` = ?,`h_f9` = ?,`h_f10` = ?,`h_f11` = ?,`h_f12` = ?,`h_f13` = ?,`h_f14` = ? WHERE `h_f0` = ? AND `h_f10` = ?";
            }

            // Parameters 1 to 15 are the new values in SET order, and 16 and 17 are the id and
            // flag for the WHERE clause. Those two come from the same getters as the SET values,
            // so the row is updated in place and never moves to another key. For id "x" and flag
            // 1, the statement ends WHERE h_f0='x' AND h_f10=1.
            @Override
            public void bind(SupportSQLiteStatement statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTag());
                }
                statement.bindLong(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getAttribute());
                }
                statement.bindLong(9, entity.getDuration());
                statement.bindLong(10, entity.getTimestamp());
                statement.bindLong(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getReserve2());
                }
                statement.bindLong(14, entity.getReserve3());
                statement.bindLong(15, entity.getReserve4());
                if (entity.getId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getId());
                }
                statement.bindLong(17, entity.getFlag());
            }
        };
        this.clearUnsyncedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM table_30 WHERE h_f10==0";
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only rows whose h_f10 is 0 can match, so an id that exists only with h_f10 equal
                // to 1 is left untouched.
                return "UPDATE table_30 SET h_f8=? WHERE h_f10==0 AND h_f0==?";
            }
        };
    }

    /**
     * Emits the h_f0 values of every row whose h_f10 is 1 and re-emits on each change to table_30.
     * The query has no ORDER BY, so no order is promised. With no matching rows it emits an empty
     * list, not null.
     */
    @Override
    public Flow<List<String>> observeIds() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT h_f0 FROM table_30 WHERE h_f10==1", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"table_30"}, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                Cursor cursor = DBUtil.query(RecordDao.this.database, _statement, false, null);
                try {
                    // The list is sized from this run's row count, and index 0 is h_f0, the only
                    // selected column.
                    List<String> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String _item = cursor.isNull(0) ? null : cursor.getString(0);
                        result.add(_item);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            // The pooled query is released only here, because every re-run of the flow reuses the
            // same statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits the number of rows whose h_f10 is 1 and whose h_f0 is not null; COUNT over a column
     * skips NULLs. The value comes from COUNT(h_f0), not from h_f8. COUNT always returns exactly
     * one row, so three such rows emit 3 and none emit 0.
     */
    @Override
    public Flow<Long> observeTotalDuration() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(h_f0) FROM table_30 WHERE h_f10==1", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"table_30"}, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                Long result = null;
                Cursor cursor = DBUtil.query(RecordDao.this.database, _statement, false, null);
                try {
                    if (cursor.moveToFirst()) {
                        if (!cursor.isNull(0)) {
                            result = Long.valueOf(cursor.getLong(0));
                        }
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Pages the rows whose h_f10 is 0, with the highest h_f9 first. The paging source receives the
     * pooled query, the database and the table name to watch, and convertRows turns each loaded
     * page's cursor into entries.
     */
    @Override
    public PagingSource<Integer, HostBgMusicEntry> pagingEntries() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_30 WHERE h_f10==0 ORDER BY h_f9 DESC", 0);
        return new LimitOffsetPagingSource<HostBgMusicEntry>(_statement, this.database, "table_30") {
            @Override
            protected List<HostBgMusicEntry> convertRows(Cursor cursor) {
                // Column indexes are looked up on each call, since every page arrives on its own
                // cursor.
                int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "h_f0");
                int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(cursor, "h_f1");
                int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "h_f2");
                int _cursorIndexOfSinger = CursorUtil.getColumnIndexOrThrow(cursor, "h_f3");
                int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "h_f4");
                int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "h_f5");
                int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "h_f6");
                int _cursorIndexOfAttribute = CursorUtil.getColumnIndexOrThrow(cursor, "h_f7");
                int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "h_f8");
                int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "h_f9");
                int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "h_f10");
                int _cursorIndexOfReserve1 = CursorUtil.getColumnIndexOrThrow(cursor, "h_f11");
                int _cursorIndexOfReserve2 = CursorUtil.getColumnIndexOrThrow(cursor, "h_f12");
                int _cursorIndexOfReserve3 = CursorUtil.getColumnIndexOrThrow(cursor, "h_f13");
                int _cursorIndexOfReserve4 = CursorUtil.getColumnIndexOrThrow(cursor, "h_f14");
                // Maps each row's fifteen columns; string columns check for NULL first, and
                // numeric ones are read directly, with only h_f9 read as a long.
                List<HostBgMusicEntry> result2 = new ArrayList<>(cursor.getCount());
                while (true) {
                    boolean _nextResult = cursor.moveToNext();
                    if (!_nextResult) {
                        break;
                    }
                    String _tmpId = cursor.isNull(_cursorIndexOfId) ? null : cursor.getString(_cursorIndexOfId);
                    String _tmpSongId = cursor.isNull(_cursorIndexOfSongId) ? null : cursor.getString(_cursorIndexOfSongId);
                    String _tmpName = cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName);
                    String _tmpSinger = cursor.isNull(_cursorIndexOfSinger) ? null : cursor.getString(_cursorIndexOfSinger);
                    String _tmpIcon = cursor.isNull(_cursorIndexOfIcon) ? null : cursor.getString(_cursorIndexOfIcon);
                    String _tmpTag = cursor.isNull(_cursorIndexOfTag) ? null : cursor.getString(_cursorIndexOfTag);
                    int _tmpSource = cursor.getInt(_cursorIndexOfSource);
                    String _tmpAttribute = cursor.isNull(_cursorIndexOfAttribute) ? null : cursor.getString(_cursorIndexOfAttribute);
                    int _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
                    long _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
                    int _tmpFlag = cursor.getInt(_cursorIndexOfFlag);
                    String _tmpReserve1 = cursor.isNull(_cursorIndexOfReserve1) ? null : cursor.getString(_cursorIndexOfReserve1);
                    String _tmpReserve2 = cursor.isNull(_cursorIndexOfReserve2) ? null : cursor.getString(_cursorIndexOfReserve2);
                    int _tmpReserve3 = cursor.getInt(_cursorIndexOfReserve3);
                    int _tmpReserve4 = cursor.getInt(_cursorIndexOfReserve4);
                    HostBgMusicEntry _item = new HostBgMusicEntry(_tmpId, _tmpSongId, _tmpName, _tmpSinger, _tmpIcon, _tmpTag, _tmpSource, _tmpAttribute, _tmpDuration, _tmpTimestamp, _tmpFlag, _tmpReserve1, _tmpReserve2, _tmpReserve3, _tmpReserve4);
                    result2.add(_item);
                }
                return result2;
            }
        };
    }

    /**
     * Lists the type converters this DAO needs. The list is empty because every column is a string
     * or a primitive.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Runs the base implementation inside a database transaction.
    @Override
    public Object insertAll(List<? extends HostBgMusicEntry> value, Continuation<? super Unit> continuation) {
        // withTransaction runs the lambda inside one transaction and hands it the continuation to
        // use. The lambda goes through insertViaSuper so the base insertAll runs, because calling
        // insertAll here would re-enter this override and wrap it again.
        return RoomDatabaseKt.withTransaction(this.database, continuation1 -> insertViaSuper(value, continuation1), continuation);
    }

    /**
     * Inserts the list in one transaction with INSERT OR IGNORE. An entry whose key pair already
     * exists leaves the stored row as it is, so only new keys are added and no existing row is
     * updated.
     */
    @Override
    public Object upsertEntries(final List<HostBgMusicEntry> entries, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RecordDao.this.database.beginTransaction();
                try {
                    RecordDao.this.insertIgnoreAdapter.insert(entries);
                    RecordDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deletes only rows whose h_f10 is 0; rows whose h_f10 is 1 remain. The shared statement is
     * acquired before the transaction and released in finally after endTransaction, so it goes
     * back for reuse whether the delete commits or throws.
     */
    @Override
    public Object clearEntries(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement _stmt = RecordDao.this.clearUnsyncedStatement.acquire();
                RecordDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RecordDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.endTransaction();
                    RecordDao.this.clearUnsyncedStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Builds one DELETE with a placeholder per id and removes only matching rows whose h_f10 is 1.
     * For ids a, b and c, the SQL is DELETE FROM table_30 WHERE h_f0 IN (?,?,?) AND h_f10==1, with
     * a, b and c bound to parameters 1, 2 and 3. The statement is compiled on every call because
     * its text depends on the list size.
     */
    @Override
    public Object deleteByIds(final List<String> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM table_30 WHERE h_f0 IN (");
                androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, ids.size());
                _stringBuilder.append(") AND h_f10==1");
                String _sql = _stringBuilder.toString();
                SupportSQLiteStatement _stmt = RecordDao.this.database.compileStatement(_sql);
                // Parameters are 1-based, and the index advances once for every id, including a
                // null id, which binds NULL and matches no row.
                int _argIndex = 1;
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // Binding happens before the transaction opens; only the execution itself is
                // committed or rolled back.
                RecordDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RecordDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Sets h_f8 to duration on the row whose h_f10 is 0 and whose h_f0 equals id, replacing the
     * stored value rather than adding to it. When no such row exists, or id is null, the update
     * changes nothing and raises no error.
     */
    @Override
    public Object addDuration(final String id, final long duration, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Parameter 1 is the duration and parameter 2 the id, matching their order in the
                // SQL. The statement is released in finally after the transaction ends, so it
                // returns for reuse even if the update throws.
                SupportSQLiteStatement _stmt = RecordDao.this.updateStatusStatement.acquire();
                _stmt.bindLong(1, duration);
                String str = id;
                if (str == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindString(2, str);
                }
                RecordDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RecordDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.endTransaction();
                    RecordDao.this.updateStatusStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Forwards to the base class's insertAll and bypasses this class's override, so insertAll's
     * transaction lambda can reach the base logic without recursion. Raw types let the list and
     * continuation pass through as given.
     */
    private Object insertViaSuper(List list, Continuation continuation) {
        return super.insertAll(list, continuation);
    }

    /**
     * Writes one entry with INSERT OR REPLACE and returns the new row's SQLite row id; a stored
     * row with the same key pair is deleted first.
     */
    @Override
    public Object insert(final HostBgMusicEntry value, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                RecordDao.this.database.beginTransaction();
                try {
                    long _result = RecordDao.this.insertReplaceAdapter.insertAndReturnId(value);
                    // setTransactionSuccessful must run before endTransaction for the write to
                    // commit; an exception skips it, and endTransaction then rolls back.
                    RecordDao.this.database.setTransactionSuccessful();
                    return Long.valueOf(_result);
                } finally {
                    RecordDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Writes the whole list with INSERT OR REPLACE in one transaction, so a failure on any entry
     * rolls back all of them. Unlike upsertEntries, this overwrites rows that already exist.
     */
    @Override
    public Object replaceAll(final List<? extends HostBgMusicEntry> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RecordDao.this.database.beginTransaction();
                try {
                    RecordDao.this.insertReplaceAdapter.insert(list);
                    RecordDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
