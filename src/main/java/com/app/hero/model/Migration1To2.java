/*
 * Upgrades the Room database from schema version 1 to 2 by creating ten tables in migrate. It adds
 * no columns to existing tables and copies no data. Each statement uses IF NOT EXISTS, so a table
 * already present is left as it is instead of making the migration fail. Room compares the
 * resulting tables with its expected schema afterwards, so names, types, nullability and keys here
 * must match the entity definitions.
 */
package com.app.hero.model;

class Migration1To2 extends androidx.room.migration.Migration {
    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // m_f14 and m_f15 default to 0, so inserts may leave them out; m_f0 is assigned by
        // AUTOINCREMENT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_10` (`m_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `m_f1` INTEGER NOT NULL, `m_f2` INTEGER NOT NULL, `m_f3` TEXT, `m_f4` TEXT, `m_f5` TEXT, `m_f6` TEXT, `m_f7` TEXT, `m_f8` TEXT, `m_f9` TEXT, `m_f10` TEXT, `m_f11` TEXT, `m_f12` TEXT, `m_f13` TEXT, `m_f14` INTEGER NOT NULL DEFAULT 0, `m_f15` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_21` (`l_r_f0` INTEGER NOT NULL, `l_r_f1` TEXT NOT NULL, `l_r_f2` TEXT NOT NULL, `l_r_f3` TEXT, `l_r_f4` INTEGER, PRIMARY KEY(`l_r_f0`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_05` (`d_f0` TEXT NOT NULL, `d_f1` INTEGER NOT NULL, `d_f2` INTEGER NOT NULL, `d_f3` TEXT NOT NULL, `d_f4` INTEGER NOT NULL, `d_f5` INTEGER NOT NULL, PRIMARY KEY(`d_f0`))");
        // The composite key makes a row unique only on the combination of f1, f2 and f5, not on
        // any one of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_06` (`f1` INTEGER NOT NULL, `f2` TEXT NOT NULL, `f3` INTEGER NOT NULL, `f4` INTEGER NOT NULL, `f5` INTEGER NOT NULL, PRIMARY KEY(`f1`, `f2`, `f5`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_07` (`m_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `m_f1` INTEGER NOT NULL, `m_f2` INTEGER NOT NULL, `m_f3` TEXT NOT NULL, `m_f4` INTEGER NOT NULL, `m_f5` INTEGER NOT NULL, `m_f10` TEXT NOT NULL, `m_f11` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_18` (`l_l_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `l_l_f1` INTEGER NOT NULL, `l_l_f2` INTEGER NOT NULL, `l_l_f3` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_08` (`u_f0` TEXT NOT NULL, `u_f1` TEXT NOT NULL, `u_f2` TEXT NOT NULL, PRIMARY KEY(`u_f0`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_19` (`l_d_f1` INTEGER NOT NULL, `l_d_f2` INTEGER NOT NULL, `l_d_f3` BLOB NOT NULL, `l_d_f4` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`l_d_f1`))");
        // Rows are unique per pair of c_f0 and c_f1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_09` (`c_f0` INTEGER NOT NULL, `c_f1` TEXT NOT NULL, `c_f10` INTEGER NOT NULL, PRIMARY KEY(`c_f0`, `c_f1`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_20` (`l_p_f0` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `l_p_f1` INTEGER NOT NULL, `l_p_f2` INTEGER NOT NULL)");
    }
}
