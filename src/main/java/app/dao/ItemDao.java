/*
 * Stores and reads DownloadEntry rows in table_05 through Room, keyed by column d_f0, which holds
 * the entry's download key. Four adapters are built once in the constructor and hold the insert,
 * replace, delete and update statements. The suspending insert and replaceAll methods run the
 * replace adapter inside a write transaction on Room's coroutine executor. Reads use a pooled
 * query bound to the key: getByKey runs it once on the calling thread, while observeByKey wraps it
 * in a Flow that re-runs the query each time table_05 changes. Both reads map at most one row, the
 * first, into a DownloadEntry.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.entity.DownloadEntry;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlinx.coroutines.flow.Flow;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Overrides methods declared in KeyedEntryDao, and every statement here targets table_05 only.
 */
public final class ItemDao extends KeyedEntryDao {
    /**
     * The database that every adapter, query and transaction in this class runs against, shared by
     * all methods.
     */
    private final RoomDatabase database;
    /**
     * Room keys delete and update adapters on the primary key, so d_f0 is table_05's key, and only
     * the entity's key decides which row is deleted.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadEntry> deleteAdapter;
    /**
     * INSERT OR ABORT makes a write whose d_f0 already exists fail with a constraint error and
     * changes nothing.
     */
    private final EntityInsertionAdapter<DownloadEntry> insertAbortAdapter;
    /**
     * INSERT OR REPLACE deletes any row with the same d_f0 and writes the new one in its place;
     * insert and replaceAll use this adapter.
     */
    private final EntityInsertionAdapter<DownloadEntry> insertReplaceAdapter;
    /**
     * Rewrites all six columns of the row found by the entity's d_f0.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadEntry> updateAdapter;

    public ItemDao(RoomDatabase database) {
        this.database = database;
        this.insertAbortAdapter = new EntityInsertionAdapter<DownloadEntry>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `table_05` (`d_f0`,`d_f1`,`d_f2`,`d_f3`,`d_f4`,`d_f5`) VALUES (?,?,?,?,?,?)";
            }

            // Binds the six columns in the order of the column list in createQuery: key,
            // downloaded size, total size, file, status, version. The two string fields bind NULL
            // when absent, and the four numbers always bind, with ints widened to long.
            @Override
            public void bind(SupportSQLiteStatement statement, DownloadEntry entity) {
                if (entity.getDownloadKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getDownloadKey());
                }
                statement.bindLong(2, entity.getDownloadedSize());
                statement.bindLong(3, entity.getTotalSize());
                if (entity.getFile() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getFile());
                }
                statement.bindLong(5, entity.getStatus());
                statement.bindLong(6, entity.getVersion());
            }
        };
        this.insertReplaceAdapter = new EntityInsertionAdapter<DownloadEntry>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_05` (`d_f0`,`d_f1`,`d_f2`,`d_f3`,`d_f4`,`d_f5`) VALUES (?,?,?,?,?,?)";
            }

            // Binding matches the abort adapter exactly, and the two adapters differ only in their
            // conflict clause, so a new column must be added to both.
            @Override
            public void bind(SupportSQLiteStatement statement, DownloadEntry entity) {
                if (entity.getDownloadKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getDownloadKey());
                }
                statement.bindLong(2, entity.getDownloadedSize());
                statement.bindLong(3, entity.getTotalSize());
                if (entity.getFile() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getFile());
                }
                statement.bindLong(5, entity.getStatus());
                statement.bindLong(6, entity.getVersion());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DownloadEntry>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `table_05` WHERE `d_f0` = ?";
            }

            // Only parameter 1 is bound because the DELETE filters on d_f0 alone. A null key binds
            // NULL, and since d_f0 = NULL is never true in SQL, nothing is deleted.
            @Override
            public void bind(SupportSQLiteStatement statement, DownloadEntry entity) {
                if (entity.getDownloadKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getDownloadKey());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DownloadEntry>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `table_05` SET `d_f0` = ?,`d_f1` = ?,`d_f2` = ?,`d_f3` = ?,`d_f4` = ?,`d_f5` = ? WHERE `d_f0` = ?";
            }

            // Binds seven parameters: 1 to 6 are the new values in SET order and 7 is the key for
            // the WHERE clause. Parameters 1 and 7 come from the same getter, so a row is updated
            // in place and never moves to a new key; for key "a" the statement is SET d_f0='a',
            // ... WHERE d_f0='a'.
            @Override
            public void bind(SupportSQLiteStatement statement, DownloadEntry entity) {
                if (entity.getDownloadKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getDownloadKey());
                }
                statement.bindLong(2, entity.getDownloadedSize());
                statement.bindLong(3, entity.getTotalSize());
                if (entity.getFile() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getFile());
                }
                statement.bindLong(5, entity.getStatus());
                statement.bindLong(6, entity.getVersion());
                if (entity.getDownloadKey() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getDownloadKey());
                }
            }
        };
    }

    /**
     * Returns a Flow that emits the entry for id, or null while no row matches. The query is
     * acquired and bound once here and reused by every re-run, so it must stay unreleased while
     * the flow lives. A null id binds NULL, and because d_f0 = NULL never matches, such a flow
     * only ever emits null.
     */
    @Override
    public Flow<DownloadEntry> observeByKey(String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from table_05 WHERE d_f0 = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        // false means the query is not wrapped in a transaction. The table array is what Room's
        // invalidation tracker watches, so only writes to table_05 trigger a new emission.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"table_05"}, new Callable<DownloadEntry>() {
            @Override
            public DownloadEntry call() throws Exception {
                DownloadEntry result = null;
                Cursor cursor = DBUtil.query(ItemDao.this.database, _statement, false, null);
                try {
                    // getColumnIndexOrThrow throws when a column is missing, so a schema that no
                    // longer matches fails here instead of reading the wrong data.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "d_f0");
                    int _cursorIndexOfDownloadedByte = CursorUtil.getColumnIndexOrThrow(cursor, "d_f1");
                    int _cursorIndexOfTotalByte = CursorUtil.getColumnIndexOrThrow(cursor, "d_f2");
                    int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(cursor, "d_f3");
                    int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "d_f4");
                    int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "d_f5");
                    // Only the first row is mapped; since d_f0 is the key, at most one row can
                    // match.
                    if (cursor.moveToFirst()) {
                        String _tmpId = cursor.isNull(_cursorIndexOfId) ? null : cursor.getString(_cursorIndexOfId);
                        long _tmpDownloadedByte = cursor.getLong(_cursorIndexOfDownloadedByte);
                        long _tmpTotalByte = cursor.getLong(_cursorIndexOfTotalByte);
                        String _tmpFilePath = cursor.isNull(_cursorIndexOfFilePath) ? null : cursor.getString(_cursorIndexOfFilePath);
                        int _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
                        int _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
                        result = new DownloadEntry(_tmpId, _tmpDownloadedByte, _tmpTotalByte, _tmpFilePath, _tmpStatus, _tmpVersion);
                    }
                    return result;
                } finally {
                    // Only the cursor is closed after each run, and the bound statement stays open
                    // for the next re-run.
                    cursor.close();
                }
            }

            // Releases the query once the flow's callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Blocking, one-shot form of observeByKey that returns null when no row matches or id is null.
     * Unlike the flow, it releases the pooled query in finally right after closing the cursor,
     * because nothing reuses it.
     */
    @Override
    public DownloadEntry getByKey(String id) {
        DownloadEntry result;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from table_05 WHERE d_f0 = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        // Room's guard that throws if this blocking query is called from inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "d_f0");
            int _cursorIndexOfDownloadedByte = CursorUtil.getColumnIndexOrThrow(_cursor, "d_f1");
            int _cursorIndexOfTotalByte = CursorUtil.getColumnIndexOrThrow(_cursor, "d_f2");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "d_f3");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "d_f4");
            int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "d_f5");
            if (_cursor.moveToFirst()) {
                String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                long _tmpDownloadedByte = _cursor.getLong(_cursorIndexOfDownloadedByte);
                long _tmpTotalByte = _cursor.getLong(_cursorIndexOfTotalByte);
                String _tmpFilePath = _cursor.isNull(_cursorIndexOfFilePath) ? null : _cursor.getString(_cursorIndexOfFilePath);
                int _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                int _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                result = new DownloadEntry(_tmpId, _tmpDownloadedByte, _tmpTotalByte, _tmpFilePath, _tmpStatus, _tmpVersion);
            } else {
                result = null;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists the type converters this DAO needs. The list is empty because every column maps
     * straight to a string or a primitive.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Suspends until the entry is written with INSERT OR REPLACE, then returns the SQLite row id
     * of the new row. The old row with the same key is deleted first, so the id belongs to the
     * freshly written row. The transaction commits only if setTransactionSuccessful runs; an
     * exception skips that call, and endTransaction then rolls back.
     */
    @Override
    public Object insert(DownloadEntry value, Continuation<? super Long> continuation) {
        // With true as the second argument, Room runs the callable on its transaction executor, so
        // it does not block the caller's thread.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                ItemDao.this.database.beginTransaction();
                try {
                    long _result = ItemDao.this.insertReplaceAdapter.insertAndReturnId(value);
                    ItemDao.this.database.setTransactionSuccessful();
                    return Long.valueOf(_result);
                } finally {
                    ItemDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Writes the whole list in one transaction, so either every entry lands or, if one throws,
     * none do. An empty list commits with no change. When two entries share a d_f0, the later one
     * replaces the earlier.
     */
    @Override
    public Object replaceAll(final List<? extends DownloadEntry> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                ItemDao.this.database.beginTransaction();
                try {
                    ItemDao.this.insertReplaceAdapter.insert(list);
                    ItemDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ItemDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}
