/*
 * Decides whether an animation of a given type may play again for a user in a room by keeping one
 * last-shown time per user, room and type in the can_anim table. shouldShow reads that time
 * through queryTime, then either updates it once the interval has passed or inserts a first row
 * when none is found. Each database method opens the helper's database, runs one statement and
 * closes the helper in finally, so no connection is held between calls. Errors are printed and
 * swallowed, never thrown.
 */
package app.gift3

import android.database.Cursor
import app.database.AnimDbHelper

class AnimRecordStore {
    private val dbHelper: AnimDbHelper = AnimDbHelper()
    /**
     * intValue is the number stored in and matched against column k4: TYPE_CAR is 0 and TYPE_TITLE
     * is 1.
     */
    enum class AnimType(private val value: Int) {
        TYPE_CAR(0),
        TYPE_TITLE(1);

        val intValue: Int
            get() = value
    }

    /** 动画记录表操作  */
    fun insertRecord(userId: String, roomId: String, time: Long, type: Int) {
        // Values bind by position: k1 user id, k2 room id, k3 time, k4 type. updateRecord and
        // queryTime match rows on k1, k2 and k4.
        val SQL_INSERT: String = "INSERT INTO can_anim(k1, k2, k3, k4) VALUES (?, ?, ?, ?)"
        val args: Array<Any?> = arrayOf(userId, roomId, time, type)
        try {
            // A failed insert is only printed, so shouldShow still returns true even though no row
            // was stored.
            dbHelper.writableDatabase.execSQL(SQL_INSERT, args)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dbHelper.close()
        }
    }

    /**
     * Returns 0 when no row matches, the cursor is empty or the query throws. shouldShow treats 0
     * as "never shown". If several rows match, only the first is read.
     */
    fun queryTime(userId: String, roomId: String, type: Int): Long {
        var cursor: Cursor? = null
        var ret: Long = 0
        val SQL_SELECT: String = "SELECT * FROM can_anim WHERE k1=? AND k2=? AND k4=?"
        val args = arrayOf(
            userId,
            roomId,
            type.toString()
        )
        try {
            cursor = dbHelper.readableDatabase.rawQuery(SQL_SELECT, args)
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    // Index 3 is a position in the SELECT * result, so it follows the table's
                    // declared column order.
                    ret = cursor.getLong(3)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The cursor is closed before the helper so it is not left open on a closed database.
            if (cursor != null) {
                cursor.close()
            }
            dbHelper.close()
        }
        return ret
    }

    /**
     * If no row matches, the update changes nothing and no error is raised.
     */
    fun updateRecord(userId: String, roomId: String, time: Long, type: Int) {
        val SQL_UPDATE: String = "UPDATE can_anim SET k3=? WHERE k1=? AND k2=? AND k4=?"
        val args: Array<Any?> = arrayOf(time, userId, roomId, type)
        try {
            dbHelper.writableDatabase.execSQL(SQL_UPDATE, args)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dbHelper.close()
        }
    }

    companion object {
        /**
         * One shared store, so every shouldShow call goes through the same helper.
         */
        private val instance: AnimRecordStore = AnimRecordStore()

        /**
         * 动画显示频率控制
         */
        fun shouldShow(
            userId: String,
            roomId: String,
            type: AnimType,
            currTime: Long,
            spTime: Long
        ): Boolean {
            //获取上次的时间
            val spLastTime: Long = getInstance().queryTime(userId, roomId, type.intValue)
            // With last 4000, currTime 10000 and spTime 5000, the difference 6000 > 5000 updates
            // the row and returns true. A difference exactly equal to spTime returns false.
            if (spLastTime > 0) {
                //查到了结果,验证时间
                if (currTime - spLastTime > spTime) {
                    //更新保存的时间
                    getInstance().updateRecord(userId, roomId, currTime, type.intValue)
                    return true
                } else {
                    return false
                }
            } else {
                //没有查到结果,添加新的
                getInstance().insertRecord(userId, roomId, currTime, type.intValue)
            }
            // Reached only after inserting a first row, so the first call for a key always shows
            // the animation.
            return true
        }

        /**
         * Returns the shared instance created with the companion.
         */
        fun getInstance(): AnimRecordStore {
            return instance
        }
    }
}
