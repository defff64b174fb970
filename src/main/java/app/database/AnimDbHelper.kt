/*
 * Opens the version-1 canAnimDB SQLite database with the application instance as context. It makes
 * sure the can_anim table, keyed by an integer id, exists whenever the database is created,
 * upgraded or opened for writing.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.app.hero.ui.context.HeroApplication

class AnimDbHelper : SQLiteOpenHelper(
    HeroApplication.getInstance(),
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    /**
     * Runs onCreate on every writable open; because of IF NOT EXISTS, repeated runs are harmless
     * and keep existing rows.
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        // 返回一个 database ，并把 db.isOpen() 置为true
        val db = super.getWritableDatabase()
        // 建表
        onCreate(db)
        return db
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "id integer primary key," +
                    "k1 TEXT," +
                    "k2 TEXT," +
                    "k3 integer," +
                    "k4 integer" +
                    ")"
        )

    }

    /**
     * An upgrade adds nothing, so an existing table keeps its old columns.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }


    companion object {
        private const val DATABASE_NAME = "canAnimDB"
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "can_anim"
    }


}
