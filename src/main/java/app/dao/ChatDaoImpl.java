/*
 * Implements ChatDao on a Room database across several tables: private-chat conversations, users
 * and messages (table_09, table_08, table_07), room records (table_21), the records in table_06,
 * the lists in table_18 and table_20 with their attached rows in table_19, and public-chat
 * messages in table_10. Writes go through CoroutinesRoom.execute; they either reuse a shared
 * compiled statement or build one with an IN list sized to the input, then bind entity fields by
 * position. One-shot reads bind a RoomSQLiteQuery on the calling thread, run it with a
 * cancellation signal and release it after a single use. Flow and PagingSource reads keep their
 * bound query for the life of the stream and re-run it when Room reports a change in any table
 * they list. Rows that refer to table_19 or table_08 are completed in a second step: keys are
 * gathered from the cursor, loadGroupsInto or loadUsersInto fills a map in batches, and the cursor
 * is walked again to attach each match.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;

import app.entity.LiveAnimRecord;
import app.entity.LiveJsonConverter;
import app.entity.LivePrivateChatConvo;
import app.entity.LivePrivateChatConvoDetail;
import app.entity.LivePrivateChatMsg;
import app.entity.LivePrivateChatUser;
import app.entity.LivePublicChatMsg;
import app.entity.LivePublicChatMsgWithUser;
import app.entity.LiveRoomEntity;
import app.entity.OkeLivePriority;
import app.entity.OkeLivePriorityWithData;
import app.entity.OkeLiveUser;
import app.entity.OkeLiveUserData;
import app.entity.OkeLiveUserWithData;

import com.app.hero.model.MessageType;
import com.app.hero.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.paging.PagingSource;

/**
 * Data access for the chat, user, priority and message tables. Every write runs inside a callable
 * between database.beginTransaction() and database.endTransaction(). database.setTransactionSuccessful() is reached only when the statement does not
 * throw, and i() runs in every case.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDaoImpl implements ChatDao {
  // The one RoomDatabase that every adapter, shared statement and query here is built on; writes
  // bracket their work with its beginTransaction and endTransaction, and reads go through
  // DBUtil.query against it, so all state these methods share lives in this database.
  private final RoomDatabase database;

  // Upserts into table_09, binding room id, chat user id and last id to c_f0, c_f1 and c_f10; with
  // INSERT OR REPLACE a row that clashes on a unique key is dropped and the new one written.
  // upsertConversation is its caller here.
  private final androidx.room.EntityInsertionAdapter<LivePrivateChatConvo> chatHeaderInsertAdapter;

  // Upserts a user into table_08 (u_f0 id, u_f1 name, u_f2 avatar) through insertUser; findUser
  // and loadUsersInto read the same three columns back by u_f0.
  private final androidx.room.EntityInsertionAdapter<LivePrivateChatUser> userInsertAdapter;

  // Writes private messages into table_07; it is the only adapter here whose row id is handed back
  // to a caller, through insertMessage.
  private final androidx.room.EntityInsertionAdapter<LivePrivateChatMsg> messageInsertAdapter;

  // Upserts LiveAnimRecord rows into table_06 for upsertMember; getMember reads them back by the
  // f1, f2 and f5 columns.
  private final androidx.room.EntityInsertionAdapter<LiveAnimRecord> contactInsertAdapter;

  // Writes OkeLiveUser rows into table_18 with REPLACE on conflict; updateUsers calls it with a
  // whole array in one transaction.
  private final androidx.room.EntityInsertionAdapter<OkeLiveUser> subscriptionInsertAdapter;

  // Writes OkeLiveUserData rows into table_19, the table whose rows loadGroupsInto attaches to
  // results read from table_18, table_20 and table_10.
  private final androidx.room.EntityInsertionAdapter<OkeLiveUserData> groupInsertAdapter;

  // Writes OkeLivePriority rows into table_20 for insertPriorities; hasPriority, getIdsByIid and
  // the table_20 flows read them back.
  private final androidx.room.EntityInsertionAdapter<OkeLivePriority> participantInsertAdapter;

  // Upserts LiveRoomEntity rows into table_21 for insertContact; findContactByRoom reads them by
  // l_r_f0.
  private final androidx.room.EntityInsertionAdapter<LiveRoomEntity> settingInsertAdapter;

  // Writes public-chat messages into table_10 for saveUsers, turning the type and three string
  // lists into storable values with converter; pagingRoom turns them back.
  private final androidx.room.EntityInsertionAdapter<LivePublicChatMsg> detailInsertAdapter;

  // UPDATE OR ABORT on table_08 keyed by u_f0, used by updateUser; unlike userInsertAdapter it
  // never adds a row.
  private final androidx.room.EntityDeletionOrUpdateAdapter<LivePrivateChatUser> userUpdateAdapter;

  // UPDATE OR ABORT on table_21 keyed by l_r_f0, used by updateContact; it changes name, icon,
  // background and alpha of a row that already exists.
  private final androidx.room.EntityDeletionOrUpdateAdapter<LiveRoomEntity> settingUpdateAdapter;

  // Sets c_f10 of the table_09 row picked by c_f0 and c_f1 to a bound value; the three parameters
  // bind in that order: new value, room, chat user.
  private final androidx.room.SharedSQLiteStatement updateLastReadStatement;

  // Sets c_f10 of one table_09 row to the largest m_f0 among table_07 rows whose m_f10 equals the
  // first parameter or whose m_f11 equals the second; if no message matches, max over no rows is
  // NULL and c_f10 becomes NULL.
  private final androidx.room.SharedSQLiteStatement updateLastReadFromMaxStatement;

  // Removes every table_09 row with one c_f0 value; deleteRoomConversations binds the room id to
  // it.
  private final androidx.room.SharedSQLiteStatement deleteChatMembersStatement;

  // Empties table_08 with no condition; clearUsers runs it.
  private final androidx.room.SharedSQLiteStatement deleteAllUsersStatement;

  // Removes the table_07 rows whose m_f1 matches; deleteRoomMessages binds the room id.
  private final androidx.room.SharedSQLiteStatement deleteMessagesByChatStatement;

  // Sets l_l_f3 on the table_18 rows with a given l_l_f1; updateVehicle binds the new value first
  // and the key second, matching the placeholder order.
  private final androidx.room.SharedSQLiteStatement updateSubscriptionFlagStatement;

  // Empties table_18 with no condition; clearPending runs it.
  private final androidx.room.SharedSQLiteStatement deleteAllSubscriptionsStatement;

  // Deletes the sqlite_sequence entry of table_18, the row in which SQLite keeps the last
  // AUTOINCREMENT value it handed out for that table; table_18's own rows are not touched.
  // clearAll runs it.
  private final androidx.room.SharedSQLiteStatement resetSequenceStatement;

  // Empties table_19 with no condition.
  private final androidx.room.SharedSQLiteStatement deleteAllGroupsStatement;

  // Removes table_19 rows whose l_d_f4 is strictly below the bound value; deleteExpired binds the
  // cutoff.
  private final androidx.room.SharedSQLiteStatement deleteOldGroupsStatement;

  // Removes the table_18 rows with a given l_l_f1; deleteById binds it.
  private final androidx.room.SharedSQLiteStatement deleteSubscriptionStatement;

  // Removes every table_20 row with a given l_p_f1; deleteByIid binds it.
  private final androidx.room.SharedSQLiteStatement deleteParticipantsByParentStatement;

  // Empties table_20 with no condition; resetAll runs it.
  private final androidx.room.SharedSQLiteStatement deleteAllParticipantsStatement;

  // Removes the table_10 rows of one m_f1 value; deleteRoom binds it.
  private final androidx.room.SharedSQLiteStatement deleteDetailsByParentStatement;

  // Empties table_10 with no condition.
  private final androidx.room.SharedSQLiteStatement deleteAllDetailsStatement;

  // Removes the table_10 rows that match both m_f1 and m_f0, binding them in that order.
  private final androidx.room.SharedSQLiteStatement deleteDetailByParentAndIdStatement;

  // One LiveJsonConverter shared by detailInsertAdapter on the write side and pagingRoom on the
  // read side, so a type or list stored by one is decoded by the same converter instance.
  private final LiveJsonConverter converter = new LiveJsonConverter();

  // Only creates the adapters and statement holders; each createQuery text is compiled when its
  // holder is first acquired, and the compiled statement is then reused by later calls on the same
  // holder.
  public ChatDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.chatHeaderInsertAdapter = new androidx.room.EntityInsertionAdapter<LivePrivateChatConvo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `table_09` (`c_f0`,`c_f1`,`c_f10`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LivePrivateChatConvo entity) {
        // Integer getters are widened to long because bindLong is the only integer bind on a
        // SupportSQLiteStatement; a room id of 12 is bound as 12L.
        statement.bindLong(1, (long) entity.getRoomId());
        // A null chat user id is written as NULL; lookups that compare c_f1 with = then never find
        // that row, because = NULL is not true in SQL.
        if (entity.getChatUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getChatUserId());
        }
        // getLastId fills c_f10, the column the unread counts in observeConvoUnreadCount and
        // pagingMessages compare message ids against.
        statement.bindLong(3, entity.getLastId());
      }
    };
    this.userInsertAdapter = new androidx.room.EntityInsertionAdapter<LivePrivateChatUser>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `table_08` (`u_f0`,`u_f1`,`u_f2`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LivePrivateChatUser entity) {
        // Each nullable string goes through the same null check: null becomes bindNull, anything
        // else bindString at the same slot.
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getUserName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserName());
        }
        if (entity.getUserAvatar() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserAvatar());
        }
      }
    };
    this.messageInsertAdapter = new androidx.room.EntityInsertionAdapter<LivePrivateChatMsg>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 passes through nullif and is written as NULL rather than 0, while any other
        // id is written as given; with INSERT OR REPLACE a nonzero id that clashes with a unique
        // key replaces that row.
        return "INSERT OR REPLACE INTO `table_07` (`m_f0`,`m_f1`,`m_f2`,`m_f3`,`m_f4`,`m_f5`,`m_f10`,`m_f11`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LivePrivateChatMsg entity) {
        // getId feeds the nullif placeholder: id 0 becomes NULL, id 42 stays 42.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, (long) entity.getRoomId());
        statement.bindLong(3, (long) entity.getMsgContentType());
        if (entity.getMsgContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMsgContent());
        }
        // The timestamp lands in m_f4; pagingMessages orders conversations by the largest m_f4
        // among their messages.
        statement.bindLong(5, entity.getTimestamp());
        statement.bindLong(6, (long) entity.getMsgState());
        // Sender and receiver ids go to m_f10 and m_f11, the two columns the conversation queries
        // match against c_f1.
        if (entity.getSendUserId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSendUserId());
        }
        if (entity.getRcvUserId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRcvUserId());
        }
      }
    };
    this.contactInsertAdapter = new androidx.room.EntityInsertionAdapter<LiveAnimRecord>(__db) {
      @Override
      public String createQuery() {
        // table_06 has no nullif on any column, so every value, including zeros, is written
        // exactly as the entity holds it.
        return "INSERT OR REPLACE INTO `table_06` (`f1`,`f2`,`f3`,`f4`,`f5`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LiveAnimRecord entity) {
        statement.bindLong(1, (long) entity.getRoomId());
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        statement.bindLong(3, entity.getCurrTime());
        statement.bindLong(4, entity.getSpTime());
        statement.bindLong(5, (long) entity.getType());
      }
    };
    this.subscriptionInsertAdapter = new androidx.room.EntityInsertionAdapter<OkeLiveUser>(__db) {
      @Override
      public String createQuery() {
        // l_l_f0 goes through the same nullif rule, so an OkeLiveUser with getId_ 0 stores NULL
        // there; getId goes to l_l_f1, the column every table_18 lookup in this class filters on.
        return "INSERT OR REPLACE INTO `table_18` (`l_l_f0`,`l_l_f1`,`l_l_f2`,`l_l_f3`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final OkeLiveUser entity) {
        statement.bindLong(1, entity.getId_());
        statement.bindLong(2, entity.getId());
        // l_l_f2 and l_l_f3 take getVer and getVeh; getAllIds compares l_l_f2 with table_19's
        // l_d_f2, and observeTotal and pagingAll keep only rows whose l_l_f3 is 1.
        statement.bindLong(3, (long) entity.getVer());
        statement.bindLong(4, (long) entity.getVeh());
      }
    };
    this.groupInsertAdapter = new androidx.room.EntityInsertionAdapter<OkeLiveUserData>(__db) {
      @Override
      public String createQuery() {
        // l_d_f1 is the id every relation loader matches on, and l_d_f4 takes getTimestamp, the
        // value deleteExpired compares with its cutoff.
        return "INSERT OR REPLACE INTO `table_19` (`l_d_f1`,`l_d_f2`,`l_d_f3`,`l_d_f4`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final OkeLiveUserData entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, (long) entity.getVer());
        // A null byte array is stored as NULL; getById, observeByIds and loadGroupsInto turn a
        // NULL l_d_f3 back into null.
        if (entity.getBytes() == null) {
          statement.bindNull(3);
        } else {
          statement.bindBlob(3, entity.getBytes());
        }
        statement.bindLong(4, entity.getTimestamp());
      }
    };
    this.participantInsertAdapter = new androidx.room.EntityInsertionAdapter<OkeLivePriority>(__db) {
      @Override
      public String createQuery() {
        // l_p_f0 again goes through nullif; l_p_f1 and l_p_f2 take getIid and getId, the pair that
        // hasPriority and deletePriorities filter on.
        return "INSERT OR REPLACE INTO `table_20` (`l_p_f0`,`l_p_f1`,`l_p_f2`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final OkeLivePriority entity) {
        statement.bindLong(1, entity.getId_());
        statement.bindLong(2, entity.getIid());
        statement.bindLong(3, entity.getId());
      }
    };
    this.settingInsertAdapter = new androidx.room.EntityInsertionAdapter<LiveRoomEntity>(__db) {
      @Override
      public String createQuery() {
        // Five columns of table_21; l_r_f0 is the room key that both findContactByRoom and
        // settingUpdateAdapter select on.
        return "INSERT OR REPLACE INTO `table_21` (`l_r_f0`,`l_r_f1`,`l_r_f2`,`l_r_f3`,`l_r_f4`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LiveRoomEntity entity) {
        statement.bindLong(1, (long) entity.getRoomId());
        if (entity.getRoomName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRoomName());
        }
        if (entity.getRoomIcon() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRoomIcon());
        }
        if (entity.getRoomBackground() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRoomBackground());
        }
        if (entity.getRoomBackgroundAlpha() == null) {
          // roomBackgroundAlpha is nullable. A present value goes through intValue() and is widened to long.
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getRoomBackgroundAlpha().intValue());
        }
      }
    };
    this.detailInsertAdapter = new androidx.room.EntityInsertionAdapter<LivePublicChatMsg>(__db) {
      @Override
      public String createQuery() {
        // Sixteen columns, m_f0 to m_f15, bound in the same order as the getters below; m_f0 goes
        // through nullif like the other tables written here with an id of 0.
        return "INSERT OR REPLACE INTO `table_10` (`m_f0`,`m_f1`,`m_f2`,`m_f3`,`m_f4`,`m_f5`,`m_f6`,`m_f7`,`m_f8`,`m_f9`,`m_f10`,`m_f11`,`m_f12`,`m_f13`,`m_f14`,`m_f15`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LivePublicChatMsg entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, (long) entity.getRoomId());
        // The MessageType is stored as the int that converter.typeToInt returns; pagingRoom turns
        // it back with converter.intToType.
        statement.bindLong(3, (long) ChatDaoImpl.this.converter.typeToInt(entity.getType()));
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getContent());
        }
        // Each string list is turned into text by listToJson; a null result is written as NULL,
        // and pagingRoom passes either NULL or the text back through fromJsonSafely.
        final String _tmp = ChatDaoImpl.this.converter.listToJson(entity.getKeyArrays());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = ChatDaoImpl.this.converter.listToJson(entity.getKeyColorArrays());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        final String _tmp_2 = ChatDaoImpl.this.converter.listToJson(entity.getKeyLinkArrays());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        // The remaining string fields each map to one column, m_f7 to m_f13, with null stored as
        // NULL.
        if (entity.getGiftUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGiftUrl());
        }
        if (entity.getCarUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCarUrl());
        }
        if (entity.getCarName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCarName());
        }
        if (entity.getCarId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCarId());
        }
        if (entity.getDrivingCarId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDrivingCarId());
        }
        if (entity.get_deprecated1() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.get_deprecated1());
        }
        if (entity.get_deprecated2() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.get_deprecated2());
        }
        // Sender and receiver ids are longs in this table; m_f14 is the key pagingRoom uses to
        // attach table_19 data to each message.
        statement.bindLong(15, entity.getSendUserId());
        statement.bindLong(16, entity.getRcvUserId());
      }
    };
    this.userUpdateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<LivePrivateChatUser>(__db) {
      @Override
      public String createQuery() {
        // The WHERE key is the same u_f0 as the first SET value, so the row keeps its key and only
        // name and avatar change; an id with no row updates nothing and raises no error.
        return "UPDATE OR ABORT `table_08` SET `u_f0` = ?,`u_f1` = ?,`u_f2` = ? WHERE `u_f0` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LivePrivateChatUser entity) {
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getUserName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserName());
        }
        if (entity.getUserAvatar() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserAvatar());
        }
        // Slot 4 repeats getUserId for the WHERE clause; a null id binds NULL there, and u_f0 =
        // NULL matches no row.
        if (entity.getUserId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserId());
        }
      }
    };
    this.settingUpdateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<LiveRoomEntity>(__db) {
      @Override
      public String createQuery() {
        // l_r_f0 is bound at positions 1 and 6 from the same getRoomId(), so the key stays fixed. A
        // room with no row is left unchanged; insertContact adds it.
        return "UPDATE OR ABORT `table_21` SET `l_r_f0` = ?,`l_r_f1` = ?,`l_r_f2` = ?,`l_r_f3` = ?,`l_r_f4` = ? WHERE `l_r_f0` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LiveRoomEntity entity) {
        // Slot 1 and slot 6 come from the same getter; slots 2 to 5 mirror the insert adapter's
        // binding so both paths store a row the same way.
        statement.bindLong(1, (long) entity.getRoomId());
        if (entity.getRoomName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRoomName());
        }
        if (entity.getRoomIcon() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRoomIcon());
        }
        if (entity.getRoomBackground() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRoomBackground());
        }
        // As in the insert adapter, a null alpha clears l_r_f4 to NULL rather than leaving the old
        // value.
        if (entity.getRoomBackgroundAlpha() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getRoomBackgroundAlpha().intValue());
        }
        statement.bindLong(6, (long) entity.getRoomId());
      }
    };
    this.updateLastReadStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_09 SET c_f10=? WHERE c_f0=? AND c_f1=?";
        return _query;
      }
    };
    this.updateLastReadFromMaxStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_09 SET c_f10=(SELECT max(m_f0) from table_07 WHERE m_f10=? OR m_f11=?) WHERE c_f0=? AND c_f1=?";
        return _query;
      }
    };
    this.deleteChatMembersStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_09 WHERE c_f0=?";
        return _query;
      }
    };
    this.deleteAllUsersStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_08";
        return _query;
      }
    };
    this.deleteMessagesByChatStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_07 WHERE m_f1=?";
        return _query;
      }
    };
    this.updateSubscriptionFlagStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_18 SET l_l_f3 = ? WHERE l_l_f1 = ?";
        return _query;
      }
    };
    this.deleteAllSubscriptionsStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_18";
        return _query;
      }
    };
    this.resetSequenceStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sqlite_sequence WHERE name = 'table_18'";
        return _query;
      }
    };
    this.deleteAllGroupsStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_19";
        return _query;
      }
    };
    this.deleteOldGroupsStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_19 WHERE l_d_f4 < ?";
        return _query;
      }
    };
    this.deleteSubscriptionStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_18 WHERE l_l_f1=?";
        return _query;
      }
    };
    this.deleteParticipantsByParentStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_20 WHERE l_p_f1 = ?";
        return _query;
      }
    };
    this.deleteAllParticipantsStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_20";
        return _query;
      }
    };
    this.deleteDetailsByParentStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_10 WHERE m_f1=?";
        return _query;
      }
    };
    this.deleteAllDetailsStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_10";
        return _query;
      }
    };
    this.deleteDetailByParentAndIdStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_10 WHERE m_f1=? AND m_f0=?";
        return _query;
      }
    };
  }

  @Override
  public Object upsertConversation(final LivePrivateChatConvo chat,
      final Continuation<? super Unit> arg1) {
    // The true flag makes CoroutinesRoom run the callable as a write on Room's transaction
    // executor; the begin/end pair inside is what commits the insert.
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // If insert throws, endTransaction in the finally block rolls back without a commit and
          // the exception reaches the calling coroutine.
          chatHeaderInsertAdapter.insert(chat);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object updateUser(final LivePrivateChatUser user,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle returns how many rows changed, and that count is dropped, so updating a user
          // that has no row finishes quietly with Unit.
          userUpdateAdapter.handle(user);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object insertUser(final LivePrivateChatUser user,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Unlike updateUser, this adds the row when u_f0 is new and replaces it when it exists.
          userInsertAdapter.insert(user);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object insertMessage(final LivePrivateChatMsg message,
      final Continuation<? super Long> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // insertAndReturnId yields the row id SQLite reports for the written row, and that value
          // becomes the coroutine's Long result.
          final long _result = messageInsertAdapter.insertAndReturnId(message);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object updateContact(final LiveRoomEntity chat,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // A LiveRoomEntity whose room id has no row in table_21 changes nothing here; only
          // insertContact creates rows.
          settingUpdateAdapter.handle(chat);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  // The body lives in ChatDao's default method. This override only passes that method to RoomDatabaseKt.withTransaction
  // together with the database.
  @Override
  public Object refreshUsers(final OkeLiveUser[] contacts, final Continuation<? super List<Long>> arg1) {
    return RoomDatabaseKt.withTransaction(database, (__cont) -> this.insertSubscriptionsInternal(contacts, __cont), arg1);
  }

  // Bridges the lambda in refreshUsers to ChatDao's default refreshUsers; calling refreshUsers on
  // this instead would re-enter the override and open another withTransaction around itself.
  private Object insertSubscriptionsInternal(OkeLiveUser[] contacts, Continuation arg1) {
    return ChatDao.super.refreshUsers(contacts, arg1);
  }

  @Override
  public Object updateUsers(final OkeLiveUser[] contacts,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The array overload writes each element in turn inside the one transaction, so an
          // exception on any element rolls back the earlier ones of the same call.
          subscriptionInsertAdapter.insert(contacts);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object updateVehicle(final long userId, final int main,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction starts and released after
        // endTransaction, so the shared holder gets it back whether the update succeeds or throws.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateSubscriptionFlagStatement.acquire();
        // main goes to l_l_f3; with main 1 the row counts in observeTotal and appears in
        // pagingAll, while any other value drops it from both.
        _stmt.bindLong(1, (long) main);
        _stmt.bindLong(2, userId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateSubscriptionFlagStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object deleteById(final long userId, final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteSubscriptionStatement.acquire();
        // The delete matches l_l_f1, not the l_l_f0 key, so every row carrying that user id goes
        // in one statement.
        _stmt.bindLong(1, userId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteSubscriptionStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> arg0) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Only the sqlite_sequence entry of table_18 is removed; the rows of table_18 stay, and
        // clearPending is the method that empties them.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = resetSequenceStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          resetSequenceStatement.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public Object resetAll(final Continuation<? super Unit> arg0) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Deletes every table_20 row whatever its l_p_f1, unlike deleteByIid, which removes one
        // group and keeps the rest.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteAllParticipantsStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAllParticipantsStatement.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public Object deleteExpired(final long expireTime,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteOldGroupsStatement.acquire();
        // Example: with rows stamped 100 and 200 in l_d_f4 and expireTime 150, only the row at 100
        // is deleted; a row stamped exactly 150 stays because the test is strict.
        _stmt.bindLong(1, expireTime);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteOldGroupsStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object saveUsers(final LivePublicChatMsg[] dataArray,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // All elements go in one transaction, each bound through detailInsertAdapter.bind with
          // its converter calls, so an exception for any one element rolls back the whole batch.
          detailInsertAdapter.insert(dataArray);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object deletePriorities(final long deviceId, final long[] roles,
      final Continuation<? super Unit> arg2) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The IN list is built per call with one placeholder per role, so this statement is
        // compiled fresh each time instead of coming from a shared holder. Example: deviceId 7 and
        // roles {3, 5, 9} give the SQL ending IN (?,?,?), with 7 bound at slot 1 and 3, 5, 9 at
        // slots 2 to 4.
        final StringBuilder _sb = androidx.room.util.StringUtil.newStringBuilder();
        _sb.append("DELETE FROM table_20 WHERE l_p_f1=");
        _sb.append("?");
        _sb.append(" AND l_p_f2 IN (");
        final int _inputSize = roles.length;
        androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
        _sb.append(")");
        final String _sql = _sb.toString();
        // compileStatement runs before beginTransaction, so a statement that fails to compile
        // throws before any transaction is open.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        _stmt.bindLong(1, deviceId);
        // Role values start at slot 2 because slot 1 already holds deviceId.
        int _argIndex = 2;
        for (long _item : roles) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg2);
  }

  // The body lives in ChatDao's default method, which is run through RoomDatabaseKt.withTransaction with the database.
  @Override
  public Object insertWithPriorities(final long deviceId, final long[] roles,
      final Continuation<? super Unit> arg2) {
    return RoomDatabaseKt.withTransaction(database, (__cont) -> this.deleteParticipantsInternal(deviceId, roles, __cont), arg2);
  }

  // Bridges the lambda in insertWithPriorities to ChatDao's default method; calling
  // insertWithPriorities on this would come back to the override and wrap another withTransaction.
  private Object deleteParticipantsInternal(long deviceId, long[] roles, Continuation arg2) {
    return ChatDao.super.insertWithPriorities(deviceId, roles, arg2);
  }

  @Override
  public Object hasPriority(final long deviceId, final long roleId,
      final Continuation<? super Boolean> arg2) {
    // COUNT(...) > 0 yields exactly one row holding 0 or 1, so the cursor has a first row and the
    // answer is true or false; the null branches below stay only for a missing or NULL value.
    final String _sql = "SELECT COUNT(l_p_f2) > 0 FROM table_20 WHERE l_p_f1 = ? AND l_p_f2 = ?";
    // The query is acquired and bound on the calling thread before execute; the callable only runs
    // it, and the finally block releases it after this single use.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, deviceId);
    _statement.bindLong(2, roleId);
    // The signal is handed to CoroutinesRoom.execute so that cancelling the calling coroutine can
    // stop the query while it runs.
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          // Example: deviceId 7 with a row whose l_p_f2 is 3 and roleId 3 gives COUNT 1, the
          // comparison gives 1, _tmp is 1 and the result is true; with no such row it is 0 and
          // false.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg2);
  }

  @Override
  public Object containsIds(final long[] userIds, final Continuation<? super Boolean> arg1) {
    final StringBuilder _sb = androidx.room.util.StringUtil.newStringBuilder();
    // The result is true when at least one of userIds is present in table_18. Duplicate ids do
    // not change the answer.
    _sb.append("SELECT COUNT(l_l_f1) > 0 FROM table_18 WHERE l_l_f1 IN (");
    // For userIds {4, 8} the SQL ends IN (?,?) and binds 4 and 8 at slots 1 and 2; _argCount
    // equals the array length because no parameter comes before the list.
    final int _inputSize = userIds.length;
    androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : userIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    // The false flag runs the read without a transaction; the query object is released in the
    // finally block, so it serves this one call only.
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Object hasConversation(final int roomId, final String chatUserId,
      final Continuation<? super Boolean> arg2) {
    // count(*)>0 yields one row, so a normal run returns true or false. A null chatUserId binds
    // NULL, and c_f1 = NULL is never true, so the answer is then false even for rows whose c_f1 is
    // NULL.
    final String _sql = "SELECT count(*)>0 FROM table_09 WHERE c_f0=? AND c_f1=?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, (long) roomId);
    if (chatUserId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, chatUserId);
    }
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg2);
  }

  @Override
  public Object insertPriorities(final OkeLivePriority[] contacts,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The array is written in order inside one transaction; getIdsByIid later lists the
          // stored l_p_f2 values sorted by l_p_f0.
          participantInsertAdapter.insert(contacts);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object clearPending(final Continuation<? super Unit> arg0) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Removes every table_18 row but leaves its sqlite_sequence entry alone; clearAll touches
        // only that entry.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteAllSubscriptionsStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAllSubscriptionsStatement.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public Object clearUsers(final Continuation<? super Unit> arg0) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Empties table_08, so later loadUsersInto calls find no user and pagingMessages items
        // carry a null user.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteAllUsersStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAllUsersStatement.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public Object findUser(final String chatId,
      final Continuation<? super LivePrivateChatUser> arg1) {
    // Only the first matching row is read; a null chatId binds NULL, u_f0 = NULL matches nothing,
    // and the result is then null.
    final String _sql = "SELECT * FROM table_08 WHERE u_f0=?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    if (chatId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, chatId);
    }
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LivePrivateChatUser>() {
      @Override
      public LivePrivateChatUser call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name because SELECT * returns them in table order;
          // getColumnIndexOrThrow throws if one is missing.
          final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "u_f0");
          final int _cursorIndexOfUserName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "u_f1");
          final int _cursorIndexOfUserAvatar = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "u_f2");
          final LivePrivateChatUser _result;
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            final String _tmpUserAvatar;
            if (_cursor.isNull(_cursorIndexOfUserAvatar)) {
              _tmpUserAvatar = null;
            } else {
              _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
            }
            // With no row the cursor has no first position and the method returns null rather than
            // throwing.
            _result = new LivePrivateChatUser(_tmpUserId,_tmpUserName,_tmpUserAvatar);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  // Delegates straight to ChatDao's default method, without going through RoomDatabaseKt.withTransaction.
  @Override
  public Object saveUserInfo(UserInfo data, Continuation<? super Unit> arg1) {
    return ChatDao.super.saveUserInfo(data, arg1);
  }

  @Override
  public Object deleteRoom(final int deviceId, final Continuation<? super Unit> arg2) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteDetailsByParentStatement.acquire();
        // The int id is widened to long; the deleted table_10 rows are the ones pagingRoom pages
        // for that m_f1, so an open pagingRoom source sees the change.
        _stmt.bindLong(1, (long) deviceId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteDetailsByParentStatement.release(_stmt);
        }
      }
    }, arg2);
  }

  @Override
  public Object deleteByIid(final long deviceId,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteParticipantsByParentStatement.acquire();
        // Only priorities of this l_p_f1 go; rows of other groups and the table_19 rows they point
        // at stay.
        _stmt.bindLong(1, deviceId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteParticipantsByParentStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object deleteRoomMessages(final int chatId, final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteMessagesByChatStatement.acquire();
        // Removes the table_07 messages of one room; that room's conversation rows in table_09
        // stay until deleteRoomConversations removes them.
        _stmt.bindLong(1, (long) chatId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteMessagesByChatStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object deleteRoomConversations(final int roomId, final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteChatMembersStatement.acquire();
        // Clears the room's conversation list in table_09; its messages in table_07 are left for
        // deleteRoomMessages.
        _stmt.bindLong(1, (long) roomId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteChatMembersStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object insertContact(final LiveRoomEntity chat,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Adds the room row, or replaces the existing one with the same key; updateContact only
          // changes rows this method created.
          settingInsertAdapter.insert(chat);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object findContactByRoom(final int deviceId,
      final Continuation<? super LiveRoomEntity> arg1) {
    // Reads one table_21 row; the text columns are read null-safe and l_r_f4 as a nullable
    // Integer, matching the way the adapters store a null alpha as NULL.
    final String _sql = "SELECT * FROM table_21 WHERE l_r_f0=?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, (long) deviceId);
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LiveRoomEntity>() {
      @Override
      public LiveRoomEntity call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_r_f0");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_r_f1");
          final int _cursorIndexOfProfileImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_r_f2");
          final int _cursorIndexOfBlockReason = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_r_f3");
          final int _cursorIndexOfTappedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_r_f4");
          final LiveRoomEntity _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpProfileImage;
            if (_cursor.isNull(_cursorIndexOfProfileImage)) {
              _tmpProfileImage = null;
            } else {
              _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
            }
            final String _tmpBlockReason;
            if (_cursor.isNull(_cursorIndexOfBlockReason)) {
              _tmpBlockReason = null;
            } else {
              _tmpBlockReason = _cursor.getString(_cursorIndexOfBlockReason);
            }
            final Integer _tmpTappedAt;
            // A NULL l_r_f4 stays null instead of becoming 0, so a missing alpha survives a write
            // and read.
            if (_cursor.isNull(_cursorIndexOfTappedAt)) {
              _tmpTappedAt = null;
            } else {
              _tmpTappedAt = _cursor.getInt(_cursorIndexOfTappedAt);
            }
            _result = new LiveRoomEntity(_tmpId,_tmpName,_tmpProfileImage,_tmpBlockReason,_tmpTappedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Object upsertMember(final LiveAnimRecord iid,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // REPLACE on conflict lets the same call both add a record and overwrite one whose
          // unique key already exists.
          contactInsertAdapter.insert(iid);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object getMember(final int roomId, final String userId, final int animId,
      final Continuation<? super LiveAnimRecord> arg3) {
    // Matches room, user and the f5 column together; a null userId binds NULL, f2 = NULL never
    // holds, and the result is then null. Only the first matching row is returned.
    final String _sql = "SELECT * FROM table_06 WHERE f1=? AND f2=? AND f5=?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, (long) roomId);
    if (userId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, userId);
    }
    _statement.bindLong(3, (long) animId);
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LiveAnimRecord>() {
      @Override
      public LiveAnimRecord call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f1");
          final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f2");
          final int _cursorIndexOfStartTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f3");
          final int _cursorIndexOfEndTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f4");
          final int _cursorIndexOfAnimId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "f5");
          final LiveAnimRecord _result;
          if (_cursor.moveToFirst()) {
            final int _tmpRoomId;
            _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final long _tmpStartTime;
            // f3 and f4 are read as longs, the same width the adapter bound them with, so the
            // times round-trip without narrowing.
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            final int _tmpAnimId;
            _tmpAnimId = _cursor.getInt(_cursorIndexOfAnimId);
            _result = new LiveAnimRecord(_tmpRoomId,_tmpUserId,_tmpStartTime,_tmpEndTime,_tmpAnimId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg3);
  }

  @Override
  public Object insertItems(final List<OkeLiveUserData> items,
      final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // List overload of insert; an empty list writes nothing and the transaction still
          // commits.
          groupInsertAdapter.insert(items);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object getById(final long id,
      final Continuation<? super OkeLiveUserData> arg1) {
    // Looks up one table_19 row by l_d_f1, the same id the relation loaders match, and returns
    // null when it is absent.
    final String _sql = "SELECT * FROM table_19 WHERE l_d_f1=?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<OkeLiveUserData>() {
      @Override
      public OkeLiveUserData call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f1");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f2");
          final int _cursorIndexOfJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f3");
          final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f4");
          final OkeLiveUserData _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final byte[] _tmpJson;
            if (_cursor.isNull(_cursorIndexOfJson)) {
              _tmpJson = null;
            } else {
              _tmpJson = _cursor.getBlob(_cursorIndexOfJson);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _result = new OkeLiveUserData(_tmpId,_tmpType,_tmpJson,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Flow<Map<Long, OkeLiveUserData>> observeByIds(final long... itemIds) {
    final StringBuilder _sb = androidx.room.util.StringUtil.newStringBuilder();
    // The alias id repeats l_d_f1 so the map key has a column of its own; for itemIds {2, 5} the
    // SQL ends IN (?,?) with 2 and 5 bound.
    _sb.append("SELECT l_d_f1 as id,* FROM table_19 WHERE l_d_f1 IN (");
    final int _inputSize = itemIds.length;
    androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final int _argCount = 0 + _inputSize;
    // Unlike the one-shot reads, this query is not released after a run: createFlow re-runs the
    // same bound query on every change to table_19, and finalize releases it only when the
    // callable is collected.
    final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : itemIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[] {"table_19"}, new Callable<Map<Long, OkeLiveUserData>>() {
      @Override
      public Map<Long, OkeLiveUserData> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _stmt, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f1");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f2");
          final int _cursorIndexOfJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f3");
          final int _cursorIndexOfUpdatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_d_f4");
          // LinkedHashMap keeps the cursor's row order; ids with no row in table_19 get no entry
          // at all.
          final Map<Long, OkeLiveUserData> map = new LinkedHashMap<Long, OkeLiveUserData>();
          while (_cursor.moveToNext()) {
            final Long _tmpKey;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
            }
            // A row whose entity columns are all NULL maps its key to null rather than to an
            // entity made of defaults.
            if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfJson) && _cursor.isNull(_cursorIndexOfUpdatedAt)) {
              map.put(_tmpKey, null);
              continue;
            }
            final OkeLiveUserData _tmpItem;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId_1);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final byte[] _tmpJson;
            if (_cursor.isNull(_cursorIndexOfJson)) {
              _tmpJson = null;
            } else {
              _tmpJson = _cursor.getBlob(_cursorIndexOfJson);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _tmpItem = new OkeLiveUserData(_tmpId,_tmpType,_tmpJson,_tmpUpdatedAt);
            // If a key appears on two rows, the first one read stays in the map and later ones are
            // skipped.
            if (!map.containsKey(_tmpKey)) {
              map.put(_tmpKey, _tmpItem);
            }
          }
          return map;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _stmt.release();
      }
    });
  }

  @Override
  public Object getAllIds(final Continuation<? super List<Long>> arg0) {
    // The correlated subquery fetches table_19's l_d_f2 for the same id. Example: a table_18 row
    // with l_l_f1 4 and l_l_f2 2 is returned when table_19 holds id 4 with l_d_f2 3, skipped when
    // it holds l_d_f2 2, and also skipped when id 4 is absent, because the subquery is then NULL
    // and 2 <> NULL is not true.
    final String _sql = "\n            SELECT l_l_f1\n            FROM table_18\n            WHERE table_18.l_l_f2 <> (\n                SELECT table_19.l_d_f2\n                FROM table_19\n                WHERE table_19.l_d_f1 = table_18.l_l_f1\n            )\n        ";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    // The write flag and explicit transaction make the outer scan and every subquery run inside
    // one transaction; setTransactionSuccessful comes only after all rows are copied, and the
    // query is released in the inner finally.
    return androidx.room.CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
          try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Long _item;
              if (_cursor.isNull(0)) {
                _item = null;
              } else {
                _item = _cursor.getLong(0);
              }
              _result.add(_item);
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
      }
    }, arg0);
  }

  @Override
  public Object getIdsByIid(final long deviceId,
      final Continuation<? super List<Long>> arg1) {
    // Returns the l_p_f2 values of one group sorted by l_p_f0 ascending; a NULL l_p_f2 stays in
    // the list as null.
    final String _sql = "SELECT l_p_f2 FROM table_20 WHERE l_p_f1 = ? ORDER BY l_p_f0 ASC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, deviceId);
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Object getIds(final Continuation<? super List<Long>> arg0) {
    // There is no ORDER BY, so the list comes in whatever order SQLite returns the rows.
    final String _sql = "SELECT l_l_f1 FROM table_18";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
    return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  @Override
  public Object deleteByIds(final long[] itemIds, final Continuation<? super Unit> arg1) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Built per call like deletePriorities; for itemIds {1, 2} it deletes table_19 rows 1 and
        // 2, and table_18, table_20 or table_10 rows that point at them stay, so the relation
        // loaders then attach null for those ids.
        final StringBuilder _sb = androidx.room.util.StringUtil.newStringBuilder();
        _sb.append("DELETE FROM table_19 WHERE l_d_f1 IN (");
        final int _inputSize = itemIds.length;
        androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
        _sb.append(")");
        final String _sql = _sb.toString();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (long _item : itemIds) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Flow<Boolean> observeExists(final long... iid) {
    final StringBuilder _sb = androidx.room.util.StringUtil.newStringBuilder();
    // Same SQL as containsIds, but as a Flow on table_18: every change to that table re-runs it,
    // and the bound query lives until finalize releases it.
    _sb.append("SELECT COUNT(l_l_f1) > 0 FROM table_18 WHERE l_l_f1 IN (");
    final int _inputSize = iid.length;
    androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : iid) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[] {"table_18"}, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> countItems() {
    // COUNT(l_l_f1) skips rows whose l_l_f1 is NULL; with rows holding 3, 5 and NULL the flow
    // emits 2.
    final String _sql = "SELECT COUNT(l_l_f1) FROM table_18";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[] {"table_18"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> observeTotal() {
    // Counts only rows whose l_l_f3 is 1, the value updateVehicle can set; with three rows whose
    // l_l_f3 are 1, 0 and 1 the flow emits 2.
    final String _sql = "SELECT COUNT(l_l_f1) FROM table_18 WHERE l_l_f3 = 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[] {"table_18"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> observeConvoUnreadCount(final int roomId, final String selfId) {
    // For each conversation of the room whose c_f1 IS NOT selfId, counts messages sent by that
    // c_f1 with m_f0 above the conversation's c_f10. Example: conversations with users B (c_f10
    // 10) and self; messages from B with m_f0 9, 11 and 12 give 2, and self's conversation adds
    // nothing. IS NOT still compares when selfId is null, and then drops only conversations whose
    // c_f1 is NULL.
    final String _sql = "SELECT count(*) FROM table_09 c INNER JOIN table_07 as msg ON c.c_f1 IS NOT ? AND msg.m_f10=c.c_f1 AND msg.m_f0>c.c_f10 WHERE c_f0=? ";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    if (selfId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, selfId);
    }
    _statement.bindLong(2, (long) roomId);
    // The flow watches both table_09 and table_07, so a new message or a changed c_f10 re-emits
    // the count; each run happens inside its own transaction.
    return androidx.room.CoroutinesRoom.createFlow(database, true, new String[] {"table_09", "table_07"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
          try {
            final Integer _result;
            // count(*) yields one row, so the null result only appears if the cursor came back
            // empty.
            if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
              _result = _cursor.getInt(0);
            } else {
              _result = null;
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<OkeLiveUserWithData>> observeRecent(final int limit) {
    // Selects table_18 rows with the largest l_l_f0 first, up to limit rows, then attaches
    // table_19 data by l_l_f1.
    final String _sql = "SELECT * FROM table_18 WHERE l_l_f1 ORDER BY l_l_f0 DESC LIMIT ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, (long) limit);
    // table_19 is listed next to table_18 because each emitted item includes a table_19 row; a
    // change to either re-runs the query and the relation load.
    return androidx.room.CoroutinesRoom.createFlow(database, true, new String[] {"table_19", "table_18"}, new Callable<List<OkeLiveUserWithData>>() {
      @Override
      public List<OkeLiveUserWithData> call() throws Exception {
        database.beginTransaction();
        try {
          final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, true, null);
          try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f0");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f1");
            final int _cursorIndexOfVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f2");
            final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f3");
            // First pass: every l_l_f1 becomes a key with a null value; repeated ids collapse into
            // one key, so each id is asked for once from table_19.
            final androidx.collection.LongSparseArray<OkeLiveUserData> _tmpMap = new androidx.collection.LongSparseArray<OkeLiveUserData>();
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfUserId);
              _tmpMap.put(_tmpKey, null);
            }
            // Rewinding to -1 lets the next moveToNext loop start again at the first row; without
            // it the second pass would find no rows.
            _cursor.moveToPosition(-1);
            loadGroupsInto(_tmpMap);
            final List<OkeLiveUserWithData> _result = new ArrayList<OkeLiveUserWithData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final OkeLiveUser _tmpContact;
              // A row whose columns are all NULL gives a null OkeLiveUser but still produces an
              // item, paired with whatever its key found.
              if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfVersion) && _cursor.isNull(_cursorIndexOfState)) {
                _tmpContact = null;
              } else {
                final long _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                final int _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                final int _tmpState = _cursor.getInt(_cursorIndexOfState);
                _tmpContact = new OkeLiveUser(_tmpId,_tmpUserId,_tmpVersion,_tmpState);
              }
              // Ids with no table_19 row keep the null put there in the first pass, so the item's
              // data part is null.
              final OkeLiveUserData _tmpRelation_1 = _tmpMap.get(_cursor.getLong(_cursorIndexOfUserId));
              _result.add(new OkeLiveUserWithData(_tmpContact, _tmpRelation_1));
            }
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public PagingSource<Integer, OkeLiveUserWithData> pagingAll() {
    // LimitOffsetPagingSource pages this query with LIMIT and OFFSET and is invalidated when
    // table_18 or table_19 changes; only rows with l_l_f3 1 appear, largest l_l_f0 first.
    final String _sql = "SELECT * FROM table_18 WHERE l_l_f3 = 1 ORDER BY l_l_f0 DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return new LimitOffsetPagingSource<OkeLiveUserWithData>(_statement, database, "table_19", "table_18") {
      @Override
      protected List<OkeLiveUserWithData> convertRows(final Cursor _cursor) {
        // convertRows runs once per loaded page, so loadGroupsInto receives only the distinct ids
        // of that page.
        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f0");
        final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f1");
        final int _cursorIndexOfVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f2");
        final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f3");
        final androidx.collection.LongSparseArray<OkeLiveUserData> _tmpMap = new androidx.collection.LongSparseArray<OkeLiveUserData>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfUserId);
          _tmpMap.put(_tmpKey, null);
        }
        _cursor.moveToPosition(-1);
        loadGroupsInto(_tmpMap);
        final List<OkeLiveUserWithData> _result = new ArrayList<OkeLiveUserWithData>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final OkeLiveUserWithData _item;
          final OkeLiveUser _tmpContact;
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfVersion) && _cursor.isNull(_cursorIndexOfState)) {
            _tmpContact = null;
          } else {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _tmpContact = new OkeLiveUser(_tmpId,_tmpUserId,_tmpVersion,_tmpState);
          }
          final OkeLiveUserData _tmpRelation_1;
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfUserId);
          _tmpRelation_1 = _tmpMap.get(_tmpKey_1);
          _item = new OkeLiveUserWithData(_tmpContact, _tmpRelation_1);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, OkeLiveUserWithData> pagingById(final long deviceId) {
    // l_l_f1=? is 1 for rows matching deviceId and 0 otherwise, so DESC puts matching rows first
    // and l_l_f0 orders the rest. Example: deviceId 8 over rows (l_l_f0, l_l_f1) (1,5), (2,8),
    // (3,6) gives (2,8), (1,5), (3,6).
    final String _sql = "SELECT * FROM table_18 ORDER BY l_l_f1=? DESC,l_l_f0 ASC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, deviceId);
    return new LimitOffsetPagingSource<OkeLiveUserWithData>(_statement, database, "table_19", "table_18") {
      @Override
      protected List<OkeLiveUserWithData> convertRows(final Cursor _cursor) {
        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f0");
        final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f1");
        final int _cursorIndexOfVersion = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f2");
        final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_l_f3");
        final androidx.collection.LongSparseArray<OkeLiveUserData> _tmpMap = new androidx.collection.LongSparseArray<OkeLiveUserData>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfUserId);
          _tmpMap.put(_tmpKey, null);
        }
        _cursor.moveToPosition(-1);
        loadGroupsInto(_tmpMap);
        final List<OkeLiveUserWithData> _result = new ArrayList<OkeLiveUserWithData>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final OkeLiveUserWithData _item;
          final OkeLiveUser _tmpContact;
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfVersion) && _cursor.isNull(_cursorIndexOfState)) {
            _tmpContact = null;
          } else {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _tmpContact = new OkeLiveUser(_tmpId,_tmpUserId,_tmpVersion,_tmpState);
          }
          final OkeLiveUserData _tmpRelation_1;
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfUserId);
          _tmpRelation_1 = _tmpMap.get(_tmpKey_1);
          _item = new OkeLiveUserWithData(_tmpContact, _tmpRelation_1);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, OkeLivePriorityWithData> pagingByIid(final long deviceId,
      final boolean roleRelations) {
    // Exactly one CASE is non-NULL for every row. With roleRelations true both parameters are 1:
    // the first CASE yields l_p_f0 and the second NULL, so rows come in ascending l_p_f0; with
    // false the first is NULL and the second sorts l_p_f0 descending.
    final String _sql = "SELECT * FROM table_20 WHERE l_p_f1 = ? ORDER BY CASE WHEN ?=1 THEN l_p_f0 END ASC,CASE WHEN ?=0 THEN l_p_f0 END DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, deviceId);
    // The flag is bound twice because each CASE has a placeholder of its own.
    final int _tmp = roleRelations ? 1 : 0;
    _statement.bindLong(2, _tmp);
    final int _tmp_1 = roleRelations ? 1 : 0;
    _statement.bindLong(3, _tmp_1);
    return new LimitOffsetPagingSource<OkeLivePriorityWithData>(_statement, database, "table_19", "table_20") {
      @Override
      protected List<OkeLivePriorityWithData> convertRows(final Cursor _cursor) {
        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_p_f0");
        final int _cursorIndexOfIid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_p_f1");
        final int _cursorIndexOfRoleId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "l_p_f2");
        final androidx.collection.LongSparseArray<OkeLiveUserData> _tmpMap = new androidx.collection.LongSparseArray<OkeLiveUserData>();
        while (_cursor.moveToNext()) {
          // Here the table_19 key is l_p_f2, not l_p_f1; each priority row is paired with the
          // table_19 row whose l_d_f1 equals its l_p_f2.
          final long _tmpKey = _cursor.getLong(_cursorIndexOfRoleId);
          _tmpMap.put(_tmpKey, null);
        }
        _cursor.moveToPosition(-1);
        loadGroupsInto(_tmpMap);
        final List<OkeLivePriorityWithData> _result = new ArrayList<OkeLivePriorityWithData>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final OkeLivePriorityWithData _item;
          final OkeLivePriority _tmpContact;
          // A row with all three columns NULL still yields an item, with a null priority and
          // whatever data its key found.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfIid) && _cursor.isNull(_cursorIndexOfRoleId)) {
            _tmpContact = null;
          } else {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpIid;
            _tmpIid = _cursor.getLong(_cursorIndexOfIid);
            final long _tmpRoleId;
            _tmpRoleId = _cursor.getLong(_cursorIndexOfRoleId);
            _tmpContact = new OkeLivePriority(_tmpId,_tmpIid,_tmpRoleId);
          }
          final OkeLiveUserData _tmpRelation_1;
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfRoleId);
          _tmpRelation_1 = _tmpMap.get(_tmpKey_1);
          _item = new OkeLivePriorityWithData(_tmpContact, _tmpRelation_1);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public Flow<Integer> observeCountByIid(final long deviceId) {
    // Counts non-NULL l_p_f2 values of one group and re-emits on every change to table_20, even
    // changes to other groups.
    final String _sql = "SELECT COUNT(l_p_f2) FROM table_20 WHERE l_p_f1 = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, deviceId);
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[] {"table_20"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Long>> observeIdsByIid(final long deviceId) {
    // Same rows as getIdsByIid but with no ORDER BY, emitted again on every change to table_20.
    final String _sql = "SELECT l_p_f2 FROM table_20 WHERE l_p_f1 = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, deviceId);
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[] {"table_20"}, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Map<Long, Integer>> observeCounts() {
    // One row per l_p_f1 with its number of non-NULL l_p_f2 values. Example: rows (1,10), (1,11),
    // (2,12) give {1=2, 2=1}, in the order SQLite returns the groups.
    final String _sql = "SELECT l_p_f1 as id,COUNT(l_p_f2) as count FROM table_20 GROUP BY l_p_f1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[] {"table_20"}, new Callable<Map<Long, Integer>>() {
      @Override
      public Map<Long, Integer> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final Map<Long, Integer> _result = new LinkedHashMap<Long, Integer>();
          while (_cursor.moveToNext()) {
            final Long _tmpKey;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
            }
            // COUNT yields 0 rather than NULL for an empty count, so each group takes the else
            // branch; if a key appeared twice, its first count would stay.
            if (_cursor.isNull(_cursorIndexOfCount)) {
              _result.put(_tmpKey, null);
            } else {
              final Integer _tmpValue;
              if (_cursor.isNull(_cursorIndexOfCount)) {
                _tmpValue = null;
              } else {
                _tmpValue = _cursor.getInt(_cursorIndexOfCount);
              }
              if (!_result.containsKey(_tmpKey)) {
                _result.put(_tmpKey, _tmpValue);
              }
            }
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public PagingSource<Integer, LivePrivateChatConvoDetail> pagingMessages(final int userId,
      final String chatId, final String myIid) {
    // Each table_09 row of room userId is LEFT JOINed to the table_07 messages sent or received by
    // its c_f1, then grouped by c_f1. count is 0 when the group has no message, when c_f1 equals
    // myIid, or when the group's chosen message row has m_f10 equal to chatId; otherwise it counts
    // messages with m_f0 above the conversation's c_f10, so c_f10 10 with messages 9, 11 and 12
    // gives 2. Groups sort by the larger of their latest m_f4 and the absolute c_f10, highest
    // first.
    final String _sql = "SELECT *,max(msg.m_f4) AS c_f10,(CASE WHEN msg.m_f0 IS NULL THEN 0 WHEN c.c_f1=? THEN 0 WHEN msg.m_f10=? THEN 0 ELSE sum(CASE WHEN msg.m_f0>c.c_f10 THEN 1 ELSE 0 END) END) AS count FROM table_09 c LEFT JOIN table_07 as msg ON (msg.m_f10=c.c_f1 OR msg.m_f11=c.c_f1) WHERE c_f0=? GROUP BY c.c_f1 ORDER BY max(coalesce(msg.m_f4,0),abs(coalesce(c.c_f10,0))) DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    // The three parameters bind in SQL order: myIid for c.c_f1=?, chatId for msg.m_f10=?, userId
    // for c_f0=?; a null string binds NULL, and = NULL never holds, so that CASE branch then never
    // fires.
    if (myIid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, myIid);
    }
    if (chatId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, chatId);
    }
    _statement.bindLong(3, (long) userId);
    // table_08 is listed too because each item carries the table_08 user matched by c_f1, so a
    // user change also invalidates the source.
    return new LimitOffsetPagingSource<LivePrivateChatConvoDetail>(_statement, database, "table_08", "table_09", "table_07") {
      @Override
      protected List<LivePrivateChatConvoDetail> convertRows(final Cursor _cursor) {
        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_f0");
        final int _cursorIndexOfIid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_f1");
        final int _cursorIndexOfLastId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_f10");
        final int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f0");
        final int _cursorIndexOfRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f1");
        final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f2");
        final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f3");
        final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f4");
        final int _cursorIndexOfInOut = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f5");
        final int _cursorIndexOfSenderId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f10");
        final int _cursorIndexOfReceiverId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f11");
        // max(m_f4) is aliased c_f10, the same name as the conversation column returned by *; both
        // index lookups use that one name, so they resolve to the same cursor column.
        final int _cursorIndexOfLastId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "c_f10");
        final int _cursorIndexOfCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "count");
        // Keys here are c_f1 strings in an ArrayMap, and loadUsersInto fills them from table_08 by
        // u_f0.
        final androidx.collection.ArrayMap<String, LivePrivateChatUser> _tmpMap = new androidx.collection.ArrayMap<String, LivePrivateChatUser>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          _tmpKey = _cursor.getString(_cursorIndexOfIid);
          _tmpMap.put(_tmpKey, null);
        }
        _cursor.moveToPosition(-1);
        loadUsersInto(_tmpMap);
        final List<LivePrivateChatConvoDetail> _result = new ArrayList<LivePrivateChatConvoDetail>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final LivePrivateChatConvoDetail _item;
          final int _tmpCount;
          // count is read with getInt and no null check: the CASE yields either 0 or a sum of 0
          // and 1 values over at least one row, never NULL.
          _tmpCount = _cursor.getInt(_cursorIndexOfCount);
          final LivePrivateChatConvo _tmpChat;
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfIid) && _cursor.isNull(_cursorIndexOfLastId) && _cursor.isNull(_cursorIndexOfLastId_1)) {
            _tmpChat = null;
          } else {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpIid;
            if (_cursor.isNull(_cursorIndexOfIid)) {
              _tmpIid = null;
            } else {
              _tmpIid = _cursor.getString(_cursorIndexOfIid);
            }
            final long _tmpLastId;
            _tmpLastId = _cursor.getLong(_cursorIndexOfLastId);
            final long _tmpChatLastId;
            _tmpChatLastId = _cursor.getLong(_cursorIndexOfLastId_1);
            _tmpChat = new LivePrivateChatConvo(_tmpId,_tmpIid,_tmpLastId);
          }
          final LivePrivateChatMsg _tmpMessage;
          // A conversation with no messages still yields an item: the LEFT JOIN fills every
          // message column with NULL, so the message part becomes null while the conversation is
          // built.
          if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfRoomId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfInOut) && _cursor.isNull(_cursorIndexOfSenderId) && _cursor.isNull(_cursorIndexOfReceiverId)) {
            _tmpMessage = null;
          } else {
            final long _tmpId_1;
            _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
            final int _tmpRoomId;
            _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpInOut;
            _tmpInOut = _cursor.getInt(_cursorIndexOfInOut);
            final String _tmpSenderId;
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSenderId = null;
            } else {
              _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
            }
            final String _tmpReceiverId;
            if (_cursor.isNull(_cursorIndexOfReceiverId)) {
              _tmpReceiverId = null;
            } else {
              _tmpReceiverId = _cursor.getString(_cursorIndexOfReceiverId);
            }
            _tmpMessage = new LivePrivateChatMsg(_tmpId_1,_tmpRoomId,_tmpType,_tmpContent,_tmpTimestamp,_tmpInOut,_tmpSenderId,_tmpReceiverId);
          }
          final LivePrivateChatUser _tmpUser_1;
          final String _tmpKey_1;
          _tmpKey_1 = _cursor.getString(_cursorIndexOfIid);
          // A c_f1 with no table_08 row keeps the null from the first pass, so the item's user
          // part is null.
          _tmpUser_1 = _tmpMap.get(_tmpKey_1);
          _item = new LivePrivateChatConvoDetail(_tmpChat,_tmpUser_1,_tmpMessage,_tmpCount);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, LivePublicChatMsgWithUser> pagingRoom(
      final int chatId) {
    // Messages of one m_f1 value, highest m_f0 first; each item is joined to table_19 by m_f14,
    // and the source is invalidated by changes to table_10 or table_19.
    final String _sql = "SELECT * FROM table_10 WHERE m_f1=? ORDER BY m_f0 DESC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, (long) chatId);
    return new LimitOffsetPagingSource<LivePublicChatMsgWithUser>(_statement, database, "table_19", "table_10") {
      @Override
      protected List<LivePublicChatMsgWithUser> convertRows(final Cursor _cursor) {
        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f0");
        final int _cursorIndexOfRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f1");
        final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f2");
        final int _cursorIndexOfContent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f3");
        final int _cursorIndexOfKeys = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f4");
        final int _cursorIndexOfKeyColors = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f5");
        final int _cursorIndexOfKeyHrefs = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f6");
        final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f7");
        final int _cursorIndexOfSubtitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f8");
        final int _cursorIndexOfTitle3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f9");
        final int _cursorIndexOfCard = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f10");
        final int _cursorIndexOfHint = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f11");
        final int _cursorIndexOfDeprecated1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f12");
        final int _cursorIndexOfDeprecated2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f13");
        final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f14");
        final int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_f15");
        // Keys are the m_f14 sender ids of this page; many messages from one sender share a single
        // table_19 lookup.
        final androidx.collection.LongSparseArray<OkeLiveUserData> _tmpMap = new androidx.collection.LongSparseArray<OkeLiveUserData>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfUserId);
          _tmpMap.put(_tmpKey, null);
        }
        _cursor.moveToPosition(-1);
        loadGroupsInto(_tmpMap);
        final List<LivePublicChatMsgWithUser> _result = new ArrayList<LivePublicChatMsgWithUser>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final LivePublicChatMsgWithUser _item;
          final LivePublicChatMsg _tmpMessage;
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRoomId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfKeys) && _cursor.isNull(_cursorIndexOfKeyColors) && _cursor.isNull(_cursorIndexOfKeyHrefs) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfSubtitle) && _cursor.isNull(_cursorIndexOfTitle3) && _cursor.isNull(_cursorIndexOfCard) && _cursor.isNull(_cursorIndexOfHint) && _cursor.isNull(_cursorIndexOfDeprecated1) && _cursor.isNull(_cursorIndexOfDeprecated2) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfTimestamp)) {
            _tmpMessage = null;
          } else {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpRoomId;
            _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
            final MessageType _tmpType;
            // intToType reverses the typeToInt mapping used when detailInsertAdapter wrote the
            // row.
            _tmpType = converter.intToType(_cursor.getInt(_cursorIndexOfType));
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpKeysJson;
            if (_cursor.isNull(_cursorIndexOfKeys)) {
              _tmpKeysJson = null;
            } else {
              _tmpKeysJson = _cursor.getString(_cursorIndexOfKeys);
            }
            final List<String> _tmpKeys;
            // fromJsonSafely receives null when the column is NULL, so that converter decides what
            // a missing list becomes.
            _tmpKeys = converter.fromJsonSafely(_tmpKeysJson);
            final String _tmpKeyColorsJson;
            if (_cursor.isNull(_cursorIndexOfKeyColors)) {
              _tmpKeyColorsJson = null;
            } else {
              _tmpKeyColorsJson = _cursor.getString(_cursorIndexOfKeyColors);
            }
            final List<String> _tmpKeyColors;
            _tmpKeyColors = converter.fromJsonSafely(_tmpKeyColorsJson);
            final String _tmpKeyHrefsJson;
            if (_cursor.isNull(_cursorIndexOfKeyHrefs)) {
              _tmpKeyHrefsJson = null;
            } else {
              _tmpKeyHrefsJson = _cursor.getString(_cursorIndexOfKeyHrefs);
            }
            final List<String> _tmpKeyHrefs;
            _tmpKeyHrefs = converter.fromJsonSafely(_tmpKeyHrefsJson);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpTitle3;
            if (_cursor.isNull(_cursorIndexOfTitle3)) {
              _tmpTitle3 = null;
            } else {
              _tmpTitle3 = _cursor.getString(_cursorIndexOfTitle3);
            }
            final String _tmpCard;
            if (_cursor.isNull(_cursorIndexOfCard)) {
              _tmpCard = null;
            } else {
              _tmpCard = _cursor.getString(_cursorIndexOfCard);
            }
            final String _tmpHint;
            if (_cursor.isNull(_cursorIndexOfHint)) {
              _tmpHint = null;
            } else {
              _tmpHint = _cursor.getString(_cursorIndexOfHint);
            }
            final String _tmpDeprecated1;
            if (_cursor.isNull(_cursorIndexOfDeprecated1)) {
              _tmpDeprecated1 = null;
            } else {
              _tmpDeprecated1 = _cursor.getString(_cursorIndexOfDeprecated1);
            }
            final String _tmpDeprecated2;
            if (_cursor.isNull(_cursorIndexOfDeprecated2)) {
              _tmpDeprecated2 = null;
            } else {
              _tmpDeprecated2 = _cursor.getString(_cursorIndexOfDeprecated2);
            }
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _tmpMessage = new LivePublicChatMsg(_tmpId,_tmpRoomId,_tmpType,_tmpContent,_tmpKeys,_tmpKeyColors,_tmpKeyHrefs,_tmpTitle,_tmpSubtitle,_tmpTitle3,_tmpCard,_tmpHint,_tmpDeprecated1,_tmpDeprecated2,_tmpUserId,_tmpTimestamp);
          }
          final OkeLiveUserData _tmpRelation_1;
          final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfUserId);
          _tmpRelation_1 = _tmpMap.get(_tmpKey_2);
          _item = new LivePublicChatMsgWithUser(_tmpMessage, _tmpRelation_1);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  // Returns the shared immutable empty list from Collections, so callers can read it but cannot
  // add to it.
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }

  // At most 999 keys are bound per query; larger key sets are loaded in batches.
  private void loadUsersInto(final androidx.collection.ArrayMap<String, LivePrivateChatUser> map) {
    final Set<String> __mapKeySet = map.keySet();
    // An empty key set returns at once, so no query with an empty IN list is ever built.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Example: 2500 keys are split into batches of 999, 999 and 502; each batch map is filled by a
    // recursive call, which takes the query path below because its size is at most 999, and putAll
    // copies the filled values back into map.
    if(map.size()>999) {
      androidx.collection.ArrayMap<String, LivePrivateChatUser> __tmpInnerMap = new androidx.collection.ArrayMap<String, LivePrivateChatUser>(999);
      int __tmpIndex = 0;
      int __mapIndex = 0;
      final int __limit = map.size();
      while(__mapIndex<__limit) {
        __tmpInnerMap.put(map.keyAt(__mapIndex), null);
        __mapIndex++;
        __tmpIndex++;
        if(__tmpIndex==999) {
          loadUsersInto(__tmpInnerMap);
          map.putAll((Map<String, LivePrivateChatUser>) __tmpInnerMap);
          __tmpInnerMap = new androidx.collection.ArrayMap<String, LivePrivateChatUser>(999);
          __tmpIndex = 0;
        }
      }
      // The last partial batch, 502 keys in the example, is loaded after the loop, since the loop
      // only flushes when a batch reaches 999.
      if(__tmpIndex>0) {
        loadUsersInto(__tmpInnerMap);
        map.putAll((Map<String, LivePrivateChatUser>) __tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `u_f0`,`u_f1`,`u_f2` FROM `table_08` WHERE `u_f0` IN (");
    final int _inputSize = __mapKeySet.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys bind in the key set's iteration order; a null key binds NULL, which u_f0 = NULL inside
    // IN never matches.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No cancellation signal is passed, so once started this lookup runs to completion inside the
    // caller's convertRows.
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "u_f0");
      // If the key column is missing from the cursor the method returns, leaving every value in
      // map as null.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indexes 0, 1 and 2 follow the column order of the SELECT built above.
      final int _cursorIndexOfUserId = 0;
      final int _cursorIndexOfUserName = 1;
      final int _cursorIndexOfUserAvatar = 2;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows for keys not asked for are ignored; matched keys get a new LivePrivateChatUser, and
        // keys with no row keep null.
        if (map.containsKey(_tmpKey)) {
          final LivePrivateChatUser _item_1;
          final String _tmpUserId;
          if (_cursor.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
          }
          final String _tmpUserName;
          if (_cursor.isNull(_cursorIndexOfUserName)) {
            _tmpUserName = null;
          } else {
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
          }
          final String _tmpUserAvatar;
          if (_cursor.isNull(_cursorIndexOfUserAvatar)) {
            _tmpUserAvatar = null;
          } else {
            _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
          }
          _item_1 = new LivePrivateChatUser(_tmpUserId,_tmpUserName,_tmpUserAvatar);
          map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // At most 999 keys are bound per query; larger key sets are loaded in batches.
  private void loadGroupsInto(final androidx.collection.LongSparseArray<OkeLiveUserData> map) {
    // A page with no rows gives an empty map, which returns here without a query.
    if (map.isEmpty()) {
      return;
    }
    // Example: 1000 keys give one batch of 999 and one of 1, each loaded by a recursive call and
    // merged back with putAll.
    if(map.size()>999) {
      androidx.collection.LongSparseArray<OkeLiveUserData> __tmpInnerMap = new androidx.collection.LongSparseArray<OkeLiveUserData>(999);
      int __tmpIndex = 0;
      int __mapIndex = 0;
      final int __limit = map.size();
      while(__mapIndex<__limit) {
        __tmpInnerMap.put(map.keyAt(__mapIndex), null);
        __mapIndex++;
        __tmpIndex++;
        if(__tmpIndex==999) {
          loadGroupsInto(__tmpInnerMap);
          map.putAll(__tmpInnerMap);
          __tmpInnerMap = new androidx.collection.LongSparseArray<OkeLiveUserData>(999);
          __tmpIndex = 0;
        }
      }
      if(__tmpIndex>0) {
        loadGroupsInto(__tmpInnerMap);
        map.putAll(__tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `l_d_f1`,`l_d_f2`,`l_d_f3`,`l_d_f4` FROM `table_19` WHERE `l_d_f1` IN (");
    final int _inputSize = map.size();
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are read by position with keyAt; LongSparseArray keeps them sorted, so the placeholders
    // bind in ascending id order.
    for (int i = 0; i < map.size(); i++) {
      final long _item = map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "l_d_f1");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indexes 0 to 3 follow the column order of the SELECT above, which is why they are
      // not looked up by name.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfType = 1;
      final int _cursorIndexOfJson = 2;
      final int _cursorIndexOfUpdatedAt = 3;
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only keys already in map are filled; put replaces the null placed by the caller, and a
        // second row with the same l_d_f1 would overwrite the first.
        if (map.containsKey(_tmpKey)) {
          final OkeLiveUserData _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final byte[] _tmpJson;
          if (_cursor.isNull(_cursorIndexOfJson)) {
            _tmpJson = null;
          } else {
            _tmpJson = _cursor.getBlob(_cursorIndexOfJson);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
          _item_1 = new OkeLiveUserData(_tmpId,_tmpType,_tmpJson,_tmpUpdatedAt);
          map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
