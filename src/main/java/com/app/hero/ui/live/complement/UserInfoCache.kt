/*
 * Caches per-user byte blobs in a SQLite table keyed by userId, each stored with a version number
 * and a timestamp. Callers can read, replace, or remove an entry, or purge entries by age. Every
 * write path goes through the getWritableDatabase override, which creates the table on first use;
 * onCreate and onUpgrade do the same. Each public method is synchronized and closes the helper in
 * finally, so the database is opened per call. Exceptions are printed and not rethrown.
 */
package com.app.hero.ui.live.complement

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.app.hero.ui.context.HeroApplication
import kotlin.math.ceil
import app.util2.AppLog

class UserInfoCache : SQLiteOpenHelper(HeroApplication.getInstance(), DB_NAME, null, DB_VERSION) {

    private val tableName: String = "LIVEKTVUSERBASEINFOCACHE"
    /**
     * Per instance, it skips repeated CREATE statements and stays true after close(), since the
     * table persists in the file.
     */
    private var tableCreated: Boolean = false

    override fun getWritableDatabase(): SQLiteDatabase {
        val db: SQLiteDatabase = super.getWritableDatabase()
        ensureTable(db)
        return db
    }

    private fun ensureTable(db: SQLiteDatabase) {
        if (tableCreated) return
        val sql: String = "CREATE TABLE IF NOT EXISTS $tableName (userId text primary key, data blob, cacheVersion integer, cacheDate double)"
        db.execSQL(sql)
        tableCreated = true
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            ensureTable(db)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db != null) {
            ensureTable(db)
        }
    }

    @Synchronized
    fun deleteExpired(timeInterval: Double) {
        try {
            val currentTime: Long = System.currentTimeMillis() / 1000
            // Rows whose cacheDate, in seconds, is older than now minus timeInterval are removed.
            // For example, with now at 1000 and an interval of 299.5, the cutoff is ceil(700.5) =
            // 701.
            val date: Double = ceil(currentTime.toDouble() - timeInterval)
            this.writableDatabase.execSQL("DELETE FROM $tableName WHERE cacheDate < $date")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            this.close()
        }
    }

    @Synchronized
    fun readUserInfo(userId: String, block: (cacheData: ByteArray?, cacheVersion: Int, cacheDate: Double) -> Unit) {
        var cursor: Cursor? = null
        try {
            val rawQuery: String = "SELECT * FROM $tableName WHERE userId = ?"
            cursor = this.readableDatabase.rawQuery(rawQuery, arrayOf(userId))

            // With no matching row the block still runs, with null data, version 0 and date 0.0.
            // If an exception is thrown, the block is not called at all.
            if (cursor == null || cursor.count <= 0) {
                block(null, 0, 0.0)
                return
            }

            cursor.moveToFirst()
            if (cursor.isAfterLast) {
                block(null, 0, 0.0)
                return
            }

            // Column indexes follow the CREATE TABLE order: userId, data, cacheVersion, cacheDate.
            val cacheData: ByteArray? = cursor.getBlob(1)
            val cacheVersion: Int = cursor.getInt(2)
            val cacheDate: Double = cursor.getDouble(3)
            // The block runs while the lock is held and before the cursor is closed.
            block(cacheData, cacheVersion, cacheDate)

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            this.close()
        }
    }

    @Synchronized
    fun saveUserInfo(userId: String, data: ByteArray, cacheVersion: Int, cacheDate: Double) {
        try {
            // userId is the primary key, so REPLACE overwrites any existing row for that user
            // instead of adding a second one.
            val sql: String = "REPLACE INTO $tableName (userId, data, cacheVersion, cacheDate) VALUES (?, ?, ?, ?)"
            this.writableDatabase.execSQL(sql, arrayOf(userId, data, cacheVersion, cacheDate))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            this.close()
        }
    }

    @Synchronized
    fun removeUserInfo(userId: String) {
        try {
            val sql: String = "DELETE FROM $tableName WHERE userId = ?"
            this.writableDatabase.execSQL(sql, arrayOf(userId))
            AppLog.logChunked("HouserUserInfoQueue removeUserInfo cache $userId")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            this.close()
        }
    }
}
