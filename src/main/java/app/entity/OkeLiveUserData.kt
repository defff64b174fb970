/*
 * Room entity storing a user's data as raw bytes with a version and timestamp, keyed by id. It is
 * a plain class with hand-written equality because a ByteArray compares by reference by default.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = OkeLiveUserData.TABLENAME
)
class OkeLiveUserData(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val ver: Int,
    val bytes: ByteArray,
    val timestamp: Long
) {
    companion object {
        const val TABLENAME = "live_oke_user_data"
    }

    /**
     * Arrays are compared by content, so two rows whose bytes match in separate arrays are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OkeLiveUserData

        if (id != other.id) return false
        if (ver != other.ver) return false
        if (!bytes.contentEquals(other.bytes)) return false
        return timestamp == other.timestamp
    }

    /**
     * Uses contentHashCode to stay consistent with equals; the factor 31 folds in each field in
     * turn.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + ver
        result = 31 * result + bytes.contentHashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "OkeLiveUserData(id=$id, ver=$ver, bytes=${bytes.contentToString()}, timestamp=$timestamp)"
    }
}
