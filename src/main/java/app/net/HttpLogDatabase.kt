/*
 * Stores slow HTTP responses in one SQLite table with columns url, duration and code, plus an
 * autoincrement ID. The table is created lazily through the getWritableDatabase override and the
 * onCreate/onUpgrade hooks. A flag makes the CREATE statement run at most once per instance. Each
 * public method is synchronized on the helper and calls close() when it ends, so every call
 * reopens the database. loadLogs returns rows that deleteLogs later removes by ID, and
 * resetSequenceIfEmpty restarts ID numbering once the table is empty.
 */
package app.net

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.live.complement.DB_NAME
import com.app.hero.ui.live.complement.DB_VERSION

class HttpLogDatabase : SQLiteOpenHelper(
    HeroApplication.getInstance(), DB_NAME, null, DB_VERSION
) {
    private val tableName = "HTTPRESPONSELOW"
    private var tableCreated = false

    private fun ensureTable(db: SQLiteDatabase) {
        if (this.tableCreated) return
        // The column order fixes the indexes that loadLogs reads: 0 is ID, 1 is url, 2 is duration
        // and 3 is code.
        val sql =
            "CREATE TABLE IF NOT EXISTS " + tableName + " (ID integer primary key autoincrement, url txt, duration double, code integer)"
        db.execSQL(sql)
        this.tableCreated = true
    }

    @Synchronized
    fun insertLog(url: String, duration: Double, code: Int) {
        try {
            val db = this.writableDatabase
            // Values go in as bind arguments, so a url containing quotes needs no escaping.
            db.execSQL(
                "INSERT INTO " + tableName + " (url, duration, code) VALUES (?, ?, ?)",
                arrayOf<Any>(url, duration, code)
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            close()
        }
    }

    @Synchronized
    fun resetSequenceIfEmpty() {
        var cursor: Cursor? = null
        try {
            cursor =
                this.writableDatabase.rawQuery("SELECT COUNT(*) FROM " + tableName, null)
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                val total = cursor.getInt(0)
                // sqlite_sequence holds the last AUTOINCREMENT value for each table. Deleting this
                // table's row makes the next insert get ID 1 again.
                if (total <= 0) {
                    this.writableDatabase
                        .execSQL("DELETE FROM sqlite_sequence WHERE name = '" + tableName + "'")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            if (cursor != null) {
                cursor.close()
            }
            close()
        }
    }

    override fun getWritableDatabase(): SQLiteDatabase {
        val db = super.getWritableDatabase()
        // Each writable open runs ensureTable, so inserts also work on a database file that was
        // created without this table.
        if ((db != null)) ensureTable(db)
        return db
    }

    @Synchronized
    fun deleteLogs(logs: ArrayList<HttpLogEntry>) {
        val db = this.writableDatabase
        try {
            // All deletes run in one transaction. setTransactionSuccessful is reached only when no
            // exception is thrown; otherwise endTransaction rolls back the whole batch.
            db.beginTransaction()
            for (log in logs) {
                db.execSQL(
                    "DELETE FROM " + tableName + " WHERE ID = " + log.rowId
                )
            }
            db.setTransactionSuccessful()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            db.endTransaction()
            db.close()
            close()
        }
    }

    @Synchronized
    fun loadLogs(): ArrayList<HttpLogEntry> {
        val logs = ArrayList<HttpLogEntry>()
        var cursor: Cursor? = null
        try {
            cursor =
                this.readableDatabase.rawQuery("SELECT * FROM " + tableName, null)
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast()) {
                    val row = HttpLogEntry()
                    row.rowId = cursor.getInt(0)
                    row.url = cursor.getString(1)
                    // The duration column is stored in endTime. Because startTime stays 0,
                    // HttpLogEntry.duration returns this value unchanged.
                    row.endTime = cursor.getDouble(2)
                    row.code = cursor.getInt(3)
                    logs.add(row)
                    cursor.moveToNext()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            if (cursor != null) {
                cursor.close()
            }
            close()
        }
        // On an error, the rows read before it are returned, which may be none.
        return logs
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if ((db != null)) ensureTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if ((db != null)) ensureTable(db)
    }
}
