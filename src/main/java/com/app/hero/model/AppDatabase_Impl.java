/*
 * Implements the Room database for this program: it creates, drops, validates and empties twelve
 * app tables, and hands out one DAO object per DAO interface. Room calls createOpenHelper first.
 * The RoomOpenHelper delegate built there creates the tables on a fresh file, checks the stored
 * layout against the expected column definitions, and points the inherited mDatabase handle and
 * the invalidation tracker at the opened connection. createInvalidationTracker names the same
 * twelve tables so DAO writes can notify observers, and clearAllTables wipes those tables inside
 * one transaction. The four DAO getters create their implementations lazily, at most once each,
 * locking on this database object.
 */
package com.app.hero.model;

import app.dao.ChatDao;
import app.dao.ChatDaoImpl;
import app.dao.CategoryDao;
import app.dao.EntryDao;
import app.dao.ItemDao;
import app.dao.KeyedEntryDao;
import app.dao.RecordDao;
import app.dao.CategoryDaoImpl;
import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclass of AppDatabase with the hooks Room calls; mCallbacks, mDatabase and the transaction
 * methods used below are inherited from the superclass chain.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Backing field for getSongDao, holding an ItemDao once created. It is volatile so the getter's
  // unlocked first read never sees a partly built object.
  private volatile KeyedEntryDao liveChatDao;

  // Backing field for getCarDao, holding a RecordDao once created; null until the first call.
  private volatile EntryDao downloadDao;

  // Backing field for getLiveDao, holding a ChatDaoImpl once created; null until the first call.
  private volatile ChatDao okeLiveDao;

  // Backing field for getPlayDao, holding a CategoryDaoImpl once created; null until the first
  // call.
  private volatile CategoryDao roomDao;

  // Room calls this during database initialisation. It wraps the schema delegate in a
  // RoomOpenHelper callback and asks the configured factory for the SQLite helper that will drive
  // it.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 3 is the schema version the file must reach. An older file goes through the
    // migrations held in the configuration, which include the two from getAutoMigrations. The two
    // hash strings after the delegate are what RoomOpenHelper compares with the hash stored in
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      // Runs when the file is first created, and again after dropAllTables during a destructive
      // migration. IF NOT EXISTS makes each statement a no-op when the table is already present.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // d_f0 is a TEXT key, so each row is identified by one string value; every column is NOT
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_05` (`d_f0` TEXT NOT NULL, `d_f1` INTEGER NOT NULL, `d_f2` INTEGER NOT NULL, `d_f3` TEXT NOT NULL, `d_f4` INTEGER NOT NULL, `d_f5` INTEGER NOT NULL, PRIMARY KEY(`d_f0`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_06` (`f1` INTEGER NOT NULL, `f2` TEXT NOT NULL, `f3` INTEGER NOT NULL, `f4` INTEGER NOT NULL, `f5` INTEGER NOT NULL, PRIMARY KEY(`f1`, `f2`, `f5`))");
        // AUTOINCREMENT on m_f0 makes SQLite issue ids that never reuse a deleted row's value. The
        // last two columns default to 0, so inserts may leave them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_10` (`m_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `m_f1` INTEGER NOT NULL, `m_f2` INTEGER NOT NULL, `m_f3` TEXT, `m_f4` TEXT, `m_f5` TEXT, `m_f6` TEXT, `m_f7` TEXT, `m_f8` TEXT, `m_f9` TEXT, `m_f10` TEXT, `m_f11` TEXT, `m_f12` TEXT, `m_f13` TEXT, `m_f14` INTEGER NOT NULL DEFAULT 0, `m_f15` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_07` (`m_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `m_f1` INTEGER NOT NULL, `m_f2` INTEGER NOT NULL, `m_f3` TEXT NOT NULL, `m_f4` INTEGER NOT NULL, `m_f5` INTEGER NOT NULL, `m_f10` TEXT NOT NULL, `m_f11` TEXT NOT NULL)");
        // Single TEXT key u_f0; all three columns are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_08` (`u_f0` TEXT NOT NULL, `u_f1` TEXT NOT NULL, `u_f2` TEXT NOT NULL, PRIMARY KEY(`u_f0`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_09` (`c_f0` INTEGER NOT NULL, `c_f1` TEXT NOT NULL, `c_f10` INTEGER NOT NULL, PRIMARY KEY(`c_f0`, `c_f1`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_21` (`l_r_f0` INTEGER NOT NULL, `l_r_f1` TEXT NOT NULL, `l_r_f2` TEXT NOT NULL, `l_r_f3` TEXT, `l_r_f4` INTEGER, PRIMARY KEY(`l_r_f0`))");
        // The key order is r_f2, r_f1, r_f10, not the declaration order. The validation below
        // encodes this as key positions 1, 2 and 3, so the two places must change together. r_f19
        // defaults to an empty string literal.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_15` (`r_f1` INTEGER NOT NULL, `r_f2` TEXT NOT NULL, `r_f3` INTEGER NOT NULL, `r_f10` INTEGER NOT NULL, `r_f11` TEXT NOT NULL, `r_f12` TEXT, `r_f13` INTEGER NOT NULL, `r_f14` INTEGER, `r_f15` INTEGER, `r_f16` INTEGER, `r_f17` TEXT NOT NULL, `r_f18` INTEGER NOT NULL, `r_f19` TEXT NOT NULL DEFAULT '', `r_f20` TEXT, `r_f21` TEXT, PRIMARY KEY(`r_f2`, `r_f1`, `r_f10`))");
        // table_18 and table_20 each hold only an autoincrement id plus integer columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_18` (`l_l_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `l_l_f1` INTEGER NOT NULL, `l_l_f2` INTEGER NOT NULL, `l_l_f3` INTEGER NOT NULL)");
        // l_d_f3 stores raw bytes as a BLOB; l_d_f4 defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_19` (`l_d_f1` INTEGER NOT NULL, `l_d_f2` INTEGER NOT NULL, `l_d_f3` BLOB NOT NULL, `l_d_f4` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`l_d_f1`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_20` (`l_p_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `l_p_f1` INTEGER NOT NULL, `l_p_f2` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_30` (`h_f0` TEXT NOT NULL, `h_f1` TEXT NOT NULL, `h_f2` TEXT NOT NULL, `h_f3` TEXT NOT NULL, `h_f4` TEXT NOT NULL, `h_f5` TEXT NOT NULL, `h_f6` INTEGER NOT NULL, `h_f7` TEXT NOT NULL, `h_f8` INTEGER NOT NULL, `h_f9` INTEGER NOT NULL, `h_f10` INTEGER NOT NULL, `h_f11` TEXT NOT NULL, `h_f12` TEXT NOT NULL, `h_f13` INTEGER NOT NULL, `h_f14` INTEGER NOT NULL, PRIMARY KEY(`h_f0`, `h_f10`))");
        // Bookkeeping table read by Room itself. It is never dropped or cleared along with the app
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash. OR REPLACE overwrites any earlier row, so a
        // recreated schema always records the current hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '81e98d20b6992da3faa0f3bf684380bb')");
      }

      // Used when Room falls back to a destructive migration. It drops every app table and then
      // lets each registered callback react. room_master_table stays in place, and createAllTables
      // rewrites its hash row afterwards.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops follow creation order; with no foreign keys declared, the order has no effect on
        // success.
        db.execSQL("DROP TABLE IF EXISTS `table_05`");
        db.execSQL("DROP TABLE IF EXISTS `table_06`");
        db.execSQL("DROP TABLE IF EXISTS `table_10`");
        db.execSQL("DROP TABLE IF EXISTS `table_07`");
        db.execSQL("DROP TABLE IF EXISTS `table_08`");
        db.execSQL("DROP TABLE IF EXISTS `table_09`");
        db.execSQL("DROP TABLE IF EXISTS `table_21`");
        db.execSQL("DROP TABLE IF EXISTS `table_15`");
        db.execSQL("DROP TABLE IF EXISTS `table_18`");
        db.execSQL("DROP TABLE IF EXISTS `table_19`");
        db.execSQL("DROP TABLE IF EXISTS `table_20`");
        db.execSQL("DROP TABLE IF EXISTS `table_30`");
        // The callback list may be null, so every callback loop in this delegate checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Invoked after the tables of a new file exist. It only forwards to the user callbacks, in
      // registration order.
      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on each open, after RoomOpenHelper has checked the stored identity hash.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the handle first so the tracker setup and the callbacks below act on this open
        // connection.
        mDatabase = db;
        // Sets up the InvalidationTracker on this connection before any user callback runs, so the
        // tracker is ready for whatever those callbacks do.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Nothing needs preparing before migrations run.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Removes any leftover FTS sync triggers once migrations finish. This schema declares no FTS
      // tables, which matches the empty shadow-table map in createInvalidationTracker.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Called by RoomOpenHelper, notably after migrations, to compare each table's live structure
      // with what its entity expects. Tables are checked one by one in creation order. The first
      // mismatch returns a failed result naming the table, its entity class and both layouts; Room
      // treats a false result as an error rather than opening the database.
      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, not-null flag, primary-key position (0 when outside
        // the key), default value and origin. The map size hint equals the column count, here 6.
        final HashMap<String, TableInfo.Column> _columnsTable05 = new HashMap<String, TableInfo.Column>(6);
        // d_f0 is the only key column, at position 1, matching PRIMARY KEY(d_f0) in
        // createAllTables.
        _columnsTable05.put("d_f0", new TableInfo.Column("d_f0", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable05.put("d_f1", new TableInfo.Column("d_f1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable05.put("d_f2", new TableInfo.Column("d_f2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable05.put("d_f3", new TableInfo.Column("d_f3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable05.put("d_f4", new TableInfo.Column("d_f4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable05.put("d_f5", new TableInfo.Column("d_f5", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty sets mean the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable05 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable05 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable05 = new TableInfo("table_05", _columnsTable05, _foreignKeysTable05, _indicesTable05);
        // Reads the actual columns, keys and indices from the open database's own catalogue.
        final TableInfo _existingTable05 = TableInfo.read(db, "table_05");
        // A mismatch in any column's type, nullability, key position or default fails the check
        // for this table.
        if (!_infoTable05.equals(_existingTable05)) {
          // The message exists only to aid diagnosis; Room decides on the false flag.
          return new RoomOpenHelper.ValidationResult(false, "table_05(com.app.hero.model.entities.DownloadEntry).\n"
                  + " Expected:\n" + _infoTable05 + "\n"
                  + " Found:\n" + _existingTable05);
        }
        final HashMap<String, TableInfo.Column> _columnsTable06 = new HashMap<String, TableInfo.Column>(5);
        _columnsTable06.put("f1", new TableInfo.Column("f1", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key positions 1, 2 and 3 on f1, f2 and f5 mirror PRIMARY KEY(f1, f2, f5); f3 and f4
        // carry 0.
        _columnsTable06.put("f2", new TableInfo.Column("f2", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable06.put("f3", new TableInfo.Column("f3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable06.put("f4", new TableInfo.Column("f4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable06.put("f5", new TableInfo.Column("f5", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable06 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable06 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable06 = new TableInfo("table_06", _columnsTable06, _foreignKeysTable06, _indicesTable06);
        final TableInfo _existingTable06 = TableInfo.read(db, "table_06");
        if (!_infoTable06.equals(_existingTable06)) {
          return new RoomOpenHelper.ValidationResult(false, "table_06(com.app.hero.model.entities.LiveAnimRecord).\n"
                  + " Expected:\n" + _infoTable06 + "\n"
                  + " Found:\n" + _existingTable06);
        }
        final HashMap<String, TableInfo.Column> _columnsTable10 = new HashMap<String, TableInfo.Column>(16);
        // m_f0 is the autoincrement key. m_f3 through m_f13 are nullable TEXT, so their not-null
        // flag is false.
        _columnsTable10.put("m_f0", new TableInfo.Column("m_f0", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f1", new TableInfo.Column("m_f1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f2", new TableInfo.Column("m_f2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f3", new TableInfo.Column("m_f3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f4", new TableInfo.Column("m_f4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f5", new TableInfo.Column("m_f5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f6", new TableInfo.Column("m_f6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f7", new TableInfo.Column("m_f7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f8", new TableInfo.Column("m_f8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f9", new TableInfo.Column("m_f9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f10", new TableInfo.Column("m_f10", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f11", new TableInfo.Column("m_f11", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f12", new TableInfo.Column("m_f12", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f13", new TableInfo.Column("m_f13", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is given as SQL text, "0", matching DEFAULT 0 in the CREATE statement for
        // m_f14 and m_f15.
        _columnsTable10.put("m_f14", new TableInfo.Column("m_f14", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTable10.put("m_f15", new TableInfo.Column("m_f15", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable10 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable10 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable10 = new TableInfo("table_10", _columnsTable10, _foreignKeysTable10, _indicesTable10);
        final TableInfo _existingTable10 = TableInfo.read(db, "table_10");
        if (!_infoTable10.equals(_existingTable10)) {
          return new RoomOpenHelper.ValidationResult(false, "table_10(com.app.hero.model.entities.LivePublicChatMsg).\n"
                  + " Expected:\n" + _infoTable10 + "\n"
                  + " Found:\n" + _existingTable10);
        }
        // table_07 shares the m_ column prefix with table_10 but has only eight columns, all NOT
        // NULL, and it has no m_f6 to m_f9.
        final HashMap<String, TableInfo.Column> _columnsTable07 = new HashMap<String, TableInfo.Column>(8);
        _columnsTable07.put("m_f0", new TableInfo.Column("m_f0", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable07.put("m_f1", new TableInfo.Column("m_f1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable07.put("m_f2", new TableInfo.Column("m_f2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable07.put("m_f3", new TableInfo.Column("m_f3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable07.put("m_f4", new TableInfo.Column("m_f4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable07.put("m_f5", new TableInfo.Column("m_f5", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable07.put("m_f10", new TableInfo.Column("m_f10", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable07.put("m_f11", new TableInfo.Column("m_f11", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable07 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable07 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable07 = new TableInfo("table_07", _columnsTable07, _foreignKeysTable07, _indicesTable07);
        final TableInfo _existingTable07 = TableInfo.read(db, "table_07");
        if (!_infoTable07.equals(_existingTable07)) {
          return new RoomOpenHelper.ValidationResult(false, "table_07(com.app.hero.model.entities.LivePrivateChatMsg).\n"
                  + " Expected:\n" + _infoTable07 + "\n"
                  + " Found:\n" + _existingTable07);
        }
        final HashMap<String, TableInfo.Column> _columnsTable08 = new HashMap<String, TableInfo.Column>(3);
        _columnsTable08.put("u_f0", new TableInfo.Column("u_f0", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable08.put("u_f1", new TableInfo.Column("u_f1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable08.put("u_f2", new TableInfo.Column("u_f2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable08 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable08 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable08 = new TableInfo("table_08", _columnsTable08, _foreignKeysTable08, _indicesTable08);
        final TableInfo _existingTable08 = TableInfo.read(db, "table_08");
        if (!_infoTable08.equals(_existingTable08)) {
          return new RoomOpenHelper.ValidationResult(false, "table_08(com.app.hero.model.entities.LivePrivateChatUser).\n"
                  + " Expected:\n" + _infoTable08 + "\n"
                  + " Found:\n" + _existingTable08);
        }
        final HashMap<String, TableInfo.Column> _columnsTable09 = new HashMap<String, TableInfo.Column>(3);
        _columnsTable09.put("c_f0", new TableInfo.Column("c_f0", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // c_f0 then c_f1 form the two-part key; c_f10 is an ordinary column.
        _columnsTable09.put("c_f1", new TableInfo.Column("c_f1", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable09.put("c_f10", new TableInfo.Column("c_f10", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable09 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable09 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable09 = new TableInfo("table_09", _columnsTable09, _foreignKeysTable09, _indicesTable09);
        final TableInfo _existingTable09 = TableInfo.read(db, "table_09");
        if (!_infoTable09.equals(_existingTable09)) {
          return new RoomOpenHelper.ValidationResult(false, "table_09(com.app.hero.model.entities.LivePrivateChatConvo).\n"
                  + " Expected:\n" + _infoTable09 + "\n"
                  + " Found:\n" + _existingTable09);
        }
        final HashMap<String, TableInfo.Column> _columnsTable21 = new HashMap<String, TableInfo.Column>(5);
        _columnsTable21.put("l_r_f0", new TableInfo.Column("l_r_f0", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable21.put("l_r_f1", new TableInfo.Column("l_r_f1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable21.put("l_r_f2", new TableInfo.Column("l_r_f2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // l_r_f3 and l_r_f4 are the only nullable columns of this table.
        _columnsTable21.put("l_r_f3", new TableInfo.Column("l_r_f3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable21.put("l_r_f4", new TableInfo.Column("l_r_f4", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable21 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable21 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable21 = new TableInfo("table_21", _columnsTable21, _foreignKeysTable21, _indicesTable21);
        final TableInfo _existingTable21 = TableInfo.read(db, "table_21");
        if (!_infoTable21.equals(_existingTable21)) {
          return new RoomOpenHelper.ValidationResult(false, "table_21(com.app.hero.model.entities.LiveRoomEntity).\n"
                  + " Expected:\n" + _infoTable21 + "\n"
                  + " Found:\n" + _existingTable21);
        }
        final HashMap<String, TableInfo.Column> _columnsTable15 = new HashMap<String, TableInfo.Column>(15);
        // Worked key order: PRIMARY KEY(r_f2, r_f1, r_f10) gives r_f2 position 1, r_f1 position 2
        // and r_f10 position 3, even though r_f1 is declared first.
        _columnsTable15.put("r_f1", new TableInfo.Column("r_f1", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f2", new TableInfo.Column("r_f2", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f3", new TableInfo.Column("r_f3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f10", new TableInfo.Column("r_f10", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f11", new TableInfo.Column("r_f11", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f12", new TableInfo.Column("r_f12", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f13", new TableInfo.Column("r_f13", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f14", new TableInfo.Column("r_f14", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f15", new TableInfo.Column("r_f15", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f16", new TableInfo.Column("r_f16", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f17", new TableInfo.Column("r_f17", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f18", new TableInfo.Column("r_f18", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "''" is the SQL empty-string literal from DEFAULT '' in the CREATE
        // statement.
        _columnsTable15.put("r_f19", new TableInfo.Column("r_f19", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f20", new TableInfo.Column("r_f20", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable15.put("r_f21", new TableInfo.Column("r_f21", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable15 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable15 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable15 = new TableInfo("table_15", _columnsTable15, _foreignKeysTable15, _indicesTable15);
        final TableInfo _existingTable15 = TableInfo.read(db, "table_15");
        if (!_infoTable15.equals(_existingTable15)) {
          return new RoomOpenHelper.ValidationResult(false, "table_15(com.app.hero.model.entities.RoomEntry).\n"
                  + " Expected:\n" + _infoTable15 + "\n"
                  + " Found:\n" + _existingTable15);
        }
        final HashMap<String, TableInfo.Column> _columnsTable18 = new HashMap<String, TableInfo.Column>(4);
        _columnsTable18.put("l_l_f0", new TableInfo.Column("l_l_f0", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable18.put("l_l_f1", new TableInfo.Column("l_l_f1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable18.put("l_l_f2", new TableInfo.Column("l_l_f2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable18.put("l_l_f3", new TableInfo.Column("l_l_f3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable18 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable18 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable18 = new TableInfo("table_18", _columnsTable18, _foreignKeysTable18, _indicesTable18);
        final TableInfo _existingTable18 = TableInfo.read(db, "table_18");
        if (!_infoTable18.equals(_existingTable18)) {
          return new RoomOpenHelper.ValidationResult(false, "table_18(com.app.hero.model.entities.OkeLiveUser).\n"
                  + " Expected:\n" + _infoTable18 + "\n"
                  + " Found:\n" + _existingTable18);
        }
        final HashMap<String, TableInfo.Column> _columnsTable19 = new HashMap<String, TableInfo.Column>(4);
        _columnsTable19.put("l_d_f1", new TableInfo.Column("l_d_f1", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable19.put("l_d_f2", new TableInfo.Column("l_d_f2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This is the only BLOB column in the schema.
        _columnsTable19.put("l_d_f3", new TableInfo.Column("l_d_f3", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable19.put("l_d_f4", new TableInfo.Column("l_d_f4", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable19 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable19 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable19 = new TableInfo("table_19", _columnsTable19, _foreignKeysTable19, _indicesTable19);
        final TableInfo _existingTable19 = TableInfo.read(db, "table_19");
        if (!_infoTable19.equals(_existingTable19)) {
          return new RoomOpenHelper.ValidationResult(false, "table_19(com.app.hero.model.entities.OkeLiveUserData).\n"
                  + " Expected:\n" + _infoTable19 + "\n"
                  + " Found:\n" + _existingTable19);
        }
        final HashMap<String, TableInfo.Column> _columnsTable20 = new HashMap<String, TableInfo.Column>(3);
        _columnsTable20.put("l_p_f0", new TableInfo.Column("l_p_f0", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable20.put("l_p_f1", new TableInfo.Column("l_p_f1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable20.put("l_p_f2", new TableInfo.Column("l_p_f2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable20 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable20 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable20 = new TableInfo("table_20", _columnsTable20, _foreignKeysTable20, _indicesTable20);
        final TableInfo _existingTable20 = TableInfo.read(db, "table_20");
        if (!_infoTable20.equals(_existingTable20)) {
          return new RoomOpenHelper.ValidationResult(false, "table_20(com.app.hero.model.entities.OkeLivePriority).\n"
                  + " Expected:\n" + _infoTable20 + "\n"
                  + " Found:\n" + _existingTable20);
        }
        final HashMap<String, TableInfo.Column> _columnsTable30 = new HashMap<String, TableInfo.Column>(15);
        // h_f0 and h_f10 together form the key, at positions 1 and 2.
        _columnsTable30.put("h_f0", new TableInfo.Column("h_f0", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f1", new TableInfo.Column("h_f1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f2", new TableInfo.Column("h_f2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f3", new TableInfo.Column("h_f3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f4", new TableInfo.Column("h_f4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f5", new TableInfo.Column("h_f5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f6", new TableInfo.Column("h_f6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f7", new TableInfo.Column("h_f7", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f8", new TableInfo.Column("h_f8", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f9", new TableInfo.Column("h_f9", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f10", new TableInfo.Column("h_f10", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f11", new TableInfo.Column("h_f11", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f12", new TableInfo.Column("h_f12", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f13", new TableInfo.Column("h_f13", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTable30.put("h_f14", new TableInfo.Column("h_f14", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTable30 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTable30 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTable30 = new TableInfo("table_30", _columnsTable30, _foreignKeysTable30, _indicesTable30);
        final TableInfo _existingTable30 = TableInfo.read(db, "table_30");
        if (!_infoTable30.equals(_existingTable30)) {
          return new RoomOpenHelper.ValidationResult(false, "table_30(com.app.hero.model.entities.HostBgMusicEntry).\n"
                  + " Expected:\n" + _infoTable30 + "\n"
                  + " Found:\n" + _existingTable30);
        }
        // Reached only when all twelve tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "81e98d20b6992da3faa0f3bf684380bb", "dd9fb0c01911f560c608509f8352b3a2");
    // Combines the app context, the file name from the configuration and the callback above. The
    // configured factory then decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS tables exist, so there is no shadow-table mapping.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views exist, so there is no view-to-table mapping.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the twelve app tables whose changes the tracker watches, in the same order as
    // createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_05","table_06","table_10","table_07","table_08","table_09","table_21","table_15","table_18","table_19","table_20","table_30");
  }

  // Deletes every row of every app table but keeps the table structure. The work blocks on disk,
  // so assertNotMainThread rejects a call from the main thread.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction makes the twelve deletes all-or-nothing. If any execSQL throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the deletes already
      // made.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_05`");
      _db.execSQL("DELETE FROM `table_06`");
      _db.execSQL("DELETE FROM `table_10`");
      _db.execSQL("DELETE FROM `table_07`");
      _db.execSQL("DELETE FROM `table_08`");
      _db.execSQL("DELETE FROM `table_09`");
      _db.execSQL("DELETE FROM `table_21`");
      _db.execSQL("DELETE FROM `table_15`");
      _db.execSQL("DELETE FROM `table_18`");
      _db.execSQL("DELETE FROM `table_19`");
      _db.execSQL("DELETE FROM `table_20`");
      _db.execSQL("DELETE FROM `table_30`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on success and on failure alike.
      super.endTransaction();
      // A full WAL checkpoint copies the log back into the main file so the VACUUM below can
      // reclaim freed pages. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call was nested in
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. Room checks these
  // against the converters given to the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ChatDao's implementation needs no converters, hence an empty list.
    _typeConvertersMap.put(ChatDao.class, ChatDaoImpl.emptyClassList());
    _typeConvertersMap.put(KeyedEntryDao.class, ItemDao.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EntryDao.class, RecordDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns fresh instances of the two steps, 1 to 2 and 2 to 3. Chained together, they take a
  // file at version 1 or 2 up to version 3.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(  new Migration1To2(), new Migration2To3());
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration needs a spec object, so the set is empty and the builder need not supply
    // any.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Lazy creation of the KeyedEntryDao. The unlocked read serves every call after the first. The
  // second null check under the lock stops two racing threads from each building an ItemDao.
  @Override
  public KeyedEntryDao getSongDao() {
    if (liveChatDao != null) {
      return liveChatDao;
    } else {
      // Locks on the database object itself, which all four getters share. A first creation of one
      // DAO therefore briefly blocks the first creation of the others.
      synchronized(this) {
        if(liveChatDao == null) {
          // Each DAO is handed this database, so its queries share the open helper, transactions
          // and invalidation tracker set up above.
          liveChatDao = new ItemDao(this);
        }
        return liveChatDao;
      }
    }
  }

  // Same pattern as getSongDao, yielding one RecordDao per database object.
  @Override
  public EntryDao getCarDao() {
    if (downloadDao != null) {
      return downloadDao;
    } else {
      synchronized(this) {
        if(downloadDao == null) {
          downloadDao = new RecordDao(this);
        }
        return downloadDao;
      }
    }
  }

  // Same pattern as getSongDao, yielding one ChatDaoImpl per database object.
  @Override
  public ChatDao getLiveDao() {
    if (okeLiveDao != null) {
      return okeLiveDao;
    } else {
      synchronized(this) {
        if(okeLiveDao == null) {
          okeLiveDao = new ChatDaoImpl(this);
        }
        return okeLiveDao;
      }
    }
  }

  // Same lazy creation with a second check under the lock, backed by CategoryDaoImpl.
  @Override
  public CategoryDao getPlayDao() {
    if (roomDao != null) {
      return roomDao;
    } else {
      synchronized(this) {
        if(roomDao == null) {
          // Written inside the lock; the volatile field then publishes it to threads taking the
          // unlocked path above.
          roomDao = new CategoryDaoImpl(this);
        }
        return roomDao;
      }
    }
  }
}
