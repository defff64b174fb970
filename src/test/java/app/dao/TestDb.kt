/*
 * Defines a Room database for DAO tests whose open helper is written by hand instead of generated.
 * createOpenHelper wires a version-1 callback: onCreate makes table_05 and table_15, and onOpen
 * hands the connection to Room and starts invalidation tracking on it. createInvalidationTracker
 * sets up that tracking over the same two table names.
 */
package app.dao

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/** Test database holding the DAOs' tables; Room's builder finds [TestDb_Impl] by name. */
abstract class TestDb : RoomDatabase()

class TestDb_Impl : TestDb() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE table_05 (d_f0 TEXT NOT NULL PRIMARY KEY, d_f1 INTEGER NOT NULL, d_f2 INTEGER NOT NULL, d_f3 TEXT NOT NULL, d_f4 INTEGER NOT NULL, d_f5 INTEGER NOT NULL)")
                        // Rows are keyed by the triple r_f2, r_f1, r_f10, so two rows may share
                        // any one or two of these values.
                        db.execSQL("CREATE TABLE table_15 (r_f1 INTEGER NOT NULL, r_f2 TEXT NOT NULL, r_f3 INTEGER NOT NULL, r_f10 INTEGER NOT NULL, r_f11 TEXT NOT NULL, r_f12 TEXT, r_f13 INTEGER NOT NULL, r_f14 INTEGER, r_f15 INTEGER, r_f16 INTEGER, r_f17 TEXT NOT NULL, r_f18 INTEGER NOT NULL, r_f19 TEXT NOT NULL, r_f20 TEXT, r_f21 TEXT, PRIMARY KEY(r_f2, r_f1, r_f10))")
                    }

                    override fun onOpen(db: SupportSQLiteDatabase) {
                        mDatabase = db
                        internalInitInvalidationTracker(db)
                    }

                    // With the schema at version 1 there is nothing to migrate, so the body is
                    // empty.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "table_05", "table_15")

    override fun clearAllTables() {}
}
