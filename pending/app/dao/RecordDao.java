package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;

import a1.b_2;
import a1.c_2;

import app.entity.HostBgMusicEntry;

import c1.k_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import app.paging.v0_2;

import x0.f_2;
import x0.g_2;
import x0.h_2;
import x0.m_2;
import x0.n_2;

import z0.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for HostBgMusicEntry rows in table_30. Column h_f10 holds the entry's flag, and
 * every query here filters on it. Rows with flag 0 and rows with flag 1 form two separate sets,
 * each read, cleared and deleted by different methods.
 */
public final class RecordDao extends EntryDao {
    private final n_2 clearUnsyncedStatement;
    private final RoomDatabase database;
    private final g_2<HostBgMusicEntry> deleteAdapter;
    private final h_2<HostBgMusicEntry> insertAbortAdapter;
    private final h_2<HostBgMusicEntry> insertIgnoreAdapter;
    private final h_2<HostBgMusicEntry> insertReplaceAdapter;
    private final g_2<HostBgMusicEntry> updateAdapter;
    private final n_2 updateStatusStatement;

    public RecordDao(RoomDatabase database) {
        this.database = database;
        this.insertAbortAdapter = new h_2<HostBgMusicEntry>(database) {
            @Override
            public String d() {
                // Placeholders 1 to 15 follow h_f0..h_f14 in order. Slots 7, 9, 10, 11, 14 and 15
                // come from primitive getters and are always written; the rest may be null. All
                // three insert adapters and the update must keep this same order.
                return "INSERT OR ABORT INTO `table_30` (`h_f0`,`h_f1`,`h_f2`,`h_f3`,`h_f4`,`h_f5`,`h_f6`,`h_f7`,`h_f8`,`h_f9`,`h_f10`,`h_f11`,`h_f12`,`h_f13`,`h_f14`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(k_2 statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.h0(1);
                } else {
                    statement.b(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.h0(2);
                } else {
                    statement.b(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.h0(3);
                } else {
                    statement.b(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.h0(4);
                } else {
                    statement.b(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.h0(5);
                } else {
                    statement.b(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.h0(6);
                } else {
                    statement.b(6, entity.getTag());
                }
                statement.Q(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.h0(8);
                } else {
                    statement.b(8, entity.getAttribute());
                }
                statement.Q(9, entity.getDuration());
                statement.Q(10, entity.getTimestamp());
                statement.Q(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.h0(12);
                } else {
                    statement.b(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.h0(13);
                } else {
                    statement.b(13, entity.getReserve2());
                }
                statement.Q(14, entity.getReserve3());
                statement.Q(15, entity.getReserve4());
            }
        };
        this.insertReplaceAdapter = new h_2<HostBgMusicEntry>(database) {
            @Override
            public String d() {
                return "INSERT OR REPLACE INTO `table_30` (`h_f0`,`h_f1`,`h_f2`,`h_f3`,`h_f4`,`h_f5`,`h_f6`,`h_f7`,`h_f8`,`h_f9`,`h_f10`,`h_f11`,`h_f12`,`h_f13`,`h_f14`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(k_2 statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.h0(1);
                } else {
                    statement.b(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.h0(2);
                } else {
                    statement.b(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.h0(3);
                } else {
                    statement.b(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.h0(4);
                } else {
                    statement.b(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.h0(5);
                } else {
                    statement.b(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.h0(6);
                } else {
                    statement.b(6, entity.getTag());
                }
                statement.Q(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.h0(8);
                } else {
                    statement.b(8, entity.getAttribute());
                }
                statement.Q(9, entity.getDuration());
                statement.Q(10, entity.getTimestamp());
                statement.Q(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.h0(12);
                } else {
                    statement.b(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.h0(13);
                } else {
                    statement.b(13, entity.getReserve2());
                }
                statement.Q(14, entity.getReserve3());
                statement.Q(15, entity.getReserve4());
            }
        };
        this.insertIgnoreAdapter = new h_2<HostBgMusicEntry>(database) {
            @Override
            public String d() {
                // OR IGNORE: a row that would break a uniqueness rule is skipped without error,
                // and the stored row keeps its old values. The other rows of the same batch are
                // still written.
                return "INSERT OR IGNORE INTO `table_30` (`h_f0`,`h_f1`,`h_f2`,`h_f3`,`h_f4`,`h_f5`,`h_f6`,`h_f7`,`h_f8`,`h_f9`,`h_f10`,`h_f11`,`h_f12`,`h_f13`,`h_f14`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(k_2 statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.h0(1);
                } else {
                    statement.b(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.h0(2);
                } else {
                    statement.b(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.h0(3);
                } else {
                    statement.b(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.h0(4);
                } else {
                    statement.b(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.h0(5);
                } else {
                    statement.b(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.h0(6);
                } else {
                    statement.b(6, entity.getTag());
                }
                statement.Q(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.h0(8);
                } else {
                    statement.b(8, entity.getAttribute());
                }
                statement.Q(9, entity.getDuration());
                statement.Q(10, entity.getTimestamp());
                statement.Q(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.h0(12);
                } else {
                    statement.b(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.h0(13);
                } else {
                    statement.b(13, entity.getReserve2());
                }
                statement.Q(14, entity.getReserve3());
                statement.Q(15, entity.getReserve4());
            }
        };
        this.deleteAdapter = new g_2<HostBgMusicEntry>(database) {
            @Override
            public String d() {
                // Matches on id and flag together, so deleting an entry whose flag differs from
                // the stored row's flag removes nothing. A null id never matches.
                return "DELETE FROM `table_30` WHERE `h_f0` = ? AND `h_f10` = ?";
            }

            @Override
            public void g(k_2 statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.h0(1);
                } else {
                    statement.b(1, entity.getId());
                }
                statement.Q(2, entity.getFlag());
            }
        };
        this.updateAdapter = new g_2<HostBgMusicEntry>(database) {
            @Override
            public String d() {
                // Placeholders 16 and 17 are the WHERE pair, filled from the same id and flag as
                // placeholders 1 and 11, so neither key column changes through this update.
                return "UPDATE OR ABORT `table_30` SET `h_f0` = ?,`h_f1` = ?,`h_f2` = ?,`h_f3` = ?,`h_f4` = ?,`h_f5` = ?,`h_f6` = ?,`h_f7` = ?,`h_f8` = ?,`h_f9` = ?,`h_f10` = ?,`h_f11` = ?,`h_f12` = ?,`h_f13` = ?,`h_f14` = ? WHERE `h_f0` = ? AND `h_f10` = ?";
            }

            @Override
            public void g(k_2 statement, HostBgMusicEntry entity) {
                if (entity.getId() == null) {
                    statement.h0(1);
                } else {
                    statement.b(1, entity.getId());
                }
                if (entity.getSongId() == null) {
                    statement.h0(2);
                } else {
                    statement.b(2, entity.getSongId());
                }
                if (entity.getName() == null) {
                    statement.h0(3);
                } else {
                    statement.b(3, entity.getName());
                }
                if (entity.getSinger() == null) {
                    statement.h0(4);
                } else {
                    statement.b(4, entity.getSinger());
                }
                if (entity.getIcon() == null) {
                    statement.h0(5);
                } else {
                    statement.b(5, entity.getIcon());
                }
                if (entity.getTag() == null) {
                    statement.h0(6);
                } else {
                    statement.b(6, entity.getTag());
                }
                statement.Q(7, entity.getSource());
                if (entity.getAttribute() == null) {
                    statement.h0(8);
                } else {
                    statement.b(8, entity.getAttribute());
                }
                statement.Q(9, entity.getDuration());
                statement.Q(10, entity.getTimestamp());
                statement.Q(11, entity.getFlag());
                if (entity.getReserve1() == null) {
                    statement.h0(12);
                } else {
                    statement.b(12, entity.getReserve1());
                }
                if (entity.getReserve2() == null) {
                    statement.h0(13);
                } else {
                    statement.b(13, entity.getReserve2());
                }
                statement.Q(14, entity.getReserve3());
                statement.Q(15, entity.getReserve4());
                if (entity.getId() == null) {
                    statement.h0(16);
                } else {
                    statement.b(16, entity.getId());
                }
                statement.Q(17, entity.getFlag());
            }
        };
        this.clearUnsyncedStatement = new n_2(database) {
            @Override
            public String d() {
                // Removes only rows with flag 0; rows with flag 1 stay.
                return "DELETE FROM table_30 WHERE h_f10==0";
            }
        };
        this.updateStatusStatement = new n_2(database) {
            @Override
            public String d() {
                // Placeholder 1 is the new h_f8 value (the duration column) and placeholder 2 is
                // the id. Only a row with flag 0 is touched.
                return "UPDATE table_30 SET h_f8=? WHERE h_f10==0 AND h_f0==?";
            }
        };
    }

    @Override
    public Flow<List<String>> observeIds() {
        // Returns ids of flag-1 rows only. Elements may be null where h_f0 holds null.
        final m_2 _statement = m_2.c("SELECT h_f0 FROM table_30 WHERE h_f10==1", 0);
        return f_2.a(this.database, false, new String[]{"table_30"}, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                Cursor cursor = c_2.c(RecordDao.this.database, _statement, false, null);
                try {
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

            @Override
            protected void finalize() {
                _statement.E();
            }
        });
    }

    @Override
    public Flow<Long> observeTotalDuration() {
        // Counts flag-1 rows with a non-null h_f0. COUNT returns one row even on an empty table,
        // holding 0, so in that case the flow emits 0 rather than null.
        final m_2 _statement = m_2.c("SELECT COUNT(h_f0) FROM table_30 WHERE h_f10==1", 0);
        return f_2.a(this.database, false, new String[]{"table_30"}, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                Long result = null;
                Cursor cursor = c_2.c(RecordDao.this.database, _statement, false, null);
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
                _statement.E();
            }
        });
    }

    @Override
    public v0_2<Integer, HostBgMusicEntry> pagingEntries() {
        // Reads flag-0 rows only, newest first by h_f9 (the timestamp column).
        final m_2 _statement = m_2.c("SELECT * FROM table_30 WHERE h_f10==0 ORDER BY h_f9 DESC", 0);
        return new a_2<HostBgMusicEntry>(_statement, this.database, "table_30") {
            @Override
            protected List<HostBgMusicEntry> n(Cursor cursor) {
                int _cursorIndexOfId = b_2.e(cursor, "h_f0");
                int _cursorIndexOfSongId = b_2.e(cursor, "h_f1");
                int _cursorIndexOfName = b_2.e(cursor, "h_f2");
                int _cursorIndexOfSinger = b_2.e(cursor, "h_f3");
                int _cursorIndexOfIcon = b_2.e(cursor, "h_f4");
                int _cursorIndexOfTag = b_2.e(cursor, "h_f5");
                int _cursorIndexOfSource = b_2.e(cursor, "h_f6");
                int _cursorIndexOfAttribute = b_2.e(cursor, "h_f7");
                int _cursorIndexOfDuration = b_2.e(cursor, "h_f8");
                int _cursorIndexOfTimestamp = b_2.e(cursor, "h_f9");
                int _cursorIndexOfFlag = b_2.e(cursor, "h_f10");
                int _cursorIndexOfReserve1 = b_2.e(cursor, "h_f11");
                int _cursorIndexOfReserve2 = b_2.e(cursor, "h_f12");
                int _cursorIndexOfReserve3 = b_2.e(cursor, "h_f13");
                int _cursorIndexOfReserve4 = b_2.e(cursor, "h_f14");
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

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Runs the base implementation inside a database transaction.
    @Override
    public Object insertAll(List<? extends HostBgMusicEntry> value, Continuation<? super Unit> continuation) {
        return RoomDatabaseKt.d(this.database, continuation1 -> insertViaSuper(value, continuation1), continuation);
    }

    @Override
    public Object upsertEntries(final List<HostBgMusicEntry> entries, Continuation<? super Unit> continuation) {
        return f_2.c(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RecordDao.this.database.e();
                try {
                    // Uses OR IGNORE, so entries whose key already exists are left as stored
                    // rather than updated. The whole list is written between one e()/i() pair, and
                    // a throw part way through leaves E() unreached.
                    RecordDao.this.insertIgnoreAdapter.h(entries);
                    RecordDao.this.database.E();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearEntries(Continuation<? super Unit> continuation) {
        return f_2.c(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is taken before the try and handed back with f() in the finally,
                // so it is returned even when execution throws.
                k_2 _stmt = RecordDao.this.clearUnsyncedStatement.a();
                RecordDao.this.database.e();
                try {
                    _stmt.x();
                    RecordDao.this.database.E();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.i();
                    RecordDao.this.clearUnsyncedStatement.f(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByIds(final List<String> ids, Continuation<? super Unit> continuation) {
        return f_2.c(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The SQL text depends on ids.size(), so it is built on each call instead of being
                // held in a field like clearUnsyncedStatement. Only flag-1 rows with a listed id
                // are deleted.
                StringBuilder _stringBuilder = a1.f_2.b();
                _stringBuilder.append("DELETE FROM table_30 WHERE h_f0 IN (");
                a1.f_2.a(_stringBuilder, ids.size());
                _stringBuilder.append(") AND h_f10==1");
                String _sql = _stringBuilder.toString();
                k_2 _stmt = RecordDao.this.database.f(_sql);
                // Arguments are numbered from 1 in list order. A null element takes the h0 branch
                // and, as in any SQL IN test, matches no row.
                int _argIndex = 1;
                for (String _item : ids) {
                    if (_item == null) {
                        _stmt.h0(_argIndex);
                    } else {
                        _stmt.b(_argIndex, _item);
                    }
                    _argIndex++;
                }
                RecordDao.this.database.e();
                try {
                    _stmt.x();
                    RecordDao.this.database.E();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object addDuration(final String id, final long duration, Continuation<? super Unit> continuation) {
        return f_2.c(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Placeholder 1 takes duration and placeholder 2 takes id, matching the order in
                // updateStatusStatement's SQL. A null id matches no row.
                k_2 _stmt = RecordDao.this.updateStatusStatement.a();
                _stmt.Q(1, duration);
                String str = id;
                if (str == null) {
                    _stmt.h0(2);
                } else {
                    _stmt.b(2, str);
                }
                RecordDao.this.database.e();
                try {
                    _stmt.x();
                    RecordDao.this.database.E();
                    return Unit.INSTANCE;
                } finally {
                    RecordDao.this.database.i();
                    RecordDao.this.updateStatusStatement.f(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Lets the transaction block reach the inherited insertAll, since calling insertAll there
     * would recurse into this override.
     */
    private Object insertViaSuper(List list, Continuation continuation) {
        return super.insertAll(list, continuation);
    }

    @Override
    public Object insert(final HostBgMusicEntry value, Continuation<? super Long> continuation) {
        return f_2.c(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                RecordDao.this.database.e();
                try {
                    // Uses OR REPLACE, so a stored row with the same key is replaced as a whole.
                    // The returned Long wraps the adapter's result.
                    long _result = RecordDao.this.insertReplaceAdapter.k(value);
                    RecordDao.this.database.E();
                    return Long.valueOf(_result);
                } finally {
                    RecordDao.this.database.i();
                }
            }
        }, continuation);
    }
}
