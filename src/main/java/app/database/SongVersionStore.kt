/*
 * Reads and writes one version string per song, keyed by field1 as the song id and field2 as the
 * song type. Both methods close the helper in a finally block, so every call reopens the database.
 * Failures show up only as the default return value, never as exceptions.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.util2.AppLog

class SongVersionStore(context: Context) : BaseDbHelper(context) {

    /**
     * 查询歌曲版本号
     */
    fun querySongVersion(songId: String, songType: Int): String {
        // Returned when no row matches, when the stored value is null or empty, or when any step
        // throws.
        var version = "0"
        try {
            val db: SQLiteDatabase = readableDatabase
            val cursor: Cursor? = db.query(
                tableName, arrayOf("field3"), "field1=? AND field2=?",
                arrayOf(songId, songType.toString()), null, null, null
            )
            cursor?.use {
                if (it.moveToFirst()) {
                    // Only the first matching row is read; getColumnIndexOrThrow throws if field3
                    // is absent, and the catch then leaves "0".
                    val dbVersion: String? = it.getString(it.getColumnIndexOrThrow("field3"))
                    AppLog.logKlog("queryLeadSongVersion songId:${songId}, songType:${songType}, dbVersion:$dbVersion")
                    if (!dbVersion.isNullOrEmpty()) {
                        version = dbVersion
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Closing releases the helper's database after each lookup, so the next call opens
                // it again.
                close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return version
    }

    /**
     * 保存歌曲版本号
     */
    fun saveSongVersion(songId: String, songType: Int, version: String): Boolean {
        var success = false

        try {
            val db: SQLiteDatabase = writableDatabase
            // An empty version is saved as "0", which is the same value querySongVersion returns
            // for empty entries.
            val versionToSave: String = if (version.isEmpty()) "0" else version
            // 查询是否存在
            val cursor: Cursor? = db.query(
                tableName, arrayOf("field3"), "field1=? AND field2=?",
                arrayOf(songId, songType.toString()), null, null, null
            )
            // A null cursor counts as no existing row, so an insert is attempted.
            val exists = cursor?.use { it.moveToFirst() } ?: false

            val values = ContentValues().apply {
                put("field1", songId)
                put("field2", songType)
                put("field3", versionToSave)
            }

            // Updating an existing key pair avoids adding a second row for the same song id and
            // type.
            if (exists) {
                // 存在，更新
                val rowsUpdated = db.update(
                    tableName, values, "field1=? AND field2=?",
                    arrayOf(songId, songType.toString())
                )
                success = rowsUpdated > 0
            } else {
                // 不存在，插入
                val rowId = db.insert(tableName, null, values)
                // SQLiteDatabase.insert returns -1 when the row could not be written.
                success = rowId != -1L
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return success
    }


}
