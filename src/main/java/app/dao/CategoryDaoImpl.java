/*
 * Stores and reads RoomEntry rows in table_15 through Room. Four statement adapters and one shared
 * delete statement are built once in the constructor on the same RoomDatabase, and the DAO methods
 * reuse them. Writes go through CoroutinesRoom.execute with the transaction flag set, so a single
 * insert, a batch insert or a category clear is applied atomically, and completion is reported
 * through a Continuation. Reads go through a paging source that queries one login id and category
 * ordered by r_f3 and turns each cursor page into RoomEntry objects. CurrencyType is stored as
 * text by two private converters, which must stay in step with each other and with the enum.
 */
package app.dao;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entity.RoomEntry;

import com.app.hero.model.CurrencyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Every field is final and set in the constructor. Per-call state lives only in the statements and
 * cursors each method acquires and then releases or closes.
 */
public final class CategoryDaoImpl extends CategoryDao {
    /**
     * The database that every adapter and query below is bound to. Transactions begun on it wrap
     * the adapters' work.
     */
    private final RoomDatabase __db;

    /**
     * Insert with OR ABORT: a row that conflicts with an existing one makes the statement fail
     * instead of overwriting it.
     */
    private final EntityInsertionAdapter<RoomEntry> __insertionAdapterOfRoomEntry;

    /**
     * Insert with OR REPLACE, used by insert and replaceAll: a conflicting stored row is removed
     * and the new values are written in its place.
     */
    private final EntityInsertionAdapter<RoomEntry> __insertionAdapterOfRoomEntry_1;

    /**
     * Deletes the row matched by the entity's loginId, category and roomId, the same three columns
     * the update adapter matches on.
     */
    private final EntityDeletionOrUpdateAdapter<RoomEntry> __deletionAdapterOfRoomEntry;

    /**
     * Rewrites all fifteen columns of the row matched by loginId, category and roomId.
     */
    private final EntityDeletionOrUpdateAdapter<RoomEntry> __updateAdapterOfRoomEntry;

    /**
     * Reusable DELETE for one login id and category. Each use must pair acquire with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearCategory;

    public CategoryDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // The OR ABORT variant. Its bind method must stay identical to the OR REPLACE adapter's,
        // since only the conflict clause differs.
        this.__insertionAdapterOfRoomEntry = new EntityInsertionAdapter<RoomEntry>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `table_15` (`r_f1`,`r_f2`,`r_f3`,`r_f10`,`r_f11`,`r_f12`,`r_f13`,`r_f14`,`r_f15`,`r_f16`,`r_f17`,`r_f18`,`r_f19`,`r_f20`,`r_f21`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RoomEntry entity) {
                // Bind positions follow the column list in createQuery one to one: position 1 is
                // r_f1 (category), 4 is r_f10 (roomId) and 11 is r_f17 (payType). Reordering
                // either side without the other writes values into the wrong columns.
                statement.bindLong(1, entity.getCategory());
                // Nullable reference fields are tested first, so a null value reaches its column
                // as SQL NULL through bindNull instead of going to bindString.
                if (entity.getLoginId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLoginId());
                }
                statement.bindLong(3, entity.getIndex());
                statement.bindLong(4, entity.getRoomId());
                if (entity.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getName());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getIcon());
                }
                // onlineCount, index, roomId and category are primitives and are always bound as
                // numbers, never as NULL.
                statement.bindLong(7, entity.getOnlineCount());
                // promoting, lock and pay are boxed Integers, so a null is kept distinct from zero
                // in the stored row.
                if (entity.getPromoting() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getPromoting());
                }
                if (entity.getLock() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getLock());
                }
                if (entity.getPay() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getPay());
                }
                if (entity.getPayType() == null) {
                    statement.bindNull(11);
                } else {
                    // payType is stored as the constant's text; for example CurrencyType.Coin is
                    // written as "Coin".
                    statement.bindString(11, __CurrencyType_enumToString(entity.getPayType()));
                }
                // payPrice is bound as a long, matching the getLong used when reading it back.
                statement.bindLong(12, entity.getPayPrice());
                if (entity.getNotice() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getNotice());
                }
                if (entity.getSingName() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.getSingName());
                }
                if (entity.getUserList() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getUserList());
                }
            }
        };
        // Same fifteen bindings as the OR ABORT adapter above, in the same order.
        this.__insertionAdapterOfRoomEntry_1 = new EntityInsertionAdapter<RoomEntry>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_15` (`r_f1`,`r_f2`,`r_f3`,`r_f10`,`r_f11`,`r_f12`,`r_f13`,`r_f14`,`r_f15`,`r_f16`,`r_f17`,`r_f18`,`r_f19`,`r_f20`,`r_f21`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RoomEntry entity) {
                statement.bindLong(1, entity.getCategory());
                if (entity.getLoginId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLoginId());
                }
                statement.bindLong(3, entity.getIndex());
                statement.bindLong(4, entity.getRoomId());
                if (entity.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getName());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getIcon());
                }
                statement.bindLong(7, entity.getOnlineCount());
                if (entity.getPromoting() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getPromoting());
                }
                if (entity.getLock() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getLock());
                }
                if (entity.getPay() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getPay());
                }
                if (entity.getPayType() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, __CurrencyType_enumToString(entity.getPayType()));
                }
                statement.bindLong(12, entity.getPayPrice());
                if (entity.getNotice() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getNotice());
                }
                if (entity.getSingName() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.getSingName());
                }
                if (entity.getUserList() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getUserList());
                }
            }
        };
        this.__deletionAdapterOfRoomEntry = new EntityDeletionOrUpdateAdapter<RoomEntry>(__db) {
            @Override
            public String createQuery() {
                // Parameter order follows the WHERE clause: r_f2 (loginId), then r_f1 (category),
                // then r_f10 (roomId). This differs from the insert column order.
                return "DELETE FROM `table_15` WHERE `r_f2` = ? AND `r_f1` = ? AND `r_f10` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RoomEntry entity) {
                if (entity.getLoginId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getLoginId());
                }
                statement.bindLong(2, entity.getCategory());
                statement.bindLong(3, entity.getRoomId());
            }
        };
        this.__updateAdapterOfRoomEntry = new EntityDeletionOrUpdateAdapter<RoomEntry>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `table_15` SET `r_f1` = ?,`r_f2` = ?,`r_f3` = ?,`r_f10` = ?,`r_f11` = ?,`r_f12` = ?,`r_f13` = ?,`r_f14` = ?,`r_f15` = ?,`r_f16` = ?,`r_f17` = ?,`r_f18` = ?,`r_f19` = ?,`r_f20` = ?,`r_f21` = ? WHERE `r_f2` = ? AND `r_f1` = ? AND `r_f10` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RoomEntry entity) {
                // Positions 1 to 15 fill the SET list in insert order. Positions 16 to 18 repeat
                // loginId, category and roomId for the WHERE clause, so the row is found by the
                // entity's own key values and those key columns are written back unchanged.
                statement.bindLong(1, entity.getCategory());
                if (entity.getLoginId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLoginId());
                }
                statement.bindLong(3, entity.getIndex());
                statement.bindLong(4, entity.getRoomId());
                if (entity.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getName());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getIcon());
                }
                statement.bindLong(7, entity.getOnlineCount());
                if (entity.getPromoting() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getPromoting());
                }
                if (entity.getLock() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getLock());
                }
                if (entity.getPay() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getPay());
                }
                if (entity.getPayType() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, __CurrencyType_enumToString(entity.getPayType()));
                }
                statement.bindLong(12, entity.getPayPrice());
                if (entity.getNotice() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getNotice());
                }
                if (entity.getSingName() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.getSingName());
                }
                if (entity.getUserList() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getUserList());
                }
                if (entity.getLoginId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getLoginId());
                }
                statement.bindLong(17, entity.getCategory());
                statement.bindLong(18, entity.getRoomId());
            }
        };
        // The SQL text is created once, and the compiled statement is reused across clearCategory
        // calls.
        this.__preparedStmtOfClearCategory = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM table_15 WHERE r_f2=? AND r_f1=?";
                return _query;
            }
        };
    }

    /**
     * Maps each constant to its stored text. A constant without a case here throws
     * IllegalArgumentException while binding, which aborts that write and its enclosing
     * transaction.
     */
    private String __CurrencyType_enumToString(CurrencyType _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case Diamond:
                return "Diamond";
                case Coin:
                return "Coin";
                case WelfareDiamond:
                return "WelfareDiamond";
                default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
            }
        }
    }

    /**
     * Inverse of __CurrencyType_enumToString. The three strings must match those written there
     * exactly, including case: "WelfareDiamond" returns CurrencyType.WelfareDiamond, while
     * "welfareDiamond" throws and fails the page load that reads it.
     */
    private CurrencyType __CurrencyType_stringToEnum(String _value) {
        if (_value == null) {
            return null;
        } else {
            switch (_value) {
                case "Diamond":
                return CurrencyType.Diamond;
                case "WelfareDiamond":
                return CurrencyType.WelfareDiamond;
                case "Coin":
                return CurrencyType.Coin;
                default:
                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
            }
        }
    }

    @Override
    public PagingSource<Integer, RoomEntry> pagingCategory(final String loginId, final int category) {
        final String _sql = "SELECT * FROM table_15 WHERE r_f2=? AND r_f1=? ORDER BY r_f3 ASC";
        // Two placeholders: index 1 is r_f2 (loginId) and index 2 is r_f1 (category).
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null loginId is bound as NULL. r_f2=NULL is never true in SQL, so such a call pages
        // over no rows.
        if (loginId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, loginId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, category);
        return new LimitOffsetPagingSource<RoomEntry>(_statement, __db, "table_15") {
            @Override
            protected List<RoomEntry> convertRows(final Cursor cursor) {
                // Column positions are looked up by name for each page, so the column order of
                // SELECT * does not matter. A missing column throws instead of reading the wrong
                // one.
                final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "r_f1");
                final int _cursorIndexOfLoginId = CursorUtil.getColumnIndexOrThrow(cursor, "r_f2");
                final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(cursor, "r_f3");
                final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(cursor, "r_f10");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "r_f11");
                final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "r_f12");
                final int _cursorIndexOfOnlineCount = CursorUtil.getColumnIndexOrThrow(cursor, "r_f13");
                final int _cursorIndexOfPromoting = CursorUtil.getColumnIndexOrThrow(cursor, "r_f14");
                final int _cursorIndexOfLock = CursorUtil.getColumnIndexOrThrow(cursor, "r_f15");
                final int _cursorIndexOfPay = CursorUtil.getColumnIndexOrThrow(cursor, "r_f16");
                final int _cursorIndexOfPayType = CursorUtil.getColumnIndexOrThrow(cursor, "r_f17");
                final int _cursorIndexOfPayPrice = CursorUtil.getColumnIndexOrThrow(cursor, "r_f18");
                final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(cursor, "r_f19");
                final int _cursorIndexOfSingName = CursorUtil.getColumnIndexOrThrow(cursor, "r_f20");
                final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(cursor, "r_f21");
                // Sized to the page's row count, so the list does not regrow while filling.
                final List<RoomEntry> _result = new ArrayList<RoomEntry>(cursor.getCount());
                // The cursor starts before its first row, so each row of the page is visited
                // exactly once.
                while (cursor.moveToNext()) {
                    final RoomEntry _item;
                    final int _tmpCategory;
                    _tmpCategory = cursor.getInt(_cursorIndexOfCategory);
                    final String _tmpLoginId;
                    if (cursor.isNull(_cursorIndexOfLoginId)) {
                        _tmpLoginId = null;
                    } else {
                        _tmpLoginId = cursor.getString(_cursorIndexOfLoginId);
                    }
                    final int _tmpIndex;
                    _tmpIndex = cursor.getInt(_cursorIndexOfIndex);
                    final int _tmpRoomId;
                    _tmpRoomId = cursor.getInt(_cursorIndexOfRoomId);
                    final String _tmpName;
                    if (cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = cursor.getString(_cursorIndexOfName);
                    }
                    final String _tmpIcon;
                    if (cursor.isNull(_cursorIndexOfIcon)) {
                        _tmpIcon = null;
                    } else {
                        _tmpIcon = cursor.getString(_cursorIndexOfIcon);
                    }
                    final int _tmpOnlineCount;
                    _tmpOnlineCount = cursor.getInt(_cursorIndexOfOnlineCount);
                    final Integer _tmpPromoting;
                    if (cursor.isNull(_cursorIndexOfPromoting)) {
                        _tmpPromoting = null;
                    } else {
                        _tmpPromoting = cursor.getInt(_cursorIndexOfPromoting);
                    }
                    final Integer _tmpLock;
                    if (cursor.isNull(_cursorIndexOfLock)) {
                        _tmpLock = null;
                    } else {
                        _tmpLock = cursor.getInt(_cursorIndexOfLock);
                    }
                    final Integer _tmpPay;
                    if (cursor.isNull(_cursorIndexOfPay)) {
                        _tmpPay = null;
                    } else {
                        _tmpPay = cursor.getInt(_cursorIndexOfPay);
                    }
                    final CurrencyType _tmpPayType;
                    final String _tmp;
                    // payType is read without an isNull check. The converter returns null for a
                    // null string and throws for any text other than the three known names.
                    _tmp = cursor.getString(_cursorIndexOfPayType);
                    _tmpPayType = __CurrencyType_stringToEnum(_tmp);
                    final long _tmpPayPrice;
                    _tmpPayPrice = cursor.getLong(_cursorIndexOfPayPrice);
                    final String _tmpNotice;
                    if (cursor.isNull(_cursorIndexOfNotice)) {
                        _tmpNotice = null;
                    } else {
                        _tmpNotice = cursor.getString(_cursorIndexOfNotice);
                    }
                    final String _tmpSingName;
                    if (cursor.isNull(_cursorIndexOfSingName)) {
                        _tmpSingName = null;
                    } else {
                        _tmpSingName = cursor.getString(_cursorIndexOfSingName);
                    }
                    final String _tmpUserList;
                    if (cursor.isNull(_cursorIndexOfUserList)) {
                        _tmpUserList = null;
                    } else {
                        _tmpUserList = cursor.getString(_cursorIndexOfUserList);
                    }
                    // Argument order must match RoomEntry's constructor: category, loginId, index,
                    // roomId, name, icon, onlineCount, promoting, lock, pay, payType, payPrice,
                    // notice, singName, userList.
                    _item = new RoomEntry(_tmpCategory,_tmpLoginId,_tmpIndex,_tmpRoomId,_tmpName,_tmpIcon,_tmpOnlineCount,_tmpPromoting,_tmpLock,_tmpPay,_tmpPayType,_tmpPayPrice,_tmpNotice,_tmpSingName,_tmpUserList);
                    _result.add(_item);
                }
                return _result;
            }
        };
    }

    /**
     * Writes every record with the OR REPLACE adapter inside one transaction, so either all
     * records are stored or, if one write throws, none are. Stored rows that conflict with no
     * record are left as they are. An empty list commits an empty transaction.
     */
    @Override
    public Object replaceAll(final List<? extends RoomEntry> records,
            final Continuation<? super Unit> $completion) {
        // The true flag runs the callable inside a transaction on Room's dispatcher. The returned
        // Object is either the result or the coroutine suspension marker, as with any suspending
        // call.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // This explicit begin and end nest within the transaction opened by
                // CoroutinesRoom.execute. setTransactionSuccessful must run before endTransaction,
                // or the whole batch rolls back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfRoomEntry_1.insert(records);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * No TypeConverter classes are needed, because CurrencyType is converted by the private
     * methods above.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object runInTransaction(Function1<? super Continuation<? super Unit>, ?> block,
            Continuation<? super Unit> $completion) {
        // withTransaction opens one database transaction and runs the superclass's block inside
        // it. Every DAO call the block makes joins that transaction, so they all commit or roll
        // back together.
        return RoomDatabaseKt.withTransaction(__db, transactionContinuation -> {
            return runInTransaction2(block, transactionContinuation);
        }, $completion);
    }

    // Lets the transaction lambda reach the superclass implementation.
    private Object runInTransaction2(Function1 block, Continuation $completion) {
        return super.runInTransaction(block, $completion);
    }

    @Override
    public Object clearCategory(final String loginId, final int category,
            final Continuation<? super Unit> $completion) {
        // Deletes every row for the login id and category within one transaction. As in
        // pagingCategory, a null loginId binds NULL and matches no row, so nothing is deleted.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Must be matched by the release in the finally block below; the two binds that
                // follow fill this call's parameters.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearCategory.acquire();
                int _argIndex = 1;
                if (loginId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, loginId);
                }
                _argIndex = 2;
                _stmt.bindLong(_argIndex, category);
                // Binding happens before the transaction begins, and only the delete itself runs
                // inside it.
                __db.beginTransaction();
                try {
                    // The returned count of removed rows is discarded, so clearing a category that
                    // has no rows completes normally.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Released after endTransaction and inside finally, so the shared statement is
                    // handed back even when the delete throws.
                    __preparedStmtOfClearCategory.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object insert(final RoomEntry record, final Continuation<? super Long> $completion) {
        // Writes one record with the OR REPLACE adapter in its own transaction. It returns the row
        // id that the insert reports, boxed as Long, to the continuation.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    final Long _result = __insertionAdapterOfRoomEntry_1.insertAndReturnId(record);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }
}
