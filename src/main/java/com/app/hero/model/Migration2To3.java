/*
 * Moves the schema from version 2 to 3 by creating table_30 if it is absent. Its primary key
 * combines h_f0 and h_f10, so only that pair must be unique across rows.
 */
package com.app.hero.model;

class Migration2To3 extends androidx.room.migration.Migration {
    public Migration2To3() {
        super(2, 3);
    }
    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_30` (`h_f0` TEXT NOT NULL, `h_f1` TEXT NOT NULL, `h_f2` TEXT NOT NULL, `h_f3` TEXT NOT NULL, `h_f4` TEXT NOT NULL, `h_f5` TEXT NOT NULL, `h_f6` INTEGER NOT NULL, `h_f7` TEXT NOT NULL, `h_f8` INTEGER NOT NULL, `h_f9` INTEGER NOT NULL, `h_f10` INTEGER NOT NULL, `h_f11` TEXT NOT NULL, `h_f12` TEXT NOT NULL, `h_f13` INTEGER NOT NULL, `h_f14` INTEGER NOT NULL, PRIMARY KEY(`h_f0`, `h_f10`))");
    }
}
